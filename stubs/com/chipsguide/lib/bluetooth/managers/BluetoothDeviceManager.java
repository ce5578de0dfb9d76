// Stand-in for the chipsguide Bluetooth SDK (vendor code that no registry serves): finds Actions
// headsets by classic discovery and connects to one over RFCOMM, where the app's own BluzManager,
// BluzProtocol and BluzDevice carry everything. It reports the link, the headset's state and its
// card music to the app's listeners.
package com.chipsguide.lib.bluetooth.managers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.actions.ibluz.factory.IBluzDevice;
import com.actions.ibluz.factory.IBluzIO;
import com.actions.ibluz.factory.StreamBluzIO;
import com.actions.ibluz.manager.BluzManager;
import com.actions.ibluz.manager.BluzManagerData;
import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnCheckFirmwareListener;

import java.io.IOException;
import java.util.UUID;

public class BluetoothDeviceManager {
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /** Time the headset has to tell its firmware version before the manager is reported ready. */
    public static final int VERSION_TIMEOUT_MS = 3000;

    private static BluzManager bluzManager;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private BluetoothSocket socket;
    private BluetoothDevice device;
    private int mode;
    private String firmwareVersion;
    private String firmwareDeviceId;
    private BluetoothDeviceMusicManager.Card cardMusicManager;

    private OnBluetoothDeviceConnectionStateChangedListener connectionListener;
    private OnBluetoothDeviceManagerReadyListener readyListener;
    private OnBluetoothDeviceGlobalUIChangedListener globalUIListener;
    private OnBluetoothDeviceHotplugChangedListener hotplugListener;
    private OnBluetoothDeviceDiscoveryListener discoveryListener;
    private OnBluetoothDeviceCardMusicManagerReadyListener cardMusicReadyListener;

    public interface OnBluetoothDeviceConnectionStateChangedListener {
        /** state 1: connected, 0: disconnected. */
        void onBluetoothDeviceConnectionStateChanged(BluetoothDevice device, int state);
    }

    public interface OnBluetoothDeviceManagerReadyListener {
        void onBluetoothDeviceManagerReady();
    }

    public interface OnBluetoothDeviceGlobalUIChangedListener {
        void onBluetoothDeviceEQChanged(int presetIndex);

        void onBluetoothDeviceEQChanged(int presetIndex, int[] settings);

        void onBluetoothDeviceVolumeChanged(int volume, boolean isMuteVolume);

        void onBluetoothDeviceVoltageChanged(int voltage);

        void onBluetoothDeviceKeyChanged(int keyCode, int value);

        void onBluetoothDeviceBatteryChanged(int level, boolean isCharging);

        void onBluetoothDeviceModeChanged(int mode);

        void onBluetoothDeviceNameChanged(boolean isLocalName);

        void onBluetoothDeviceNameChanged(int deviceIndex, boolean isLocalName);
    }

    public interface OnBluetoothDeviceHotplugChangedListener {
        void onBluetoothDeviceLineInPlugChanged(boolean isPlugged);

        void onBluetoothDeviceUhostPlugChanged(boolean isPlugged);

        void onBluetoothDeviceCardPlugChanged(boolean isPlugged);

        void onBluetoothDeviceAntennaChanged(boolean isInnerSelected);
    }

    public interface OnBluetoothDeviceDiscoveryListener {
        void onBluetoothDeviceDiscoveryStarted();

        void onBluetoothDeviceDiscoveryFinished();

        void onBluetoothDeviceDiscoveryFound(BluetoothDevice device);
    }

