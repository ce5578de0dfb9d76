/*
 * Shows the status of a connected device and lets the user change some of its settings, talking to
 * it through a MainGaiaManager created in onCreate. On resume, if the application reports a
 * connection, it asks the manager for a fixed set of information IDs and turns on notifications 1
 * and 2. On pause it turns them off again. The manager hands outgoing packets to sendGAIAPacket,
 * which sends them on a pool thread. Incoming packets arrive as EventBus events with code 11 and
 * go back into the manager, whose callbacks fill the views. Gain and cue tone values are kept in
 * fields and passed to the settings screens opened from the rows.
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
import butterknife.Unbinder;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.ui.activity.CueToneActivity;
import com.lorvivik.shanlingcontroller.ui.activity.GainSettingActivity;
import com.lorvivik.shanlingcontroller.ui.activity.VolumeAdjustmentActivity;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MTW300StatusFragment extends BaseLazyFragment implements
        MainGaiaManager.MainGaiaManagerListener, CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    /**
     * Holds only the most recent send task so that onDestroy can hand it to the pool's remove.
     * Each sendGAIAPacket call overwrites it.
     */
    private Runnable runnable;
    @BindView(R.id.iv_csrble)
    ImageView ivCsrble;
    @BindView(R.id.tv_blename)
    TextView tvBlename;
    @BindView(R.id.iv_Battery)
    ImageView ivBattery;
    @BindView(R.id.tv_Battery)
    TextView tvBattery;
    @BindView(R.id.tv_bletype)
    TextView tvBletype;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_RSSI)
    TextView tvRSSI;
    @BindView(R.id.tv_sampling_rate)
    TextView tvSamplingRate;
    @BindView(R.id.sw_volume)
    Switch swVolume;
    @BindView(R.id.Sb)
    SeekBar Sb;
    @BindView(R.id.rl_code)
    RelativeLayout rlCode;
    @BindView(R.id.rl_gain)
    RelativeLayout rlGain;
    @BindView(R.id.rl_Cue_tone)
    RelativeLayout rlCueTone;
    @BindView(R.id.rl_Volume_adjustment)
    RelativeLayout rlVolumeAdjustment;
    Unbinder unbinder;

    private MainGaiaManager mGaiaManager;
    /**
     * Starts at 1 until the device reports a gain or an event 13 sets one. The gain row passes
     * this value to GainSettingActivity.
     */
    private byte gainSetting = 1;
    private byte code = 0;
    /**
     * Cue tone as last reported by ongetCueTone, passed to CueToneActivity under the key
     * "cuetone". It stays 1 until a reply arrives.
     */
    private byte cuttone =1;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the views exist, so calls from onResume and onEvent can rely on it until
        // onDestroy sets it to null. The fragment is the manager's listener.
        mGaiaManager = new MainGaiaManager(this, 1);
        // This registration pairs with the unregister in onDestroy. onEvent is not sticky, so only
        // events posted while registered are delivered.
        EventBus.getDefault().register(this); // 注册EventBus
    }

    @Override
    public void onChargerConnected(boolean charging) {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_mtw300status;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
    }


    /**
     * Only the volume switch is wired here. setChecked in onGetVolumeMemory also reaches this
     * listener when the state changes, so a value read from the device is written back through
     * setVolumeMemory.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        switch (compoundButton.getId()) {
            case R.id.sw_volume:
                mGaiaManager.setVolumeMemory(b);
                break;
        }
    }

    /**
     * Sends only when the user lets go of the bar; onProgressChanged is empty, so dragging sends
     * nothing. For example, progress 3 sends channel 7, progress 10 sends 0 and progress 15 sends
     * 15.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        int progress = seekBar.getProgress();
        // progress 0..10 maps to channel 10..0, above 10 is sent as is
        if(progress <=10)
        {
            mGaiaManager.setChannel((byte)(10 - progress));
        }
        else
        {
            mGaiaManager.setChannel((byte)progress);

        }

    }

    @Override
    protected void initViewsAndEvents() {
        // The range 0..20 matches the channel mapping used in onStopTrackingTouch and
        // onGetChannel: 0..10 is the inverted half and 11..20 passes straight through.
        Sb.setMax(20);
        tvBlename.setText(preferenceUtil.getBleName());
        ivCsrble.setImageResource(R.drawable.status_img_csr_up4_small);
        Sb.setOnSeekBarChangeListener(this);
        swVolume.setOnCheckedChangeListener(this);
    }

    @Override
    protected void onLazyLoad() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so returning from one of the settings screens queries the device
        // again.
        getInformationFromDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sent whether or not a connection exists. The notifications are only started again by
        // onResume when connected.
        getRSSINotifications(false);
    }
    private void getInformationFromDevice() {
        // Nothing is requested while disconnected, including the notifications, so the views keep
        // whatever they showed before.
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }
        // Each call asks the manager for one information ID. The answers come back later as
        // packets delivered by onEvent and are decoded into the onGet callbacks below.
        mGaiaManager.getInformation(3);
        mGaiaManager.getInformation(1);
        mGaiaManager.getInformation(12);
        mGaiaManager.getInformation(6);
        mGaiaManager.getInformation(7);
        mGaiaManager.getInformation(8);
        mGaiaManager.getInformation(10);
        mGaiaManager.getInformation(13);
        getRSSINotifications(true);
    }




    private void getRSSINotifications(boolean isStart) {
        if (isStart) {
           mGaiaManager.getNotifications(1, true);
           mGaiaManager.getNotifications(2, true);
        } else {

           mGaiaManager.getNotifications(1, false);
            mGaiaManager.getNotifications(2, false);
        }
    }


    @Override
    public boolean sendGAIAPacket(byte[] packet) {
        // Returns false without queuing anything when no provider is available. A true result only
        // means the send was queued, not that it completed.
        final GAIABREDRProvider gaiabredrProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
        if (gaiabredrProvider == null) {
            return false;
        }
        // The task captures the packet and the provider and runs on a pool thread, so the caller
        // does not wait for the send.
        runnable = new Runnable() {
            @Override
            public void run() {
                gaiabredrProvider.sendGAIAUpgradePacket(packet, true);
            }
        };

        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);

        return true;
    }

    @Override
    public void onGetBatteryLevel(int tenthsOfVoltZ) {

    }

    @Override
    public void onGetRSSILevel(int level) {
        // Shows the value followed by "dbm"; for example, -60 is displayed as -60dbm.
        tvRSSI.setText(level + "dbm");
    }

    @Override
    public void onGetAPIVersion(int major, int minor, int build) {
        // For example, 1, 2 and 3 give 1.2.3, shown after the version_code string and a colon.
        String verName = major + "." + minor + "." + build;
        tvVersion.setText(getString(R.string.version_code) + ": " + verName);
    }

    @Override
    public void onGetBlutoothCode(byte code) {
        this.code = code;
    }

    @Override
    public void onGetGainSetting(byte gain) {
        gainSetting = gain;
    }

    @Override
    public void onGetChannel(byte channel) {
        // Inverse of the mapping in onStopTrackingTouch: channel 7 shows as progress 3, channel 0
        // as 10, and channel 15 as 15.
        if (channel <= 10) {
            Sb.setProgress(10 - channel);
        } else {
            Sb.setProgress(channel);
        }
    }

    @Override
    public void onGetBlecode(byte code) {
        // Besides setting the text, getBleCodeName stores in preferences whether EQ is allowed for
        // this code.
        tvBletype.setText(getBleCodeName(code));
    }


    @Override
    public void onGetFilter(byte filter) {

    }

    @Override
    public void onGetLedControl(boolean enable) {

    }

    @Override
    public void onGetHWAISAuto(boolean enable) {

    }

    /**
     * Maps codes 1 to 6 to a name; any other code gives an empty name. As a side effect it saves
     * isCanEQ, which is false only for code 1 and true for every other code, including unknown
     * ones.
     */
    private String getBleCodeName(int code) {
        String result = "";
        boolean isCanEq = true;
        switch (code) {
            case 1:
                result = "LDAC";
                isCanEq = false;
                break;
            case 2:
                result = "aptX";
                break;
            case 3:
                result = "aptX_HD";
                break;
            case 4:
                result = "AAC";
                break;
            case 5:
                result = "aptX_LL";
                break;
            case 6:
                result = "SBC";
                break;
            default:
                break;
        }
        preferenceUtil.setIsCanEQ(isCanEq);
        return result;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {
        // Events are dropped while disconnected.
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }
        // This local shadows the code field; it holds the event code, not a device value.
        int code = event.getEventCode();
        switch (code) {
            case 11:
                // Code 11 must carry a byte[]. The manager decodes it and answers through the
                // callbacks in this class.
                // Replies update views, so they are skipped while no view exists.
                if (getView() == null) {
                    break;
                }
                byte[] data = (byte[]) event.getData();
                mGaiaManager.onReceiveGAIAPacket(data);
                break;

            case 13:
                // The data must be a Byte for this cast to unbox. The value is stored first so the
                // gain row later opens with it, then written to the device. Unlike code 11, this
                // case does not check for a view.
                gainSetting = (byte) event.getData();
                mGaiaManager.setGainSetting(gainSetting);
                break;

        }
    }

    @Override
    public void ongetUSBVolume(byte usbvol) {

    }

    @Override
    public void onGetVolumeMemory(boolean flag) {

        swVolume.setChecked(flag);
    }

    @Override
    public void ongetCueTone(byte ctc) {
        this.cuttone = ctc;

    }

    @OnClick({R.id.rl_code,R.id.rl_gain,R.id.rl_Cue_tone,R.id.rl_Volume_adjustment})

    public void onViewClicked(View view) {
        // The code row has no action. The cue tone and gain rows pass the last known values as
        // byte extras; volume adjustment opens with no extras.
        switch (view.getId()) {
                case  R.id.rl_Cue_tone:
                Bundle bundle1 = new Bundle();
                bundle1.putByte ("cuetone", cuttone);
                readyGo(CueToneActivity.class,bundle1);
                break;
            case R.id.rl_code:
              break;
            case R.id.rl_Volume_adjustment:
                readyGo(VolumeAdjustmentActivity.class);
                break;
            case R.id.rl_gain:
                Bundle bundle = new Bundle();
                bundle.putByte("gainSetting", gainSetting);
                readyGo(GainSettingActivity.class, bundle);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters before clearing the manager, so onEvent cannot reach mGaiaManager after it
        // is set to null.
        EventBus.getDefault().unregister(this); // 取消EventBus注册
        if (null != runnable) {
            // Only the last queued send task is handed to remove; earlier tasks given to the pool
            // are not referenced here.
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
        mGaiaManager = null;
    }

    @Override
    public void onInformationNotSupported(int infoID) {

    }

    @Override
    public void onFeatureSupported(int featureID) {

    }

    @Override
    public void onFeaturesDiscovered() {

    }
}
