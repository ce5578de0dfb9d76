/*
 * Picks a scanner implementation by platform version and forwards start and stop to it:
 * ModernBleScanner from API 26 (O), LegacyBleScanner from API 21 (Lollipop) through 25, and
 * BleLeScanner below 21.
 */
package ble.scan;

import android.content.Context;
import android.os.Build;

public class BleScanner {
    private static final String TAG = "d.c";

    public BleScannerBase scanner;

    public BleScanner(Context context, ScanCallback l) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            scanner = new ModernBleScanner(l);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanner = new LegacyBleScanner(l);
        } else {
            scanner = new BleLeScanner(context, l);
        }
    }

    public void start() {
        scanner.start();
    }

    public void stop() {
        scanner.stop();
    }
}
