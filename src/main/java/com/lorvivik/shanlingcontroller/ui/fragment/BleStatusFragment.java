/*
 * Shows the state of the connected Bluetooth device and changes its settings over GAIA through a
 * MainGaiaManager created in onCreate, with this fragment as that manager's listener and packet
 * sender. On each resume, if connected, it requests a fixed list of information items and turns
 * notifications on; on pause it turns them off. Packets arriving as event code 11 are handed to
 * the manager, which reports results through the on... callbacks that update views and cached
 * fields. Switches, the seek bar and event codes 13 and 15 go the other way as set... calls, sent
 * by sendGAIAPacket on a pool thread.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.ui.activity.BluetoothCodingActivity;
import com.lorvivik.shanlingcontroller.ui.activity.GainSettingActivity;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BleStatusFragment extends BaseLazyFragment implements MainGaiaManager.MainGaiaManagerListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    @BindView(R.id.iv_ble)
    ImageView ivBle;
    @BindView(R.id.tv_blename)
    TextView tvBlename;
    @BindView(R.id.tv_Battery)
    TextView tvBattery;
    @BindView(R.id.tv_bletype)
    TextView tvBletype;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.sw_rgb)
    Switch swRgb;
    @BindView(R.id.sw_HWA)
    Switch swHWA;
    @BindView(R.id.Sb)
    SeekBar Sb;
    @BindView(R.id.rl_code)
    RelativeLayout rlCode;
    @BindView(R.id.rl_gain)
    RelativeLayout rlGain;
    @BindView(R.id.iv_Battery)
    ImageView ivBattery;
    @BindView(R.id.iv_csrble)
    ImageView ivCsrble;
    @BindView(R.id.sw_volume)
    Switch swVolume;
    private boolean isCharging = false;
    /**
     * Stays -1 until the first onGetBatteryLevel, which is the only caller of refreshBatteryLevel.
     */
    private int mBatteryLevel = -1;
    private MainGaiaManager mGaiaManager;
    /**
     * Last value from onGetBlutoothCode, 0 until one arrives; passed as the "code" extra when
     * rl_code is clicked.
     */
    private byte code = 0;
    /**
     * Starts at 1 and is replaced by onGetGainSetting or by event code 13; passed as "gainSetting"
     * to GainSettingActivity.
     */
    private byte gainSetting = 1;
    /**
     * Holds only the most recently queued send task, which is the one onDestroy passes to the
     * pool's remove.
     */
    private Runnable runnable;
    /**
     * Written on the pool thread with the result of the last sendGAIAUpgradePacket call.
     */
    private boolean isSend;
    /**
     * True only for device names containing UP2 or UP4; decides both whether item 7 is requested
     * and whether the gain row stays visible.
     */
    private boolean isHaveGainSetting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built before any view exists so onResume and the event handlers can use it; passing this
        // makes the fragment both receive the callbacks and send packets through sendGAIAPacket.
        mGaiaManager = new MainGaiaManager(this, 1);
        // Registration is done by hand here and undone in onDestroy. onEvent is not sticky, so
        // only events posted while registered are delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initViewsAndEvents() {
        // The range 0..20 matches the channel mapping used in onGetChannel and
        // onStopTrackingTouch.
        Sb.setMax(20);
        tvBlename.setText(preferenceUtil.getBleName());
        // UP2 is tested first, so a name containing both tags gets the UP2 image; any other name
        // hides the gain row and shows ivCsrble in place of ivBle.
        if (preferenceUtil.getBleName().contains("UP2")) {
            ivBle.setImageResource(R.drawable.status_img_csr_up2_small);
            isHaveGainSetting = true;
        } else if (preferenceUtil.getBleName().contains("UP4")) {
            ivBle.setImageResource(R.drawable.status_img_csr_up4_small);
            isHaveGainSetting = true;
        } else {
            isHaveGainSetting = false;
            rlGain.setVisibility(View.GONE);
            ivBle.setVisibility(View.INVISIBLE);
            ivCsrble.setVisibility(View.VISIBLE);
            ivCsrble.setImageResource(R.drawable.status_img_csr_mw_small);
        }
        // Attached after setup, so later setChecked calls made by device callbacks also reach
        // onCheckedChanged whenever the state changes.
        swRgb.setOnCheckedChangeListener(this);
        swHWA.setOnCheckedChangeListener(this);
        Sb.setOnSeekBarChangeListener(this);
        swVolume.setOnCheckedChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the coding or gain screen, so the views
        // are refreshed from the device each time.
        getInformationFromDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the getRSSINotifications(true) at the end of getInformationFromDevice; this
        // call is made even when no device is connected.
        getRSSINotifications(false);
    }

    private void getInformationFromDevice() {
        // Without a connection nothing is requested and notifications are not turned on.
        if (!CustomApplication.getInstance().isConnected())
            return;
        mGaiaManager.getInformation(3);
        mGaiaManager.getInformation(1);
        mGaiaManager.getInformation(4);
        mGaiaManager.getInformation(5);
        mGaiaManager.getInformation(12);
        mGaiaManager.getInformation(6);
        // Item 7 is requested only for UP2/UP4 names, matching the gain row that
        // initViewsAndEvents hides for other devices.
        if (isHaveGainSetting) {
            mGaiaManager.getInformation(7);
        }
        mGaiaManager.getInformation(8);
        mGaiaManager.getInformation(9);
        mGaiaManager.getInformation(10);
        getRSSINotifications(true);
    }

    private void getRSSINotifications(boolean enable) {
        if (enable)
            mGaiaManager.getNotifications(1, true);
        else
            mGaiaManager.getNotifications(1, false);
    }

    @Override
    public void onGetRSSILevel(final int rssi) {
    }

    @Override
    public void onFeaturesDiscovered() {

    }

    @Override
    public void onFeatureSupported(int featureId) {
    }

    @Override
    public void onInformationNotSupported(int informationType) {

    }


    @Override
    public boolean sendGAIAPacket(byte[] packet) {
        final GAIABREDRProvider gaiabredrProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
        if (gaiabredrProvider == null)
            return false;
        runnable = new Runnable() {
            @Override
            public void run() {
                // Runs on the pool thread, so sendGAIAPacket returns true as soon as the task is
                // queued, before the send result is known.
                isSend = gaiabredrProvider.sendGAIAUpgradePacket(packet, true);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;
    }

    @Override
    public void onGetLedControl(boolean ledState) {
        // setChecked fires onCheckedChanged when the state differs, which passes the value
        // straight to setLedState; the HWA and volume callbacks below take the same path.
        swRgb.setChecked(ledState);
    }

    @Override
    public void onChargerConnected(boolean isCharging) {
        this.isCharging = isCharging;
    }

    @Override
    public void onGetBatteryLevel(final int level) {
        mBatteryLevel = level;
        String message = "mBatteryLevel" + mBatteryLevel;
        refreshBatteryLevel();
    }

    /**
     * Maps the raw level to one of five steps, with thresholds chosen by device name. For UP2/UP4,
     * 4140 and above is 100%, then 4020, 3860 and 3700 start the 80, 60 and 40% steps; other names
     * use 4100, 3920, 3800 and 3500. For example 3900 reads 60% on UP4 but 80% elsewhere. Below
     * the lowest threshold only the twenty icon is set.
     */
    private void refreshBatteryLevel() {
        String batteryString = "";
        if (preferenceUtil.getBleName().contains("UP4") || preferenceUtil.getBleName().contains("UP2")) {
            if (mBatteryLevel < 4140) {
                if (4020 <= mBatteryLevel && mBatteryLevel < 4140) {
                    batteryString = "80%";
                    ivBattery.setImageResource(R.drawable.status_icon_battery_eighty_n);
                } else if (3860 <= mBatteryLevel && mBatteryLevel < 4020) {
                    batteryString = "60%";
                    ivBattery.setImageResource(R.drawable.status_icon_battery_sixty_n);

                } else if (3700 <= mBatteryLevel && mBatteryLevel < 3860) {
                    batteryString = "40%";
                    ivBattery.setImageResource(R.drawable.status_icon_battery_fourty_n);
                } else if (mBatteryLevel < 3700) {
                    ivBattery.setImageResource(R.drawable.status_icon_battery_twenty_n);
                }
            } else {
                batteryString = "100%";
                ivBattery.setImageResource(R.drawable.status_icon_battery_n);
            }
        } else { // MW
            if (mBatteryLevel < 4100) {
                if (3920 <= mBatteryLevel && mBatteryLevel < 4100) {
                    batteryString = "80%";
                    ivBattery.setImageResource(R.drawable.status_icon_battery_eighty_n);
                } else if (3800 <= mBatteryLevel && mBatteryLevel < 3920) {
                    batteryString = "60%";
                    ivBattery.setImageResource(R.drawable.status_icon_battery_sixty_n);

                } else if (3500 <= mBatteryLevel && mBatteryLevel < 3800) {
                    batteryString = "40%";
                    ivBattery.setImageResource(R.drawable.status_icon_battery_fourty_n);
                } else if (mBatteryLevel < 3500) {
                    ivBattery.setImageResource(R.drawable.status_icon_battery_twenty_n);
                }
            } else {
                ivBattery.setImageResource(R.drawable.status_icon_battery_n);
                batteryString = "100%";
            }
        }
        tvBattery.setText(batteryString);
    }


    @Override
    public void onGetAPIVersion(int major, int minor, int subminor) {
        // Joined as major.minor.subminor, so 1, 2, 0 shows "1.2.0" after the version label.
        String version = major + "." + minor + "." + subminor;
        tvVersion.setText(getString(R.string.version_code) + ": " + version);
    }

    @Override
    public void onGetHWAISAuto(boolean state) {
        swHWA.setChecked(state);
    }

    @Override
    public void onGetBlutoothCode(byte code) {
        String message = "onGetBlutoothCode:up4" + "---------- " + (int) code;
        this.code = code;
    }

    @Override
    public void onGetGainSetting(byte setting) {
        gainSetting = setting;
    }

    @Override
    public void onGetChannel(byte setting) {
        // Channels 0..10 are shown in reverse (channel 3 at progress 7, channel 0 at 10), while
        // values above 10 match directly (15 at 15); onStopTrackingTouch applies the same mapping
        // back.
        if (setting <= 10) {
            Sb.setProgress(10 - setting);
        } else {
            Sb.setProgress(setting);
        }
    }

    @Override
    public void onGetFilter(byte setting) {
        // Stored as decimal text, the same form event code 15 writes.
        preferenceUtil.setFilter(setting + "");
    }

    @Override
    public void onGetBlecode(byte setting) {
        tvBletype.setText(getBleCodeName(setting));
    }

    @Override
    public void onGetVolumeMemory(boolean state) {
        swVolume.setChecked(state);
    }

    /**
     * 获取通道发生的事件
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    /**
     * 开始拖动倍距
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * 停止拖动倍距
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Sent only when the drag ends, not on each step; progress 7 sends 3, progress 0 sends 10
        // and progress 20 sends 20.
        int setting = seekBar.getProgress();
        if (setting <= 10) {
            mGaiaManager.setChannel((byte) (10 - setting));
        } else {
            mGaiaManager.setChannel((byte) setting);
        }
    }


    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
        // Events of every code are dropped while disconnected, including settings posted from
        // other screens.
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }

        switch (eventCenter.getEventCode()) {
            case 11:
                // The payload must be a byte[]; the cast throws for any other type.
                byte[] data = (byte[]) eventCenter.getData();
                String message = "onEvent------------: " + Arrays.toString(data);
                mGaiaManager.onReceiveGAIAPacket(data);
                break;
            case 13://设置增益
                // The payload must be a Byte; it is cached before sending so the next rl_gain
                // click passes the new value.
                gainSetting = (byte) eventCenter.getData();
                mGaiaManager.setGainSetting(gainSetting);
                break;
            case 15:
                // Saved to preferences as well as sent, in the same form onGetFilter stores.
                byte filter = (byte) eventCenter.getData();
                preferenceUtil.setFilter(filter + "");
                mGaiaManager.setFilter(filter);
                break;
            default:

                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Only the task held in runnable, the most recent send, is passed to the pool's remove.
        if (runnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
        mGaiaManager = null;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Each switch maps to one set call on the manager; this also runs when device callbacks
        // call setChecked.
        switch (buttonView.getId()) {
            case R.id.sw_rgb:
                mGaiaManager.setLedState(isChecked);
                break;

            case R.id.sw_HWA:
                mGaiaManager.setHWAState(isChecked);
                break;
            case R.id.sw_volume:
                mGaiaManager.setVolumeMemory(isChecked);
                break;
            default:
                break;
        }
    }


    @OnClick({R.id.rl_code, R.id.rl_gain})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_code:
                 // code is the last value from onGetBlutoothCode, or 0 if none arrived; type is
                 // fixed at 1.
                 Bundle bundle = new Bundle();
                 bundle.putByte("code", code);
                 bundle.putInt("type", 1);
                 readyGo(BluetoothCodingActivity.class, bundle);
                break;
            case R.id.rl_gain:
                Bundle bundles = new Bundle();
                bundles.putByte("gainSetting", gainSetting);
                readyGo(GainSettingActivity.class, bundles);
                break;
        }
    }

    private String getBleCodeName(int id) {
        // Unknown ids fall back to SBC with EQ allowed, and only ids 1 and 2 turn EQ off; for
        // example id 4 gives aptX_HD with EQ allowed. The flag is written on every call, so each
        // onGetBlecode updates it.
        String bleCode = "SBC";
        boolean isEQ = true;
        switch (id) {
            case 2:
                bleCode = "LDAC";
                isEQ = false;
                break;
            case 1:
                bleCode = "HWA";
                isEQ = false;
                break;
            case 3:
                bleCode = "aptX";
                break;
            case 4:
                bleCode = "aptX_HD";
                break;
            case 5:
                bleCode = "AAC";
                break;
            case 6:
                bleCode = "aptX_LL";
                break;
            default:
                break;
        }
        preferenceUtil.setIsCanEQ(isEQ);
        return bleCode;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_blestatus;
    }


    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void ongetUSBVolume(byte setting) {

    }

    @Override
    public void ongetCueTone(byte setting) {

    }
}
