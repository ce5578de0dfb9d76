/*
 * Shows which of two prompt tones the headset uses and lets the user pick one. The screen starts
 * with the tone from its extras, and a tone the headset reports through ongetCueTone replaces it.
 * Picking a row updates the ticks, asks MainGaiaManager to set the tone and shows a success toast
 * at once. Packets from the manager go out on a pool thread through the application's GAIA
 * provider. Incoming packets arrive as event code 11 and are fed back to the manager. A Bluetooth
 * state event with state 0 closes the screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

/**
 * The MTW300's prompt tone: 1 voice prompts, 2 beeps. Opened with the headset's current tone as
 * the byte extra "cuetone"; a choice is sent to the headset at once.
 */
public class CueToneActivity extends BaseAppCompatActivity implements MainGaiaManager.MainGaiaManagerListener {
    /**
     * Starts at 1, the voice prompt; getBundleExtras keeps this value when the extra is absent.
     */
    private byte cueTone = 1;
    private ImageView ivVoice;
    private ImageView ivBeep;
    private MainGaiaManager mGaiaManager;
    private Runnable runnable;

    @Override
    protected void getBundleExtras(Bundle extras) {
        cueTone = extras.getByte("cuetone", (byte) 1);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_cue_tone;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initViewsAndEvents() {
        // Created before the views are wired, so it is ready when a row is tapped. This activity
        // is both its listener and the sender of its packets.
        mGaiaManager = new MainGaiaManager(this, 1);
        ivVoice = findViewById(R.id.iv_voice);
        ivBeep = findViewById(R.id.iv_beep);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.rl_voice).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCueTone((byte) 1);
            }
        });
        findViewById(R.id.rl_beep).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCueTone((byte) 2);
            }
        });
        // Shows the tone from the extras until the headset reports its own value.
        showSelection();
    }

    private void showSelection() {
        // A value other than 1 or 2 leaves both rows unticked.
        ivVoice.setImageResource(cueTone == 1 ? R.drawable.filter_btn_selected : R.drawable.music_batch_operation_icon_default);
        ivBeep.setImageResource(cueTone == 2 ? R.drawable.filter_btn_selected : R.drawable.music_batch_operation_icon_default);
    }

    /**
     * The local value and the ticks change before the headset answers, and the toast does not wait
     * for a reply.
     */
    private void setCueTone(byte tone) {
        cueTone = tone;
        showSelection();
        mGaiaManager.setCuetone(tone);
        ToastUtils.showToast(this, R.string.Set_up_successfully);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Both the event code and the payload type are checked, so an event with the right code
        // but other data is ignored.
        if (eventCenter.getEventCode() == 2 && eventCenter.getData() instanceof BluetoothState
                && ((BluetoothState) eventCenter.getData()).getState() == 0) {
            finish();
        } else if (eventCenter.getEventCode() == 11 && eventCenter.getData() instanceof byte[]) {
            // The raw bytes are handed to the manager to decode.
            mGaiaManager.onReceiveGAIAPacket((byte[]) eventCenter.getData());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the most recently queued send out of the pool if it has not started yet. The field
        // holds only the last runnable created.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    public boolean sendGAIAPacket(final byte[] data) {
        // Each call replaces the field with a new runnable, which onDestroy later tries to remove.
        runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on a pool thread, so the caller is not blocked while the packet is sent.
                CustomApplication.getInstance().getmGAIABREDRProvider().sendGAIAUpgradePacket(data, true);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        // Returns true as soon as the send is queued, before the packet is written, so no send
        // failure reaches the manager here.
        return true;
    }

    @Override
    public void ongetCueTone(byte v) {
        // The headset's own value overrides the one from the extras.
        cueTone = v;
        showSelection();
    }

    /**
     * This callback and the ones below are left empty; this screen reacts only to the prompt tone.
     */
    @Override
    public void onGetBatteryLevel(int batteryLevel) {
    }

    @Override
    public void onGetRSSILevel(int rssi) {
    }

    @Override
    public void onInformationNotSupported(int information) {
    }

    @Override
    public void onFeatureSupported(int feature) {
    }

    @Override
    public void onFeaturesDiscovered() {
    }

    @Override
    public void onGetAPIVersion(int versionILC, int versionVM, int versionPatch) {
    }

    @Override
    public void onGetLedControl(boolean isEnabled) {
    }

    @Override
    public void onChargerConnected(boolean isConnected) {
    }

    @Override
    public void onGetHWAISAuto(boolean isEnabled) {
    }

    @Override
    public void onGetBlecode(byte v) {
    }

    @Override
    public void ongetUSBVolume(byte v) {
    }

    @Override
    public void onGetVolumeMemory(boolean v) {
    }

    @Override
    public void onGetBlutoothCode(byte v) {
    }

    @Override
    public void onGetChannel(byte v) {
    }

    @Override
    public void onGetFilter(byte v) {
    }

    @Override
    public void onGetGainSetting(byte v) {
    }
}
