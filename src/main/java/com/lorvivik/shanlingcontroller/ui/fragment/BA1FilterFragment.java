/*
 * Lists the eight decoder filter choices in a vertical RecyclerView, each with a name, an image
 * and a checked flag. It marks the one saved in preferences as checked before handing the list to
 * BA1FilterAdapter.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import butterknife.BindView;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.BA1FilterAdapter;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.FilterBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 解码滤波器页面
 */
public class BA1FilterFragment extends BaseLazyFragment {

    /**
     * Filled by BA1FilterFragment_ViewBinding from R.id.rc, which is why the field is not private.
     */
    @BindView(R.id.rc) RecyclerView rc;

    private BA1FilterAdapter ba1FilterAdapter;
    /**
     * Entry order matters: the saved filter value is read as a 1-based position in this list.
     */
    private List<FilterBean> datas = new ArrayList<>();

    /**
     * @return R.layout.fragment_ba1filter
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_ba1filter;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    /**
     * 组件的事件在这里处理
     */
    @Override
    protected void initViewsAndEvents() {
        datas.add(new FilterBean(getString(R.string.Linear_phase_fast),R.drawable.filter_ba1_first,false));
        datas.add(new FilterBean(getString(R.string.Linear_phases_slow), R.drawable.filter_ba1_second, false));
        datas.add(new FilterBean(getString(R.string.Minimum_phase_fast),R.drawable.filter_ba1_third ,false));
        datas.add(new FilterBean(getString(R.string.Minimum_phase_slow), R.drawable.filter_ba1_fourth,false));
        datas.add(new FilterBean(getString(R.string.Apodizing_fast_type_1),R.drawable.filter_ba1_fifth ,false));
        datas.add(new FilterBean(getString(R.string.Apodizing_fast_type_2), R.drawable.filter_ba1_sixth,false));
        datas.add(new FilterBean(getString(R.string.Corrected_minimum),R.drawable.filter_ba1_seventh ,false));
        datas.add(new FilterBean(getString(R.string.Brick_wall_filter),R.drawable.filter_ba1_eighth ,false));
        // The stored filter is a 1-based string index, so "3" checks entry 2, Minimum phase fast.
        // With the eight entries, a non-numeric value throws NumberFormatException and one outside
        // 1..8 throws IndexOutOfBoundsException.
        datas.get(Integer.parseInt(preferenceUtil.getFilter())-1).setCheck(true);
        ba1FilterAdapter = new BA1FilterAdapter(getContext(), datas);
        rc.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        rc.setAdapter(ba1FilterAdapter);

    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * 处理子类不需要处理的自定义消息事件
     */
    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }
}
