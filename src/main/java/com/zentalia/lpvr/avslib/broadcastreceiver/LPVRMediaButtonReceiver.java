/*
 * Receives media button broadcasts and looks up the LPAVSManager instance. For
 * ACTION_MEDIA_BUTTON, it takes the KeyEvent from the EXTRA_KEY_EVENT extra and prints its key
 * code to standard output.
 */
package com.zentalia.lpvr.avslib.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.zentalia.lpvr.avslib.LPAVSManager;

public class LPVRMediaButtonReceiver extends BroadcastReceiver {

    private LPAVSManager avsManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        intent.getAction();
        avsManager = LPAVSManager.getInstance(context);
        if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            Bundle extras = intent.getExtras();
            // The extra is stored as a Parcelable and has to be cast back to KeyEvent.
            KeyEvent event = (KeyEvent) extras.get(Intent.EXTRA_KEY_EVENT);
            System.out.println("KeyCode ==== " + event.getKeyCode());
            event.getKeyCode();
        }
    }
}
