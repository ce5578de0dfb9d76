/*
 * Drives a five-band equalizer on a connected device over GAIA and mirrors it in five vertical
 * sliders, value labels and a smoothed line chart. Each slider's progress is an offset around 720,
 * at 60 steps per dB. Moving a slider only redraws locally; gains are pushed to the device only
 * when a touch ends or Reset is pressed. Device replies arrive as EventBus events and are parsed
 * by CustomEqualizerGaiaManager. They come back through the GaiaManagerListener callbacks, which
 * update the preset label, slider positions, band-1 quality and the activation flag. Sliders are
 * editable only while the EQ is active and the custom preset (1) is selected.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.LineChartView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EQBean;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.Filter;
import com.lorvivik.shanlingcontroller.services.csr.CustomEqualizerGaiaManager;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.utils.EQBeansUtils;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.EQPopupWindow;
import com.lorvivik.shanlingcontroller.view.NoChooseDialog;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FiveParagraphEQFragment extends BaseLazyFragment implements SeekBar.OnSeekBarChangeListener, CustomEqualizerGaiaManager.GaiaManagerListener, EQPopupWindow.ItemOnClickInterface {

    @BindView(R.id.lineChart)
    LineChartView chart;

    /**
     * X-axis labels for the chart, one per band in slider order; their count must match the five
     * entries in points.
     */
    private String[] data = {"63", "250", "1k", "4k", "16k"};

    Paint paint;
    LineSet dataset;
    /**
     * Chart y-values, one per band, derived as progress / 60 so they land on the 0..24 axis set in
     * initViewsAndEvents.
     */
    float[] points;

    /**
     * Selected preset number, 1-based as the device reports it: 1 is the custom curve that
     * onGetGain may overwrite, and 2 to 6 are stored curves from eqBeans. It stays 0 until a
     * preset is known.
     */
    private int check = 0;

    private List<EQBean> eqBeans;
    private EQPopupWindow eqPopupWindow;


    @BindView(R.id.tv_eq1)
    TextView tvEq1;
    @BindView(R.id.tv_eq2)
    TextView tvEq2;
    @BindView(R.id.tv_eq3)
    TextView tvEq3;
    @BindView(R.id.tv_eq4)
    TextView tvEq4;
    @BindView(R.id.tv_eq5)
    TextView tvEq5;
    @BindView(R.id.rl_eq)
    RelativeLayout rlEq;
    @BindView(R.id.tv_Preset)
    TextView tvPreset;
    @BindView(R.id.tv_Reset)
    TextView tvReset;
    @BindView(R.id.tv_center)
    TextView tvCenter;

    @BindView(R.id.seekBar1)
    VerticalSeekBar seekBar1;
    @BindView(R.id.seekBar2)
    VerticalSeekBar seekBar2;
    @BindView(R.id.seekBar3)
    VerticalSeekBar seekBar3;
    @BindView(R.id.seekBar4)
    VerticalSeekBar seekBar4;
    @BindView(R.id.seekBar5)
    VerticalSeekBar seekBar5;


    CustomEqualizerGaiaManager customEqualizerGaiaManager;

    private onGetControlActivationStateListenr onGetControlActivationStateListenr;

    /**
     * Written to band 1 as parameter 0x03 before gains are sent. It is replaced by onGetQuality,
     * which falls back to this same default when the device reports 0.
     */
    private int quality = 5792;
    private NoChooseDialog noChooseDialog;
    /**
     * Last known activation state of the device EQ; it gates slider enabling and the Preset/Reset
     * buttons.
     */
    private boolean isOpen;
    private boolean isSend;
    /**
     * Last background send task, kept so onDestroy can remove it from the pool if it has not run
     * yet.
     */
    private Runnable runnable;


    /**
     * Gives the host activity each activation state the device reports.
     */
    public interface onGetControlActivationStateListenr {
        void onGetEqIsOpen(boolean isOpen);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement onGetControlActivationStateListenr; any other activity
        // makes this cast throw ClassCastException.
        onGetControlActivationStateListenr = (FiveParagraphEQFragment.onGetControlActivationStateListenr) getActivity();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The manager gets this fragment as its listener, so its outgoing packets come back
        // through sendGAIAPacket.
        customEqualizerGaiaManager = new CustomEqualizerGaiaManager(this,1);
        //不能使用弹窗
        noChooseDialog = new NoChooseDialog(getContext(), R.style.myDialog,
                R.string.Equalizer, R.string.dialog_incorrect_state_message, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noChooseDialog.dismiss();
            }
        });
        // Popup entries: list position i corresponds to device preset i + 1, so onGetPreset needs
        // at least six entries.
        eqBeans = EQBeansUtils.getEQbeans(getContext(), true,true);
        eqPopupWindow = new EQPopupWindow(getContext());
        eqPopupWindow.setItemOnClickInterface(this);

        //初始化EQ和UI
        getInformationFromDevice();
        // Registered here by hand because isBindEventBusHere returns false. Since onEvent is
        // sticky, the latest sticky EventCenter is delivered right away on registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Asks the device for its activation state, current preset and band-1 parameter 3, the same
     * parameter written with quality. Answers come back asynchronously through the listener
     * callbacks. Nothing happens without a connection; when EQ is not allowed in the current mode
     * it only warns and still queries.
     */
    private void getInformationFromDevice(){
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }
        if (!PreferenceUtil.getInstance(getContext()).getIsCanEQ()) {
            ToastUtils.showLongToast(getContext(),R.string.In_theMode);
        }
        customEqualizerGaiaManager.getActivationState();
        customEqualizerGaiaManager.getPreset();
        customEqualizerGaiaManager.getEQParameter(1,3);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-queries the device each time the fragment becomes visible again, so state changed
        // elsewhere is picked up.
        if (!hidden) {
            getInformationFromDevice();
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_fiveparagraph_eq;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returns false so the base class does not register; onCreate registers and onDestroy
        // unregisters instead.
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected void initViewsAndEvents() {


        paint = new Paint();
        dataset = new LineSet();
        points = new float[5];
        for (int i = 0; i < 5; i++) {

            // Every point starts at 12, the middle of the 0..24 chart range, which matches a
            // slider at 720 (0 dB).
            points[i] = 12;
            dataset.addPoint(data[i], points[i]);

        }
        paint.setColor(Color.parseColor("#CAB487"));
        paint.setStrokeWidth(1.1f);
        dataset.setColor(Color.parseColor("#CAB487"));
        dataset.setSmooth(true);
        dataset.setThickness(5);

        chart.setXAxis(false);
        chart.setYAxis(false);
        chart.setYLabels(AxisController.LabelPosition.NONE);
        chart.setXLabels(AxisController.LabelPosition.NONE);
        // With y = progress / 60, this range maps progress 0..1440 onto the full chart height.
        chart.setAxisBorderValues(0, 24);

        chart.addData(dataset);
        chart.show();

        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);

        // When the stored BLE name contains "UP5", the preset button gets a different label text.
        if (PreferenceUtil.getInstance(getContext()).getBleName().contains("UP5")){
            tvPreset.setText(R.string.Preset);
        }
    }


    /**
     * Runs for user drags and for every programmatic setProgress (presets, reset, gains read
     * back). It therefore only refreshes the band's label and the chart and never talks to the
     * device.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        double v = (progress - 720) / (double) 60;

        // v is the signed dB value, while f uses integer division, so the chart moves in whole-dB
        // steps: progress 750 gives v = 0.5 ("+0.5") but f = 12, the same as 720.
        float f = progress / 60;
        switch (id) {
            case R.id.seekBar1:
                points[0] = f;
                setValue(v, tvEq1);
                break;
            case R.id.seekBar2:
                points[1] = f;
                setValue(v, tvEq2);
                break;
            case R.id.seekBar3:
                points[2] = f;
                setValue(v, tvEq3);
                break;
            case R.id.seekBar4:
                points[3] = f;
                setValue(v, tvEq4);
                break;
            case R.id.seekBar5:
                points[4] = f;
                setValue(v, tvEq5);
                break;
        }
        dataset.updateValues(points);
        chart.notifyDataUpdate();
    }

    /**
     * Formats one band's dB value with one decimal. Only positive values get an explicit "+", so 0
     * shows "0.0" and -1.5 shows "-1.5".
     */
    private void setValue(double v, TextView proress) {
        DecimalFormat df = new DecimalFormat("0.0");

        if (v > 0) {
            proress.setText("+" + df.format(v));
        } else {
            proress.setText(df.format(v));
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Called only when the user lets go of a slider, so it pushes the whole curve at once: band
     * 1's quality, then each band's gain as an offset from 720. Afterwards mHandler switches the
     * EQ off at 500 ms and on again at 700 ms, so the activation toggle follows the parameter
     * writes.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        for (int i = 0; i < 5; i++) {
            int value = getValue(i + 1);
            // Quality is written once, for band 1 only, ahead of its gain.
            if (i == 0) {
                customEqualizerGaiaManager.setEQParameter(i + 1, 0x03, quality);
            }
            customEqualizerGaiaManager.setEQParameter(i + 1, 0x02, value);
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                customEqualizerGaiaManager.setActivationState(false);
            }
        }, 500);

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                customEqualizerGaiaManager.setActivationState(true);
            }
        }, 700);
    }

    /**
     * Reads slider pro (1..5) and returns its offset from centre in progress steps, 60 per dB. For
     * example, progress 840 gives 120 and 660 gives -60; any other pro reads as progress 0 and
     * gives -720.
     */
    private int getValue(int pro) {
        int progress = 0;
        switch (pro) {
            case 1:
                progress = seekBar1.getProgress();
                break;
            case 2:
                progress = seekBar2.getProgress();
                break;
            case 3:
                progress = seekBar3.getProgress();
                break;
            case 4:
                progress = seekBar4.getProgress();
                break;
            case 5:
                progress = seekBar5.getProgress();
                break;
        }
        return (progress - 720);//到这里就把progress转回了db
    }

    /**
     * Handles a pick in the preset popup: pos is the list position and pos + 1 the device preset
     * number. That number is stored in check before eQisOpen, so the sliders unlock only for the
     * custom entry.
     */
    @Override
    public void onItemClick(View view, int pos) {
        EQBean eqBean = eqBeans.get(pos);
        int i1 = pos + 1;
        check = i1;
        switch (pos) {
            // Custom: the curve lives on the device, so nothing is loaded from eqBeans. Instead it
            // selects preset 1, unlocks the sliders and asks for all five gains plus band-1
            // quality; onGetGain then places the sliders.
            case 0:
                tvPreset.setText(R.string.Customize);
                customEqualizerGaiaManager.setPreset(i1);
                eQisOpen();
                getGain();
                customEqualizerGaiaManager.getEQParameter(1,3);
                return;
            case 1:
                tvPreset.setText(R.string.bass_boost);
                break;
            case 2:
                tvPreset.setText(R.string.treble_boost);
                break;
            case 3:
                tvPreset.setText(R.string.Rock);
                break;
            case 4:
                tvPreset.setText(R.string.Jazz);
                break;
            case 5:
                tvPreset.setText(R.string.Pop);
                break;
        }
        // Stored presets: the sliders jump to the saved curve, which only redraws (see
        // onProgressChanged), and stay locked since check != 1. The device is then told to switch
        // preset.
        setProgress(eqBean.getEqDate());
        eQisOpen();
        customEqualizerGaiaManager.setPreset(i1); //设置模式
    }

    /**
     * Called by the manager for each outgoing packet. It returns false only when no GAIA provider
     * exists. Otherwise the send runs on the normal thread pool and true is returned before it
     * completes, leaving the real outcome in isSend.
     */
    @Override
    public boolean sendGAIAPacket(byte[] data) {
        GAIABREDRProvider gaiabredrProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
        if (gaiabredrProvider == null) {
            return false;
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                isSend = gaiabredrProvider.sendGAIAUpgradePacket(data, true);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;
    }

    /**
     * Applies a band gain read from the device, but only while the custom preset is selected, so
     * replies cannot overwrite a stored preset's curve.
     */
    @Override
    public void onGetGain(int eq, int gain) {
        if (check == 1) {
            //先进行范围转换
            int g = gain > 720 ? 720 - (65536 - gain) : gain + 720;
            // A reported 13 is forced to the centre position, 720.
            if (gain == 13) {
                g = 720;
            }
            switch (eq) {
                case 1:
                    seekBar1.setProgress(g);
                    break;
                case 2:
                    seekBar2.setProgress(g);
                    break;
                case 3:
                    seekBar3.setProgress(g);
                    break;
                case 4:
                    seekBar4.setProgress(g);
                    break;
                case 5:
                    seekBar5.setProgress(g);
                    break;
            }
        }
    }


    @Override
    public void onGetFrequency(int eq, int frequency) {

    }

    @Override
    public void onGetQuality(int eq, int quality) {
        // A 0 from the device keeps the 5792 default, so 0 is never written back later.
        this.quality = quality == 0 ? 5792 : quality;
    }

    @Override
    public void onGetFilter(int eq, Filter filter) {

    }

    @Override
    public void onGetMasterGain(int masterGain) {

    }

    @Override
    public void onControlNotSupported() {

    }

    @Override
    public void onIncorrectState() {
        // The device refused a command in its current state; this shows the dialog built in
        // onCreate.
        noChooseDialog.show();
    }

    @Override
    public void onGetControlActivationState(boolean isActive) {
        // Stores the device's activation state. When it is off, the sliders are locked and a toast
        // is shown; either way the host activity is told.
        isOpen = isActive;
        if (!isActive) {
            eQisOpen();
            ToastUtils.showToast(getActivity(), R.string.eq_isnot_open);
        }
        if (onGetControlActivationStateListenr != null) {
            onGetControlActivationStateListenr.onGetEqIsOpen(isActive);
        }
    }

    /**
     * Syncs the UI to the preset the device reports, unchecking every list entry first. Preset 1
     * marks the custom entry and fetches live gains, while 2 to 6 load the stored curve through
     * setCheck. Any other number leaves nothing checked and check unchanged.
     */
    @Override
    public void onGetPreset(int preset) {
        for (int i = 0; i < eqBeans.size(); i++) {
            eqBeans.get(i).setCheck(false);
        }
        switch (preset) {
            case 1: {
                check = 1;
                eqBeans.get(0).setCheck(true);
                eQisOpen();
                tvPreset.setText(R.string.Customize);
                getGain();
                break;
            }
            case 2:
                tvPreset.setText(R.string.bass_boost);
                setCheck(preset);
                break;
            case 3:
                tvPreset.setText(R.string.treble_boost);
                setCheck(preset);
                break;
            case 4:
                tvPreset.setText(R.string.Rock);
                setCheck(preset);
                break;
            case 5:
                tvPreset.setText(R.string.Jazz);
                setCheck(preset);
                break;
            case 6:
                tvPreset.setText(R.string.Pop);
                setCheck(preset);
                break;
        }
    }

    /**
     * Requests parameter 0x02 (gain) for bands 1..5; each reply lands in onGetGain.
     */
    private void getGain() {
        for (int i = 0; i < 5; i++) {
            customEqualizerGaiaManager.getEQParameter(i + 1, 0x02);
        }
    }

    /**
     * pos is the device preset number, so its list entry is pos - 1. It sets check, marks that
     * entry, loads its curve and re-applies the slider lock.
     */
    private void setCheck(int pos) {
        check = pos;
        eqBeans.get(pos - 1).setCheck(true);
        setProgress(eqBeans.get(pos - 1).getEqDate());
        eQisOpen();
    }

    /**
     * date must hold at least five values in progress scale, where 720 is 0 dB.
     */
    private void setProgress(int[] date) {
        seekBar1.setProgress(date[0]);
        seekBar2.setProgress(date[1]);
        seekBar3.setProgress(date[2]);
        seekBar4.setProgress(date[3]);
        seekBar5.setProgress(date[4]);

    }

    /**
     * Sliders are editable only when the EQ is active and preset 1 (custom) is selected; every
     * other state locks all five.
     */
    public void eQisOpen() {
        if (isOpen && check == 1) {
            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
            seekBar3.setEnabled(true);
            seekBar4.setEnabled(true);
            seekBar5.setEnabled(true);
        } else {
            seekBar1.setEnabled(false);
            seekBar2.setEnabled(false);
            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
        }
    }

    @OnClick({R.id.tv_Preset, R.id.tv_Reset})
    public void onViewClicked(View view) {
        // While the EQ is inactive, both buttons only show a toast.
        if (!isOpen) {
            ToastUtils.showToast(getActivity(), R.string.eq_isnot_open);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_Preset:
                eqPopupWindow.show(eqBeans,tvPreset);
                break;
            // Reset centres all sliders, makes custom the selected preset, and sends quality and a
            // zero gain for every band. It then toggles activation off at 500 ms and on at 700 ms,
            // as onStopTrackingTouch does. check is set to 1 before eQisOpen, so the sliders end
            // up enabled.
            case R.id.tv_Reset:
                seekBar1.setProgress(720);
                seekBar2.setProgress(720);
                seekBar3.setProgress(720);
                seekBar4.setProgress(720);
                seekBar5.setProgress(720);
                check = 1;
                for (int i = 0; i < eqBeans.size(); i++) {
                    eqBeans.get(i).setCheck(false);
                }
                customEqualizerGaiaManager.setPreset(1);
                customEqualizerGaiaManager.setEQParameter(1, 0x03, quality);
                for (int i = 0; i < 5; i++) {
                    customEqualizerGaiaManager.setEQParameter(i + 1, 0x02, 0);

                }
                eqBeans.get(0).setCheck(true);
                tvPreset.setText(R.string.Customize);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customEqualizerGaiaManager.setActivationState(false);
                    }
                }, 500);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        customEqualizerGaiaManager.setActivationState(true);
                    }
                }, 700);

                eQisOpen();
                break;
        }
    }

    /**
     * Sticky main-thread subscriber. Code 11 carries a raw GAIA packet, which the manager parses
     * and answers through the listener callbacks. Code 17 carries an activation flag from
     * elsewhere, which is applied locally and then written to the device.
     */
    @Subscribe(sticky = true,threadMode = ThreadMode.MAIN)
    @Override
    public void onEvent(EventCenter eventCenter){
        int eventCode = eventCenter.getEventCode();
        switch (eventCode) {
            case 11:
                byte[] data = (byte[]) eventCenter.getData();
                customEqualizerGaiaManager.onReceiveGAIAPacket(data);
                break;
            case 17:
                boolean is = (boolean) eventCenter.getData();
                isOpen = is;
                eQisOpen();
                customEqualizerGaiaManager.setActivationState(isOpen);
                break;

        }
    }

    /**
     * Unregisters from EventBus, closes the popup and dialog, and drops the last queued send from
     * the pool if it has not started.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        eqPopupWindow.dissmiss(true);
        noChooseDialog.dismiss();
        noChooseDialog = null;
        if (runnable != null){
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
    }

    /**
     * Nothing is loaded lazily; device state is queried in onCreate and onHiddenChanged instead.
     */
    @Override
    protected void onLazyLoad() {



    }
}
