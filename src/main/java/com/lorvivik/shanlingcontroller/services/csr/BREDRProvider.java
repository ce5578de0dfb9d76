/*
 * Keeps one RFCOMM link at a time. A connect call records the device, opens a socket to the
 * service of getUuid() and starts a thread that connects, hands each read to onDataFound and
 * closes the socket when the stream ends or fails. The state goes from disconnected to connecting
 * to connected, and each change is reported to onConnectionStateChanged on whichever thread made
 * it. The socket field marks the current link: close and the read loop compare against it, so a
 * thread left over from an earlier connect cannot reset the state of a newer link.
 */
package com.lorvivik.shanlingcontroller.services.csr;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * An RFCOMM link to a headset over Bluetooth BR/EDR: connects to the service of {@link #getUuid()},
 * reads what the headset sends on a thread of its own, and writes what the app sends.
 */
public abstract class BREDRProvider {
    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    private BluetoothDevice device;
    private volatile BluetoothSocket socket;
    private volatile OutputStream out;
    private volatile int state = STATE_DISCONNECTED;

    public BluetoothDevice getDevice() {
        return device;
    }

    public int getState() {
        return state;
    }

    /** Connects to the headset with that address; false if no link can be started. */
    public boolean connect(String address, Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            return false;
        }
        // A link that is open or still connecting is closed first. Its thread then sees that the
        // socket has changed and stops reading.
        if (state != STATE_DISCONNECTED) {
            disconnect();
        }
        device = adapter.getRemoteDevice(address);
        return connect();
    }

    /** Connects again to the last headset. */
    public boolean reconnectToDevice(Context context) {
        if (device == null) {
            return false;
        }
        if (state != STATE_DISCONNECTED) {
            disconnect();
        }
        return connect();
    }

    private boolean connect() {
        // Captured so that the thread keeps naming this device even if a later connect replaces
        // the field.
        final BluetoothDevice target = device;
        final BluetoothSocket s;
        try {
            s = target.createRfcommSocketToServiceRecord(getUuid());
        } catch (IOException e) {
            return false;
        }
        // Set before the thread starts, because close and the read loop treat any other socket as
        // stale.
        socket = s;
        setState(STATE_CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in;
                try {
                    BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
                    s.connect();
                    in = s.getInputStream();
                    // out is set only after the connect succeeds, and sendData refuses to write
                    // while it is null.
                    out = s.getOutputStream();
                } catch (IOException e) {
                    close(s);
                    return;
                }
                setState(STATE_CONNECTED);
                byte[] buffer = new byte[1024];
                try {
                    // Reading stops when the stream ends (read returns -1) or when socket no
                    // longer points at s. Closing the socket from another thread also ends a
                    // blocked read with an IOException.
                    for (int n; socket == s && (n = in.read(buffer)) >= 0; ) {
                        if (n > 0) {
                            // The buffer is reused by the next read, so the n bytes are copied
                            // out. A 12-byte read hands over a 12-byte array.
                            onDataFound(Arrays.copyOf(buffer, n));
                        }
                    }
                } catch (IOException e) {
                    // the link dropped
                }
                close(s);
            }
        }, "BR/EDR " + target.getAddress()).start();
        return true;
    }

    /**
     * Synchronized with the writes in sendData, so a socket is never closed in the middle of a
     * write. The state is reset only while s is still the current socket.
     */
    private synchronized void close(BluetoothSocket s) {
        try {
            s.close();
        } catch (IOException ignored) {
        }
        if (socket == s) {
            socket = null;
            out = null;
            setState(STATE_DISCONNECTED);
        }
    }

    public void disconnect() {
        BluetoothSocket s = socket;
        if (s != null) {
            close(s);
        }
    }

    /** Writes the bytes to the headset; false when there is no link. */
    protected boolean sendData(byte[] data) {
        OutputStream o = out;
        if (o == null || state != STATE_CONNECTED) {
            return false;
        }
        try {
            synchronized (this) {
                o.write(data);
                o.flush();
            }
            return true;
        } catch (IOException e) {
            // A failed write closes the whole link, and the listener is then told
            // STATE_DISCONNECTED.
            disconnect();
            return false;
        }
    }

    private void setState(int newState) {
        // Setting the state it already has is not reported again.
        if (state != newState) {
            state = newState;
            onConnectionStateChanged(newState);
        }
    }

    protected abstract UUID getUuid();

    /** Bytes as they came from the headset, on the reading thread. */
    protected abstract void onDataFound(byte[] data);

    protected abstract void onConnectionStateChanged(int state);
}
