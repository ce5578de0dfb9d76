/*
 * Shows and changes audio settings on a connected device over GAIA: a dual/single mode pair, a
 * low/high gain pair, two filter images and a left/right balance seek bar. Each click or seek-bar
 * release updates the views and asks mGaiaManager to send a setting byte. The manager hands the
 * built bytes back through sendGAIAPacket, which sends them on a pool thread through the
 * application's GAIABREDRProvider. Incoming packets arrive as EventBus events with code 11 and go
 * to mGaiaManager.onReceiveGAIAPacket, while device notifications trigger fresh reads. The views
 * found in init must exist before initViewsAndEvents runs, and the manager it creates must exist
 * before any click.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 上5专用方法页面
 */
public class AudioUp5Fragment extends BaseLazyFragment implements View.OnClickListener, MainGaiaManager.MainGaiaManagerListener {

    private ImageView ivLinearLayout;
    private ImageView ivCutTheToe;
    private Button btnDouble;
    private Button btnSingle;
    private Button btnLow;
    private Button btnHigh;
    private TextView tvChannel;
    private SeekBar sb;
    /**
     * Last send task handed to the thread pool, kept so onDestroy can remove it; each send
     * overwrites it, so only the most recent one is held.
     */
    private Runnable runnable;
    /**
     * Builds and parses GAIA packets for this screen; it is created in initViewsAndEvents, and
     * onClick and the get helpers assume it is already set.
     */
    private MainGaiaManager mGaiaManager;

