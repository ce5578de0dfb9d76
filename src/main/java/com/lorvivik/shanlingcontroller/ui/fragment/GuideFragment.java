/*
 * Shows one page of a guide pager. buildGuideFragment stores the page index in the arguments, and
 * onCreateView inflates the layout that getContentViewLayoutID maps that index to.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorvivik.shanlingcontroller.R;

public class GuideFragment extends Fragment  {


    /**
     * Create pages through this factory: getContentViewLayoutID reads the arguments and would fail
     * if none were set.
     */
    public static GuideFragment buildGuideFragment(int page) {
        GuideFragment f = new GuideFragment();
        Bundle b = new Bundle();
        b.putInt("PAGE",page);
        f.setArguments(b);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        if (getContentViewLayoutID() !=0){
            // Inflated with a null parent, so the root's layout parameters from XML are not
            // applied.
            return  layoutInflater.inflate(getContentViewLayoutID(),null);
        }else{
            return super.onCreateView(layoutInflater, viewGroup, bundle);
        }
    }
    protected int getContentViewLayoutID() {
        // Pages 0 to 2 pick their own layouts; any other index falls back to the first page.
        int page = getArguments().getInt("PAGE", 0);
        int resID = R.layout.frag_add_guide_pager1;
        switch (page) {
            case 0:
                resID = R.layout.frag_add_guide_pager1;
                break;
            case 1:
                resID = R.layout.frag_add_guide_pager2;
                break;
            case 2:
                resID = R.layout.frag_add_guide_pager3;
                break;
        }
        return resID;
    }




}
