/*
 * Screen that scans for nearby Bluetooth devices, lists the ones whose address header is in an
 * accepted list, and binds to the one the user taps. initViewsAndEvents connects the device
 * manager's discovery callbacks to this activity and asks the presenter for the accepted header
 * list. A scan is reached through a chain of checks: Bluetooth enabled, then location permission
 * granted through the presenter, then location service on. onActivityResult resumes that chain
 * after each system screen returns. Found devices collect in devices while the screen is resumed,
 * and a tap calls doConnect, which hands the address and type to the presenter and arms a 15 s
 * timeout; bus events later open the next screen or request an A2DP connection.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;
import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.adapter.ViewHolder;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MacData;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.persenter.BlePersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.BleContract;
import com.lorvivik.shanlingcontroller.utils.BluetoothUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.DiffuseView;
import com.lorvivik.shanlingcontroller.view.MyDilalogUtils;
import com.lorvivik.shanlingcontroller.view.NoChooseDialog;

import java.util.ArrayList;
import java.util.List;

public class BleActivity extends BaseMVPActivity<BleContract.Presenter>
        implements MyDilalogUtils.OnDialogClickListener, BleContract.View, AdapterView.OnItemClickListener, BluetoothDeviceManager.OnBluetoothDeviceDiscoveryListener {

    @BindView(R.id.diffuseView)
    DiffuseView diffuseView;
    @BindView(R.id.iv_ble)
    ImageView ivBle;
    @BindView(R.id.lv_ble)
    ListView lvBle;
    @BindView(R.id.bt_ble)
    Button btBle;
    @BindView(R.id.pb_ble)
    ProgressBar pbBle;
    @BindView(R.id.tv_ble)
    TextView tvBle;
    @BindView(R.id.iv_back)
    ImageView ivBack;
    /**
     * Request codes that route onActivityResult: 101 is the system enable-Bluetooth prompt, 100 is
     * the app details settings page opened from the permission dialog, 102 is the location source
     * settings.
     */
    private final int REQUEST_ENABLE_BT = 101;
    private final int REQUST_LOACTIONPERIMISSON = 100;
    private final int REQUST_LOACTIONSERVER = 102;
    /**
     * Rows shown in the list. Only onBluetoothDeviceDiscoveryFound adds to it, and each isScan
     * empties it; the adapter is refreshed after each change.
     */
    private List<MybluetoothDevice> devices;
    private CommonAdapter<MybluetoothDevice> mybluetoothDeviceCommonAdapter;

    /**
     * Device the user last tapped while not connecting; doConnect does nothing while it is null.
     */
    private MybluetoothDevice mycheckDevice;
    private BluetoothDeviceManager bluetoothDeviceManager;
    /**
     * Connect timeout posted by doConnect.
     */
    private Runnable runnable;
    /**
     * Current scan stop task, kept so the next isScan can cancel it before posting a new one.
     */
    private Runnable scanTimeout;
    /**
     * Set when a connect attempt starts and cleared only by the timeout runnable; while true, taps
     * on the scan icon or a list row only show a toast.
     */
    private boolean isconnected = false;
    /**
     * Follows onResume/onPause so discovery results that arrive while the screen is paused are
     * dropped.
     */
    private boolean isonResume = false;
    /**
     * Accepted address headers checked against each found device; seeded with two defaults and
     * replaced by ongetMACSuccess when the presenter returns a non-empty list.
     */
    private List<String> macData = new ArrayList<>();
    /**
     * Holds the flag that getPermissonSuccess writes once the location permission check has
     * passed.
     */
    private SharedPreferences sharedPreferences;
    private MyDilalogUtils dilalogUtils;
    private NoChooseDialog noChooseDialog;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ble;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected void initViewsAndEvents() {
        sharedPreferences = getSharedPreferences("IsAgreementPermisson.txt", MODE_PRIVATE);
        // The flag is only written by getPermissonSuccess, so the hint dialog keeps appearing
        // until a permission check succeeds. When the flag is already true the dialog stays hidden
        // and no scan starts here; the chain then starts from the scan icon or onBleStateOn.
        boolean isAgreementPermisson = sharedPreferences.getBoolean("isAgreementPermisson", false);
        final AlertDialog permissionsHintDialog = new AlertDialog.Builder(BleActivity.this).create();
        permissionsHintDialog.setCancelable(false);
        View inflate = getLayoutInflater().inflate(R.layout.dialog_permissions_hint, null);
        permissionsHintDialog.setView(inflate, 0, 0, 0, 0);
        if (!isAgreementPermisson) {
            permissionsHintDialog.show();
        }
        Display d = BleActivity.this.getWindowManager().getDefaultDisplay();
        Window w= permissionsHintDialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = w.getAttributes();
        // The dialog takes 85% of the display width, e.g. a 1080 px display gives (int)(1080 *
        // 0.85) = 918 px, on a transparent background so only the inflated layout shows.
        lp.width = (int) (d.getWidth() * 0.85);
        lp.gravity = Gravity.CENTER;
        w.setAttributes(lp);
        TextView textView = (TextView) inflate.findViewById(R.id.tv_ok);
        // Confirming the hint starts the Bluetooth, permission and location chain, then closes the
        // dialog.
        textView.setOnClickListener((v) -> {
            checkBleEnable();
            permissionsHintDialog.dismiss();
        });
        // Discovery callbacks from the application-wide manager are routed to this activity's
        // onBluetoothDeviceDiscovery methods.
        bluetoothDeviceManager = CustomApplication.getInstance().getBluetoothDeviceManager();
        if (bluetoothDeviceManager != null) {
            bluetoothDeviceManager.setOnBluetoothDeviceDiscoveryListener(this);
        }
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, getString(R.string.location_permission_need), getString(R.string.this_app_need_location_permission_scan));
        dilalogUtils.setOnDialogClickListener(this);

        devices = new ArrayList<>();
        // Default headers in force until ongetMACSuccess delivers a non-empty list; getBleType
        // maps each header to a device type.
        macData.add("C95F");
        macData.add("4CBC");
        // Each row shows the device name, with the selected background on the row whose check flag
        // onItemClick set.
        mybluetoothDeviceCommonAdapter = new CommonAdapter<MybluetoothDevice>(this, devices, R.layout.item_ble) {
            @Override
            public void convert(ViewHolder holder, int position, MybluetoothDevice item) {
                TextView tvBleName = (TextView) holder.getView(R.id.tv_blename);
                tvBleName.setText(item.getName());
                if (item.isIscheck()) {
                    tvBleName.setBackgroundResource(R.drawable.item_check);
                } else {
                    tvBleName.setBackgroundResource(R.drawable.item_nor);
                }
            }
        };
        lvBle.setAdapter(mybluetoothDeviceCommonAdapter);
        lvBle.setOnItemClickListener(this);
        // Connect timeout: if the application reports a connection, the UI is left as doConnect
        // set it; otherwise it toasts, clears isconnected and brings back the connect button so
        // the user can try again.
        runnable = new Runnable() {
            @Override
            public void run() {
                if (customApplication.isConnected()) {
                    return;
                } else {
                    ToastUtils.showLongToast(BleActivity.this, R.string.conntect_timeout);
                    isconnected = false;
                    pbBle.setVisibility(View.INVISIBLE);
                    tvBle.setVisibility(View.INVISIBLE);
                    btBle.setVisibility(View.VISIBLE);
                }
            }
        };
        // Shown by onBleStateOff; its button opens the system enable prompt under
        // REQUEST_ENABLE_BT, which onActivityResult handles.
        noChooseDialog = new NoChooseDialog(this, R.style.myDialog, R.string.Bluetooth_disable, R.string.ble_diloghint, R.string.turnon_Bluetooth, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                noChooseDialog.dismiss();
            }
        });
        // The header list arrives later in ongetMACSuccess; until then discovery is filtered by
        // the two defaults.
        mPersenter.getMACData();
    }

    /**
     * First step of the scan chain. With Bluetooth on, it goes straight to the location permission
     * check, whose outcome returns through getPermissonSuccess or getPermissonFaild. Otherwise it
     * opens the system prompt and continues in onActivityResult.
     */
    private void checkBleEnable() {
        if (BluetoothUtil.isBluetoothEnable()) {
            mPersenter.checkAppPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        // Event code 2 carries a BluetoothState and code 19 carries a device address string.
        switch (eventCenter.getEventCode()) {
            case 2:
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                if (bluetoothState == null) {
                    return;
                } else {
                    // On state 1 the stored bleType chooses the next screen: 1 or 2 opens
                    // EQActivity, 3 opens BleDevicecontrolActivity, and any other value stays
                    // here. The 500 ms delay goes through mHandler, so onDestroy's
                    // removeCallbacksAndMessages drops it if the screen closes first.
                    if (bluetoothState.getState() == 1) {
                        mHandler.removeCallbacks(null);
                        int bleType = preferenceUtil.getBleType();
                        if (bleType == 1 || bleType == 2) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(EQActivity.class);
                                }
                            },500);
                        } else if (bleType == 3) {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    startActivity(BleDevicecontrolActivity.class);
                                }
                            },500);
                        }
                    }
                }
                break;
            case 19:
                String mac = (String) eventCenter.getData();
                if (mPersenter != null) {
                    // Turns the address into a BluetoothDevice through the default adapter and
                    // asks the presenter for an A2DP connection; getRemoteDevice throws
                    // IllegalArgumentException on a malformed address.
                    mPersenter.doConnectA2dp(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac));
                }
            default:
                break;
        }
    }

    /**
     * Opens cl with extra "type" = 1 and finishes this screen, so going back does not return to
     * the scan list.
     */
    private void startActivity(Class cl) {
        Intent intent = new Intent(BleActivity.this, cl);
        intent.putExtra("type", 1);
        startActivity(intent);
        finish();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onSure() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        startActivityForResult(intent, REQUST_LOACTIONPERIMISSON);
    }

    @Override
    public void onFailde() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Settings screens always continue the chain. A declined Bluetooth request leaves the
        // screen idle until the user taps the scan icon.
        if (resultCode == RESULT_OK || requestCode != REQUEST_ENABLE_BT) {
            switch (requestCode) {
                // Returns from the Bluetooth prompt and from app settings both lead back to the
                // permission check. A return from location settings goes straight to isScan
                // without checking the service again.
                case REQUEST_ENABLE_BT:
                    mPersenter.checkAppPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case REQUST_LOACTIONPERIMISSON:
                    mPersenter.checkAppPermission(this, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
                    break;
                case REQUST_LOACTIONSERVER:
                    isScan();
                    break;
                default:
                    break;

            }
        }
    }

    /**
     * True when the GPS provider or the network provider is enabled; false only when both are off.
     */
    public boolean isLocServiceEnable(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Runs after permission is granted. If location is on it scans at once. Otherwise it opens
     * location settings and scans on return under REQUST_LOACTIONSERVER, or scans right away when
     * no activity can handle that settings intent.
     */
    public void checkServer() {
        //需要定位服务
        if (isLocServiceEnable(this)) {
            isScan();
        } else {
            Intent intent1 = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            PackageManager packageManager = getPackageManager();
            // 查看是否有此Activity
            ResolveInfo resolveInfo = packageManager.resolveActivity(intent1, 0);
            if (resolveInfo == null) {
                isScan();
            } else {
                ToastUtils.showToast(BleActivity.this, R.string.open_locationservice);
                startActivityForResult(intent1, REQUST_LOACTIONSERVER);
            }
        }
    }

    @OnClick({R.id.iv_ble, R.id.bt_ble})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_ble:
                // A pending or finished connection blocks rescans; otherwise the full check chain
                // restarts.
                if (isconnected) {
                    ToastUtils.showToast(this, R.string.conntected);
                } else {
                    ToastUtils.showToast(this, R.string.Searching);
                    checkBleEnable();//检测app是否真正获得了权限
                }
                break;
            case R.id.bt_ble:
                doConnect();
                break;
            default:
                break;
        }
    }

    @OnClick(R.id.iv_back)
    public void onViewClicked() {
        finish();
    }

    private void doConnect() {
        // Needs Bluetooth on and a selected device; with no selection it returns without any
        // feedback.
        if (BluetoothUtil.isBluetoothEnable()) {
            if (mycheckDevice != null) {
                // Clears every pending handler task, including the scan stop task and any earlier
                // connect timeout, before the new attempt. It then stops discovery and the
                // animation before binding.
                mHandler.removeCallbacksAndMessages(null);
                isconnected = true;
                if (bluetoothDeviceManager.isDiscovering())
                    bluetoothDeviceManager.cancelDiscovery();
                diffuseView.stop();
                diffuseView.setVisibility(View.INVISIBLE);
                mHandler.removeCallbacks(null);
                tvBle.setText(R.string.conntected);
                btBle.setVisibility(View.GONE);
                pbBle.setVisibility(View.VISIBLE);
                tvBle.setVisibility(View.VISIBLE);
                // The presenter binds using the address and the type getBleType gave the device at
                // discovery; 15 s later the timeout checks whether a connection was reported.
                mPersenter.doBand(mycheckDevice.getMac(), mycheckDevice.getType(),this);
                mHandler.postDelayed(runnable, 15000);
            }
        } else {
            ToastUtils.showToast(BleActivity.this,R.string.ble_diloghint);
            return;
        }
    }

    /**
     * 搜索14s后停止动画
     */
    public void isScan() {
        // Cancelling the previous stop task keeps an earlier scan's timer from ending this scan's
        // animation early.
        mHandler.removeCallbacks(scanTimeout);
        btBle.setVisibility(View.GONE);
        tvBle.setVisibility(View.VISIBLE);
        tvBle.setText(R.string.Searching);
        pbBle.setVisibility(View.VISIBLE);
        diffuseView.setVisibility(View.VISIBLE);
        diffuseView.start();
        if (devices != null) {
            devices.clear();
        }
        // Cancelling before starting restarts a discovery that is already running, and the cleared
        // list is pushed to the adapter so old rows disappear.
        bluetoothDeviceManager.cancelDiscovery();
        mybluetoothDeviceCommonAdapter.refresh(devices);
        bluetoothDeviceManager.startDiscovery();
        scanTimeout = new Runnable() {
            @Override
            public void run() {
                // Acts only while the animation still runs, so a scan already stopped by doConnect
                // or onBleStateOff is left alone. Discovery itself is not cancelled here; only the
                // animation and status views are hidden.
                if (diffuseView.isDiffuse()) {
                    diffuseView.stop();
                    diffuseView.setVisibility(View.INVISIBLE);
                    tvBle.setVisibility(View.GONE);
                    pbBle.setVisibility(View.GONE);
                }
            }
        };
        mHandler.postDelayed(scanTimeout, 14000);
    }

    @Override
    public void getPermissonSuccess() {
        // Stores the grant so the hint dialog is skipped on later launches, then moves on to the
        // location service check.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean("isAgreementPermisson", true);
        edit.apply();
        checkServer();

    }

    @Override
    public void getPermissonFaild() {
        // Shows the permission dialog as non-cancelable; its sure button leads to onSure.
        dilalogUtils.show();
        dilalogUtils.setCancelable(false);
    }

    @Override
    public void ongetMACSuccess(MacData macData) {
        List<MacData.DataBean> macDatas = macData.getData();
        // A null or empty list keeps the current headers, so the defaults stay in force. A
        // non-empty list replaces them entirely.
        if (macDatas != null && macDatas.size() > 0) {
            this.macData.clear();
            for (int i = 0; i < macDatas.size(); i++) {
                this.macData.add(macDatas.get(i).getMac());
            }

        }
    }

    @Override
    public void onBluetoothDeviceDiscoveryStarted() {

    }

    @Override
    public void onBluetoothDeviceDiscoveryFinished() {
    }

    @Override
    public void onBluetoothDeviceDiscoveryFound(BluetoothDevice bluetoothDevice) {
        String name = bluetoothDevice.getName();
        String address = bluetoothDevice.getAddress();
        // A device is kept only when its address is non-empty, the screen is resumed, its name is
        // non-empty and lacks "BLE", and the upper-cased header from
        // BluetoothUtil.getMacAddressHeader is in macData. For example, header "4CBC" passes with
        // the defaults and gets type 3.
        if (!TextUtils.isEmpty(address)) {
            if (isonResume) {
                if (!TextUtils.isEmpty(name)) {
                    if (name.contains("BLE")) {
                        return;
                    } else {
                        String upperCase = BluetoothUtil.getMacAddressHeader(address).toUpperCase();
                        if (macData.contains(upperCase)) {
                            MybluetoothDevice ble = new MybluetoothDevice();
                            int i = getBleType(upperCase);
                            ble.setBluetoothDevice(bluetoothDevice);
                            ble.setType(i);
                            ble.setIscheck(false);
                            ble.setName(bluetoothDevice.getName());
                            ble.setMac(bluetoothDevice.getAddress());
                            // List.contains uses MybluetoothDevice.equals to skip repeats; the
                            // adapter is refreshed only when a row is added.
                            if (!devices.contains(ble)) {
                                devices.add(ble);
                                mybluetoothDeviceCommonAdapter.refresh(devices);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Single selection: every check flag is cleared, the tapped row is marked and the list
        // redrawn. The highlight moves even during a connection, but the tap becomes mycheckDevice
        // and starts doConnect only when isconnected is false.
        for (int i = 0; i < devices.size(); i++) {
            devices.get(i).setIscheck(false);
        }
        devices.get(position).setIscheck(true);
        mybluetoothDeviceCommonAdapter.refresh(devices);
        if (isconnected) {
            ToastUtils.showToast(this, R.string.conntected);
        } else {
            mycheckDevice = devices.get(position);
            doConnect();
        }

    }


    @Override
    protected void onPause() {
        super.onPause();
        // Stops discovery results from being added while paused; discovery itself keeps running.
        isonResume = false;

    }

    @Override
    protected void onResume() {
        super.onResume();
        isonResume = true;

    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onBleStateOff() {
        super.onBleStateOff();
        // When Bluetooth goes off, the user is asked to turn it back on and the scan animation
        // stops; the list and pending handler tasks are left as they are.
        noChooseDialog.show();
        if (diffuseView.isDiffuse()) {
            diffuseView.stop();
            diffuseView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onBleStateOn() {
        super.onBleStateOn();
        noChooseDialog.dismiss();
        // When Bluetooth comes back on, the dialog closes and the check chain starts again,
        // leading to a fresh scan once permission and location pass.
        checkBleEnable();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops discovery, closes open dialogs, drops pending handler tasks (scan stop,
        // connect timeout, delayed screen launch) and calls the presenter's onFinish.
        if (bluetoothDeviceManager.isDiscovering())
            bluetoothDeviceManager.cancelDiscovery();
        if (dilalogUtils.isShowing()) {
            dilalogUtils.dismiss();
            dilalogUtils = null;
        }

        if (noChooseDialog.isShowing()) {
            noChooseDialog.dismiss();
            noChooseDialog = null;
        }
        mHandler.removeCallbacksAndMessages(null);
        mPersenter.onFinish();


    }

    @Override
    protected BleContract.Presenter createPresenter() {
        return new BlePersenter(this);
    }

    /**
     * Maps an address header to the type passed to doBand: "C95F" and any unknown header give 2,
     * and "4CBC" gives 3.
     */
    private int getBleType(String upperCase) {
        int i = 0;
        switch (upperCase) {
            case "C95F":
                i = 2;
                break;
            case "4CBC"://BLE设备
                i = 3;
                break;
            default:
                i = 2;

        }
        return i;
    }

}
