/*
 * Settings screen with one switch that shows and saves the skip preference through the base
 * activity's preferenceUtil. The back icon closes the screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

public class SettingActivity extends BaseAppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.sw)
    Switch sw;


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initViewsAndEvents() {
        // The switch is set before the listener is attached, so loading the saved value neither
        // fires onCheckedChanged nor shows the hint.
        sw.setChecked(preferenceUtil.getIsskip());
        sw.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Turning the switch on also shows a hint toast. The preference is saved at once whichever
        // way the switch moves.
        if (isChecked){
            ToastUtils.showToast(this,R.string.skip_hint);
        }
        preferenceUtil.setIsskip(isChecked);
    }
}
