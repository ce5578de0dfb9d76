package com.lorvivik.shanlingcontroller.services.csr;

import android.app.Service;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A service that updates a headset's firmware and tells the screens' handlers how it goes: every
 * message has what = {@link #UPGRADE_MESSAGE} and, as arg1, one of the UPGRADE_* kinds.
 */
public abstract class BluetoothService extends Service {
    public static final int UPGRADE_MESSAGE = 7;
    /** The update finished on the headset. */
    public static final int UPGRADE_FINISHED = 0;
    /** The headset asks to go on; obj is the Integer kind of confirmation. */
    public static final int UPGRADE_REQUEST_CONFIRMATION = 1;
    /** The update failed; obj is the Integer error. */
    public static final int UPGRADE_ERROR = 3;
    /** obj is the Double percent of the file sent. */
    public static final int UPGRADE_UPLOAD_PROGRESS = 4;
    /** Confirmation kind: the whole file reached the headset. */
    public static final int CONFIRMATION_TRANSFER_COMPLETE = 1;

    private final List<Handler> handlers = new ArrayList<>();

    public void addHandler(Handler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void removeHandler(Handler handler) {
        handlers.remove(handler);
    }

    protected void sendUpgradeMessage(int kind, Object content) {
        for (Handler handler : new ArrayList<>(handlers)) {
            Message.obtain(handler, UPGRADE_MESSAGE, kind, 0, content).sendToTarget();
        }
    }

    public abstract void enableUpgrade(boolean enabled);

    public abstract void startUpgrade(File file);

    public abstract void sendConfirmation(int type, boolean confirmed);
}
