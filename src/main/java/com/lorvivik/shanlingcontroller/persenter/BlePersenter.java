/*
 * Drives Bluetooth audio connections and two background requests for a view. The constructor asks
 * the adapter for HEADSET and A2DP profile proxies. These arrive asynchronously in
 * onServiceConnected, which keeps them in fields and, for A2DP, calls doConnectSpp for each
 * already-connected device whose address header is C95F or 4CBC. doBand either starts bonding an
 * unbonded device or, for a bonded one, connects through the hidden headset/A2DP connect methods
 * or through doConnectSpp, which sends type 2 and type 3 to different connection managers.
 * onFinish closes both proxies, and permission and MAC-data results go to the view with each
 * subscription passed to addSubscription.
 */
package com.lorvivik.shanlingcontroller.persenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.support.v4.app.FragmentActivity;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.bean.MacData;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.BleContract;
import com.lorvivik.shanlingcontroller.services.csr.BREDRProvider;
import com.lorvivik.shanlingcontroller.utils.BluetoothUtil;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class BlePersenter extends RxPresenter<BleContract.View> implements BleContract.Presenter, BluetoothProfile.ServiceListener {
    /**
     * Proxies set by onServiceConnected and cleared by onServiceDisconnected or onFinish; both
     * stay null until the system delivers them.
     */
    private BluetoothHeadset bluetoothHeadset;
    private BluetoothA2dp bluetoothA2dp;
    private Context context;
    /**
     * Scratch list reused by doBand, which clears it and refills it with the matching
     * A2DP-connected devices on each call.
     */
    private List<BluetoothDevice> addresses;

    @SuppressLint({"MissingPermission", "NewApi"})
    public BlePersenter(Context context) {
        this.context = context;
        addresses = new ArrayList<BluetoothDevice>();

        try {
            BluetoothAdapter mBluetoothAdapter = null;
            // BluetoothManager only exists from API 18, so older versions use the default adapter
            // directly.
            if (Build.VERSION.SDK_INT < 18){
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            else {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) (CustomApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE));
                if (bluetoothManager != null) {
                    mBluetoothAdapter = bluetoothManager.getAdapter();
                }
                // Falls back to the default adapter if the system service was missing or returned
                // no adapter.
                if (mBluetoothAdapter == null) {
                    mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                }
            }

            // Without an adapter no proxies are requested, so both proxy fields stay null.
            if (mBluetoothAdapter == null) {
                return;
            }
            // getProfileProxy returns immediately; each proxy is delivered later to
            // onServiceConnected on this object.
            mBluetoothAdapter.getProfileProxy(CustomApplication.getInstance(), this, BluetoothProfile.HEADSET);
            mBluetoothAdapter.getProfileProxy(CustomApplication.getInstance(), this, BluetoothProfile.A2DP);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void checkAppPermission(Activity activity, String... permissions) {
        // The activity must be a FragmentActivity, or this cast throws ClassCastException.
        RxPermissions rxPermissions = new RxPermissions((FragmentActivity) activity);
        // RxPermissions emits a single true only when every requested permission is granted, and
        // false otherwise.
        rxPermissions.request(permissions).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {
                addSubscription(d);
            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    if (mView != null)
                        mView.getPermissonSuccess();
                } else {
                    if (mView != null)
                        mView.getPermissonFaild();
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void doConnectA2dp(BluetoothDevice bluetoothDevice) {
        try {
            Class<?> clazzBc=BluetoothA2dp.class;

            // connect is a hidden method of the platform class, so it is found and called by
            // reflection.
            Method mBcMethod=clazzBc.getMethod("connect", BluetoothDevice.class);
            // The headset profile is connected first when its proxy is present, then A2DP.
            if (bluetoothHeadset != null) {
                Class<?> clazzSnk = bluetoothHeadset.getClass();
                Method mSnkMethod = clazzSnk.getMethod("connect",BluetoothDevice.class);
                mSnkMethod.invoke(bluetoothHeadset,bluetoothDevice);
            }
            mBcMethod.invoke(bluetoothA2dp, bluetoothDevice);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint({"MissingPermission", "NewApi"})
    @Override
    public void doBand(String address,  int type, Context context) {
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = mAdapter.getRemoteDevice(address);
        if (device == null)
            return;
        // For an unbonded device this call only starts bonding; no connection is tried until
        // doBand runs again on a bonded device.
        if (device.getBondState()== BluetoothDevice.BOND_NONE)
        {
            try
            {
                // createBond is called by reflection; it starts bonding asynchronously and its
                // boolean result is ignored.
                Method createBondMethod = device.getClass().getMethod("createBond");
                createBondMethod.invoke(device);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else
        {
            // If there is no A2DP proxy yet, or no device is connected over A2DP, the requested
            // device is connected directly.
            if (bluetoothA2dp == null) {
                doConnectA2dp(device);
            } else {
                List<BluetoothDevice> mDevices = bluetoothA2dp.getConnectedDevices();
                if (mDevices == null || mDevices.isEmpty()) {
                    doConnectA2dp(device);
                } else {
                    // Connected A2DP devices are kept only if the header
                    // BluetoothUtil.getMacAddressHeader derives from their address, upper-cased,
                    // is C95F or 4CBC.
                    addresses.clear();
                    for (BluetoothDevice bluetoothDevice : mDevices) {
                        String address1 = BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()).toUpperCase();
                        if (address1.equals("C95F") || address1.equals("4CBC"))
                            addresses.add(bluetoothDevice);
                    }

                    // Each matching device goes to doConnectSpp with the type from getBleType, and
                    // the device looked up by address is not used in this branch. If nothing
                    // matches, A2DP connect is tried on the requested device.
                    if (addresses.size() > 0) {
                        for (int i = 0; i < addresses.size(); i++) {
                            int bleType = getBleType(BluetoothUtil.getMacAddressHeader(addresses.get(i).getAddress().toUpperCase()));
                            doConnectSpp(addresses.get(i), bleType, context);
                        }
                    } else {
                        doConnectA2dp(device);
                    }
                }
            }
        }
    }

    @Override
    public void doConnectSpp(BluetoothDevice item, int type, Context context) {
        switch (type) {
            case 2:
                CustomApplication.getInstance().getBluetoothDeviceManager().connect(item);
                break;
            case 3:
                BREDRProvider mProvider = CustomApplication.getInstance().getmGAIABREDRProvider();
                // With no provider, a type 3 device gets no connection attempt.
                if (mProvider == null) {
                    return;
                }
                // If the provider has no current device, it connects to this one. If the current
                // device has the same address it reconnects, and if the address differs it
                // connects to the new one.
                if (mProvider.getDevice() == null) {
                    mProvider.connect(item.getAddress(), context);
                } else {
                    if (mProvider.getDevice().getAddress().equals(item.getAddress())) {
                        mProvider.reconnectToDevice(context);
                    } else {
                        mProvider.connect(item.getAddress(), context);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onFinish() {
        // Both proxies are handed back to the system and the fields are cleared, so the connect
        // paths no longer use them.
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET,bluetoothHeadset);
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.A2DP,bluetoothA2dp);
        bluetoothHeadset = null;
        bluetoothA2dp = null;
    }

    /**
     * Called once for each profile requested in the constructor when the system binds its proxy.
     */
    @Override
    public void onServiceConnected(int profile, BluetoothProfile proxy) {
        switch (profile) {
            case BluetoothProfile.HEADSET:
                //耳机
                bluetoothHeadset = (BluetoothHeadset) proxy;
                break;
            case BluetoothProfile.A2DP:
                //蓝牙音箱
                bluetoothA2dp = (BluetoothA2dp) proxy;
                // When A2DP arrives, the devices it already has connected are checked for ones to
                // link through doConnectSpp.
                List<BluetoothDevice> mDevices = bluetoothA2dp.getConnectedDevices();
                if (mDevices == null || mDevices.isEmpty()) {
                    return;
                } else {
                    for (BluetoothDevice bluetoothDevice : mDevices) {
                        // Checked before each device, so the loop stops as soon as the application
                        // reports a connection.
                        if (CustomApplication.getInstance().isConnected())
                        {
                            return;
                        }
                        String address = BluetoothUtil.getMacAddressHeader(bluetoothDevice.getAddress()).toUpperCase();
                        // For example, header 4CBC gives type 3 and goes to the provider path,
                        // using the application context.
                        if (address.equals("C95F") || address.equals("4CBC"))
                            doConnectSpp(bluetoothDevice, getBleType(address), CustomApplication.getInstance());
                    }
                }
                break;
        }
    }

    /**
     * Maps an address header to a connection type: C95F gives 2, 4CBC gives 3, and any other
     * header defaults to 2. The match is case-sensitive, so callers upper-case first.
     */
    private int getBleType(String macAddressHeader) {
        int type = 2;
        switch (macAddressHeader) {

            case "C95F":
                type = 2;
                break;
            case "4CBC":
                type = 3;
                break;
            default:
                type = 2;
                break;
        }
        return type;
    }

    /**
     * Drops the proxy of a profile whose service went away, so later calls take their null-proxy
     * branches.
     */
    @Override
    public void onServiceDisconnected(int profile) {
        switch (profile) {
            case BluetoothProfile.HEADSET:
                bluetoothHeadset = null;
                break;
            case BluetoothProfile.A2DP:
                bluetoothA2dp = null;
                break;
        }

    }


    /**
     * Fetches MAC data over HTTP on the io scheduler and hands the result or failure to the view
     * on the main thread. Nothing is delivered if mView is null.
     */
    @Override
    public void getMACData() {
        BuildFactory.getInstance().create(DeviceApi.class, "http://203.0.113.10/").getMac()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<MacData>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onNext(MacData macData) {
                        if (mView == null) return;
                        mView.ongetMACSuccess(macData);
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView == null) return;
                        mView.onFailde();
                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }
}
