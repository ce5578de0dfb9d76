/*
 * Shows and edits the settings of a connected device through a MainGaiaManager that is created
 * with this fragment as its listener. After the views are bound, initViewsAndEvents reads each
 * setting (charging, car mode, boot volume, hint sound, mode, brightness, screen timeout) through
 * callback getters. It then installs listeners that write user changes back; radio-group writes go
 * through only while the shared touch flags are armed. Incoming GAIA packets arrive as EventBus
 * events and are handed to the manager, and outgoing packets go to the application's provider on a
 * pool thread. onResume requests device information and enables notification 1, onPause disables
 * it, and device notification ids trigger targeted re-reads of single settings.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.ui.activity.BTCodeFormatActivity;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;

import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;

/**
 * Serves as the manager's listener, taking its parsed results and supplying sendGAIAPacket, and as
 * the click handler for the four step buttons and the codec row.
 */
public class BleStatusUp5Fragment extends BaseLazyFragment implements MainGaiaManager.MainGaiaManagerListener, View.OnClickListener {
    /**
     * Last value passed to onGetBatteryLevel; refreshBatteryLevel compares it against fixed
     * thresholds from 4300 downward to pick an icon.
     */
    private int mBatteryLevel;
    private TextView tvVersion;
    private TextView tvElectricity;
    private TextView tvBtType;
    private SeekBar sb;
    private RadioGroup rgHintVolume;
    private RadioGroup rgScreenTimeOut;
    private Switch swModel, swCarModel;
    private TextView tvBootVolume;
    private TextView tvBrightness;
    private SeekBar sbBrightness;
    private RadioButton rbNeutralTone;
    private RadioButton rbEnglishSounds;
    private RadioButton rbTenSeconds;
    private RadioButton rbTwentySeconds;
    private RadioButton rbThirtySeconds;
    private MainGaiaManager mGaiaManager;
    /**
     * Starts at 1 and is written from two sides: event code 13 sets it before sending it to the
     * device, and onGetGainSetting overwrites it with the value the device reports.
     */
    private byte gainSetting = 0x01;
    private RelativeLayout rl4;
    /**
     * Holds only the most recent send task queued by sendGAIAPacket, so onDestroy can ask the pool
     * to drop it; earlier tasks are not tracked.
     */
    private Runnable runnable;
    /**
     * 计数
     */
    private int count = 1;
    /**
     * Set by touchListener and cleared by the rgHintVolume listener after one write; isSetSeconds
     * plays the same role for rgScreenTimeOut.
     */
    private boolean isSetHintVolume;
    private boolean isSetSeconds;
    private Switch swCharging;
    /**
     * Last code from onGetBlutoothCode, forwarded as the "blutoothCodeFormat" extra when rl4 is
     * clicked; it is 0 until the device reports a code.
     */
    private byte blutoothCodeFormat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance with this fragment as the listener, so replies the
        // manager parses come back to the onGet callbacks below.
        mGaiaManager = new MainGaiaManager(this, 1);
        // Registered here for the whole fragment lifetime, including while it is hidden or paused,
        // and unregistered in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-installs the provider's notification handler when the fragment becomes visible again,
        // the same call initViewsAndEvents makes on first setup.
        if (!hidden) {
            initNotificationEvent();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_ble_status_up5;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // requireNonNull makes a missing view fail here, before any findViewById call runs on it.
        initView(Objects.requireNonNull(view));
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initView(@NotNull View mView) {
        rl4 = mView.findViewById(R.id.rl4);
        tvVersion = mView.findViewById(R.id.tv_version);
        tvElectricity = mView.findViewById(R.id.tv_electricity);
        tvBtType = mView.findViewById(R.id.tv_btType);
        swCharging = mView.findViewById(R.id.sw_charging);
        swCarModel = mView.findViewById(R.id.sw_carModel);
        tvBootVolume = mView.findViewById(R.id.tv_bootVolume);
        ImageView ivVoiceDown = mView.findViewById(R.id.iv_voiceDown);
        ImageView ivVoiceUp = mView.findViewById(R.id.iv_voiceUp);
        sb = mView.findViewById(R.id.Sb);
        rbNeutralTone = mView.findViewById(R.id.rb_neutralTone);
        rbEnglishSounds = mView.findViewById(R.id.rb_englishSounds);
        rgHintVolume = mView.findViewById(R.id.rg_hintVolume);
        // The hint-sound and timeout buttons get the touch listener so that a real tap arms the
        // group flag before the group's change listener runs.
        rbNeutralTone.setOnTouchListener(touchListener);
        rbEnglishSounds.setOnTouchListener(touchListener);
        swModel = mView.findViewById(R.id.sw_model);
        tvBrightness = mView.findViewById(R.id.tv_brightness);
        ImageView ivBrightnessDown = mView.findViewById(R.id.iv_brightnessDown);
        ImageView ivBrightnessUp = mView.findViewById(R.id.iv_brightnessUp);
        sbBrightness = mView.findViewById(R.id.sb_brightness);
        rgScreenTimeOut = mView.findViewById(R.id.rg_screenTimeOut);
        rbTenSeconds = mView.findViewById(R.id.rb_tenSeconds);
        rbTwentySeconds = mView.findViewById(R.id.rb_twentySeconds);
        rbThirtySeconds = mView.findViewById(R.id.rb_thirtySeconds);
        rbTenSeconds.setOnTouchListener(touchListener);
        rbTwentySeconds.setOnTouchListener(touchListener);
        rbThirtySeconds.setOnTouchListener(touchListener);
        ivVoiceDown.setOnClickListener(this);
        ivVoiceUp.setOnClickListener(this);
        ivBrightnessDown.setOnClickListener(this);
        ivBrightnessUp.setOnClickListener(this);
        // setIsBackToBluetooth(false) is called on a newly constructed instance during view setup.
        BTCodeFormatActivity isCheckTheSelectedBtCodeFormat = new BTCodeFormatActivity();
        isCheckTheSelectedBtCodeFormat.setIsBackToBluetooth(false);
    }


    @Override
    protected boolean isBindEventBusHere() {
        // false keeps the base class from registering this fragment on EventBus, because onCreate
        // already does it.
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        rl4.setOnClickListener(this);
        SharedPreferences sp = Objects.requireNonNull(getContext()).getSharedPreferences("config", Context.MODE_PRIVATE);
        Map<String, ?> all = sp.getAll();
        String s = "initViewsAndEvents: " + all.toString();
        // Each set* call first asks the device for the current value and then installs the
        // listener that writes changes back; the notification handler is wired last.
        setCharging();
        setCarModel();
        setBootVolume();
        setHintVolume();
        setSwModel();
        setBrightness();
        setScreenTimeOut();
        initNotificationEvent();
    }

    /**
     * 设置屏幕时间
     */
    private void setScreenTimeOut() {
        // Device codes 0, 1 and 2 select the ten, twenty and thirty second options; any other code
        // leaves the selection unchanged.
        mGaiaManager.getScreenTimeOut(i -> {
            if (i == 0) {
                rbTenSeconds.setChecked(true);
            } else if (i == 1) {
                rbTwentySeconds.setChecked(true);
            } else if (i == 2) {
                rbThirtySeconds.setChecked(true);
            }
        });
        // Sends the index of the checked option only when a user touch armed isSetSeconds, then
        // disarms it and resets count so the next touch can arm again.
        rgScreenTimeOut.setOnCheckedChangeListener((group, checkedId) -> {
            if (isSetSeconds) {
                if (checkedId == R.id.rb_tenSeconds) {
                    mGaiaManager.setScreenTimeOut((byte) 0);
                } else if (checkedId == R.id.rb_twentySeconds) {
                    mGaiaManager.setScreenTimeOut((byte) 1);
                } else if (checkedId == R.id.rb_thirtySeconds) {
                    mGaiaManager.setScreenTimeOut((byte) 2);
                }
                isSetSeconds = false;
                count = 1;
            }
        });
    }

    /**
     * 设置亮度
     */
    private void setBrightness() {
        mGaiaManager.getBrightness(brightness -> {
            // The bar shows brightness one higher than the device value, so device 0 appears as 1;
            // writes subtract the one again.
            sbBrightness.setProgress(brightness + 1);
            tvBrightness.setText(String.format("%s", (brightness + 1)));
        });
        sbBrightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Sent only when the drag ends, not on each progress step, so one drag produces
                // one brightness command.
                mGaiaManager.setBrightness((byte) (progress - 1));
                tvBrightness.setText(String.format("%s", progress));
            }
        });
    }

    /**
     * 设置模式
     */
    private void setSwModel() {
        // The switch is the inverse of the device flag: a true status shows unchecked, and
        // checking the switch writes 0 while unchecking writes 1.
        mGaiaManager.getSwModel(
                status -> swModel.setChecked(!status)
        );
        swModel.setOnCheckedChangeListener((buttonView, isChecked) ->
                mGaiaManager.setSwModel((byte) (isChecked ? 0 : 1))
        );
    }

    /**
     * 设置提示音量
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setHintVolume() {
        // Index 0 selects the English sounds option and 1 the neutral tone; other indexes change
        // nothing.
        mGaiaManager.getHintVolume(index -> {
            if (index == 0) {
                rbEnglishSounds.setChecked(true);
            } else if (index == 1) {
                rbNeutralTone.setChecked(true);
            }
        });
        rgHintVolume.setOnCheckedChangeListener((group, checkedId) -> {
            if (isSetHintVolume) {
                if (checkedId == R.id.rb_neutralTone) {
                    // Neutral tone writes setVolumeMemory(false) and English sounds writes true,
                    // matching the read mapping in which index 1 means neutral.
                    mGaiaManager.setVolumeMemory(false);
                } else if (checkedId == R.id.rb_englishSounds) {
                    mGaiaManager.setVolumeMemory(true);
                }
                /**
                 * 设置初始化的值
                 */
                isSetHintVolume = false;
                count = 1;
            }
        });
    }

    /**
     * 设置开机声音音量
     */
    private void setBootVolume() {
        mGaiaManager.getBootVolume(
                volume -> {
                    // Boot volume uses the device value directly as progress, without the offset
                    // that brightness uses.
                    sb.setProgress(volume);
                    tvBootVolume.setText(String.format("%s", volume));
                }
        );
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                // Sent on release as a byte, with the label updated to the same number.
                mGaiaManager.setUSBVolume((byte) progress);
                tvBootVolume.setText(String.format("%s", progress));
            }
        });

    }

    /**
     * 设置车载模式
     */
    private void setCarModel() {
        mGaiaManager.getCarModel(isStatus -> swCarModel.setChecked(isStatus));
        // Checked sends 1 and unchecked sends 0; unlike swModel, this switch is not inverted.
        swCarModel.setOnCheckedChangeListener((buttonView, isChecked) -> mGaiaManager.setCarModel((byte) (isChecked ? 1 : 0)));
    }

    /**
     * 设置充电
     */
    private void setCharging() {
        mGaiaManager.getCharging(
                isStatus -> swCharging.setChecked(isStatus)
        );
        swCharging.setOnCheckedChangeListener((buttonView, isChecked) ->
                mGaiaManager.setCharging((byte) (isChecked ? 1 : 0)));
    }

    /**
     * Runs on the main thread for events posted while registered. Events are dropped while the
     * application reports no connection.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {
        if (CustomApplication.getInstance().isConnected()) {
            switch (event.getEventCode()) {
                case 11: {
                    byte[] data = (byte[]) event.getData();
                    // Raw packet bytes go to the manager, which was built with this fragment as
                    // listener, so the parsed results come back through the callbacks below.
                    mGaiaManager.onReceiveGAIAPacket(data);
                }
                break;
                case 15:
                    byte type = (byte) event.getData();
                    // The filter byte is saved as its decimal text before being sent, e.g. 3
                    // becomes "3", so the stored choice is the requested one whether or not the
                    // device replies.
                    preferenceUtil.setFilter("" + type);
                    mGaiaManager.setFilter(type);
                    break;
                case 13:
                    // The cached gain is updated before sending, so it holds the requested value
                    // until onGetGainSetting reports the device's own value.
                    gainSetting = (byte) event.getData();
                    mGaiaManager.setGainSetting(gainSetting);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onEventComing(EventCenter event) {

    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Information is requested on every resume, so returning to the screen refreshes what the
        // callbacks display.
        getInformationFromDevice();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Turns notification 1 off while paused; onResume turns it back on through
        // getInformationFromDevice.
        getRSSINotifications(false);
    }

    private void getInformationFromDevice() {
        // Nothing is requested while disconnected, and that includes enabling the notification.
        if (CustomApplication.getInstance().isConnected()) {
            // Information ids are requested in this fixed order; their replies arrive later and
            // separately through the listener callbacks.
            mGaiaManager.getInformation(3);
            mGaiaManager.getInformation(1);
            mGaiaManager.getInformation(4);
            mGaiaManager.getInformation(5);
            mGaiaManager.getInformation(12);
            mGaiaManager.getInformation(6);
            mGaiaManager.getInformation(7);
            mGaiaManager.getInformation(8);
            mGaiaManager.getInformation(9);
            mGaiaManager.getInformation(10);
            getRSSINotifications(true);
        }
    }

    private void getRSSINotifications(boolean enable) {
        mGaiaManager.getNotifications(1, enable);
    }

    @Override
    public void onInformationNotSupported(int info) {

    }

    @Override
    public void onGetBatteryLevel(int batteryLevel) {
        // Stores the value before redrawing so refreshBatteryLevel works from the latest report.
        mBatteryLevel = batteryLevel;
        refreshBatteryLevel();
    }

    /**
     * 刷新电池电量
     */
    private void refreshBatteryLevel() {
        // Icons are updated only when the stored device name contains "UP5"; for any other name
        // the icon stays as it was.
        if (preferenceUtil.getBleName().contains("UP5")) {
            // Bands run from high to low: 4300 and above shows full, the next three bands show the
            // 80, 60 and 40 icons, 3729 to 3753 also shows the 40 icon, and 3728 or below shows
            // the 20 icon.
            if (mBatteryLevel >= 4300) {
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_n, 0, 0, 0);
            } else if (4300 > mBatteryLevel && mBatteryLevel >= 4047) {
                // ratioValue scales the position within the band to 0–20 and adds the band base:
                // for 4173, (4173-4047)/(252/20) = 10, giving "90%".
                String s = ratioValue(mBatteryLevel, 4299, 4047) + 80 + "%";
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_eighty_n, 0, 0, 0);
            } else if (4047 > mBatteryLevel && mBatteryLevel >= 3883) {
                String s = ratioValue(mBatteryLevel, 4046, 3883) + 60 + "%";
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_sixty_n, 0, 0, 0);
            } else if (3883 > mBatteryLevel && mBatteryLevel >= 3754) {
                String s = ratioValue(mBatteryLevel, 3882, 3754) + 40 + "%";
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_fourty_n, 0, 0, 0);
            } else if (3754 > mBatteryLevel && mBatteryLevel >= 3729) {
                String s = ratioValue(mBatteryLevel, 3753, 3729) + 20 + "%";
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_fourty_n, 0, 0, 0);
            } else if (3729 > mBatteryLevel && mBatteryLevel > 3500) {
                // The lowest band has no base: for 3614, (3614-3500)/(228/20) = 10, giving "10%".
                String s = ratioValue(mBatteryLevel, 3728, 3500) + "%";
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_twenty_n, 0, 0, 0);
            } else {
                tvElectricity.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.status_icon_battery_twenty_n, 0, 0, 0);
            }
        }
    }

    @Override
    public void onGetRSSILevel(int rssilevel) {

    }

    @Override
    public void onGetVolumeMemory(boolean isVolumeMemory) {

    }

    @Override
    public void onGetFilter(byte type) {

    }

    @Override
    public void onGetHWAISAuto(boolean enable) {

    }

    @Override
    public void onGetLedControl(boolean enable) {

    }

    @Override
    public void onGetChannel(byte mChannel) {

    }

    @Override
    public boolean sendGAIAPacket(byte[] packet) {
        // Without a provider the send reports failure at once and nothing is queued.
        GAIABREDRProvider gaiabredrProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
        if (gaiabredrProvider == null) {
            return false;
        } else {
            // The packet is written on a pool thread, and true is returned as soon as the task is
            // queued, before the write happens.
            runnable = () -> gaiabredrProvider.sendGAIAUpgradePacket(packet, true);
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
            return true;
        }

    }

    @Override
    public void onGetAPIVersion(int major, int minor, int patch) {
        // For example, major 1, minor 2 and patch 3 show as the version label followed by ":
        // 1.2.3".
        String s = major + "." + minor + "." + patch;
        tvVersion.setText(getResources().getString(R.string.version_code).concat(": ").concat(s));
    }

    @Override
    public void onGetBlutoothCode(byte code) {
        String s = "onGetBlutoothCode: " + code;
        blutoothCodeFormat = code;
    }

    @Override
    public void onGetGainSetting(byte mGain) {
        gainSetting = mGain;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onGetBlecode(byte code) {
        // Codec ids 0 to 6 map to fixed names; an unknown id leaves the previous text in place.
        switch (code) {
            case 0:
                tvBtType.setText("LHDC");
                break;
            case 1:
                tvBtType.setText("LDAC");
                break;
            case 2:
                tvBtType.setText("aptX");
                break;
            case 3:
                tvBtType.setText("aptX-HD");
                break;
            case 4:
                tvBtType.setText("AAC");
                break;
            case 5:
                tvBtType.setText("aptX-LL");
                break;
            case 6:
                tvBtType.setText("SBC");
                break;
            default:
                break;
        }
    }

    @Override
    public void ongetUSBVolume(byte type) {

    }

    @Override
    public void ongetCueTone(byte anInt) {

    }

    @Override
    public void onChargerConnected(boolean isConnected) {

    }

    @Override
    public void onFeatureSupported(int feature) {

    }

    @Override
    public void onFeaturesDiscovered() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends packet delivery from EventBus for this instance, pairing with the registration in
        // onCreate.
        EventBus.getDefault().unregister(this);
        // Only the last queued send is handed to the pool for removal; tasks queued earlier are
        // not tracked.
        if (runnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_brightnessDown:
                // 亮度 -
                int brightnessDown = Math.max(sbBrightness.getProgress() - 1, 1);
                sbBrightness.setProgress(brightnessDown);
                tvBrightness.setText(String.valueOf(brightnessDown));
                mGaiaManager.setBrightness((byte) (brightnessDown - 1));
                break;
            case R.id.iv_brightnessUp:
                // 亮度 +
                int brightnessUp = Math.min(sbBrightness.getProgress() + 1, 5);
                sbBrightness.setProgress(brightnessUp);
                tvBrightness.setText(String.valueOf(brightnessUp));
                mGaiaManager.setBrightness((byte) (brightnessUp - 1));
                break;
            case R.id.iv_voiceDown:
                // 开机音量 -
                int volumeDown = Math.max(sb.getProgress() - 1, 0);
                sb.setProgress(volumeDown);
                mGaiaManager.setUSBVolume((byte) volumeDown);
                tvBootVolume.setText(String.format("%s", volumeDown));
                break;
            case R.id.iv_voiceUp:
                // 开机音量 +
                int volumeUp = Math.min(sb.getProgress() + 1, 64);
                sb.setProgress(volumeUp);
                mGaiaManager.setUSBVolume((byte) volumeUp);
                tvBootVolume.setText(String.format("%s", volumeUp));
                break;
            case R.id.rl4:
                // Opens the codec format screen with the last reported code; if no code has
                // arrived yet, the extra is 0.
                Intent intent = new Intent(getActivity(), BTCodeFormatActivity.class);
                intent.putExtra("blutoothCodeFormat", blutoothCodeFormat);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化通知事件的监听
     */
    private void initNotificationEvent() {
        // The handler receives notification ids as strings and re-reads only the setting tied to
        // that id; ids other than 2, 3, 4, 8 and 9 are ignored.
        GAIABREDRProvider.setNotificationEvent(event -> {
            switch (event) {
                case "2":
                    /**
                     * 亮度
                     */
                    mGaiaManager.getBrightness(brightness -> {
                        // Uses the same one-higher display offset as setBrightness.
                        sbBrightness.setProgress(brightness + 1);
                        tvBrightness.setText(String.format("%s", (brightness + 1)));
                    });
                    break;
                case "3":
                    /**
                     * 模式
                     */
                    mGaiaManager.getSwModel(
                            status -> swModel.setChecked(!status)
                    );
                    break;
                case "4":
                    /**
                     * 开机音量
                     */
                    mGaiaManager.getBootVolume(
                            volume -> {
                                sb.setProgress(volume);
                                tvBootVolume.setText(String.format("%s", volume));
                            }
                    );
                    break;
                case "8":
                    /**
                     * 充电
                     */
                    mGaiaManager.getCharging(
                            isStatus -> swCharging.setChecked(isStatus)
                    );
                    break;
                case "9":
                    /**
                     * 车载模式
                     */
                    mGaiaManager.getCarModel(isStatus -> {
                        String s = "initNotificationEvent: " + isStatus;
                        swCarModel.setChecked(isStatus);
                    });
                    break;
                default:
                    break;
            }
        });
    }

    /**
     * Maps iCurrent in [iMin, iMax] onto 0–20 by dividing the span into 20 steps and truncating
     * toward zero, so iMin gives 0 and iMax gives 20.
     */
    private int ratioValue(int iCurrent, int iMax, int iMin) {
        return (int) ((iCurrent - iMin) / ((iMax - iMin) / (5 * 4.0)));
    }

    /**
     * 首次触摸时标记对应的选项组，使选中监听只响应用户操作
     */
    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        // Arms the matching radio group's listener on the first touch while count is 1, so only a
        // user tap can lead to a device write. Checks made by device read-backs find the flag
        // false and send nothing. count is shared by both groups and returns to 1 after one of
        // the group listeners has sent, or when a touch is cancelled or lifts on a checked option.
        @SuppressLint({"ClickableViewAccessibility", "NonConstantResourceId"})
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            /**
             * 计数
             */
            if (count == 1) {
                // Only the first touch while count is 1 reaches this switch; count stays at 2
                // afterwards until one of the resets sets it back.
                switch (v.getId()) {
                    case R.id.rb_neutralTone:
                    case R.id.rb_englishSounds:
                        isSetHintVolume = true;
                        break;

                    case R.id.rb_tenSeconds:
                    case R.id.rb_twentySeconds:
                    case R.id.rb_thirtySeconds:
                        isSetSeconds = true;
                        break;
                    default:
                        break;
                }
                count++;
            }
            if (event.getAction() == MotionEvent.ACTION_CANCEL
                    || (event.getAction() == MotionEvent.ACTION_UP && ((RadioButton) v).isChecked())) {
                isSetHintVolume = false;
                isSetSeconds = false;
                count = 1;
            }
            // Returning false leaves the touch unconsumed, so the RadioButton still checks itself
            // and the group's change listener fires after the flag was armed.
            return false;
        }

    };
}