    /**
     * @return R.layout.fragment_audio_up5
     */
    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_audio_up5;
    }

    /**
     * 组件的事件在这里处理
     */
    @Override
    protected void initViewsAndEvents() {
        ivLinearLayout.setOnClickListener(this);
        ivCutTheToe.setOnClickListener(this);
        String message = "initViewsAndEvents: " + preferenceUtil.getBleType();
        // Registered here by hand, matching isBindEventBusHere returning false, and unregistered
        // in onDestroy; because onEvent is sticky, the last posted sticky event is delivered as
        // soon as this runs.
        EventBus.getDefault().register(this);
        mGaiaManager = new MainGaiaManager(this, 1);

        // Asks the device for its current mode, gain, balance and filter so the views start in
        // sync; the mode and gain replies are applied by the lambdas passed in.
        setSingleAndDouble();
        setGain();
        setVoice();
        setFilter();

        initNotificationEvent();
    }


    /**
     * 声明 @Subscribe 注解并确定在主线程中运行
     * 将收到的 GAIA 数据包交给 mGaiaManager 处理
     */
    @Override
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter eventCenter) {
        // Every event is dropped while the application reports no connection, so packets posted
        // while disconnected are not parsed.
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }
        switch (eventCenter.getEventCode()) {
            // Code 11 carries a raw GAIA packet as a byte array; other codes are ignored here.
            case 11:
                byte[] data = (byte[]) eventCenter.getData();
                // The check matters because register is called just before mGaiaManager is
                // created, so a sticky event delivered on registration meets a null manager.
                if (mGaiaManager != null) {
                    mGaiaManager.onReceiveGAIAPacket(data);
                }
                break;
        }

    }

    /**
     * 处理子类不需要处理的自定义消息事件
     */
    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The base class inflates the layout; requireNonNull throws at once if it returned null,
        // before init looks up any views.
        init(Objects.requireNonNull(view));
        return view;
    }

    private void init(View view) {
        ivLinearLayout = view.findViewById(R.id.iv_linearLayout);
        ivCutTheToe = view.findViewById(R.id.iv_cutTheToe);
        btnDouble = view.findViewById(R.id.btn_double);
        btnSingle = view.findViewById(R.id.btn_single);
        btnLow = view.findViewById(R.id.btn_low);
        btnHigh = view.findViewById(R.id.btn_high);
        btnDouble.setOnClickListener(this);
        btnSingle.setOnClickListener(this);
        btnHigh.setOnClickListener(this);
        btnLow.setOnClickListener(this);

        sb = view.findViewById(R.id.Sb);
        ImageView ivVoiceDown = view.findViewById(R.id.iv_voiceDown);
        // The two voice images are only local variables because only their clicks are needed.
        ImageView ivVoiceUp = view.findViewById(R.id.iv_voiceUp);

        tvChannel = view.findViewById(R.id.tv_channel);

        ivVoiceDown.setOnClickListener(this);
        ivVoiceUp.setOnClickListener(this);
    }

    /**
     * 所有点击事件的处理
     *
     * @param v view
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        int progress;
        // Each choice restyles its buttons or images locally first, then sends one byte: 0x01 for
        // dual, low gain and the cut-the-toe filter, 0x00 for single, high gain and the linear
        // filter.
        switch (v.getId()) {
            case R.id.btn_double:
                setIsSelectFirst(true, btnDouble, btnSingle);
                mGaiaManager.setSingleAndDouble((byte) 0x01);
                break;
            case R.id.btn_single:
                setIsSelectFirst(false, btnDouble, btnSingle);
                mGaiaManager.setSingleAndDouble((byte) 0x00);
                break;
            case R.id.btn_high:
                setIsSelectFirst(false, btnLow, btnHigh);
                mGaiaManager.setGain((byte) 0x00);
                break;
            case R.id.btn_low:
                setIsSelectFirst(true, btnLow, btnHigh);
                mGaiaManager.setGain((byte) 0x01);
                break;
            case R.id.iv_cutTheToe:
                selectImageView(ivCutTheToe);
                mGaiaManager.setFilter((byte) 0x01);

                break;
            case R.id.iv_linearLayout:
                selectImageView(ivLinearLayout);
                mGaiaManager.setFilter((byte) 0x00);
                break;
            case R.id.iv_voiceDown:
                // Steps the balance by one and clamps it to 0..20; at 0 a down click stays at 0
                // but still resends the channel.
                progress = sb.getProgress() - 1;
                progress = Math.max(progress, 0);
                // Setting progress from code only reaches the empty onProgressChanged, so
                // setProgress is called explicitly to send the value.
                sb.setProgress(progress);
                setProgress(progress);
                break;
            case R.id.iv_voiceUp:
                progress = sb.getProgress() + 1;
                progress = Math.min(progress, 20);
                sb.setProgress(progress);
                setProgress(progress);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-installs the notification handler each time the fragment is shown again, so device
        // notifications re-query this screen's settings.
        if (!hidden) {
            initNotificationEvent();
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    /**
     * Turns a seek-bar position into a channel byte and label around mid = max / 2: the center
     * sends 0, positions below 10 send their distance left of mid, higher ones send the raw
     * position. With a max of 20, position 7 sends 3 and shows L3, and 14 sends 14 and shows R4,
     * so values up to mid mean left and values above it mean right.
     */
    private void setProgress(int progress) {
        int mid = sb.getMax() / 2;
        if (progress == mid) {
            mGaiaManager.setChannel((byte) 0);
            tvChannel.setText(String.format("%s", 0));
        } else {
            int send = progress < 10 ? mid - progress : progress;
            mGaiaManager.setChannel((byte) send);
            tvChannel.setText(progress < 10 ? "L".concat(String.valueOf(mid - progress)) : "R".concat(String.valueOf(progress - mid)));
        }
    }

    private void setSingleAndDouble() {
        // A reply of 1 selects the dual button; any other value selects single.
        mGaiaManager.getSingleAndDouble(singleAndDouble -> setIsSelectFirst(singleAndDouble == 1, btnDouble, btnSingle));
    }

    private void setGain() {
        // Gain 1 highlights the low button, matching the 0x01 that the low button sends.
        mGaiaManager.getGain(gain -> setIsSelectFirst(gain == 1, btnLow, btnHigh));
    }

    private void setVoice() {
        mGaiaManager.getVoice();


        // Only releasing the thumb sends a channel; dragging sends nothing because
        // onProgressChanged is empty.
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
                setProgress(progress);
            }
        });
    }

    private void setFilter() {
        mGaiaManager.getFilter();
    }

    /**
     * Resets both filter images to the default background, then marks the given one, so exactly
     * one looks selected.
     */
    private void selectImageView(ImageView imageView) {
        ivLinearLayout.setBackgroundResource(R.drawable.ic_filter_btn_default);
        ivCutTheToe.setBackgroundResource(R.drawable.ic_filter_btn_default);
        imageView.setBackgroundResource(R.drawable.ic_filter_btn_selected);
    }

    /**
     * Styles a two-button pair: true gives the first button white text and its selected background
     * with the second grey, false swaps them; the drawables differ by position, so argument order
     * matters.
     */
    private void setIsSelectFirst(boolean isSelectFirst, Button bSelect, Button bUnSelect) {
        if (isSelectFirst) {
            bSelect.setTextColor(Color.WHITE);
            bSelect.setBackgroundResource(R.drawable.btn_dual_sel);
            bUnSelect.setTextColor(0xFFC0BFC3);
            bUnSelect.setBackgroundResource(R.drawable.btn_single_sel1);
        } else {
            bSelect.setTextColor(0xFFC0BFC3);
            bSelect.setBackgroundResource(R.drawable.btn_dual_sel1);
            bUnSelect.setTextColor(Color.WHITE);
            bUnSelect.setBackgroundResource(R.drawable.btn_single_sel);
        }
    }

    private void initNotificationEvent() {
        // Notification codes arrive as strings: 11 re-reads the balance, 6 the gain, 7 the
        // dual/single mode and 5 the filter; any other string is ignored.
        GAIABREDRProvider.setNotificationEvent(notification -> {
            switch (notification) {
                case "11":
                    mGaiaManager.getVoice();

                    break;
                case "6":
                    mGaiaManager.getGain(gain -> setIsSelectFirst(gain == 1, btnLow, btnHigh));
                    break;
                case "7":
                    mGaiaManager.getSingleAndDouble(singleAndDouble ->
                            setIsSelectFirst(singleAndDouble == 1, btnDouble, btnSingle));
                    break;
                case "5":
                    mGaiaManager.getFilter();
                    break;
                default:
                    break;
            }

        });
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Asks the pool to remove the last send task, then stops receiving events.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public boolean sendGAIAPacket(byte[] data) {

        // Returns false when the application holds no provider; otherwise the send runs on a pool
        // thread so the UI thread does not wait, and true only means it was queued.
        GAIABREDRProvider dFUBREDRProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
        if (dFUBREDRProvider == null) {
            return false;
        }
        runnable = () -> dFUBREDRProvider.sendGAIAUpgradePacket(data, true);
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;
    }

    @Override
    public void onInformationNotSupported(int errorID) {

    }

    @Override
    public void onFeatureSupported(int featureID) {

    }

    @Override
    public void onFeaturesDiscovered() {

    }

    @Override
    public void onGetAPIVersion(int mGAIA_CONNECT_VERSION, int mGaia_Version_Major, int mGaia_Version_Minor) {

    }

    @Override
    public void onGetGainSetting(byte gain) {

    }

    @Override
    public void onGetChannel(byte channel) {
        // Inverse of setProgress: 0 puts the thumb at mid, values above mid are used as the
        // position and shown as R, smaller values sit that far left of mid. With a max of 20, 14
        // gives position 14 and R4, and 3 gives position 7 and L3.
        int mid = sb.getMax() / 2;
        if (channel == 0) {
            sb.setProgress(mid);
            tvChannel.setText(String.valueOf(0));
        } else {
            int target = channel > mid ? channel : mid - channel;
            sb.setProgress(target);
            tvChannel.setText(channel > mid ? "R".concat(String.valueOf(channel - mid)) : "L".concat(String.valueOf(channel)));
        }
    }

    @Override
    public void onGetFilter(byte filter) {
        String message = "onGetFilter: " + filter;
        // Filter 0 highlights the linear image; any other value highlights the cut-the-toe image.
        selectImageView(filter == 0 ? ivLinearLayout : ivCutTheToe);
    }

    @Override
    public void onGetVolumeMemory(boolean isRemembered) {

    }

    @Override
    public void onGetRSSILevel(int rssi) {

    }

    @Override
    public void onGetBatteryLevel(int level) {

    }

    @Override
    public void onChargerConnected(boolean isSharging) {

    }

    @Override
    public void ongetUSBVolume(byte Value) {

    }

    @Override
    public void onGetBlutoothCode(byte code) {

    }

    @Override
    public void onGetLedControl(boolean isLedOn) {

    }

    @Override
    public void onGetBlecode(byte VolumeSlope) {

    }

    @Override
    public void ongetCueTone(byte cueTone) {

    }

    @Override
    public void onGetHWAISAuto(boolean hwaisAuto) {

    }
}
