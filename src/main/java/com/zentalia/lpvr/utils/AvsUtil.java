/*
 * Static helpers for the voice client: a private preferences file under one fixed name, random
 * UUID strings for message ids, a check for an active connection, toasts posted to the main
 * thread, and debug logging split into pieces.
 */
package com.zentalia.lpvr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.util.UUID;

/** The voice client's preferences, ids, network state, toasts and long logs. */
public class AvsUtil {
    /**
     * All callers share this one file by name, so renaming it leaves earlier stored values behind.
     */
    private static final String PREFERENCES = "lpvr_avs";

    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** A new message id. */
    public static String getUuid() {
        return UUID.randomUUID().toString();
    }

    public static boolean isNetworkAvalible(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service, the device counts as offline instead of throwing.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        return network != null && network.isConnected();
    }

    public static void showAuthToast(Context context, String message) {
        show(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(Context context, String message) {
        show(context, message, Toast.LENGTH_LONG);
    }

    private static void show(final Context context, final String message, final int length) {
        // Posting to the main looper lets worker threads call this, and the application context
        // keeps the toast from holding an activity.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context.getApplicationContext(), message, length).show());
    }

    /** Logs a message longer than logcat takes in one line, in pieces. */
    public static void printLongLog(String tag, String message) {
        // A 7000-character message logs as pieces 0–3000, 3000–6000 and 6000–7000; an empty one
        // logs nothing.
        for (int start = 0; start < message.length(); start += 3000) {
            Log.d(tag, message.substring(start, Math.min(message.length(), start + 3000)));
        }
    }
}
