package com.lorvivik.shanlingcontroller.services.csr;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.services.NotificationListener;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.qualcomm.qti.libraries.gaia.packets.GaiaPacket;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * The GAIA link to a headset of type 3. Every GAIA frame the headset sends is posted as
 * EventCenter code 11; the event of a notification frame also goes to the screen's
 * {@link NotificationListener} as its number ("2", "10", ...). When the link comes up the headset
 * is saved as type 3 and becomes the current one, and code 2 tells the screens.
 */
public class GAIABREDRProvider extends BREDRProvider {
    /** The RFCOMM service of GAIA. */
    public static final UUID GAIA_UUID = UUID.fromString("00001107-D102-11E1-9B23-00025B00A5A5");
    private static NotificationListener notificationListener;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean wasConnected;

    public static void setNotificationEvent(NotificationListener listener) {
        notificationListener = listener;
    }

    @Override
    protected UUID getUuid() {
        return GAIA_UUID;
    }

    public boolean sendGAIAUpgradePacket(byte[] packet, boolean isFlushed) {
        return sendData(packet);
    }

    /** Cuts the stream into whole GAIA frames; bytes before a frame's start are dropped. */
    @Override
    protected synchronized void onDataFound(byte[] data) {
        pending.write(data, 0, data.length);
        byte[] buffer = pending.toByteArray();
        int start = 0;
        while (true) {
            while (start < buffer.length && (buffer[start] & 0xFF) != GaiaPacket.SOF) start++;
            if (buffer.length - start < GaiaPacket.HEADER_LENGTH) break;
            int length = GaiaPacket.HEADER_LENGTH + (buffer[start + 3] & 0xFF) + ((buffer[start + 2] & 1) != 0 ? 1 : 0);
            if (buffer.length - start < length) break;
            onFrame(Arrays.copyOfRange(buffer, start, start + length));
            start += length;
        }
        pending.reset();
        pending.write(buffer, start, buffer.length - start);
    }

    private void onFrame(final byte[] frame) {
        // on the main thread, after what it runs now: a screen that sends its queries and then
        // registers gets the answers
        main.post(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new EventCenter<>(11, frame));
            }
        });
        int command = ((frame[6] & 0xFF) << 8) | (frame[7] & 0xFF);
        if (command == GaiaPacket.COMMAND_EVENT_NOTIFICATION && frame.length > GaiaPacket.HEADER_LENGTH) {
            final String key = String.valueOf(frame[GaiaPacket.HEADER_LENGTH] & 0xFF);
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (notificationListener != null) {
                        notificationListener.notificationCommand(key);
                    }
                }
            });
        }
    }

    @Override
    protected void onConnectionStateChanged(final int state) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_CONNECTED) {
                    wasConnected = true;
                    onConnected(getDevice());
                } else if (state == STATE_DISCONNECTED && wasConnected) {
                    wasConnected = false;
                    CustomApplication.getInstance().setConnected(false);
                    ToastUtils.showLongToast(CustomApplication.getInstance(), R.string.bluetooth_disconnected);
                    EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(0)));
                }
            }
        });
    }

    private void onConnected(BluetoothDevice device) {
        CustomApplication app = CustomApplication.getInstance();
        PreferenceUtil util = PreferenceUtil.getInstance(app);
        app.setConnected(true);
        util.setBleType(3);
        util.setBleMac(device.getAddress());
        util.setBleName(device.getName());
        MybluetoothDevice saved = new MybluetoothDevice(device, 3, device.getName(), device.getAddress());
        if (!LitePal.findAll(MybluetoothDevice.class).contains(saved)) {
            saved.save();
        }
        ToastUtils.showToast(app, R.string.bluetooth_connected);
        EventBus.getDefault().post(new EventCenter<>(2, new BluetoothState(1)));
    }
}
