/*
 * Drives the device screen: it shows the stored device's name, image and link state, and connects
 * or disconnects that device on tap. Connecting goes through doConnected, which bonds an unbonded
 * device. Otherwise it either connects the audio profiles (A2DP and headset) through proxies
 * requested in initViewsAndEvents, or opens the data link via doConnectSpp for matching devices
 * already on A2DP. Link changes arrive as EventCenter events and are drawn by setMainUI and
 * setbleImage. mWeakHandler carries a 15-second timeout and the 8-second retry loop of
 * duplicateConnection; the loop stops once connected or once isForUser is set by a disconnect.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.badoo.mobile.util.WeakHandler;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseLazyFragment;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.services.csr.BREDRProvider;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRProvider;
import com.lorvivik.shanlingcontroller.ui.activity.BTCodeFormatActivity;
import com.lorvivik.shanlingcontroller.ui.activity.BleActivity;
import com.lorvivik.shanlingcontroller.ui.activity.BleDevicecontrolActivity;
import com.lorvivik.shanlingcontroller.ui.activity.EQActivity;
import com.lorvivik.shanlingcontroller.utils.BluetoothUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DeviceFragment extends BaseLazyFragment implements BluetoothProfile.ServiceListener {

    @BindView(R.id.iv_blestate)
    ImageView ivBlestate;
    @BindView(R.id.tv_blename)
    TextView tvBlename;
    @BindView(R.id.bt_ble)
    Button btBle;
    @BindView(R.id.pb_ble)
    ProgressBar pbBle;
    @BindView(R.id.tv_hint1)
    TextView tvHint1;
    @BindView(R.id.tv_hint2)
    TextView tvHint2;
    @BindView(R.id.iv_mainlogo)
    ImageView ivMainlogo;
    /**
     * Only used here to disconnect type-3 devices; doConnectSpp reads the application's provider
     * again instead of this field.
     */
    private GAIABREDRProvider mGAIABREDRProvider;
    /**
     * Profile proxies set by onServiceConnected and cleared by onServiceDisconnected and
     * onDestroy; they stay null until the asynchronous proxy callback arrives.
     */
    private BluetoothHeadset bluetoothHeadset;
    private BluetoothA2dp bluetoothA2dp;
    /**
     * Set true by doDisConnected, which stops the duplicateConnection loop from reconnecting;
     * reset to false when a link comes up (state 1) or before an automatic reconnect is started.
     */
    private boolean isForUser = false;
    /**
     * Holds both the connect timeout and the retry loop, so removeCallbacksAndMessages(null) on it
     * cancels both at once; doConnected, a successful link and onDestroy rely on that.
     */
    public WeakHandler mWeakHandler = new WeakHandler();
    private Runnable timeOutRunnable;
    /**
     * 待连接的设备
     */
    private List<BluetoothDevice> addresses = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initViewsAndEvents() {
        if (!BluetoothUtil.isBluetoothEnable()) {
            BluetoothUtil.enableBluetooth(getContext());
        }
        mGAIABREDRProvider = CustomApplication.getInstance().getmGAIABREDRProvider();

        // Runs 15 seconds after doConnected; if still not connected it shows a timeout toast and
        // restores the connect button. The pbBle null check skips the view updates once the views
        // have been unbound.
        timeOutRunnable = new Runnable() {
            @Override
            public void run() {
                if (!CustomApplication.getInstance().isConnected()) {
                    ToastUtils.showLongToast(CustomApplication.getInstance(), R.string.conntect_timeout);
                    if (pbBle != null) {
                        pbBle.setVisibility(View.INVISIBLE);
                        btBle.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        // Both proxies arrive later in onServiceConnected; the A2DP one also starts the first
        // automatic reconnect attempt.
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(CustomApplication.getInstance(), this, BluetoothProfile.HEADSET);
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(CustomApplication.getInstance(), this, BluetoothProfile.A2DP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the application-wide connection flag each time the fragment comes back to
        // the foreground.
        setMainUI(CustomApplication.getInstance().isConnected());

        boolean isBackToBluetooth = new BTCodeFormatActivity().getIsBackToBluetooth();
        // When the stored name passes this check and BTCodeFormatActivity reports a return to
        // Bluetooth, the retry loop is restarted; isForUser is cleared first so an earlier manual
        // disconnect does not block it.
        if (preferenceUtil.getBleName().contains("UP5") && isBackToBluetooth) {
            isForUser = false;
            duplicateConnection();//异常断开自动重连
        }
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_device;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Code 2 carries a BluetoothState, 5 and 19 carry a MAC string, and 18 and 23 use no data;
        // any other code is ignored.
        switch (eventCenter.getEventCode()) {
            case 2: {
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                if (null == bluetoothState) {
                    return;
                }
                // State 1 cancels every pending timeout and retry on mWeakHandler, so no reconnect
                // or timeout toast follows; state 0 only redraws and leaves a running retry loop
                // alone.
                switch (bluetoothState.getState()) {
                    case 1://链接成功
                        isForUser = false;
                        mWeakHandler.removeCallbacksAndMessages(null);
                        setMainUI(true);
                        break;
                    case 0://链接断开
                        setMainUI(false);
                        break;
                }
            }
            break;
            case 5: {
                // Goes through doDisConnected, so this disconnect also sets isForUser and halts
                // auto-reconnect.
                String mac = (String) eventCenter.getData();
                doDisConnected(mac);
            }
            break;
            //设置状态图片
            case 18: {
                // Shows the spinner only while disconnected; unlike setMainUI, this leaves the
                // spinner visible.
                if (!CustomApplication.getInstance().isConnected()) {
                    setbleImage(false);
                    pbBle.setVisibility(View.VISIBLE);
                    btBle.setVisibility(View.INVISIBLE);

                }
            }
            break;
            case 19: {
                String mac = (String) eventCenter.getData();
                // Connects only the audio profiles for the given MAC; no data link and no timeout
                // are started here.
                BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
                doConnectA2dp(remoteDevice);
            }
            break;
            case 23: {
                // Clears isForUser so the retry loop may run even after an earlier manual
                // disconnect.
                isForUser = false;
                duplicateConnection();//异常断开自动重连
            }
            break;
        }
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @OnClick({R.id.tv_hint2, R.id.bt_ble, R.id.iv_mainlogo})
    public void onViewClicked(View view) {

        switch (view.getId()) {
            case R.id.bt_ble: {//连接
                // The same button toggles: when connected it disconnects the stored MAC; otherwise
                // it connects, but only if the adapter is enabled.
                if (CustomApplication.getInstance().isConnected()) {
                    ToastUtils.showToast(getActivity(), R.string.Disconnected);
                    doDisConnected(preferenceUtil.getBleMac());
                } else {
                    if (!BluetoothUtil.isBluetoothEnable()) {
                        ToastUtils.showToast(getActivity(), R.string.ble_diloghint);
                        return;
                    }
                    doConnected();
                }
            }
            break;
            case R.id.iv_mainlogo: {//进入页面
                if (CustomApplication.getInstance().isConnected()) {
                    // Type 2 opens EQActivity, type 3 opens BleDevicecontrolActivity, and any
                    // other type does nothing; taps are ignored while disconnected.
                    switch (preferenceUtil.getBleType()) {
                        case 2:
                            startActivity(EQActivity.class);
                            break;
                        case 3:
                            startActivity(BleDevicecontrolActivity.class);
                            break;
                    }
                }
            }
            break;
            case R.id.tv_hint2: {//连接BLE
                // Only type 1 reacts, and only while tvHint2 shows the Connecting_device string.
                switch (preferenceUtil.getBleType()) {
                    case 1:
                        if (tvHint2.getText().toString().trim().equals(getString(R.string.Connecting_device))) {
                            readyGo(BleActivity.class);
                        }
                        break;
                }

            }
            break;
        }
    }

    /**
     * Overloads Fragment.startActivity with a Class argument and always adds the extra type=1.
     */
    private void startActivity(Class<?> clz) {
        Intent intent = new Intent(getContext(), clz);
        intent.putExtra("type", 1);
        getContext().startActivity(intent);
    }

    //链接
    private void doConnected() {
        // Cancels any pending timeout or retry so that a fresh 15-second timeout is armed below; a
        // user tap therefore also ends a running retry loop, because the loop's next posting is
        // removed here.
        mWeakHandler.removeCallbacksAndMessages(null);
        BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(this.preferenceUtil.getBleMac());
        // This early return skips the timeout as well.
        if (remoteDevice == null) {
            return;
        }
        if (pbBle != null) {
            pbBle.setVisibility(View.VISIBLE);
            btBle.setVisibility(View.INVISIBLE);
        }
        //配对并连接
        if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            try {
                Method createBondMethod = remoteDevice.getClass().getMethod("createBond");
                createBondMethod.invoke(remoteDevice);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without the A2DP proxy the connected devices cannot be listed, so it goes straight
            // to the audio connect.
            if (bluetoothA2dp == null) {
                doConnectA2dp(remoteDevice);
                return;
            }
            List<BluetoothDevice> connectedDevices = bluetoothA2dp.getConnectedDevices();//获取A2dp已连接的设备
            if (connectedDevices == null || connectedDevices.isEmpty()) {
                doConnectA2dp(remoteDevice);
            } else {
                // Keeps only A2DP-connected devices whose uppercased address header is C95F or
                // 4CBC.
                addresses.clear();
                BluetoothDevice device;
                for (int i = 0; i < connectedDevices.size(); i++) {
                    device = connectedDevices.get(i);
                    String macHeader = BluetoothUtil.getMacAddressHeader(device.getAddress()).toUpperCase();
                    if (macHeader.equals("C95F") || macHeader.equals("4CBC")) {
                        addresses.add(device);
                    }
                }
                // Each matching device already on A2DP gets its data link opened with the type
                // derived from its header; the stored MAC is not used in this branch.
                if (addresses.size() > 0) {//连接已经连接成功的A2DP，然后在去连接SPP
                    int bleType;
                    for (int i = 0; i < addresses.size(); i++) {
                        BluetoothDevice a2dpDevice = addresses.get(i);
                        bleType = getBleType(BluetoothUtil.getMacAddressHeader(a2dpDevice.getAddress().toUpperCase()));
                        doConnectSpp(addresses.get(i), bleType, getContext());
                    }
                } else {
                    doConnectA2dp(remoteDevice);//连接A2DP
                }
            }
        }

        // Armed on every path except the early null return, including the bonding path.
        mWeakHandler.postDelayed(timeOutRunnable, 15000);
    }

    /**
     * Maps an address header to a type: 4CBC gives 3, C95F gives 2, and any other header also
     * gives 2 through the default.
     */
    private int getBleType(String header) {
        int bleType = 2;
        switch (header) {
            case "4CBC":
                bleType = 3;
                break;
            case "C95F": {
                bleType = 2;
            }
            break;
        }
        return bleType;
    }

    //断开链接
    private void doDisConnected(String mac) {
        // Set before the lookup, so even a MAC with no stored row (early return below) stops the
        // retry loop.
        isForUser = true;

        // The type comes from the LitePal rows matching mac, not from preferences; if several rows
        // match, the first is used.
        List<MybluetoothDevice> bluetoothDevices = LitePal.where("mac = ?", mac).find(MybluetoothDevice.class);
        if (bluetoothDevices == null || bluetoothDevices.size() == 0) {
            return;
        }
        MybluetoothDevice device = bluetoothDevices.get(0);
        int bleType = device.getType();
        BluetoothDevice sppDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // Audio profiles are dropped first for every type. Then type 2 goes through the
        // application's device manager, type 3 through the GAIA provider, and any other type gets
        // only the audio disconnect.
        disconnectA2dp(sppDevice);

        switch (bleType) {
            case 2: {
                CustomApplication.getInstance().getBluetoothDeviceManager().disconnect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
            }
            break;
            case 3: {
                if (mGAIABREDRProvider != null) {
                    mGAIABREDRProvider.disconnect();
                }
            }
            break;
        }
        // The UI shows disconnected at once, without waiting for a state event.
        setMainUI(false);
    }

    //连接SPP
    public void doConnectSpp(BluetoothDevice bluetoothDevice, int bleType, Context context) {
        switch (bleType) {
            case 2:
                CustomApplication.getInstance().getBluetoothDeviceManager().connect(bluetoothDevice);
                break;
            case 3:
                BREDRProvider breDRProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
                if (breDRProvider == null) {
                    return;
                }
                if (breDRProvider.getDevice() == null) {
                    breDRProvider.connect(bluetoothDevice.getAddress(), context);
                } else {
                    if (breDRProvider.getDevice().getAddress().equals(
                            bluetoothDevice.getAddress())) {
                        breDRProvider.reconnectToDevice(context);
                    } else {
                        breDRProvider.connect(bluetoothDevice.getAddress(), context);
                    }
                }
                break;
        }
        if (pbBle != null) {
            pbBle.setVisibility(View.VISIBLE);
            btBle.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Redraws for the given state and always ends with the spinner hidden and the button shown, so
     * it also ends a connecting display.
     */
    private void setMainUI(boolean isConnect) {

        setbleImage(isConnect);
        pbBle.setVisibility(View.INVISIBLE);
        btBle.setVisibility(View.VISIBLE);
    }

    /**
     * Only types 2 and 3 set the main image and hint texts. For type 3 the image is chosen by
     * exact stored name, and an unmatched name keeps the image last set. The name, state icon and
     * button label are updated for every type.
     */
    private void setbleImage(boolean isConnect) {
        int bleType = preferenceUtil.getBleType();
        switch (bleType) {
            case 2: {
                ivMainlogo.setVisibility(View.VISIBLE);
                ivMainlogo.setImageResource(R.drawable.device_img_lorvivik);
                if (isConnect) {//连接成功
                    tvHint1.setVisibility(View.INVISIBLE);
                    tvHint2.setText("");
                } else { //连接失败
                    tvHint1.setVisibility(View.VISIBLE);
                    tvHint1.setText(R.string.main_hint2);
                    tvHint2.setText(R.string.Connecting_device);
                }
            }
            break;
            case 3: {
                ivMainlogo.setVisibility(View.VISIBLE);
                String bleName = preferenceUtil.getBleName();

                switch (bleName) {
                    case "Lorvivik BA1":
                        ivMainlogo.setImageResource(R.drawable.device_img_csr_ba1);
                        break;
                    case "Lorvivik UP2":
                        ivMainlogo.setImageResource(R.drawable.device_img_csr_up2);
                        break;
                    case "Lorvivik UP4":
                        ivMainlogo.setImageResource(R.drawable.device_img_csr_up4);
                        break;
                    case "Lorvivik MW200":
                        ivMainlogo.setImageResource(R.drawable.device_img_csr_mw);
                        break;
                    case "Lorvivik MTW300":
                        ivMainlogo.setImageResource(R.drawable.device_img_csr_up4);
                        break;
                    case "Lorvivik UP5":
                        ivMainlogo.setImageResource(R.drawable.home_img_up5);
                        break;
                }
                if (isConnect) {//连接成功
                    tvHint1.setVisibility(View.INVISIBLE);
                    tvHint2.setText("");
                } else { //连接失败
                    tvHint1.setVisibility(View.VISIBLE);
                    tvHint1.setText(R.string.main_hint2);
                    tvHint2.setText(R.string.Connecting_device);
                }
            }
            break;
        }

        tvBlename.setText(preferenceUtil.getBleName());
        if (isConnect) {//连接成功
            ivBlestate.setImageResource(R.drawable.device_icon_link);
            btBle.setText(R.string.Disconnected);
        } else {//连接失败
            ivBlestate.setImageResource(R.drawable.device_icon_unlink);
            btBle.setText(R.string.connection);
        }
    }

    //连接A2DP
    public void doConnectA2dp(BluetoothDevice bluetoothDevice) {
        if (pbBle != null) {
            pbBle.setVisibility(View.VISIBLE);
            btBle.setVisibility(View.INVISIBLE);
        }
        try {
            Method connectA2dpMethod = BluetoothA2dp.class.getMethod("connect", new Class[]{BluetoothDevice.class});
            Method connectHeadsetMethod = bluetoothHeadset.getClass().getMethod("connect", new Class[]{BluetoothDevice.class});
            connectA2dpMethod.invoke(bluetoothA2dp, bluetoothDevice);
            connectHeadsetMethod.invoke(bluetoothHeadset, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors doConnectA2dp with disconnect; the same lookup order means a null headset proxy
     * stops both calls.
     */
    private void disconnectA2dp(BluetoothDevice bluetoothDevice) {
        try {
            Method disconnectA2dpMethod = BluetoothA2dp.class.getMethod("disconnect", new Class[]{BluetoothDevice.class});
            Method disconnectHeadsetMethod = bluetoothHeadset.getClass().getMethod("disconnect", new Class[]{BluetoothDevice.class});
            disconnectA2dpMethod.invoke(bluetoothA2dp, bluetoothDevice);
            disconnectHeadsetMethod.invoke(bluetoothHeadset, bluetoothDevice);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        switch (profile) {
            case BluetoothProfile.HEADSET: {
                bluetoothHeadset = (BluetoothHeadset) proxy;
            }
            break;
            case BluetoothProfile.A2DP: {
                bluetoothA2dp = (BluetoothA2dp) proxy;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        duplicateConnection();//异常断开自动重连
                    }
                }, 1000);
            }
            break;
        }
    }

    /**
     * Each run, while not connected and not user-disconnected, calls doConnected and reposts
     * itself 8 seconds later. Because doConnected first clears all pending callbacks, overlapping
     * loops shrink to the one that last ran. Its 15-second timeout is replaced on every 8-second
     * pass.
     */
    public void duplicateConnection(){
        Runnable runnable = new Runnable() {
            public void run() {
                if(!CustomApplication.getInstance().isConnected() && !isForUser){
                    doConnected();
                    mWeakHandler.postDelayed(this,8000);
                }

            }
        };

        // Posted rather than run directly, so the first attempt happens on the handler's next
        // turn.
        mWeakHandler.post(runnable);
    }

    @Override
    public void onServiceDisconnected(int profile) {
        switch (profile) {
            case BluetoothProfile.HEADSET: {
                bluetoothHeadset = null;
            }
            break;
            case BluetoothProfile.A2DP: {
                bluetoothA2dp = null;
            }
            break;
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the loop and the timeout before the proxies are closed and dropped.
        mWeakHandler.removeCallbacksAndMessages(null);
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET, bluetoothHeadset);
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP, bluetoothA2dp);

        if (bluetoothHeadset != null) {
            bluetoothHeadset = null;
        }
        if (bluetoothA2dp != null) {
            bluetoothA2dp = null;
        }
    }
}
