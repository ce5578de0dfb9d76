/*
 * Shows the gain choice screen for a connected device and reports the user's choice. The current
 * gain code arrives in the launch extras as a byte. initViewsAndEvents uses the stored device name
 * to decide whether the DAC row is shown, records that in dacIsVisibility, and marks the current
 * row. Because onViewClicked reads dacIsVisibility to choose which code to send,
 * initViewsAndEvents must run before any click. setGain stores the new code, redraws the marks and
 * posts it as a sticky event with code 13, while a code 2 event with state 0 closes the screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import org.greenrobot.eventbus.EventBus;

/**
 *  增益设置
 */
public class GainSettingActivity extends BaseAppCompatActivity {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.iv_low)
    ImageView ivLow;
    @BindView(R.id.rl_low)
    RelativeLayout rlLow;
    @BindView(R.id.iv_high)
    ImageView ivHigh;
    @BindView(R.id.rl_high)
    RelativeLayout rlHigh;
    @BindView(R.id.iv_dac)
    ImageView ivDac;
    @BindView(R.id.rl_dac)
    RelativeLayout rlDac;

    /**
     * Current gain code: 1, 2 or 3 when the DAC row is shown, and 11 or 12 in the two-option mode
     * of the fourth device. It is read from the extras first and then replaced by each setGain
     * call.
     */
    private byte selector;

    /**
     * Only true for the fourth device name when the starting code is 10 or below; the low and high
     * clicks read it.
     */
    private boolean dacIsVisibility;//判断DAC选择 是否 显示

    @Override
    protected void getBundleExtras(Bundle extras) {
        // Bundle.getByte returns 0 when the key is absent, and setSelector has no case for 0, so
        // no row would be marked.
        selector = extras.getByte("gainSetting");
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_gain_setting;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        // Stays -1 for any other name; then the next switch matches nothing, the DAC row keeps its
        // layout visibility and dacIsVisibility stays false.
        int deviceIndex = -1;
        String bleName =preferenceUtil.getBleName();
        switch (bleName) {
            case "Lorvivik UP2":
                deviceIndex = 0;
                break;
            case "Lorvivik BA1":
                deviceIndex = 1;
                break;
            case "Lorvivik MTW300":
                deviceIndex = 2;
                break;
            case "Lorvivik UP4":
                deviceIndex = 3;
                break;
        }
        switch (deviceIndex) {
            case 0:
            case 1:
            case 2:
                rlDac.setVisibility(View.GONE);
                dacIsVisibility = false;
                break;
            case 3:
                // Codes above 10 mean the two-option mode: starting with 11 hides the DAC row,
                // while starting with 3 shows it.
                if (selector>10){
                    rlDac.setVisibility(View.GONE);
                    dacIsVisibility = false;
                }else {
                    rlDac.setVisibility(View.VISIBLE);
                    dacIsVisibility = true;
                }
                break;
        }
        //设置当前选择标签
        setSelector(selector);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Code 2 carries a BluetoothState, and state 0 is handled as a disconnect: a long toast,
        // then the screen closes.
        if(eventCenter.getEventCode()== 2){
            BluetoothState data = (BluetoothState) eventCenter.getData();
            if (data==null)return;
            if (data.getState()==0){
                ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                finish();
            }
        }
    }

    /**
     * Marks one row and resets the others by code: 1 or 11 marks low, 2 or 12 marks high, 3 marks
     * DAC. Cases 11 and 12 leave the DAC icon alone because that row is hidden, and any other
     * value changes nothing.
     */
    private void setSelector(byte selector) {
        switch (selector){
            case 1 :
                ivLow.setImageResource(R.drawable.filter_btn_selected);
                ivHigh.setImageResource(R.drawable.music_batch_operation_icon_default);
                ivDac.setImageResource(R.drawable.music_batch_operation_icon_default);
                break;
            case 2 :
                ivLow.setImageResource(R.drawable.music_batch_operation_icon_default);
                ivHigh.setImageResource(R.drawable.filter_btn_selected);
                ivDac.setImageResource(R.drawable.music_batch_operation_icon_default);
                break;
            case 3 :
                ivLow.setImageResource(R.drawable.music_batch_operation_icon_default);
                ivHigh.setImageResource(R.drawable.music_batch_operation_icon_default);
                ivDac.setImageResource(R.drawable.filter_btn_selected);
                break;
            case 11:
                ivLow.setImageResource(R.drawable.filter_btn_selected);
                ivHigh.setImageResource(R.drawable.music_batch_operation_icon_default);
                break;
            case 12:
                ivLow.setImageResource(R.drawable.music_batch_operation_icon_default);
                ivHigh.setImageResource(R.drawable.filter_btn_selected);
                break;
        }

    }

    @OnClick({R.id.iv_back, R.id.rl_low, R.id.rl_high, R.id.rl_dac})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
               finish();
                break;
            case R.id.rl_low:
                // For names containing this model string, the code depends on the DAC row: 0x01
                // when it is shown, 0x0B (11) when it is hidden, matching setSelector's cases.
                // Every other name always gets 0x01.
                if (preferenceUtil.getBleName().contains("UP4")){
                    if (dacIsVisibility) {
                        setGain((byte) 0x01);
                    }else {
                        setGain((byte) 0x0B);
                    }
                }else {
                    setGain((byte) 0x01);
                }

                break;
            case R.id.rl_high:
                if (preferenceUtil.getBleName().contains("UP4")){
                    if (dacIsVisibility) {
                        setGain((byte) 0x02);
                    }else {
                        setGain((byte) 0x0C);
                    }
                }else {
                    setGain((byte) 0x02);
                }

                break;
            case R.id.rl_dac:
                // Only reachable while the DAC row is visible, because a GONE row cannot be
                // tapped.
                setGain((byte) 0x03);
                break;
        }
    }

    private void setGain(byte b) {
        // The selector is updated before posting so the marks and the event carry the same code.
        // Because the event is posted sticky, a subscriber that registers later still receives the
        // last choice. The success toast appears right after posting, without waiting for any
        // reply.
        this.selector = b;
        setSelector(this.selector);
        EventBus.getDefault().postSticky(new EventCenter<>(13, this.selector));
        ToastUtils.showToast(GainSettingActivity.this, R.string.Set_up_successfully);
    }
}
