/*
 * Wraps a Bluetooth device with a name, an alias, an address and one of three connection states.
 * Each state change is reported to the owning LPAVSBTManager as a pair of old and new state. Name
 * and address are read from the BluetoothDevice once, in the constructor. After that, changes only
 * come through setName or setAddress.
 */
package com.zentalia.lpvr.lpvrbean;

import android.bluetooth.BluetoothDevice;
import android.support.annotation.NonNull;

import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;

public class BaseDevice {
    /**
     * The three state constants are distinct codes that are only compared for equality, so their
     * numeric order has no meaning.
     */
    public static final int STATE_IDLE = 2561;
    public static final int STATE_CONNECTING = 2562;
    public static final int STATE_CONNECTED = 2563;

    private static final String TAG = "BaseDevice";

    private int mConnectionState = STATE_IDLE;
    /**
     * Keeps the state from before the last setConnectionState call so the manager receives both
     * old and new values.
     */
    private int mPreConnectionState = STATE_IDLE;
    protected BluetoothDevice mBluetoothDevice;
    protected LPAVSBTManager mLPAVSBTManager;

    private String mName;
    private String mAlias;
    private String mAddress;

    private boolean isLeDevice;


    public BaseDevice(@NonNull BluetoothDevice bluetoothDevice, @NonNull LPAVSBTManager lpavsbtManager, boolean isLeDevice) {
        mLPAVSBTManager = lpavsbtManager;
        mBluetoothDevice = bluetoothDevice;
        mName = bluetoothDevice.getName();
        mAddress = bluetoothDevice.getAddress();
        this.isLeDevice = isLeDevice;

    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }


    public boolean isConnecting() {
        return mConnectionState == STATE_CONNECTING;
    }

    public boolean isConnected() {
        return mConnectionState == STATE_CONNECTED;
    }

    public boolean isIdle() {
        return mConnectionState == STATE_IDLE;
    }


    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setAlias(String name) {
        mAlias = name;
    }

    public String getAlias() {
        return mAlias;
    }

    /**
     * The state is not checked against the constants and is not compared with the current one.
     * Setting STATE_CONNECTED twice still notifies the manager, with the pair (2563, 2563).
     */
    public void setConnectionState(int state) {
        mPreConnectionState = mConnectionState;
        mConnectionState = state;
        // @NonNull is not enforced at run time, so a null manager is still possible and is skipped
        // here.
        if (null != mLPAVSBTManager) {
            mLPAVSBTManager.onDeviceConnectStateChange(mPreConnectionState, mConnectionState);
        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(String mAddress) {
        this.mAddress = mAddress;
    }


    public boolean isLeDevice() {
        return isLeDevice;
    }

    /**
     * This overloads equals rather than overriding Object.equals, so equals(Object) and hash-based
     * collections still compare identity. Addresses match ignoring case. A null address on the
     * other device throws.
     */
    public boolean equals(BaseDevice baseDevice) {
        return baseDevice != null
                && baseDevice.getAddress().equalsIgnoreCase(mAddress);
    }
}
