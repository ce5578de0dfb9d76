/*
 * Scans for Bluetooth LE devices with the adapter-level startLeScan API and passes each
 * advertisement to the supplied ScanCallback. The adapter is looked up once in the constructor and
 * reused by start and stop. When there is no adapter, start reports BLUETOOTH_OFF instead of
 * scanning.
 */
package ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

public class BleLeScanner extends BleScannerBase{

    private static final String TAG = "d.d";

    public BluetoothAdapter adapter = null;
    private ScanCallback listener = null;

    public BleLeScanner(Context context, ScanCallback l) {
        listener = l;
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        adapter = bm.getAdapter();
    }

    @Override
    public void start() {
        if (null != adapter) {
            // The inherited scanning flag records whether startLeScan accepted the request, and
            // stop clears it whether or not a scan was running.
            scanning = adapter.startLeScan(leScanCallback);
            String message = "mBluetooth.startLeScan() " + scanning;
        } else {
            listener.onError(ScanError.BLUETOOTH_OFF);
        }
    }

    @Override
    public void stop() {
        scanning = false;
        if (null != adapter) {
            adapter.stopLeScan(leScanCallback);
        }
    }

    /**
     * A single callback instance is kept in a field because stopLeScan only stops the scan that
     * was registered with that same callback object.
     */
    private BluetoothAdapter.LeScanCallback leScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(BluetoothDevice device, int i, byte[] bytes) {
            listener.onDeviceFound(device, i, bytes);
        }
    };
}
