/*
 * Loads local music for the player from two sources and serves it from the LitePal database.
 * getAllLocalSongs queries the Android media store through makeSongCursor. getSongsForMedia then
 * turns each row whose file still exists into a Music record, reads genre and bitrate with
 * MediaMetadataRetriever, saves it and collects it. Once all rows are saved, scanCUE checks one
 * audio file per folder for cue sheets, and getMusics splits the matching audio file into
 * per-track Music entries inserted after it. The remaining methods are thin queries, toggles and
 * deletions over the same database through LitePal and DaoLitepal.
 */
package com.lorvivik.shanlingcontroller.music.player

import android.content.Context
import android.database.Cursor
import android.media.MediaMetadataRetriever
import android.provider.MediaStore
import android.text.TextUtils
import com.lorvivik.shanlingcontroller.R
import com.lorvivik.shanlingcontroller.bean.Album
import com.lorvivik.shanlingcontroller.bean.Artist
import com.lorvivik.shanlingcontroller.bean.CUEFileBean
import com.lorvivik.shanlingcontroller.bean.CueSongBean
import com.lorvivik.shanlingcontroller.bean.FolderInfo
import com.lorvivik.shanlingcontroller.bean.Music
import com.lorvivik.shanlingcontroller.bean.MusicStyle
import com.lorvivik.shanlingcontroller.music.music_data.db.DaoLitepal
import com.lorvivik.shanlingcontroller.utils.CUEUtils
import com.lorvivik.shanlingcontroller.utils.CoverLoader
import com.lorvivik.shanlingcontroller.utils.FormatUtil
import java.io.File
import java.util.Locale
import org.litepal.LitePal

object SongLoader {
    /**
     * 获得所有艺术家
     */
    val allArtists: List<Artist>
        get() = DaoLitepal.updateArtistList()

    /**
     * 获取所有风格
     * @return
     */
    val allStyles: List<MusicStyle>
        get() = DaoLitepal.updateStyleList()

    /**
     * 获取所有文件夹
     * @return
     */
    val allFolders: List<FolderInfo>
        get() = DaoLitepal.updateFolderList()

    /**
     * 获得此歌手的所有歌曲
     * @param artistName 歌手名
     * @return
     */
    fun getSongsForArtist(artistName: String?): List<Music> {
        // isonline =0 keeps only local songs; the artist name is bound as a parameter, so it must
        // match the artist column exactly.
        return LitePal.where("isonline =0 and artist = ?", artistName).find(Music::class.java)
    }

    /**
     * 获得此风格的歌曲
     * @param style 风格名
     * @return
     */
    fun getSongsForStyle(style: String?): List<Music> {
        // Matches the style column, which getSongsForMedia fills from the genre tag or with
        // "Unknown".
        return LitePal.where("isonline =0 and style = ?", style).find(Music::class.java)
    }

    /**
     * 根据歌名获取歌曲列表
     * @param name
     * @return
     */
    fun getSongsForName(name: String?): List<Music> {
        // The name is wrapped in % wildcards, so any title containing it matches, e.g. "love"
        // finds "Endless Love".
        return LitePal.where("isonline =0 and title like ?", "%$name%").find(Music::class.java)
    }

    /**
     * 获取cue文件里面的歌曲
     * @param path cue路径
     * @return
     */
    fun getSongsForCuePath(path: String?): List<Music> {
        // Selects the tracks getMusics saved for one cue sheet, keyed by the cue file path set
        // with setCUEpath; unlike the other queries it does not filter on isonline.
        return LitePal.where("iscuesong =1 and cuepath = ?", path).find(Music::class.java)
    }

    /**
     * 获得此专辑的歌曲
     * @param albumName 专辑名
     * @return
     */
    fun getSongsForAlbum(albumName: String?): List<Music> {
        return LitePal.where("isonline =0 and album = ?", albumName).find(Music::class.java)
    }

    /**
     * Like the property getters above, each call asks DaoLitepal afresh; nothing is cached in this
     * object.
     */
    fun getAllAlbums(): List<Album> = DaoLitepal.updateAlbumList()

    fun getAllCUE(): List<CUEFileBean> = DaoLitepal.updateCUEBean()

