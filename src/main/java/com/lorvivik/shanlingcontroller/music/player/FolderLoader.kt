/*
 * Finds the distinct folders that hold music tracks and emits them as an Observable. On
 * subscription it queries the external media store for each audio file's path, cuts off the file
 * name to get the folder, asks ScanFileHelper to scan it, and adds one FolderInfo per new folder
 * before emitting the list once.
 */
package com.lorvivik.shanlingcontroller.music.player

import android.content.Context
import android.provider.MediaStore

import com.lorvivik.shanlingcontroller.CustomApplication
import com.lorvivik.shanlingcontroller.bean.FolderInfo
import com.lorvivik.shanlingcontroller.utils.ScanFileHelper

import io.reactivex.Observable

import java.io.File

object FolderLoader {
    fun getFoldersWithSong(context: Context): Observable<List<FolderInfo>> {
        val folders = ArrayList<FolderInfo>()

        val projection = arrayOf(MediaStore.MediaColumns.DATA)
        // Keeps only items longer than 60000 ms (one minute) that are flagged as music and have a
        // non-empty title.
        val selection = MediaStore.Audio.Media.DURATION + " > 60000 AND " + MediaStore.Audio.AudioColumns.IS_MUSIC + " = 1 AND " + MediaStore.Audio.AudioColumns.TITLE + " != ''"

        return Observable.create { emitter ->
            val cursor = context.contentResolver.query(MediaStore.Files.getContentUri("external"), projection, selection, null, null)
            try {
            if (cursor != null) {
                val dataIndex = cursor.getColumnIndex(MediaStore.MediaColumns.DATA)

                while (cursor.moveToNext()) {
                    val songPath = cursor.getString(dataIndex)
                    //去除文件名
                    val folderPath = songPath.substring(0, songPath.lastIndexOf(File.separator))
                    // Runs for every song, before the duplicate check, so a folder holding several
                    // songs is scanned once per song.
                    ScanFileHelper.scanFileAsync(CustomApplication.getInstance(), folderPath)
                    val folderName = folderPath.substring(folderPath.lastIndexOf(File.separator) + 1)
                    val folder = FolderInfo(folderName, folderPath)

                    if (!folders.contains(folder)) {
                        folders.add(folder)
                    }
                }
            }
            } finally {
                // The finally block closes the cursor even if reading a row throws.
                cursor?.close()
            }
            emitter.onNext(folders)
        }
    }
}
