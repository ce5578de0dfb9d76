// Stand-in for the chipsguide Bluetooth SDK (vendor code that no registry serves): sends the
// app's custom command bytes to the connected Actions headset through BluzManager.
package com.chipsguide.lib.bluetooth.commands;

import com.actions.ibluz.manager.BluzManager;
import com.chipsguide.lib.bluetooth.managers.BluetoothDeviceManager;

public class BluetoothDeviceCommandManager {
    /** The key of the app's custom commands; the headset answers with 0x41B0. */
    public static final int CUSTOM_COMMAND_KEY = BluzManager.buildKey(4, 0xB0);

    public static void c(byte[] command) {
        BluzManager manager = BluetoothDeviceManager.getBluzManager();
        if (manager != null && command != null && command.length > 0) {
            manager.sendCustomCommand(CUSTOM_COMMAND_KEY, 0, 0, command);
        }
    }
}
