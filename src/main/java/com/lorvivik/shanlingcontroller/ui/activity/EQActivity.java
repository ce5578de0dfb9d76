/*
 * Shows a ten-band equalizer screen for a connected Bluetooth device: vertical seek bars set each
 * band's gain, a smooth line chart mirrors them, a popup offers presets and a switch turns the
 * equalizer on or off. Seek bar progress is centred on 120. onProgressChanged turns it into a
 * signed gain label and a chart point, while onStopTrackingTouch, onItemClick and onCheckedChanged
 * build byte arrays with the same offset and pass them to BluetoothDeviceCommandManager.c. Replies
 * arrive through onReady, which sets the mode, bar positions and switch, and those changes in turn
 * run the listeners above. Every call to c is gated on the stored BLE type being 2, and a
 * Bluetooth state event of 0 closes the screen.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.graphics.Color;
import android.graphics.Paint;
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

import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.chipsguide.lib.bluetooth.commands.BluetoothDeviceCommandManager;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.db.chart.model.LineSet;
import com.db.chart.view.AxisController;
import com.db.chart.view.ChartView;
import com.db.chart.view.LineChartView;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EQBean;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.EQBeansUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.EQPopupWindow;
import com.lorvivik.shanlingcontroller.view.NoChooseDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class EQActivity extends BaseAppCompatActivity implements EQPopupWindow.ItemOnClickInterface, SeekBar.OnSeekBarChangeListener, BluzManagerData.OnCustomCommandListener, CompoundButton.OnCheckedChangeListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_Reset)
    TextView tvReset;
    @BindView(R.id.tv_Preset)
    TextView tvPreset;
    @BindView(R.id.lineChart)
    LineChartView chart;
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
    @BindView(R.id.switch_eq)
    Switch switchEq;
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
    @BindView(R.id.rl_eq)
    RelativeLayout rlEq;
    /**
     * Read from the launch extras; a value of 1 makes finish open MainActivity before closing.
     */
    private int type;
    private EQPopupWindow eqPopupWindow;
    /**
     * Preset list shown in the popup; index 0 is the custom slot and indexes 1 to 6 match the
     * preset modes used in onItemClick and setMode.
     */
    private List<EQBean> eqBeans;
    LineSet dataset;
    /**
     * Chart heights for the ten bands, shared between setPointAndListener and onProgressChanged;
     * it must keep the same length as the points added to dataset for updateValues to match.
     */
    float[] points;
    Paint paint;
    /**
     * Passed as the chart's point labels; x labels are switched off below, so they are not drawn.
     */
    private String[] data = {"31", "62", "125", "250", "500", "", "", "", "", ""};
    private NoChooseDialog noChooseDialog;
    /**
     * Band byte for a single-band command; onStopTrackingTouch overwrites it with 10 to 19 for
     * seekBar1 to seekBar10 before each use.
     */
    private byte bond = 1;
    /**
     * Current preset as sent in commands: 7 for custom, 1 to 6 for presets. It is updated by the
     * popup, by touching a bar and by device replies.
     */
    private byte mode = 0;
    /**
     * Gates the Preset and Reset buttons; set by the switch and by 7-byte device replies.
     */
    private boolean eqIsOpen = false;

    @Override
    protected void getBundleExtras(Bundle extras) {
        // getInt yields 0 when the key is absent, so a missing extra behaves like any type other
        // than 1.
        type = extras.getInt("type");
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_eq;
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
    protected void initViewsAndEvents() {
        // The dialog's button only dismisses it; the dialog is kept in a field so onDestroy can
        // close it.
        noChooseDialog = new NoChooseDialog(EQActivity.this, R.style.myDialog, R.string.Equalizer, R.string.dialog_incorrect_state_message, R.string.confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noChooseDialog.dismiss();
            }
        });

        eqBeans = EQBeansUtils.getEQbeans(EQActivity.this, false, false);
        eqPopupWindow = new EQPopupWindow(EQActivity.this);
        eqPopupWindow.setItemOnClickInterface(this);
        getInformationFromDevice();
        setPointAndListener();
        // Attached last, so switchEq changes that onReady makes after this point also run
        // onCheckedChanged, which posts an event and issues commands.
        switchEq.setOnCheckedChangeListener(this);
    }

    @Override
    protected void initData() {
    }

    private void setPointAndListener() {
        paint = new Paint();
        dataset = new LineSet();
        points = new float[10];
        // Every band starts at 12.0, the middle of the 0 to 24 axis set below, which is where a
        // progress of 120 lands once onProgressChanged divides by 10.
        for (int i = 0; i < 10; i++) {
            points[i] = 12.0f;
            dataset.addPoint(data[i], points[i]);
        }
        paint.setColor(Color.parseColor("#CAB487"));
        paint.setStrokeWidth(1.1f);
        dataset.setColor(Color.parseColor("#CAB487"));
        dataset.setSmooth(true);
        dataset.setThickness(4.0f);
        chart.setXAxis(false);
        chart.setYAxis(false);
        chart.setYLabels(AxisController.LabelPosition.NONE);
        chart.setXLabels(AxisController.LabelPosition.NONE);
        chart.setGrid(ChartView.GridType.NONE, 7, 10, paint);
        // Fixing the axis at 0 to 24 keeps the chart scale constant as points move; a progress of
        // 240 maps to the top.
        chart.setAxisBorderValues(0, 24);
        chart.addData(dataset);
        chart.show();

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

    }

    private void getInformationFromDevice() {
        // Only BLE type 2 has a command path here; other types leave the bars, switch and preset
        // label at their defaults.
        if (preferenceUtil.getBleType() == 2) {
            customApplication.getBluetoothDeviceManager();
            BluzManager bluzManager = BluetoothDeviceManager.getBluzManager();
            // Without a BluzManager no listener is registered, so onReady never runs and eqIsOpen
            // stays false.
            if (bluzManager==null)return;
            // Registers this activity so device replies reach onReady.
            bluzManager.setOnCustomCommandListener(this);
            BluetoothDeviceCommandManager.c(new byte[]{});
            BluetoothDeviceCommandManager.c(new byte[]{});
        }
    }

    @Override
    protected void onEventComing(EventCenter event) {
        // Event code 2 carries a BluetoothState; a null payload is ignored, and state 0 shows a
        // toast and closes the screen.
        if (event.getEventCode() == 2) {
            BluetoothState bluetoothState = (BluetoothState) event.getData();
            if (bluetoothState == null) return;
            if (bluetoothState.getState() == 0) {
                ToastUtils.showLongToast(customApplication, R.string.bluetooth_disconnected);
                finish();
            }
        }
    }

    @OnClick({R.id.iv_back, R.id.tv_Preset, R.id.tv_Reset})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_Preset:
                // Both the preset popup and reset refuse to act while the equalizer is off,
                // showing a toast instead.
                if (!eqIsOpen) {
                    ToastUtils.showToast(EQActivity.this, R.string.eq_isnot_open);
                    return;
                }
                eqPopupWindow.show(eqBeans, tvPreset);
                break;
            case R.id.tv_Reset:
                if (!eqIsOpen) {
                    ToastUtils.showToast(EQActivity.this, R.string.eq_isnot_open);
                    return;
                }
                // Setting every bar to 120 runs onProgressChanged for each bar that changes, so
                // the labels show 0.0 and the chart flattens at 12; mode is left as it was.
                seekBar1.setProgress(120);
                seekBar2.setProgress(120);
                seekBar3.setProgress(120);
                seekBar4.setProgress(120);
                seekBar5.setProgress(120);
                seekBar6.setProgress(120);
                seekBar7.setProgress(120);
                seekBar8.setProgress(120);
                seekBar9.setProgress(120);
                seekBar10.setProgress(120);
                if (preferenceUtil.getBleType() == 2) BluetoothDeviceCommandManager.c(new byte[]{});
                tvPreset.setText(R.string.Customize);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The popup is dismissed every time; the dialog is closed and cleared only if it is
        // showing.
        eqPopupWindow.dissmiss(true);
        eqPopupWindow = null;
        if (noChooseDialog.isShowing()) {
            noChooseDialog.dismiss();
            noChooseDialog = null;
        }
    }

    @Override
    public void onItemClick(View v, int position) {
        // eqDate holds ten progress values, one per band, in seek bar order.
        int[] eqDate = eqBeans.get(position).getEqDate();
        // Choosing a preset stores its gain array in the custom slot at index 0, so a later custom
        // edit starts from those values.
        if (position != 0) eqBeans.get(0).setEqDate(eqDate);
        switch (position) {
            case 0:
                tvPreset.setText(R.string.Customize);
                // The custom entry sends mode 7 rather than its list position 0; positions 1 to 6
                // are sent as they are.
                mode = 7;
                break;
            case 1:
                tvPreset.setText(R.string.Blues);
                mode = (byte) position;
                break;
            case 2:
                mode = (byte) position;
                tvPreset.setText(R.string.Classical);
                break;
            case 3:
                mode = (byte) position;
                tvPreset.setText(R.string.Rock);
                break;
            case 4:
                mode = (byte) position;
                tvPreset.setText(R.string.Jazz);
                break;
            case 5:
                mode = (byte) position;
                tvPreset.setText(R.string.Folk);
                break;
            case 6:
                mode = (byte) position;
                tvPreset.setText(R.string.Pop);
                break;
        }
        // Each setProgress runs onProgressChanged, which refreshes that band's label and chart
        // point; it does not run onStartTrackingTouch, so mode keeps the value chosen above.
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
        if (preferenceUtil.getBleType() == 2) {
            // Each gain byte is the progress minus 120, so 150 becomes 30 and 90 becomes -30 as a
            // signed byte, and mode follows the ten gains; the fixed bytes around them are sent
            // unchanged.
            BluetoothDeviceCommandManager.c(new byte[]{
                    0xd, (byte) 0x11, 2, 3, 0x17, (byte) (eqDate[0] - 120), (byte) (eqDate[1] - 120), (byte) (eqDate[2] - 120), (byte) (eqDate[3] - 120), (byte) (eqDate[4] - 120), (byte) (eqDate[5] - 120), (byte) (eqDate[6] - 120), (byte) (eqDate[7] - 120), (byte) (eqDate[8] - 120), (byte) (eqDate[9] - 120), mode, (byte) 0xe});
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int id = seekBar.getId();
        // a progress of 120 stands for a gain of 0.0
        float value = (progress - 120) / 10.0f;
        // Integer division happens before the cast: progress 135 gives value 1.5 but point 13.0,
        // so the chart moves only in whole steps of ten progress units.
        float point = (float) (progress / 10);
        switch (id) {
            case R.id.seekBar1:
                points[0] = point;
                setValue(value, tvEq1);
                break;
            case R.id.seekBar2:
                points[1] = point;
                setValue(value, tvEq2);
                break;
            case R.id.seekBar3:
                points[2] = point;
                setValue(value, tvEq3);
                break;
            case R.id.seekBar4:
                points[3] = point;
                setValue(value, tvEq4);
                break;
            case R.id.seekBar5:
                points[4] = point;
                setValue(value, tvEq5);
                break;
            case R.id.seekBar6:
                points[5] = point;
                setValue(value, tvEq6);
                break;
            case R.id.seekBar7:
                points[6] = point;
                setValue(value, tvEq7);
                break;
            case R.id.seekBar8:
                points[7] = point;
                setValue(value, tvEq8);
                break;
            case R.id.seekBar9:
                points[8] = point;
                setValue(value, tvEq9);
                break;
            case R.id.seekBar10:
                points[9] = point;
                setValue(value, tvEq10);
                break;
        }
        // Redraws from the whole array, so one bar change refreshes all ten chart points.
        dataset.updateValues(points);
        chart.notifyDataUpdate();
    }

    private void setValue(float value, TextView textView) {
        // Zero and negative gains print without a plus sign, as 0.0 and -1.5, while 1.5 prints as
        // +1.5.
        if (value > 0) {
            textView.setText("+" + value);
        } else {
            textView.setText("" + value);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The first drag after a preset switches the screen to custom: every list entry is
        // unchecked, entry 0 is checked and mode becomes 7, so the single-band command that
        // follows carries mode 7. If mode is already 7, nothing changes.
        if (mode != 7) {
            for (int i = 0; i < eqBeans.size(); i++) {
                eqBeans.get(i).setCheck(false);
            }
            eqBeans.get(0).setCheck(true);
            mode = 7;
            tvPreset.setText(R.string.Customize);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        int id = seekBar.getId();
        // Offset from the 120 centre as a signed byte: progress 135 sends 15, progress 100 sends
        // -20.
        byte progress = (byte) (seekBar.getProgress() - 120);
        switch (id) {
            case R.id.seekBar1:
                bond = 10;
                break;
            case R.id.seekBar2:
                bond = 11;
                break;
            case R.id.seekBar3:
                bond = 12;
                break;
            case R.id.seekBar4:
                bond = 13;
                break;
            case R.id.seekBar5:
                bond = 14;
                break;
            case R.id.seekBar6:
                bond = 15;
                break;
            case R.id.seekBar7:
                bond = 16;
                break;
            case R.id.seekBar8:
                bond = 17;
                break;
            case R.id.seekBar9:
                bond = 18;
                break;
            case R.id.seekBar10:
                bond = 19;
                break;
        }
        if (preferenceUtil.getBleType() == 2) {
            // Only the touched band is sent, with its band byte, its gain and the current mode.
            // Setting progress from code never reaches this method, so presets, reset and replies
            // send no single-band command.
            BluetoothDeviceCommandManager.c(new byte[]{0xd, (byte) 0x9, 2, 3, 0x16, this.bond, progress, this.mode, (byte) 0xe});
        }
    }

    @Override
    public void onReady(int i, int i1, int i2, byte[] bytes) {
        // 17-byte replies carry the band gains and mode, 7-byte replies the on/off state
        switch (bytes.length) {
            case 17:
                // Only replies whose byte at index 3 is 2 are applied; others of either length are
                // ignored.
                if (bytes[3] == 2) {
                    // The mode is read from index 15 and the ten band gains from indexes 5 to 14;
                    // setProgress adds 120 to each, so a gain byte of -30 puts its bar at 90.
                    mode = bytes[15];
                    setMode(mode);
                    setProgress(bytes);
                }
                break;
            case 7:
                if (bytes[3] == 2) {
                    // Any nonzero byte at index 5 counts as on.
                    eqIsOpen = bytes[5] != 0;
                    // setChecked runs onCheckedChanged only when the state actually changes; when
                    // it does, that method's event and commands follow.
                    switchEq.setChecked(eqIsOpen);
                    seteqSwith(eqIsOpen);
                }
                break;
        }
    }

    private void seteqSwith(boolean open) {
        // Turning off also shows a toast, both when the user switches off and when a reply reports
        // the equalizer off.
        if (open) {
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
            ToastUtils.showToast(EQActivity.this, R.string.eq_isnot_open);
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

    private void setProgress(byte[] bytes) {
        if (preferenceUtil.getBleType() == 2) {
            // Adding 120 turns each signed gain byte back into progress, and each call runs
            // onProgressChanged to update the label and chart.
            seekBar1.setProgress(bytes[5] + 120);
            seekBar2.setProgress(bytes[6] + 120);
            seekBar3.setProgress(bytes[7] + 120);
            seekBar4.setProgress(bytes[8] + 120);
            seekBar5.setProgress(bytes[9] + 120);
            seekBar6.setProgress(bytes[10] + 120);
            seekBar7.setProgress(bytes[11] + 120);
            seekBar8.setProgress(bytes[12] + 120);
            seekBar9.setProgress(bytes[13] + 120);
            seekBar10.setProgress(bytes[14] + 120);
        }
    }

    private void setMode(int mode) {
        // Modes 1 to 6 check the list entry at the same index and 7 checks entry 0; any other mode
        // changes neither the label nor the list. Checks are only set here, never cleared.
        switch (mode) {
            case 1:
                tvPreset.setText(R.string.Blues);
                eqBeans.get(mode).setCheck(true);
                break;
            case 2:
                tvPreset.setText(R.string.Classical);
                eqBeans.get(mode).setCheck(true);
                break;
            case 3:
                eqBeans.get(mode).setCheck(true);
                tvPreset.setText(R.string.Rock);
                break;
            case 4:
                eqBeans.get(mode).setCheck(true);
                tvPreset.setText(R.string.Jazz);
                break;
            case 5:
                eqBeans.get(mode).setCheck(true);
                tvPreset.setText(R.string.Folk);
                break;
            case 6:
                tvPreset.setText(R.string.Pop);
                eqBeans.get(mode).setCheck(true);
                break;
            case 7:
                tvPreset.setText(R.string.Customize);
                eqBeans.get(0).setCheck(true);
                break;
        }
    }

    @Override
    public void finish() {
        // Because finish is overridden, MainActivity is opened on every exit path that calls it:
        // the back button, the disconnect event and any other caller.
        if (type == 1) readyGo(MainActivity.class);
        super.finish();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The state is stored and the bars enabled or disabled before anything is sent.
        eqIsOpen = isChecked;
        seteqSwith(eqIsOpen);
        byte action = (byte) (eqIsOpen ? 1 : 0);
        // Event code 17 with the new state is posted to the default bus whether or not a device
        // command follows.
        EventBus.getDefault().post(new EventCenter(17, isChecked));
        if (preferenceUtil.getBleType() == 2) {
            BluetoothDeviceCommandManager.c(new byte[]{});
            // Turning on resends all ten current bar gains and the current mode, in the same
            // layout as the command built in onItemClick.
            if (eqIsOpen)
                BluetoothDeviceCommandManager.c(new byte[]{
                        0xd, (byte) 0x11, 2, 3, 0x17, (byte) (seekBar1.getProgress() - 120), (byte) (seekBar2.getProgress() - 120), (byte) (seekBar3.getProgress() - 120), (byte) (seekBar4.getProgress() - 120), (byte) (seekBar5.getProgress() - 120), (byte) (seekBar6.getProgress() - 120), (byte) (seekBar7.getProgress() - 120), (byte) (seekBar8.getProgress() - 120), (byte) (seekBar9.getProgress() - 120), (byte) (seekBar10.getProgress() - 120), mode, (byte) 0xe});
        }
    }
}
