/*
 * Fills a ViewPager with three instruction pictures, one per page, through
 * InstructionsPagerAdapter. It does no lazy loading and ignores events.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.v4.view.ViewPager;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.InstructionsPagerAdapter;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;

import java.util.Arrays;

/** The headset's instructions, a page a picture, in the control screen's last tab. */
public class InstructionsFragment extends BaseLazyFragment {

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_instructions;
    }

    @Override
    protected void initViewsAndEvents() {
        ViewPager pager = getView().findViewById(R.id.vp_instructions);
        // The list order is the page order: instructions_1 is the first page and instructions_3
        // the last. Adding a page means adding its drawable id here.
        pager.setAdapter(new InstructionsPagerAdapter(getContext(),
                Arrays.asList(R.drawable.instructions_1, R.drawable.instructions_2, R.drawable.instructions_3)));
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }
}
