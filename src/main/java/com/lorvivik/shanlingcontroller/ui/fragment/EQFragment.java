/*
 * Drives a ten-band equalizer screen for a connected device, using vertical seek bars, a smoothed
 * line chart and text labels for each band's gain, plus a popup list of stored presets. Slider
 * position 720 is flat, and every 60 steps make one displayed unit, so seek-bar progress is turned
 * into signed offsets before it goes to CustomEqualizerGaiaManager. That manager builds packets
 * and hands them back through sendGAIAPacket, which sends them on a thread pool. Device replies
 * arrive as EventBus events and are fed into the manager, which answers through the listener
 * callbacks here that move the sliders and the preset label. The field check holds the selected
 * preset as an index into eqBeans, where index 0 is Customize and index 1 is Blues, while the
 * device numbers those two the other way round.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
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
import com.lorvivik.shanlingcontroller.view.ProgressDialog;

import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EQFragment extends BaseLazyFragment implements SeekBar.OnSeekBarChangeListener, CustomEqualizerGaiaManager.GaiaManagerListener, EQPopupWindow.ItemOnClickInterface {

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
    @BindView(R.id.seekBar6)
    VerticalSeekBar seekBar6;
    @BindView(R.id.seekBar7)
    VerticalSeekBar seekBar7;
    @BindView(R.id.seekBar8)
    VerticalSeekBar seekBar8;
    @BindView(R.id.seekBar9)
    VerticalSeekBar seekBar9;
    @BindView(R.id.seekBar10)
    VerticalSeekBar seekBar10;
    @BindView(R.id.lineChart)
    LineChartView chart;
    /**
     * Chart series with one point per band, labelled from data in the same order as the seek bars.
     */
    LineSet dataset;

    Paint paint;

    private NoChooseDialog noChooseDialog;
    private FiveParagraphEQFragment.onGetControlActivationStateListenr onGetControlActivationStateListenr;
    private boolean isOpen;
    private String[] data = {"31", "62", "125", "250", "500", "1K", "2K", "4K", "8K", "16k"};


    CustomEqualizerGaiaManager customEqualizerGaiaManager;

    /**
     * Chart heights per band, each being that slider's progress divided by 60, so a flat band
     * (720) sits at 12 on the 0 to 24 axis.
     */
    float[] points;

    /**
     * Result of the latest send; it is written on a pool thread after sendGAIAPacket has already
     * returned true.
     */
    private boolean isSend;

    private EQPopupWindow eqPopupWindow;
    private List<EQBean> eqBeans;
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
    @BindView(R.id.tv_eq6)
    TextView tvEq6;
    @BindView(R.id.tv_eq7)
    TextView tvEq7;
    @BindView(R.id.tv_eq8)
    TextView tvEq8;
    @BindView(R.id.tv_eq9)
    TextView tvEq9;
    @BindView(R.id.tv_eq10)
    TextView tvEq10;
    @BindView(R.id.tv_Preset)
    TextView tvPreset;
    @BindView(R.id.tv_center)
    TextView tvCenter;
    @BindView(R.id.tv_Reset)
    TextView tvReset;
    /**
     * Only the most recently queued send task is kept, so onDestroy can withdraw at most that one
     * from the pool.
     */
    private Runnable runnable;
    /**
     * Band number (1 to 10) of the last released slider; if the released view matches no case, the
     * previous band number is reused.
     */
    private int bond = 1;
    /**
     * Index into eqBeans of the selected preset; 0 means Customize, and only then may gains
     * reported by the device move the sliders.
     */
    private int check = 0;
    private ProgressDialog progressDialog;
    /**
     * Sent as parameter 3 of band 1 before gains are written; onGetQuality replaces it and falls
     * back to this same value when the device reports 0.
     */
    private int quality = 5792;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement this listener type or the cast throws
        // ClassCastException; activation changes are forwarded to it.
        onGetControlActivationStateListenr = (FiveParagraphEQFragment.onGetControlActivationStateListenr) getActivity();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_eq;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // The base class does no EventBus registration, so this fragment registers in onCreate and
        // unregisters in onDestroy, keeping the subscription for its whole life whether shown or
        // hidden.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The manager reports results to this fragment's listener methods and sends its packets
        // through sendGAIAPacket.
        customEqualizerGaiaManager = new CustomEqualizerGaiaManager(this, 1);
        EventBus.getDefault().register(this);
        noChooseDialog = new NoChooseDialog(getContext(), R.style.myDialog, R.string.Equalizer, R.string.dialog_incorrect_state_message, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noChooseDialog.dismiss();
            }
        });
        // Presets offered in the popup; entry 0 is the Customize entry that slider edits and
        // resets mark as selected.
        eqBeans = EQBeansUtils.getEQbeans(getContext(), true, false);
        eqPopupWindow = new EQPopupWindow(getContext());
        eqPopupWindow.setItemOnClickInterface(this);
        // The queries go out at creation, but their answers only reach the sliders once they come
        // back as packets through onEvent.
        getInformationFromDevice();
        progressDialog = new ProgressDialog(getContext(), R.style.myDialog);
    }

    /**
     * Asks the device for its preset, its activation state and parameter 3 of band 1. Nothing is
     * sent without a connection; when the stored flag says EQ is unavailable, the user is warned
     * but the queries still go out.
     */
    private void getInformationFromDevice() {
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }
        if (!PreferenceUtil.getInstance(getContext()).getIsCanEQ()) {
            ToastUtils.showLongToast(getContext(), R.string.In_theMode);
        }
        customEqualizerGaiaManager.getPreset();
        customEqualizerGaiaManager.getActivationState();
        customEqualizerGaiaManager.getEQParameter(1, 3);
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The notification handler is set anew each time the fragment becomes visible again, as
        // well as once in initViewsAndEvents.
        if (!hidden) {
            initNotificationEvent();
        }
    }

    @Override
    protected void initViewsAndEvents() {
        paint = new Paint();
        dataset = new LineSet();
        // Every band starts at 12, the middle of the axis, matching a slider resting at 720.
        points = new float[10];
        for (int i = 0; i < 10; i++) {
            points[i] = 12;
            dataset.addPoint(data[i], points[i]);
        }
        paint.setColor(Color.parseColor("#CAB487"));
        paint.setStrokeWidth(1.1f);
        dataset.setColor(Color.parseColor("#CAB487"));
        dataset.setSmooth(true);
        dataset.setThickness(4);
        chart.setXAxis(false);
        chart.setYAxis(false);
        chart.setYLabels(AxisController.LabelPosition.NONE);
        chart.setXLabels(AxisController.LabelPosition.NONE);
        // A fixed range keeps the flat value 12 centred instead of letting the chart rescale to
        // the data.
        chart.setAxisBorderValues(0, 24);
        chart.addData(dataset);
        chart.show();
        // Programmatic setProgress calls also reach onProgressChanged, so presets and device
        // replies redraw the labels and chart without sending anything.
        seekBar1.setOnSeekBarChangeListener(this);
        seekBar2.setOnSeekBarChangeListener(this);
        seekBar3.setOnSeekBarChangeListener(this);
        seekBar4.setOnSeekBarChangeListener(this);
        seekBar5.setOnSeekBarChangeListener(this);
        seekBar6.setOnSeekBarChangeListener(this);
        seekBar7.setOnSeekBarChangeListener(this);
        seekBar8.setOnSeekBarChangeListener(this);
        seekBar9.setOnSeekBarChangeListener(this);
        seekBar10.setOnSeekBarChangeListener(this);
        initNotificationEvent();
    }

    private void initNotificationEvent() {
        // On notification "10" the preset and activation state are read again; any other
        // notification is ignored.
        GAIABREDRProvider.setNotificationEvent(notification -> {
            switch (notification) {
                case "10":
                    customEqualizerGaiaManager.getPreset();
                    customEqualizerGaiaManager.getActivationState();
                    break;
                default:
                    break;
            }
        });
    }

    @OnClick({R.id.tv_Preset, R.id.tv_Reset})
    public void onViewClicked(View view) {
        // While the equalizer is off, both buttons only show a warning.
        if (!isOpen) {
            ToastUtils.showToast(getActivity(), R.string.eq_isnot_open);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_Preset:
                eqPopupWindow.show(eqBeans, tvPreset);
                break;
            case R.id.tv_Reset:
                // Setting every bar to 720 updates the labels and chart through onProgressChanged;
                // the device then gets the Customize preset (device number 1), the quality, a zero
                // offset for each band, and activation on.
                int default_progress = 720;
                seekBar1.setProgress(default_progress);
                seekBar2.setProgress(default_progress);
                seekBar3.setProgress(default_progress);
                seekBar4.setProgress(default_progress);
                seekBar5.setProgress(default_progress);
                seekBar6.setProgress(default_progress);
                seekBar7.setProgress(default_progress);
                seekBar8.setProgress(default_progress);
                seekBar9.setProgress(default_progress);
                seekBar10.setProgress(default_progress);
                for (int i = 0; i < eqBeans.size(); i++) {
                    eqBeans.get(i).setCheck(false);
                }
                // All check marks are cleared first so that only the Customize entry ends up
                // selected.
                eqBeans.get(0).setCheck(true);
                tvPreset.setText(R.string.Customize);
                customEqualizerGaiaManager.setPreset(1);
                customEqualizerGaiaManager.setEQParameter(1, 3, quality);
                for (int i = 0; i < 10; i++) {
                    customEqualizerGaiaManager.setEQParameter(i + 1, 2, 0);
                }
                customEqualizerGaiaManager.setActivationState(true);
                break;
        }
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        int default_progress = 720;
        // Signed displayed gain, e.g. progress 750 gives (750 - 720) / 60 = 0.5 and the label
        // "+0.5".
        double val = (double) (progress - default_progress) / 60.00;
        // The integer division happens before the conversion to float, so 750 plots as 12, not
        // 12.5, and the chart moves in whole steps of 60.
        float v = progress / 60;
        switch (id) {
            case R.id.seekBar1:
                points[0] = v;
                setValue(val, tvEq1);
                break;
            case R.id.seekBar2:
                points[1] = v;
                setValue(val, tvEq2);
                break;
            case R.id.seekBar3:
                points[2] = v;
                setValue(val, tvEq3);
                break;
            case R.id.seekBar4:
                points[3] = v;
                setValue(val, tvEq4);
                break;
            case R.id.seekBar5:
                points[4] = v;
                setValue(val, tvEq5);
                break;
            case R.id.seekBar6:
                points[5] = v;
                setValue(val, tvEq6);
                break;
            case R.id.seekBar7:
                points[6] = v;
                setValue(val, tvEq7);
                break;
            case R.id.seekBar8:
                points[7] = v;
                setValue(val, tvEq8);
                break;
            case R.id.seekBar9:
                points[8] = v;
                setValue(val, tvEq9);
                break;
            case R.id.seekBar10:
                points[9] = v;
                setValue(val, tvEq10);
                break;
            default:
                break;
        }
        // The whole array is pushed each time, so the curve always shows all ten bands together.
        dataset.updateValues(points);
        chart.notifyDataUpdate();
    }

    /**
     * Formats to one decimal place, adding a "+" only for positive values, e.g. 1.5 gives "+1.5",
     * -1.5 gives "-1.5" and 0 gives "0.0".
     */
    private void setValue(double val, TextView tvEq) {
        DecimalFormat decimalFormat = new DecimalFormat("0.0");
        if (val > 0) {
            tvEq.setText("+" + decimalFormat.format(val));
        } else {
            tvEq.setText(decimalFormat.format(val));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }


    /**
     * Sends on release only, so each drag gesture makes one gain write rather than one per step.
     * After a stored preset was picked, moving a slider moves the popup's check mark back to
     * Customize, and the device is switched to its preset 1.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (check != 0) {
            for (int i = 0; i < eqBeans.size(); i++) {
                eqBeans.get(i).setCheck(false);
            }
            eqBeans.get(0).setCheck(true);
        }
        tvPreset.setText(R.string.Customize);
        customEqualizerGaiaManager.setPreset(1);
        int id = seekBar.getId();
        int default_progress = 720;
        // Offset from flat in slider steps, e.g. progress 780 sends 60 and 660 sends -60.
        int i = seekBar.getProgress() - default_progress;
        switch (id) {
            case R.id.seekBar1:
                bond = 1;
                // Only band 1 resends the quality along with its gain.
                customEqualizerGaiaManager.setEQParameter(1, 3, quality);
                break;
            case R.id.seekBar2:
                bond = 2;
                break;
            case R.id.seekBar3:
                bond = 3;
                break;
            case R.id.seekBar4:
                bond = 4;
                break;
            case R.id.seekBar5:
                bond = 5;
                break;
            case R.id.seekBar6:
                bond = 6;
                break;
            case R.id.seekBar7:
                bond = 7;
                break;
            case R.id.seekBar8:
                bond = 8;
                break;
            case R.id.seekBar9:
                bond = 9;
                break;
            case R.id.seekBar10:
                bond = 10;
                break;
        }
        customEqualizerGaiaManager.setEQParameter(bond, 2, i);
        // Activation is switched on after every edit, so touching a slider also turns the
        // equalizer on.
        customEqualizerGaiaManager.setActivationState(true);
    }


    /**
     * Sticky main-thread subscriber, so the last event of each kind is also delivered at
     * registration; everything is ignored while disconnected. Code 11 carries raw packet bytes for
     * the manager to parse into callbacks. Code 17 carries an on/off flag that is applied to the
     * sliders once they exist and is then echoed to the device.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EventCenter center) {
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }
        int eventCode = center.getEventCode();
        switch (eventCode) {
            case 11:
                byte[] data = (byte[]) center.getData();
                customEqualizerGaiaManager.onReceiveGAIAPacket(data);
                break;
            case 17:
                isOpen = (boolean) center.getData();
                // Sticky delivery during registration in onCreate can come before the seek bars
                // are bound.
                if (seekBar1 != null) {
                    eQisOpen();
                }
                String s = "onEvent: " + isOpen;
                customEqualizerGaiaManager.setActivationState(isOpen);
                break;
            default:
                break;
        }
    }

    /**
     * Enables or disables all ten sliders from isOpen; each time it runs in the off state it shows
     * the toast again.
     */
    public void eQisOpen() {
        if (isOpen) {
            seekBar1.setEnabled(true);
            seekBar2.setEnabled(true);
            seekBar3.setEnabled(true);
            seekBar4.setEnabled(true);
            seekBar5.setEnabled(true);
            seekBar6.setEnabled(true);
            seekBar7.setEnabled(true);
            seekBar8.setEnabled(true);
            seekBar9.setEnabled(true);
            seekBar10.setEnabled(true);

        } else {
            ToastUtils.showToast(getActivity(), R.string.eq_isnot_open);
            seekBar1.setEnabled(false);
            seekBar2.setEnabled(false);
            seekBar3.setEnabled(false);
            seekBar4.setEnabled(false);
            seekBar5.setEnabled(false);
            seekBar6.setEnabled(false);
            seekBar7.setEnabled(false);
            seekBar8.setEnabled(false);
            seekBar9.setEnabled(false);
            seekBar10.setEnabled(false);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the bus drops its reference to this fragment.
        EventBus.getDefault().unregister(this);
        eqPopupWindow.dissmiss(true);
        eqPopupWindow = null;
        noChooseDialog.dismiss();
        noChooseDialog = null;
        // Only the last queued send can be withdrawn; earlier sends are not tracked.
        if (runnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
        if (progressDialog.isShowing()) {
            progressDialog.disimiss(true);
        }
        progressDialog = null;
    }


    @Override
    public boolean sendGAIAPacket(byte[] packet) {
        GAIABREDRProvider mGAIABREDRProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
        if (mGAIABREDRProvider == null) {
            return false;
        }
        runnable = new Runnable() {
            @Override
            public void run() {
                isSend = mGAIABREDRProvider.sendGAIAUpgradePacket(packet, true);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;
    }

    @Override
    public void onGetPreset(int presets) {
        for (int i = 0; i < eqBeans.size(); i++) {
            eqBeans.get(i).setCheck(false);
        }
        switch (presets) {
            case 0:
                tvPreset.setText(R.string.Blues);
                setCheck(1);
                break;
            case 1:
                check = 0;
                eqBeans.get(0).setCheck(true);
                tvPreset.setText(R.string.Customize);
                //读取自定义的各频段增益
                for (int i = 0; i < 10; i++) {
                    customEqualizerGaiaManager.getEQParameter(i + 1, 2);
                }
                break;
            case 2:
                tvPreset.setText(R.string.Classical);
                setCheck(presets);
                break;
            case 3:
                tvPreset.setText(R.string.Rock);
                setCheck(presets);
                break;
            case 4:
                tvPreset.setText(R.string.Jazz);
                setCheck(presets);
                break;
            case 5:
                tvPreset.setText(R.string.Folk);
                setCheck(presets);
                break;
            case 6:
                tvPreset.setText(R.string.Pop);
                setCheck(presets);
                break;
        }
    }

    /**
     * The preset's eqDate holds seek-bar progress values, not offsets, and needs at least ten
     * entries.
     */
    private void setCheck(int i) {
        check = i;
        eqBeans.get(check).setCheck(true);
        int[] eqDate = eqBeans.get(check).getEqDate();
        setProgress(eqDate);
    }

    /**
     * Each call goes through onProgressChanged to update the labels and chart; nothing is sent to
     * the device.
     */
    private void setProgress(int[] eqDate) {
        seekBar1.setProgress(eqDate[0]);
        seekBar2.setProgress(eqDate[1]);
        seekBar3.setProgress(eqDate[2]);
        seekBar4.setProgress(eqDate[3]);
        seekBar5.setProgress(eqDate[4]);
        seekBar6.setProgress(eqDate[5]);
        seekBar7.setProgress(eqDate[6]);
        seekBar8.setProgress(eqDate[7]);
        seekBar9.setProgress(eqDate[8]);
        seekBar10.setProgress(eqDate[9]);
    }

    @Override
    public void onGetFilter(int band, Filter filter) {
    }

    @Override
    public void onGetFrequency(int band, int frequency) {

    }

    @Override
    public void onGetGain(int band, int gain) {
        // Gain replies are ignored while a stored preset is selected, so they cannot overwrite its
        // slider positions.
        if (check == 0) {
            int defualt_progress = 720;
            int progress;
            // negative gains arrive as unsigned 16-bit values
            if (gain > 720) {
                // For example, gain 65476 gives i = 60 and progress 660 (label "-1.0"), while gain
                // 30 takes the else branch and gives 750 ("+0.5").
                int i = 65536 - gain;
                progress = defualt_progress - i;
            } else {
                progress = gain + defualt_progress;
            }
            // A reported gain of exactly 13 is drawn at the flat position.
            if (gain == 13) {
                progress = defualt_progress;
            }
            // Band numbers outside 1 to 10 are dropped.
            switch (band) {
                case 1:
                    seekBar1.setProgress(progress);
                    break;
                case 2:
                    seekBar2.setProgress(progress);
                    break;
                case 3:
                    seekBar3.setProgress(progress);
                    break;
                case 4:
                    seekBar4.setProgress(progress);
                    break;
                case 5:
                    seekBar5.setProgress(progress);
                    break;
                case 6:
                    seekBar6.setProgress(progress);
                    break;
                case 7:
                    seekBar7.setProgress(progress);
                    break;
                case 8:
                    seekBar8.setProgress(progress);
                    break;
                case 9:
                    seekBar9.setProgress(progress);
                    break;
                case 10:
                    seekBar10.setProgress(progress);
                    break;
            }
        }
    }

    @Override
    public void onGetMasterGain(int masterGain) {

    }

    @Override
    public void onGetQuality(int band, int quality) {
        // A reported 0 is replaced by the default, so later writes never send a zero quality.
        if (quality == 0) {
            this.quality = 5792;
        } else {
            this.quality = quality;
        }
    }

    @Override
    public void onIncorrectState() {
        // The dialog built in onCreate is shown whenever the manager reports an incorrect state.
        noChooseDialog.show();
    }

    @Override
    public void onGetControlActivationState(boolean controlActivationState) {
        // The device's answer overrides isOpen, updates the sliders, and is passed on to the host
        // activity when a listener is set.
        isOpen = controlActivationState;
        eQisOpen();
        if (onGetControlActivationStateListenr != null) {
            onGetControlActivationStateListenr.onGetEqIsOpen(controlActivationState);
        }
    }

    @Override
    public void onControlNotSupported() {

    }

    @Override
    protected void onEventComing(EventCenter center) {

    }

    public interface onGetControlActivationStateListenr {
        void onGetEqIsOpen(boolean controlActivationState);
    }

    @Override
    public void onItemClick(View view, int check) {
        EQBean eqBean = eqBeans.get(check);
        int[] oldEqDate = eqBean.getEqDate();
        this.check = check;
        if (check != 0) {
            eqBeans.get(0).setEqDate(oldEqDate);
        }
        switch (check) {
            case 0:
                tvPreset.setText(R.string.Customize);
                check = 1;
                break;
            case 1:
                tvPreset.setText(R.string.Blues);
                //保底
                check = 0;
                break;
            case 2:
                check = 2;
                tvPreset.setText(R.string.Classical);
                break;
            case 3:
                check = 3;
                tvPreset.setText(R.string.Rock);
                break;
            case 4:
                check = 4;
                tvPreset.setText(R.string.Jazz);
                break;
            case 5:
                check = 5;
                tvPreset.setText(R.string.Folk);
                break;
            case 6:
                check = 6;
                tvPreset.setText(R.string.Pop);
                break;
            default:
                check = 0;
                break;
        }
        // The sliders are set from the chosen entry first, because the gains sent below are read
        // back from the sliders, so the device gets exactly what is shown.
        oldEqDate = eqBean.getEqDate();
        setProgress(oldEqDate);
        // Order of writes: the quality on band 1, ten gain offsets, the preset number, then
        // activation on.
        customEqualizerGaiaManager.setEQParameter(1, 3, quality);
        for (int i = 0; i < 10; i++) {
            int value = getValue(i + 1);
            customEqualizerGaiaManager.setEQParameter(i + 1, 2, value);
        }
        String s = check + "------------------------------------";
        customEqualizerGaiaManager.setPreset(check);
        customEqualizerGaiaManager.setActivationState(true);
        eqPopupWindow.dissmiss(false);
        // Shows the progress dialog and hides it 1200 ms later through mHandler.
        progressDialog.onShow();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                progressDialog.disimiss(false);
            }
        }, 1200);
    }

    /**
     * Turns a band's slider into the offset sent to the device, e.g. 660 gives -60; a position
     * outside 1 to 10 returns 0 directly, without subtracting 720.
     */
    private int getValue(int position) {
        int progress = 0;
        switch (position) {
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
            case 6:
                progress = seekBar6.getProgress();
                break;
            case 7:
                progress = seekBar7.getProgress();
                break;
            case 8:
                progress = seekBar8.getProgress();
                break;
            case 9:
                progress = seekBar9.getProgress();
                break;
            case 10:
                progress = seekBar10.getProgress();
                break;
            default:
                return 0;
        }
        progress = progress - 720;
        return progress;
    }
}
