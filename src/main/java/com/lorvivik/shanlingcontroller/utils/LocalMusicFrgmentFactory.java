/*
 * Hands out the local-music tab fragments by position and caches each one in a static sparse
 * array, so repeated calls for a position return the same instance until clear empties the cache.
 */
package com.lorvivik.shanlingcontroller.utils;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.lorvivik.shanlingcontroller.ui.fragment.AlbumFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.CUEFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.MusicFolderFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.SingerFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.SongFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.StyleFragment;

/**
 * The six tabs of local music, in the order of the music page the screens store: 0 songs,
 * 1 singers, 2 albums, 3 styles, 4 folders, 5 CUE sheets. Each is made once.
 */
public class LocalMusicFrgmentFactory {
    /**
     * Static, so the cache outlives any one screen and keeps its fragments referenced until clear
     * is called.
     */
    private static final SparseArray<Fragment> fragments = new SparseArray<>();

    public static Fragment getFragment(int position) {
        Fragment fragment = fragments.get(position);
        if (fragment == null) {
            switch (position) {
                case 0: fragment = new SongFragment(); break;
                case 1: fragment = new SingerFragment(); break;
                case 2: fragment = new AlbumFragment(); break;
                case 3: fragment = new StyleFragment(); break;
                case 4: fragment = new MusicFolderFragment(); break;
                // Any position outside 0 to 4, negatives included, gets a CUE fragment cached
                // under that position, so positions 5 and 7 hold two separate CUE fragments.
                default: fragment = new CUEFragment(); break;
            }
            fragments.put(position, fragment);
        }
        return fragment;
    }

    /**
     * After this, the next getFragment for each position builds a new fragment.
     */
    public static void clear() {
        fragments.clear();
    }
}
