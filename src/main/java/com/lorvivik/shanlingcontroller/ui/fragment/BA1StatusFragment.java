/*
 * Shows the connected device's status: Bluetooth name, codec name, version, a channel slider with
 * range 0 to 20 and a USB volume slider. Requests are built by a MainGaiaManager that reports back
 * through this fragment's listener methods. sendGAIAPacket hands each encoded packet to a worker
 * thread, and event 11 returns received byte arrays to the manager through onReceiveGAIAPacket.
 * The fields code and gainSetting hold the last values the device or another screen reported, and
 * clicks pass them to the coding and gain activities. Events 13 and 15 carry values chosen
 * elsewhere, which are forwarded to the device.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.ui.activity.BluetoothCodingActivity;
import com.lorvivik.shanlingcontroller.ui.activity.GainSettingActivity;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;
import com.lorvivik.shanlingcontroller.view.USBVolumPop;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BA1StatusFragment extends BaseLazyFragment implements MainGaiaManager.MainGaiaManagerListener, SeekBar.OnSeekBarChangeListener {
    @BindView(R.id.iv_csrble)
    ImageView ivCsrble;   //蓝牙类型图片
    @BindView(R.id.tv_blename)
    TextView tvBlename;  //蓝牙名称
    @BindView(R.id.tv_bletype)
    TextView tvBletype;   //蓝牙格式
    @BindView(R.id.tv_version)
    TextView tvVersion;   //版本号
    @BindView(R.id.usb_sb)
    SeekBar usbSb;
    @BindView(R.id.Sb)
    SeekBar Sb;
    @BindView(R.id.rl_code)
    RelativeLayout rlCode;
    @BindView(R.id.rl_gain)
    RelativeLayout rlGain;
    @BindView(R.id.iv_usb)
    ImageView ivUsb;

    /**
     * Last codec reported by onGetBlutoothCode; it stays 0 until a report arrives and is sent as
     * the "code" extra.
     */
    private byte code = 0x00;
    private MainGaiaManager mGaiaManager;
    private boolean isHaveGainSetting = false;  //当前连接设备是否具有增益设置功能
    /**
     * Starts at 1 and is overwritten by onGetGainSetting or event 13, so the gain screen opens
     * with the latest known value.
     */
    private byte gainSetting = 0x01;
    private boolean isSend;
    /**
     * Holds only the most recent send task, so onDestroy can ask the pool to drop it.
     */
    private Runnable runnable;
    private USBVolumPop usbVolumPop;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_ba1status;
    }

    @Override
    protected boolean isBindEventBusHere() {
        // Returns false because onCreate registers with EventBus itself and onDestroy unregisters.
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is the listener, so the manager's outgoing packets come back through
        // sendGAIAPacket.
        mGaiaManager = new MainGaiaManager(this, 1);
        // Registering in onCreate keeps events arriving while the fragment is paused, until
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        // Reading progress only on release sends one command per drag rather than one per step.
        int progress = seekBar.getProgress();
        switch (seekBar.getId()) {
            case R.id.usb_sb:
                mGaiaManager.setUSBVolume((byte) progress);
                break;
            case R.id.Sb:
                // Values 0 to 10 are mirrored and higher values pass as they are: progress 3 sends
                // 7, 10 sends 0 and 15 sends 15; onGetChannel applies the inverse.
                if (progress <= 10) {
                    mGaiaManager.setChannel((byte) (10 - progress));
                } else {
                    mGaiaManager.setChannel((byte) progress);
                }
                break;
        }
    }

    @Override
    protected void initViewsAndEvents() {
        // A maximum of 20 gives the two halves of the mapping in onStopTrackingTouch, 0 to 10 and
        // 11 to 20.
        Sb.setMax(20);
        tvBlename.setText(preferenceUtil.getBleName());
        Sb.setOnSeekBarChangeListener(this);
        usbSb.setOnSeekBarChangeListener(this);
        // Created here, shown by the iv_usb click and dismissed in onDestroy.
        usbVolumPop = new USBVolumPop(getContext());
    }

    @Override
    protected void onLazyLoad() {

    }


    @Override
    public void onResume() {
        super.onResume();
        // Querying on every resume refreshes the screen after returning from the coding or gain
        // activity.
        getInformationFromDevice();
    }

    /**
     * 发送查询命令
     */
    private void getInformationFromDevice() {

        // With no connection, nothing is sent and the views keep their old values.
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }

        // Each request is encoded by the manager and sent through sendGAIAPacket; the replies
        // arrive later as event 11.
        mGaiaManager.getInformation(3);
        mGaiaManager.getInformation(6);
        mGaiaManager.getInformation(7);
        mGaiaManager.getInformation(8);
        mGaiaManager.getInformation(9);
        mGaiaManager.getInformation(10);
        mGaiaManager.getInformation(11);
    }

    @Override
    public boolean sendGAIAPacket(final byte[] packetGaia) {  //发送GAIA数据包

        // Each call replaces the previous task reference, so only the latest can be removed on
        // destroy.
        runnable = new Runnable() {
            @Override
            public void run() {
                isSend = CustomApplication.getInstance().getmGAIABREDRProvider()
                        .sendGAIAUpgradePacket(packetGaia, true);
            }
        };
        // Sending runs on the pool, so the true returned below means only that the packet was
        // queued; the real send result lands in isSend later.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);

        return true;
    }

    @Override
    public void onFeatureSupported(int feature) {

    }

    @Override
    public void onFeaturesDiscovered() {
    }

    @Override
    public void onInformationNotSupported(int packetId) {

    }

    @Override
    public void onGetAPIVersion(int mVersionMajor, int mVersionMinor, int mVersionPatch) {

        // For example, 1, 2 and 3 give "1.2.3".
        String version = "" + mVersionMajor + "." + mVersionMinor + "." + mVersionPatch;
        tvVersion.setText(getString(R.string.version_code) + ": " + version);
    }

    @Override
    public void onGetRSSILevel(int level) {

    }

    @Override
    public void onGetBatteryLevel(int level) {

    }

    @Override
    public void ongetCueTone(byte cueId) {

    }

    @Override
    public void onGetBlutoothCode(byte currentCoding) {
        // Only cached; it is read when rl_code is clicked.
        code = currentCoding;

    }

    @Override
    public void onGetGainSetting(byte gainSetting) {
        this.gainSetting = gainSetting;
    }

    @Override
    public void onGetChannel(byte channel) {

        // Inverse of the mapping in onStopTrackingTouch: channel 7 shows as progress 3 and channel
        // 15 as 15.
        if (channel <= 10) {
            Sb.setProgress(10 - channel);
        } else {
            Sb.setProgress(channel);
        }
    }

    @Override
    public void onGetFilter(byte b) {
        // Stored as a decimal string, so 2 becomes "2".
        preferenceUtil.setFilter(b + "");
    }

    @Override
    public void onGetVolumeMemory(boolean isMemory) {

    }

    @Override
    public void onGetLedControl(boolean isLedControl) {

    }

    @Override
    public void onGetHWAISAuto(boolean isAutoOnOff) {

    }

    @Override
    public void onGetBlecode(byte currentCoding) {
        // getBleCodeName also updates the stored EQ flag as a side effect.
        tvBletype.setText(getBleCodeName(currentCoding));
    }

    @Override
    public void onChargerConnected(boolean isChargerConnected) {

    }

    @Override
    public void ongetUSBVolume(byte volume) {
        usbSb.setProgress(volume);
    }

    /**
     * EventBus回调事件
     *
     * @param event 事件
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EventCenter event) {

        // The subscription runs on the main thread. While disconnected, every event is dropped.
        if (!CustomApplication.getInstance().isConnected()) {
            return;
        }

        // Codes other than 11, 13 and 15 are ignored.
        switch (event.getEventCode()) {
            case 13: //蓝牙发射功率预设值
                // The cast unboxes a Byte, so a null or non-Byte payload throws here; the value is
                // cached before sending, so a later rl_gain click passes it on.
                gainSetting = (Byte) event.getData();
                mGaiaManager.setGainSetting(gainSetting);
                break;
            case 11:  //收到的GAIA数据包
                byte[] buf = (byte[]) event.getData();
                mGaiaManager.onReceiveGAIAPacket(buf);
                break;
            case 15:  //声音特性
                byte data = (Byte) event.getData();
                // Saved locally before sending, the same way onGetFilter stores reported values.
                preferenceUtil.setFilter(data + "");
                mGaiaManager.setFilter(data);
                break;
            default:
                break;
        }
    }


    @Override
    protected void onEventComing(EventCenter event) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so no events reach a destroyed fragment.
        EventBus.getDefault().unregister(this);
        // Only the last queued send task is known, so earlier ones are not removed.
        if (runnable != null) {
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
        if (usbVolumPop.isShowing()) {
            usbVolumPop.dismiss();
        }
        usbVolumPop = null;
    }

    /**
     * 0x01	LDAC
     * 0x02	aptX
     * 0x03	aptX HD
     * 0x04	AAC
     * 0x05	aptX low latency
     * 0x06	SBC
     *
     * @param id 传入的蓝牙编码id
     * @return 蓝牙编码名称
     */
    private String getBleCodeName(int id) {
        // An unknown id returns the empty name and leaves isCanEQ true.
        String name = "";
        boolean isCanEQ = true;

        switch (id) {
            case 1:
                name = "LDAC";
                // LDAC is the only codec here that turns EQ off; for example, id 4 gives "AAC" and
                // EQ stays allowed.
                isCanEQ = false;
                break;
            case 2:
                name = "aptX";
                break;
            case 3:
                name = "aptX_HD";
                break;
            case 5:
                name = "aptX_LL";
                break;
            case 6:
                name = "SBC";
                break;
            case 4:
                name = "AAC";
                break;
            default:
                break;
        }
        // Written on every call, so a change from LDAC to any other codec sets the flag back to
        // true.
        preferenceUtil.setIsCanEQ(isCanEQ);
        return name;
    }

    @OnClick({R.id.rl_code, R.id.rl_gain, R.id.iv_usb})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_code: //蓝牙编码格式
                Bundle bundle = new Bundle();
                // Passes the cached codec, which is 0 if the device has not reported one yet.
                bundle.putByte("code", code);
                bundle.putInt("type", 2);
                readyGo(BluetoothCodingActivity.class, bundle);
                break;
            case R.id.rl_gain:  //蓝牙发射增益
                Bundle gainBundle = new Bundle();
                gainBundle.putByte("gainSetting", gainSetting);
                readyGo(GainSettingActivity.class, gainBundle);
                break;
            case R.id.iv_usb:
                // The popup is anchored to the USB icon that was tapped.
                usbVolumPop.show(ivUsb);
                break;
        }
    }
}