    /**
     * 获得多媒体里的音乐文件
     * @return
     */
    private fun getSongsForMedia(
        context: Context,
        cursor: Cursor?,
        isScanCUE: Boolean
    ): List<Music> {
        val musicList = mutableListOf<Music>()
        // Read once, so each row's favourite flag is a list lookup instead of a query.
        val favoriteSong = getFavoriteSong()
        // One retriever is reused for every row and released in the finally block.
        val mmr = MediaMetadataRetriever()
        // cueFolders records folders already queued and cueScanPaths holds the first audio path
        // seen in each, so every folder is scanned for cue sheets at most once.
        val cueFolders = mutableSetOf<String>()
        val cueScanPaths = mutableListOf<String>()

        try {
            // The early return still passes through finally, which releases the retriever and
            // closes the cursor.
            if (cursor == null || !cursor.moveToFirst()) {
                return musicList
            }

            do {
                // A failure on one row is printed and skipped so the rest of the scan continues.
                try {
                // Column indexes follow the projection in makeSongCursor; index 9, IS_MUSIC, only
                // serves the selection and is not read.
                val id = cursor.getLong(0)
                val title = cursor.getString(1)
                val artistName = cursor.getString(2)
                val albumName = cursor.getString(3)
                val duration = cursor.getInt(4)
                val trackNumber = cursor.getInt(5)
                val artistId = cursor.getString(6)
                val albumId = cursor.getString(7)
                val data = cursor.getString(8)
                val sizeSong = cursor.getLong(10)
                val year = cursor.getString(11)

                val path = CoverLoader.getCoverUri(context, albumId)

                // Media store rows whose file is no longer on disk are skipped without saving.
                if (File(data).exists()) {
                    mmr.setDataSource(data)
                    var trackType = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)
                    // Android reports bitrate in bits per second as a string; roundHalfUp turns it
                    // into whole kilobits.
                    var trackSize = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)

                    // Use default values if metadata is empty
                    if (TextUtils.isEmpty(trackType)) {
                        trackType = "Unknown"
                    }
                    if (TextUtils.isEmpty(trackSize)) {
                        trackSize = "0"
                    }

                    val music = Music().apply {
                        type = "local"
                        isOnline = false
                        // Title plus file path serves as the key, so the same title in two files
                        // gives two records.
                        mid = title + data
                        album = albumName
                        this.albumId = albumId
                        // Both an empty name and the media store's "<unknown>" placeholder become
                        // the localized unknown-singer string.
                        artist = if (TextUtils.isEmpty(artistName) || artistName == "<unknown>") {
                            context.getString(R.string.Unknown_singer)
                        } else {
                            artistName
                        }
                        this.artistId = artistId
                        uri = data
                        path?.let { coverUri = it }
                        this.trackNumber = trackNumber
                        this.duration = duration.toLong()
                        this.title = title
                        this.year = year
                        fileSize = sizeSong
                        // Relies on Music's equality to match against the favourites loaded above.
                        isLove = favoriteSong.contains(this)
                        // trackSize is non-null here because null or empty values were replaced
                        // with "0" above.
                        bit = roundHalfUp(trackSize!!)
                        style = trackType
                        date = System.currentTimeMillis()
                        // Parse folder information
                        val folderPath = data.substring(0, data.lastIndexOf(File.separator))
                        // For data "/sdcard/Music/a/x.flac", folderPath is "/sdcard/Music/a" and
                        // folderName is "a".
                        this.folderPath = folderPath
                        this.folderName =
                            folderPath.substring(folderPath.lastIndexOf(File.separator) + 1)
                    }

                    // Save to the local database
                    DaoLitepal.saveOrUpdateMusic(music)
                    musicList.add(music)
                    // Set.add returns false for a folder already seen, which keeps later files of
                    // that folder out of cueScanPaths.
                    if (isScanCUE && cueFolders.add(music.folderPath)) {
                        // Each folder's cue files are parsed and added once, after all audio files are saved.
                        cueScanPaths.add(data)
                    }

                }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } while (cursor.moveToNext())
            // Runs after the loop so every audio file is already saved and in musicList when
            // getMusics looks it up and inserts tracks after it.
            for (cuePath in cueScanPaths) {
                try {
                    scanCUE(cuePath, musicList, favoriteSong, context)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            mmr.release()
            cursor?.close()
        }

        return musicList
    }


    /**
     * 从歌曲所在文件扫描cue文件
     * @param path 音乐文件路径
     * @param musicList  本地音乐列表
     * @param loveList 喜爱音乐列表
     */
    fun scanCUE(
        path: String,
        musicList: MutableList<Music>,
        loveList: List<Music>, context: Context
    ) {

        // Only the directory of the given audio file is listed; subfolders are not searched.
        val musicFile = File(path)
        val parentFile = musicFile.parentFile
        val absolutePath = parentFile.absolutePath
        val cueFileList = File(absolutePath).listFiles()

        // listFiles returns null when the directory can't be read, which skips the scan.
        if (cueFileList != null) {
            for (temp in cueFileList) {
                val fileName = temp.name
                var pos = fileName.lastIndexOf(".")
                // pos <= 0 skips names with no dot and names whose only dot comes first, such as
                // ".cue".
                if (temp.isDirectory || pos <= 0) {
                    continue
                }
                // Case is ignored, so "Live.CUE" counts as a cue sheet.
                val suffix = fileName.substring(pos + 1).trim().lowercase(Locale.getDefault())
                if (suffix == "cue") {
                    val file = CUEUtils.parseCueFile(temp)
                    // Every cue sheet in the folder is handled, each passing its own name and
                    // path.
                    getMusics(temp.name, temp.path, file.songs, musicList, loveList, context)
                }
            }
        }

    }

    /**
     * 把cue中得歌曲转换成音乐
     * @param name cue名字
     * @param cue  cue路径
     * @param list cue歌曲列表
     * @param musicList 音乐列表
     * @param loveList 喜爱列表
     */
    fun getMusics(
        name: String?, cue: String?, list: List<CueSongBean>,
        musicList: MutableList<Music>, loveList: List<Music>,
        context: Context
    ) {
        // the audio file sits next to the cue file with the same base name
        val cuePrefix = cue!!.substring(0, cue.lastIndexOf("."))
        // For cue "/sdcard/Music/a/live.cue" the pattern is "%/sdcard/Music/a/live%", which
        // matches a saved "/sdcard/Music/a/live.flac"; with no local match nothing is added.
        val musics = LitePal.where("isonline =0 and uri like ? ", "%$cuePrefix%").find(Music::class.java)
        if (musics == null || musics.size == 0) {
            return
        }
        // Only the first match supplies the tracks' file, cover and tag fields.
        val music = musics[0]
        // the tracks follow their audio file in the list, or end it when the file is not listed
        var at = musicList.indexOfFirst { it.uri == music.uri } + 1
        // indexOfFirst returns -1 when absent, making at 0, which is moved to the list end; with
        // [A, B, C] and audio file B, tracks go in at 2, 3 and so on, ahead of C.
        if (at == 0) at = musicList.size
        for (i in list.indices) {
            val songBean = list[i]
            val song = Music()
            song.type = music.type
            // Every track shares the audio record's id.
            song.id = music.id
            // Adding indexBegin keeps mids distinct when two tracks of one file share a title.
            song.mid = songBean.title + music.uri + songBean.indexBegin
            song.title = songBean.title
            // A performer given as the text "null" is treated like a missing performer.
            if (!TextUtils.isEmpty(songBean.performer) && songBean.performer != "null") {
                song.artist = songBean.performer
            } else {
                song.artist = context.getString(R.string.Unknown_singer)
            }

            song.album = music.album
            song.artistId = music.artistId
            song.albumId = music.albumId
            song.trackNumber = music.trackNumber
            // The last track is measured from its start to the audio file's duration rather than
            // by its indexEnd; the others use indexEnd minus indexBegin, both converted by
            // FormatUtil.formatTimeString.
            if (i == list.size - 1) {
                song.duration = music.duration - FormatUtil.formatTimeString(songBean.indexBegin)
            } else {
                song.duration = FormatUtil.formatTimeString(songBean.indexEnd) - FormatUtil.formatTimeString(songBean.indexBegin)
            }
            song.isOnline = music.isOnline
            song.uri = music.uri
            song.coverUri = music.coverUri
            song.year = music.year
            song.fileSize = music.fileSize
            song.bit = music.bit
            song.style = music.style
            song.date = music.date

            song.setCUESong(1)
            song.setCUEpath(cue)
            song.setCUEname(name)
            // Stores the start offset in the same converted form used for the duration.
            song.setCUEStartTime(FormatUtil.formatTimeString(songBean.indexBegin))
            // Empty folder fields keep cue tracks out of getSongListInFolder, which matches on
            // folderPath.
            song.folderName = ""
            song.folderPath = ""
            if (loveList.contains(song)) {
                song.isLove = true
            } else {
                song.isLove = false
            }
            DaoLitepal.saveOrUpdateMusic(song)
            // at++ keeps the tracks in cue-sheet order, each right after the previous one.
            musicList.add(at++, song)
        }
    }

    /**
     * @return 我的最爱
     */
    fun getFavoriteSong(): List<Music> {
        return DaoLitepal.getMusicList("love")
    }

    /**
     * Divides the bitrate string by 1000 and drops the fraction: "320000" gives 320 and "128900"
     * gives 128; a non-numeric string throws NumberFormatException.
     */
    fun roundHalfUp(data: String): Int {
        return (data.toDouble() / 1000).toInt()
    }

    /**
     * 获取数据库里面的音乐
     * @return
     */
    fun getSongsForDB(): MutableList<Music> {
        return DaoLitepal.getMusicList("local")
    }

    /**
     * 获取设备里面的所有歌曲
     * @param context
     * @return
     */
    fun getLocalMusic(context: Context, isReload: Boolean = true): List<Music> {
        // The database list is reused: with isReload true, the default, or with an empty database
        // it is cleared and refilled by a full media store scan; otherwise the stored songs are
        // returned as they are.
        val list = getSongsForDB()
        if (list.size == 0 || isReload) {
            list.clear()
            list.addAll(getAllLocalSongs(context))
        }
        return list
    }

    /**
     * 获取音乐信息
     * @param mid 音乐唯一标识符
     * @return
     */
    fun getMusicInfo(mid: String): Music? {
        return DaoLitepal.getMusicInfo(mid)
    }

    /**
     * 更新喜爱状态
     * @param music
     * @return 是否喜爱
     */
    fun updateFavoriteSong(music: Music): Boolean {
        // Flips the flag on the passed object itself before saving, so callers holding it see the
        // new state.
        music.isLove = !music.isLove
        DaoLitepal.saveOrUpdateMusic(music)
        return music.isLove
    }

    /**
     * 更新音乐信息
     * @param music
     */
    fun updateMusic(music: Music) {
        DaoLitepal.saveOrUpdateMusic(music)
    }

    /**
     * 删除音乐
     * @param music
     */
    fun removeSong(context: Context, music: Music) {
        DaoLitepal.deleteMusic(context, music)
    }

    /**
     * 删除音乐列表
     * @param musicList
     */
    fun removeMusicList(context: Context, musicList: List<Music>) {
        // Each song is deleted by its own DaoLitepal call.
        for (music in musicList) {
            removeSong(context, music)
        }
    }

    /**
     * @return 所有本地歌曲
     */
    fun getAllLocalSongs(context: Context):  List<Music> {
        // With no extra filter, the base selection in makeSongCursor alone decides which songs are
        // scanned, and cue sheets are always scanned.
        val cursor = makeSongCursor(context, null, null)
        return getSongsForMedia(context, cursor, true)
    }

    /**
     * 获取当前文件夹下的所有歌曲
     * @param path
     * @return
     */
    fun getSongListInFolder(context: Context,path: String): List<Music> {
        // Matches the exact folder path, without the isonline filter.
        return LitePal.where("folderPath = ?", path).find(Music::class.java)
    }

    /**
     * Queries the media store for songs, sorted by title key
     */
    fun makeSongCursor(
        context: Context,
        whereClause: String?,
        whereArgs: Array<String>?
    ): Cursor? {
        // title_key is the media store's sort key for titles.
        return makeSongCursor(context, whereClause, whereArgs, "title_key")
    }

    private fun makeSongCursor(
        context: Context,
        whereClause: String?,
        whereArgs: Array<String>?,
        sortOrder: String
    ): Cursor? {
        // Keeps only entries marked as music, longer than 60000 ms (one minute) and with a
        // non-empty title.
        var selection = MediaStore.Audio.AudioColumns.DURATION + ">60000 AND " +
                MediaStore.Audio.AudioColumns.IS_MUSIC + "=1 AND " +
                MediaStore.Audio.AudioColumns.TITLE + " != ''"

        // An extra clause is ANDed onto the base selection, so it can only narrow it; whereArgs
        // fill its ? placeholders.
        if (!TextUtils.isEmpty(whereClause)) {
            selection = "$selection AND $whereClause"
        }
        return context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayOf(
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.AudioColumns.TITLE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM,
                MediaStore.Audio.AudioColumns.DURATION,
                MediaStore.Audio.AudioColumns.TRACK,
                MediaStore.Audio.AudioColumns.ARTIST_ID,
                MediaStore.Audio.AudioColumns.ALBUM_ID,
                MediaStore.Audio.AudioColumns.DATA,
                MediaStore.Audio.AudioColumns.IS_MUSIC,
                MediaStore.Audio.AudioColumns.SIZE,
                MediaStore.Audio.AudioColumns.YEAR
            ),
            selection,
            whereArgs, sortOrder
        )

    }

    private fun insertSongs(musicList: List<Music>) {
    }
}