    public interface OnBluetoothDeviceCardMusicManagerReadyListener {
        void onBluetoothDeviceCardMusicManagerReady();
    }

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            if (discoveryListener == null) return;
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                discoveryListener.onBluetoothDeviceDiscoveryFound((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                discoveryListener.onBluetoothDeviceDiscoveryStarted();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                discoveryListener.onBluetoothDeviceDiscoveryFinished();
            }
        }
    };

    public BluetoothDeviceManager(Context context) {
        this.context = context.getApplicationContext();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        this.context.registerReceiver(discoveryReceiver, filter);
    }

    /** The manager of the connected headset, null while none is connected. */
    public static BluzManager getBluzManager() {
        return bluzManager;
    }

    public boolean isDiscovering() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isDiscovering();
    }

    public boolean startDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.startDiscovery();
    }

    public boolean cancelDiscovery() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.cancelDiscovery();
    }

    public void connect(final BluetoothDevice target) {
        if (target == null) return;
        if (device != null && !device.getAddress().equals(target.getAddress())) {
            disconnect(device);
        } else if (socket != null) {
            return;
        }
        device = target;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BluetoothSocket s;
                try {
                    cancelDiscovery();
                    s = target.createRfcommSocketToServiceRecord(SPP_UUID);
                    s.connect();
                } catch (IOException e) {
                    device = null;
                    return;
                }
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        onLinkUp(s, target);
                    }
                });
            }
        }, "SPP " + target.getAddress()).start();
    }

    private void onLinkUp(final BluetoothSocket s, final BluetoothDevice target) {
        final IBluzIO io;
        try {
            io = new StreamBluzIO(s.getInputStream(), s.getOutputStream());
        } catch (IOException e) {
            device = null;
            return;
        }
        socket = s;
        IBluzDevice bluzDevice = new IBluzDevice() {
            @Override
            public IBluzIO getIO() {
                return io;
            }

            @Override
            public void disconnect(BluetoothDevice ignored) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (socket == s) BluetoothDeviceManager.this.disconnect(target);
                    }
                });
            }
        };
        final BluzManager manager = new BluzManager(context, bluzDevice, new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                if (socket != s) return;
                if (connectionListener != null) connectionListener.onBluetoothDeviceConnectionStateChanged(target, 1);
                readFirmwareVersion();
            }
        });
        bluzManager = manager;
        manager.setOnGlobalUIChangedListener(new BluzManagerData.OnGlobalUIChangedListener() {
            @Override
            public void onVolumeChanged(int volume, boolean mute) {
                if (globalUIListener != null) globalUIListener.onBluetoothDeviceVolumeChanged(volume, mute);
            }

            @Override
            public void onBatteryChanged(int battery, boolean charging) {
                if (globalUIListener != null) globalUIListener.onBluetoothDeviceBatteryChanged(battery, charging);
            }

            @Override
            public void onEQChanged(int eq) {
                if (globalUIListener != null) globalUIListener.onBluetoothDeviceEQChanged(eq);
            }

            @Override
            public void onModeChanged(int newMode) {
                mode = newMode;
                cardMusicManager = null;
                if (globalUIListener != null) globalUIListener.onBluetoothDeviceModeChanged(newMode);
            }
        });
        manager.setOnHotplugChangedListener(new BluzManagerData.OnHotplugChangedListener() {
            @Override
            public void onCardChanged(boolean inserted) {
                if (hotplugListener != null) hotplugListener.onBluetoothDeviceCardPlugChanged(inserted);
            }

            @Override
            public void onUhostChanged(boolean inserted) {
                if (hotplugListener != null) hotplugListener.onBluetoothDeviceUhostPlugChanged(inserted);
            }

            @Override
            public void onUSBSoundChanged(boolean inserted) {
            }

            @Override
            public void onLineinChanged(boolean inserted) {
                if (hotplugListener != null) hotplugListener.onBluetoothDeviceLineInPlugChanged(inserted);
            }

            @Override
            public void onAntennaChanged(boolean inserted) {
                if (hotplugListener != null) hotplugListener.onBluetoothDeviceAntennaChanged(inserted);
            }
        });
    }

    /** Asks the headset for its firmware version (the update's version frame), then reports ready. */
    private void readFirmwareVersion() {
        final BluzManager manager = bluzManager;
        final Runnable ready = new Runnable() {
            @Override
            public void run() {
                main.removeCallbacks(this);
                if (manager == bluzManager && readyListener != null) readyListener.onBluetoothDeviceManagerReady();
            }
        };
        final OTAUpdater updater = new OTAUpdater(context, manager::sendCustomData);
        final BluzManagerData.OnCustomDataListener versionListener = updater::onReceive;
        manager.addOnCustomDataListener(versionListener);
        updater.getFirmWareVersion(new OnCheckFirmwareListener() {
            @Override
            public void onCheckFWVersionSuccess(String version, String moduleNum) {
                manager.removeOnCustomDataListener(versionListener);
                firmwareVersion = version;
                firmwareDeviceId = moduleNum;
                ready.run();
            }
        });
        main.postDelayed(ready, VERSION_TIMEOUT_MS);
    }

    public void disconnect(BluetoothDevice target) {
        BluetoothSocket s = socket;
        BluetoothDevice was = device;
        socket = null;
        device = null;
        cardMusicManager = null;
        if (bluzManager != null) {
            bluzManager.release();
            bluzManager = null;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
            if (connectionListener != null) connectionListener.onBluetoothDeviceConnectionStateChanged(was, 0);
        }
    }

    public int getCurrentMode() {
        return mode;
    }

    public void setMode(int newMode) {
        if (bluzManager != null) bluzManager.setMode(newMode);
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public String getFirmwareDeviceID() {
        return firmwareDeviceId;
    }

    public BluetoothDeviceMusicManager.IBluetoothDeviceMusicManager getBluetoothDeviceCardMusicManager() {
        return cardMusicManager;
    }

    public void setOnBluetoothDeviceCardMusicManagerReadyListener(OnBluetoothDeviceCardMusicManagerReadyListener listener) {
        cardMusicReadyListener = listener;
        if (bluzManager == null) return;
        final BluzManager manager = bluzManager;
        final BluetoothDeviceMusicManager.Card[] created = new BluetoothDeviceMusicManager.Card[1];
        created[0] = new BluetoothDeviceMusicManager.Card(manager.getMusicManager(new BluzManagerData.OnManagerReadyListener() {
            @Override
            public void onReady() {
                if (manager != bluzManager) return;
                cardMusicManager = created[0];
                if (cardMusicReadyListener != null) cardMusicReadyListener.onBluetoothDeviceCardMusicManagerReady();
            }
        }));
    }

    public void setOnBluetoothDeviceConnectionStateChangedListener(OnBluetoothDeviceConnectionStateChangedListener listener) {
        connectionListener = listener;
    }

    public void setOnBluetoothDeviceManagerReadyListener(OnBluetoothDeviceManagerReadyListener listener) {
        readyListener = listener;
    }

    public void setOnBluetoothDeviceGlobalUIChangedListener(OnBluetoothDeviceGlobalUIChangedListener listener) {
        globalUIListener = listener;
    }

    public void setOnBluetoothDeviceHotplugChangedListener(OnBluetoothDeviceHotplugChangedListener listener) {
        hotplugListener = listener;
    }

    public void setOnBluetoothDeviceDiscoveryListener(OnBluetoothDeviceDiscoveryListener listener) {
        discoveryListener = listener;
    }
}
