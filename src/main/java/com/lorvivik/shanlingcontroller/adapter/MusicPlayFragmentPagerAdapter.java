/*
 * Pages BaseLazyFragment instances from a caller-supplied map keyed by position; getItem returns
 * the map entry for that position.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;

import java.util.WeakHashMap;

public class MusicPlayFragmentPagerAdapter extends FragmentPagerAdapter {
    private WeakHashMap<Integer, BaseLazyFragment> mSavedFragment;

    /**
     * The raw WeakHashMap is stored as given, without a type check, and used as the map of
     * positions to fragments.
     */
    public MusicPlayFragmentPagerAdapter(FragmentManager fm, WeakHashMap savedFragment) {
        super(fm);
        this.mSavedFragment = savedFragment;

    }

    @Override
    public Fragment getItem(int position) {
        return mSavedFragment.get(position);
    }

    @Override
    public int getCount() {
        // A null or empty map gives zero pages instead of failing on the null map.
        if (mSavedFragment != null && mSavedFragment.size() > 0) {
            return mSavedFragment.size();
        }
        return 0;
    }
}
