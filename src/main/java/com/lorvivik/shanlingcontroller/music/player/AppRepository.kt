/*
 * Wraps the music loaders in RxJava Observables so callers can subscribe for song lists instead of
 * querying the loaders directly. The history and folder-songs sources hand one loader result to
 * the subscriber. The isNext methods step through a category list (artists, albums, styles, CUE
 * files or folders) relative to the song PlayManager is playing, then emit the songs of the
 * neighbouring entry. Each Observable.create body does its loader work again on every
 * subscription, on whatever scheduler the caller subscribes on.
 */
package com.lorvivik.shanlingcontroller.music.player

import android.content.Context

import com.lorvivik.shanlingcontroller.bean.FolderInfo
import com.lorvivik.shanlingcontroller.bean.Music

import io.reactivex.Observable


/**
 *  获取对应数据的Observable
 */
object AppRepository {

    /**
     * A new Observable is built on each property read; it emits the history list once and then
     * completes.
     */
    val playHistoryRepository: Observable<List<Music>>
        get() = Observable.create { emitter ->
            emitter.onNext(PlayHistoryLoader.getPlayHistory())
            emitter.onComplete()
        }
    fun getFolderInfosRepository(mContext: Context): Observable<List<FolderInfo>> {
        return FolderLoader.getFoldersWithSong(mContext)
    }
    fun getFolderSongsRepository(mContext: Context, path: String): Observable<List<Music>> {
        return Observable.create { emitter ->
            emitter.onNext(SongLoader.getSongListInFolder(mContext, path))
        }
    }

    /**
     * Finds the playing song's artist in allArtists and emits the songs of the artist after it
     * (isNext) or before it, wrapping at both ends. With 3 artists and a match at index 2, next
     * gives 2+1=3, which wraps to 0. Previous from index 0 gives -1, which wraps to 2.
     */
    fun getSongsForArtist(isNext: Boolean): Observable<List<Music>> {
        return Observable.create { emitter ->
            val artists = SongLoader.allArtists
            var index = 0
            if (PlayManager.getPlayingMusic() != null) {
                // The loop does not stop at a match, so if the name occurs more than once the last
                // match decides the index. With no playing song or no match, index stays 0 and the
                // first artist is used.
                for (i in artists.indices) {
                    if (PlayManager.getPlayingMusic()!!.getArtist() == artists[i].name) {
                        if (isNext) {
                            index = i + 1
                            if (index >= artists.size) {
                                index = 0
                            }
                        } else {
                            index = i - 1
                            if (index < 0) {
                                index = artists.size - 1
                            }
                        }
                    }
                }
            }

            // An empty artist list makes this index throw inside create, which RxJava passes to
            // the subscriber's onError.
            val artist = artists[index]
            val artistSongs = SongLoader.getSongsForArtist(artist.name)
            emitter.onNext(artistSongs)
        }
    }

    /**
     * Uses the same neighbour-and-wrap rule as getSongsForArtist, matched by album name against
     * getAllAlbums.
     */
    fun getSongsForAlbum(isNext: Boolean): Observable<List<Music>> {
        return Observable.create { emitter ->
            val albums = SongLoader.getAllAlbums()
            var index = 0
            if (PlayManager.getPlayingMusic() != null) {
                for (i in albums.indices) {
                    if (PlayManager.getPlayingMusic()!!.getAlbum() == albums[i].name) {
                        if (isNext) {
                            index = i + 1
                            if (index >= albums.size) {
                                index = 0
                            }
                        } else {
                            index = i - 1
                            if (index < 0) {
                                index = albums.size - 1
                            }
                        }
                    }
                }
            }
            val album = albums[index]
            val songsForAlbum = SongLoader.getSongsForAlbum(album.name)
            emitter.onNext(songsForAlbum)
        }
    }

    fun getSongsForStyle(isNext: Boolean): Observable<List<Music>> {
        return Observable.create { emitter ->
            val styles = SongLoader.allStyles
            var index = 0
            if (PlayManager.getPlayingMusic() != null) {
                for (i in styles.indices) {
                    if (PlayManager.getPlayingMusic()!!.getStyle() == styles[i].name) {
                        if (isNext) {
                            index = i + 1
                            if (index >= styles.size) {
                                index = 0
                            }
                        } else {
                            index = i - 1
                            if (index < 0) {
                                index = styles.size - 1
                            }
                        }
                    }
                }
            }
            val style = styles[index]
            val songsForStyle = SongLoader.getSongsForStyle(style.name)
            emitter.onNext(songsForStyle)
        }
    }

    fun getSongsForCUE(isNext: Boolean): Observable<List<Music>> {
        return Observable.create { emitter ->
            val cue = SongLoader.getAllCUE()
            var index = 0
            if (PlayManager.getPlayingMusic() != null) {
                for (i in cue.indices) {
                    // CUE entries are matched by their path rather than a name, and the songs are
                    // then loaded by that path.
                    if (PlayManager.getPlayingMusic()!!.getCUEpath() == cue[i].path) {
                        if (isNext) {
                            index = i + 1
                            if (index >= cue.size) {
                                index = 0
                            }
                        } else {
                            index = i - 1
                            if (index < 0) {
                                index = cue.size - 1
                            }
                        }
                    }
                }
            }
            val style = cue[index]
            val songsForStyle = SongLoader.getSongsForCuePath(style.path)
            emitter.onNext(songsForStyle)
        }
    }

    fun getSongsForpath(context: Context, isNext: Boolean): Observable<List<Music>> {
        return Observable.create { emitter ->
            val path = SongLoader.allFolders
            var index = 0
            if (PlayManager.getPlayingMusic() != null) {
                for (i in path.indices) {
                    // Folder paths are compared with ignoreCase false, so paths that differ only
                    // in letter case do not match.
                    if (PlayManager.getPlayingMusic().folderPath.equals(path[i].folderPath, false)) {
                        if (isNext) {
                            index = i + 1
                            if (index >= path.size) {
                                index = 0
                            }
                        } else {
                            index = i - 1
                            if (index < 0) {
                                index = path.size - 1
                            }
                        }
                    }
                }
            }
            val style = path[index]
            val songsForStyle = SongLoader.getSongListInFolder(context, style.folderPath)
            emitter.onNext(songsForStyle)
        }
    }
}
