/*
 * Feeds a FragmentPagerAdapter from a caller-supplied map of position to GuideFragment. getItem
 * looks up the page by position and getCount is the map size, so keys must run from 0 to size - 1
 * without gaps, or getItem returns null.
 */
package com.lorvivik.shanlingcontroller.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorvivik.shanlingcontroller.ui.fragment.GuideFragment;

import java.util.WeakHashMap;

public class GuidePageAdapter extends FragmentPagerAdapter {
    private WeakHashMap<Integer, GuideFragment> mSavedFragment;

    public GuidePageAdapter(FragmentManager fm,WeakHashMap<Integer, GuideFragment> savedFragment) {
        super(fm);
        this.mSavedFragment=savedFragment;
    }

    @Override
    public Fragment getItem(int position) {
        return mSavedFragment.get(position);
    }

    @Override
    public int getCount() {
        return mSavedFragment.size();

    }
}
