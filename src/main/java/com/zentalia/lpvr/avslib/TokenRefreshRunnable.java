/*
 * Runs a callback-free refreshAccessToken using the single-token refresh token and client id from
 * preferences, then clears TokenManager.refreshing.
 */
package com.zentalia.lpvr.avslib;

import android.content.Context;
import android.content.SharedPreferences;

final class TokenRefreshRunnable implements Runnable {
    SharedPreferences preferences;
    Context context;

    @Override
    public void run() {
        TokenManager.refreshAccessToken(preferences.getString("refresh_token_112017", ""),preferences.getString("client_id_112017", ""), context, null);
        TokenManager.refreshing = false;
    }

}
