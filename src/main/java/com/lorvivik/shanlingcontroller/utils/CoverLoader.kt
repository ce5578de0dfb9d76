/*
 * Looks up an album's cover path in MediaStore, and either draws a cover with Glide or decodes it
 * into a Bitmap off the main thread. Both display paths fall back to a built-in picture when there
 * is no cover to show.
 */
package com.lorvivik.shanlingcontroller.utils

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lorvivik.shanlingcontroller.R
import com.lorvivik.shanlingcontroller.bean.Music

/** Album covers: where MediaStore keeps one, and showing it. */
object CoverLoader {
    /** The file of the album's cover, null when MediaStore has none. */
    fun getCoverUri(context: Context, albumId: String?): String? {
        // A null or non-numeric id returns null before any query is made.
        val id = albumId?.toLongOrNull() ?: return null
        // Any query failure, such as a denied permission, gives null, the same as a missing cover.
        return try {
            context.contentResolver.query(
                ContentUris.withAppendedId(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, id),
                arrayOf(MediaStore.Audio.Albums.ALBUM_ART), null, null, null
            )?.use { if (it.moveToFirst()) it.getString(0) else null }
        } catch (e: Exception) {
            null
        }
    }

    fun loadImageView(context: Context, uri: String?, imageView: ImageView) {
        // A null or empty string becomes a null model, and Glide then shows the fallback picture.
        Glide.with(context).load(if (uri.isNullOrEmpty()) null else Uri.parse(uri))
            .placeholder(R.drawable.songs_img_unknown)
            .error(R.drawable.songs_img_unknown)
            .fallback(R.drawable.songs_img_unknown)
            .into(imageView)
    }

    /** Hands the song's cover (or the default picture) to the callback on the main thread. */
    fun loadImageViewByMusic(context: Context, music: Music?, callback: (Bitmap?) -> Unit) {
        val app = context.applicationContext
        Thread {
            // When the song has no cover path, or decodeFile returns null for it, the default
            // player picture is decoded instead.
            val cover = music?.coverUri?.let { BitmapFactory.decodeFile(it) }
                ?: BitmapFactory.decodeResource(app.resources, R.drawable.player_img_default)
            // The bitmap is decoded on a new thread and the callback is posted to the main looper,
            // so the callback may touch views.
            Handler(Looper.getMainLooper()).post { callback(cover) }
        }.start()
    }
}
