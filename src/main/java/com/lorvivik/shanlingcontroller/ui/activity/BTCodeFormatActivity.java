/*
 * Lets the user pick which Bluetooth audio codecs the connected device may use, and writes that
 * choice back to the device as a one-byte bit mask. The current mask arrives in the launch extras,
 * and setBleCodeFormat turns each bit into a counter parity and a highlighted view. Each tap flips
 * one counter. On OK the parities are packed into a byte and sent through a MainGaiaManager, and
 * the A2DP and headset links to the stored device address are dropped. After a delay the GAIA link
 * is closed and the screen finishes. Headset and A2DP proxies are requested in onCreate and arrive
 * asynchronously through the ServiceListener callbacks, which fill the fields disconnectA2dp uses;
 * onDestroy closes them.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.services.csr.MainGaiaManager;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.lang.reflect.Method;
import java.util.Arrays;

public class BTCodeFormatActivity extends BaseAppCompatActivity implements View.OnClickListener, MainGaiaManager.MainGaiaManagerListener, BluetoothProfile.ServiceListener {

    private ImageView ivBack;
    /**
     * Codec bit mask from the launch extras, one bit per codec index; it is read only by
     * setBleCodeFormat.
     */
    private byte blutoothCodeFormat;
    private TextView tvOk, tvLDAC, tvAptXHD, tvAptXLL, tvAptX, tvAAC, tvSBC, tvLHDC;

    private int count[];
    /**
     * The last packet-send task handed to the thread pool, kept so onDestroy can ask the pool to
     * drop it.
     */
    private Runnable runnable;
    /**
     * Static, so the flag set after OK outlives this activity and reads the same from any
     * instance.
     */
    private static boolean isBackToBluetooth;
    private ProgressBar pb;

    /**
     * Profile proxies are null until onServiceConnected delivers them, and null again after
     * onServiceDisconnected or onDestroy.
     */
    private BluetoothHeadset bluetoothHeadset;
    private BluetoothA2dp bluetoothA2dp;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_bt_code_format;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
        // A missing key yields 0, which setBleCodeFormat treats as no codec selected.
        blutoothCodeFormat = extras.getByte("blutoothCodeFormat", (byte) 0);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Both requests complete asynchronously in onServiceConnected, so the proxies may still be
        // null if OK is tapped soon after opening.
        bluetoothAdapter.getProfileProxy(this, this, BluetoothProfile.HEADSET);
        bluetoothAdapter.getProfileProxy(this, this, BluetoothProfile.A2DP);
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
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected void initViewsAndEvents() {
        // One counter per codec, indexed by its bit in the code byte. An odd count means selected
        // and each click adds one. Indexes 3 and 6 have no view, so only the stored byte sets
        // their parity, and that parity is sent back unchanged on OK. SBC's index 8 lies past the
        // byte, so its choice shows but never changes the mask.
        count = new int[]{2, 2, 2, 4, 2, 2, 4, 2, 2};
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvOk = (TextView) findViewById(R.id.tv_ok);
        tvLHDC = (TextView) findViewById(R.id.tv_LHDC);
        tvLDAC = (TextView) findViewById(R.id.tv_LDAC);
        tvAptXHD = (TextView) findViewById(R.id.tv_aptX_HD);
        tvAptXLL = (TextView) findViewById(R.id.tv_aptX_LL);
        tvAptX = (TextView) findViewById(R.id.tv_aptX);
        tvAAC = (TextView) findViewById(R.id.tv_AAC);
        tvSBC = (TextView) findViewById(R.id.tv_SBC);
        pb = (ProgressBar) findViewById(R.id.pb);
        ivBack.setOnClickListener(this);
        tvOk.setOnClickListener(this);
        tvLHDC.setOnClickListener(this);
        tvLDAC.setOnClickListener(this);
        tvAptXHD.setOnClickListener(this);
        tvAptXLL.setOnClickListener(this);
        tvAptX.setOnClickListener(this);
        tvAAC.setOnClickListener(this);
        tvSBC.setOnClickListener(this);
        // Must run after count and the views are set up, because it writes both.
        setBleCodeFormat();
        initNotificationEvent();
    }

    @Override
    protected void initData() {

    }

    private void setBleCodeFormat() {
        // Zero resets every counter to even and every codec view to unselected.
        if (blutoothCodeFormat == 0){
            Arrays.fill(count,2);
            tvSBC.setSelected(false);
            tvAAC.setSelected(false);
            tvAptX.setSelected(false);
            tvAptXLL.setSelected(false);
            tvAptXHD.setSelected(false);
            tvLDAC.setSelected(false);
            tvLHDC.setSelected(false);
        }else{
            // Example: 0x25 (binary 00100101) has bits 0, 2 and 5 set, so LDAC, aptX and aptX HD
            // get counter 3 and are selected, and the rest get 2. The & 0xFF stops a negative byte
            // from sign-extending and reading a 1 at index 8.
            for (int i = 0; i < count.length; i++) {
                setCheckSelected((((blutoothCodeFormat & 0xFF) >> i) & 0x01) == 1, i);
            }
        }
    }

    private void initNotificationEvent() {
        // 设置蓝牙监听
        GAIABREDRProvider.setNotificationEvent(value -> {
            switch (value) {
                case "0":
                    break;
                case "1":
                    break;
                case "2":
                    break;
                case "3":
                    break;
                case "4":
                    break;
                case "5":
                    break;
                case "6":
                    break;
                case "7":
                    break;
                case "8":
                    break;
                case "9":
                    break;
                case "10":
                    break;
                case "11":
                    break;
            }
        });
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_LDAC:
                // An even count selects, then the increment makes it odd: from 2, one tap selects
                // (3) and a second tap deselects (4).
                tvLDAC.setSelected(count[0] % 2 == 0);
                count[0]++;
                break;
            case R.id.tv_AAC:
                tvAAC.setSelected(count[1] % 2 == 0);
                count[1]++;
                break;
            case R.id.tv_aptX:
                tvAptX.setSelected(count[2] % 2 == 0);
                count[2]++;
                break;
            case R.id.tv_aptX_LL:
                tvAptXLL.setSelected(count[4] % 2 == 0);
                count[4]++;
                break;
            case R.id.tv_aptX_HD:
                tvAptXHD.setSelected(count[5] % 2 == 0);
                count[5]++;
                break;
            case R.id.tv_LHDC:
                tvLHDC.setSelected(count[7] % 2 == 0);
                count[7]++;
                break;
            case R.id.tv_SBC:
                tvSBC.setSelected(count[8] % 2 == 0);
                count[8]++;
                break;
            case R.id.tv_ok:
                // 奇数计数表示选中，对应位置 1
                byte codeValue = 0;
                // Example: counters 3,2,3,2,2,3,2,2 at indexes 0 to 7 give 0x25. The compound |=
                // narrows each result back to a byte.
                for (int i = 0; i < count.length; i++) {
                    if (count[i] % 2 != 0) {
                        codeValue |= (0x01 << i);
                    }
                }
                byte[] bluetooth_code = {codeValue};
                // A fresh manager is built for each OK, with this activity as its listener.
                new MainGaiaManager(this, 1).setBlutoothCoding(bluetooth_code);
                BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                // The target is the address saved in preferences, not a device chosen on this
                // screen; getRemoteDevice throws IllegalArgumentException for a malformed address.
                BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(PreferenceUtil.getInstance(CustomApplication.getInstance()).getBleMac());
                disconnectA2dp(device);
                pb.setVisibility(View.VISIBLE);
                // After 1500 ms the GAIA link is closed and the app is marked disconnected. The
                // static flag is set after finish has been requested.
                mHandler.postDelayed(() -> {
                    ToastUtils.showToast(this, R.string.Set_up_successfully);
                    CustomApplication.getInstance().getmGAIABREDRProvider().disconnect();
                    CustomApplication.getInstance().setConnected(false);
                    finish();

                    isBackToBluetooth = true;
                }, 1500);
                break;
        }
    }

    /**
     * An instance getter over the static flag, so every instance returns the same value.
     */
    public boolean getIsBackToBluetooth() {
        return isBackToBluetooth;
    }

    public void setIsBackToBluetooth(boolean isBackToBluetooth) {
        BTCodeFormatActivity.isBackToBluetooth = isBackToBluetooth;
    }

    /**
     * 设置蓝牙音频解码器选中状态
     *
     * @param flag      是否选中
     * @param codeIndex 解码器对应的位索引
     */
    private void setCheckSelected(boolean flag, int codeIndex) {
        // Writes 3 for selected and 2 otherwise, matching the odd/even rule that onClick and OK
        // use. Indexes 3 and 6 have no case, so only their counter changes.
        count[codeIndex] = flag ? 3 : 2;
        switch (codeIndex) {
            case 0:
                tvLDAC.setSelected(flag);
                break;
            case 1:
                tvAAC.setSelected(flag);
                break;
            case 2:
                tvAptX.setSelected(flag);
                break;
            case 4:
                tvAptXLL.setSelected(flag);
                break;
            case 5:
                tvAptXHD.setSelected(flag);
                break;
            case 7:
                tvLHDC.setSelected(flag);
                break;
            case 8:
                tvSBC.setSelected(flag);
                break;
        }
    }

    private void disconnectA2dp(BluetoothDevice device) {
        try {
            // Both disconnect methods are found by name at runtime and invoked on the proxies.
            // A2DP goes first, and if it throws, the headset call is skipped.
            Method disconnect = BluetoothA2dp.class.getMethod("disconnect", BluetoothDevice.class);
            Method d_headset = bluetoothHeadset.getClass().getMethod("disconnect", BluetoothDevice.class);
            disconnect.invoke(bluetoothA2dp, device);
            d_headset.invoke(bluetoothHeadset, device);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The manager listener callbacks from here through onInformationNotSupported do nothing on
     * this screen.
     */
    @Override
    public void onGetAPIVersion(int major, int minor, int patch) {

    }

    @Override
    public void onGetChannel(byte Channel) {

    }

    @Override
    public void onChargerConnected(boolean isCharging) {

    }

    @Override
    public void onGetBatteryLevel(int battery) {

    }

    @Override
    public void onGetVolumeMemory(boolean isOn) {

    }

    @Override
    public void onGetRSSILevel(int RSSILever) {

    }

    @Override
    public void onGetFilter(byte filter) {

    }

    @Override
    public void onGetHWAISAuto(boolean isOn) {

    }

    @Override
    public void onGetBlutoothCode(byte bluetoothCode) {

    }

    @Override
    public void onGetBlecode(byte onGetBlecode) {

    }

    @Override
    public void onGetLedControl(boolean isOn) {

    }

    @Override
    public void onGetGainSetting(byte gainSetting) {

    }

    @Override
    public void ongetUSBVolume(byte usbVolume) {

    }

    @Override
    public void ongetCueTone(byte cueTone) {

    }

    @Override
    public void onFeaturesDiscovered() {

    }

    @Override
    public void onFeatureSupported(int mFeatureID) {

    }

    @Override
    public void onInformationNotSupported(int mFeatureID) {

    }

    @Override
    public boolean sendGAIAPacket(byte[] payload) {
        // The send runs on the pool and true is returned at once, before the packet is written.
        // Only the latest task is kept in runnable.
        runnable = () -> CustomApplication.getInstance().getmGAIABREDRProvider().sendGAIAUpgradePacket(payload, true);
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the pool to drop only the most recently stored send task.
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Each proxy is closed only if it arrived, and is then nulled.
        if (bluetoothHeadset != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
            bluetoothHeadset = null;
        }
        if (bluetoothA2dp != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);
            bluetoothA2dp = null;
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        // Each profile requested in onCreate arrives here separately, in either order.
        switch (profile) {
            case BluetoothProfile.HEADSET:
                bluetoothHeadset = (BluetoothHeadset) proxy;
                break;
            case BluetoothProfile.A2DP:
                bluetoothA2dp = (BluetoothA2dp) proxy;
                break;
        }
    }

    @Override
    public void onServiceDisconnected(int profile) {
        // Clearing the field makes a later disconnectA2dp call fall into its catch rather than
        // invoke on a dead proxy.
        switch (profile) {
            case BluetoothProfile.HEADSET:
                bluetoothHeadset = null;
                break;
            case BluetoothProfile.A2DP:
                bluetoothA2dp = null;
                break;
        }
    }
}
