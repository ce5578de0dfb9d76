/*
 * Obtains, stores and refreshes OAuth access tokens through the Amazon token endpoint, keeping one
 * token record per profile project in a static map that is persisted as JSON under
 * "project_token". An authorization code is exchanged asynchronously, while validation compares
 * the stored absolute expiry with the clock and then reports success, starts a background refresh,
 * or refreshes synchronously with up to ten attempts. A separate single-token store under fixed
 * preference keys is written only by refreshAccessToken. Each successful save restarts the down
 * channel through LPAVSManager. State codes are 0 for a usable token, 1 for a failed refresh, and
 * 2 when no token is stored or the grant was rejected.
 */
package com.zentalia.lpvr.avslib;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.lpvrbean.AlexaProfile;
import com.zentalia.lpvr.lpvrbean.interfaces.RefresTokenError;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

class TokenManager {

    /**
     * Shared by every refreshWithToken call and its recursive retries; it is reset to 0 on success
     * and after the tenth failure.
     */
    private static int retryCount = 0;
    /**
     * Project name to token record; null until the first getProjectTokens call loads it, after
     * which every read and write goes through this map and saveProjectTokens persists it whole.
     */
    private static HashMap<String, TokenResponse> tokenCache;
    /**
     * Set before validateToken queues a background refresh so that only one is queued at a time;
     * cleared when the refresh returns, whatever its result.
     */
    static boolean refreshing = false;

    public interface TokenResponseCallback {

        void onSuccess(TokenResponse tokenResponse);

        void onError(Exception e);
    }

    public interface TokenCallback {

        void onSuccess(String accessToken);

        void onError(Exception e);
    }

    /**
     * Builds the form body by plain concatenation, with redirect_uri taken from
     * LPAlexaAccount.DEFAULT_URL after URL-decoding, and posts it without blocking.
     */
    static void exchangeAuthCode(Context context, @NonNull String code, AlexaProfile alexaProfile, @Nullable TokenManager.TokenResponseCallback callback) {
        StringBuilder bodyBuilder = new StringBuilder();
        try {
            bodyBuilder.append("grant_type=authorization_code")
                    .append("&code=").append(code)
                    .append("&client_id=").append(alexaProfile.getClientId())
                    .append("&client_secret=").append(alexaProfile.getClientSecret())
                    .append("&redirect_uri=").append(URLDecoder.decode(LPAlexaAccount.DEFAULT_URL, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this catch is not expected to run;
            // if it did, the body would lack redirect_uri.
            e.printStackTrace();
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), bodyBuilder.toString());
        Request request = new Request.Builder()
                .url("https://api.amazon.com/auth/O2/token")
                .post(body)
                .addHeader("Host", "api.amazon.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .addHeader("Cache-Control", "no-cache")
                .build();
        Call call = ClientUtil.getInstance().getLongTimeoutClient().newCall(request);
        // OkHttp runs both callback methods on its own worker thread, so the callback is never
        // invoked on the caller's thread.
        call.enqueue(new Callback() {

            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                e.printStackTrace();
                if (callback != null)
                    callback.onError(e);
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                ResponseBody responseBody = response.body();
                if (response.isSuccessful() && responseBody != null) {
                    String bodyStr = responseBody.string();
                    PrintLogsUtil.i("TokenManager", "getAccessToken : response received");
                    TokenResponse tokenResponse = GsonCore.fromJson(bodyStr, TokenResponse.class);

                    // An expires_in of 3600 seconds becomes now + 3,000,000 ms, so after this step
                    // the field holds epoch milliseconds; validateToken compares it directly with
                    // System.currentTimeMillis().
                    if (tokenResponse != null) {
                        // store an absolute expiry time, ten minutes before the real one
                        tokenResponse.expires_in = System.currentTimeMillis() + (tokenResponse.expires_in - 600) * 1000;

                        if(LPAVSManager.getInstance(context).getAccount()!=null) {
                            LPAVSManager.getInstance(context).getAccount().setAccountRestart(false);
                        }
                        LPAVSManager.getInstance(context).setDownchannelMode(false);

                        // Also restarts the down channel, so that channel state must already be
                        // reset by the lines above.
                        TokenManager.saveProjectToken(context, tokenResponse, alexaProfile);
                        if (callback != null)
                            callback.onSuccess(tokenResponse);
                    } else {
                        if (callback != null)
                            callback.onError(new Exception("tokenResponse is null"));
                        return;
                    }
                } else {
                    // An unsuccessful response or a missing body is reported to the callback.
                    if (callback != null)
                        callback.onError(new Exception("token request failed: " + response.code()));
                }
                // Closes the body on the success and failure paths alike.
                if (responseBody != null) {
                    responseBody.close();
                }
            }
        });

    }

    /**
     * Can block on a synchronous network refresh, so the caller waits until validation finishes.
     */
    static int getTokenState(@NonNull AlexaProfile alexaProfile, @NonNull Context context) {
        return validateToken(alexaProfile, context);
    }

    /**
     * With a stored expiry T: before T it returns 0; between T and T + 5 min it returns 0 and
     * queues one background refresh; from T + 5 min on it refreshes synchronously and returns that
     * result. Because T is ten minutes before the real expiry, the old token still has at least
     * five minutes left while it is reused.
     */
    private static int validateToken(@NonNull AlexaProfile alexaProfile, @NonNull Context context) {
        if (alexaProfile == null)
            return 2;
        // Both the persisted key and an entry for this project are required; otherwise the profile
        // counts as having no token.
        if (AvsUtil.getPreferences(context.getApplicationContext()).contains("project_token") && getProjectTokens(context).containsKey(alexaProfile.getProject())) {
            long expiresIn = getExpiresIn(context, alexaProfile);
            long now = System.currentTimeMillis();
            // within five minutes past the stored expiry the old token is still used while refreshing in the background
            if (expiresIn > now - 5 * 60 * 1000) {
                if (expiresIn <= now && !refreshing) {
                    TokenManager.refreshing = true;
                    ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The refresh token is read when the task runs, not when it is queued.
                            refreshWithToken(alexaProfile, context, getRefreshToken(context, alexaProfile));
                            TokenManager.refreshing = false;
                        }
                    });
                }
                return 0;
            } else {
                return refreshWithToken(alexaProfile, context, getRefreshToken(context, alexaProfile));
            }
        }
        return 2;
    }

    /**
     * Refreshes the token synchronously, using FormBody encoding and no client secret, and stores
     * the result in the single-token keys rather than in the project map. Returns 0 after a save,
     * 1 on any failure, and 2 when no callback is given and the current profile has no stored
     * access token.
     */
    static int refreshAccessToken(String refreshToken, String clientId, @NonNull Context context, TokenCallback callback) {
        FormBody.Builder formBuilder = new FormBody.Builder()
                .add("grant_type", "refresh_token")
                .add("refresh_token", refreshToken);
        formBuilder.add("client_id", clientId);
        RequestBody formBody = formBuilder.build();
        Request request = new Request.Builder()
                .url("https://api.amazon.com/auth/O2/token")
                .post(formBody)
                .build();
        Response response;
        try {
            response = ClientUtil.getInstance().getLongTimeoutClient().newCall(request).execute();
            String result = "";
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                result = responseBody.string();
                responseBody.close();
            }

            // The login check runs after the network call and only when no callback is given; with
            // a callback, the response is processed even when no token is stored.
            if (callback == null && checkLoginState(context, LPAVSManager.getInstance(context).getAlexaProfile()) == 2) {
                PrintLogsUtil.e("TokenManager", "refreshToken error by not login");
                return 2;
            }else{
                PrintLogsUtil.i("TokenManager", "getRefreshToken = " + response.code());
                if (response.isSuccessful() && !TextUtils.isEmpty(result)) {
                    TokenResponse tokenResponse = GsonCore.fromJson(result, TokenResponse.class);
                    if (tokenResponse != null) {
                        // The expiry is converted to absolute time inside saveTokenResponse, so
                        // tokenResponse itself keeps seconds.
                        saveTokenResponse(context,tokenResponse,clientId);
                        if(callback!=null){
                            callback.onSuccess(tokenResponse.access_token);
                        }
                        // The down channel is closed and then reopened so that it picks up the new
                        // token.
                        LPAVSManager.getInstance(context).closeDownchannelThread();
                        LPAVSManager.getInstance(context).openDownchannelThread();
                        return 0;
                    } else {
                        if (callback != null) {
                            callback.onError(new Exception(result));
                        }
                        return 1;
                    }
                } else {
                    if (callback != null) {
                        callback.onError(new IllegalStateException(result));
                    }
                    return 1;
                }
            }
        } catch (Exception e) {
            // An exception thrown by callback.onSuccess is also caught here, so onError can follow
            // onSuccess.
            e.printStackTrace();
            if (callback != null) {
                callback.onError(e);
            }
            return 1;
        }
    }

    /**
     * Refreshes the token synchronously with the client secret and retries by recursion, without
     * delay, using the same refresh token. With retryCount at 0, it makes one attempt plus nine
     * retries; the tenth failure raises the count to 10, resets it to 0 and returns 1.
     */
    private static int refreshWithToken(@NonNull AlexaProfile alexaProfile, @NonNull Context context, String refreshToken) {
        String clientId = alexaProfile.getClientId();
        String clientSecret = alexaProfile.getClientSecret();
        String body = "grant_type=refresh_token" +
                "&refresh_token=" + refreshToken +
                "&client_id=" + clientId +
                "&client_secret=" + clientSecret;
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"),
                body);
        Request request = new Request.Builder()
                .url("https://api.amazon.com/auth/O2/token")
                .post(requestBody)
                .addHeader("Host", "api.amazon.com")
                .addHeader("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .addHeader("Cache-Control", "no-cache")
                .build();
        Response response;
        try {
            response = ClientUtil.getInstance().getLongTimeoutClient().newCall(request).execute();
            String result = "";
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                result = responseBody.string();
                responseBody.close();
            }

            // The response is discarded and 2 is returned when no access token is stored for this
            // project by the time the response arrives.
            if (checkLoginState(context, alexaProfile) == 2) {
                PrintLogsUtil.i("TokenManager", "refreshToken error by not login");
                return 2;
            }else{
                PrintLogsUtil.i("TokenManager", "getRefreshToken = " + response.code());
                if (response.isSuccessful() && !TextUtils.isEmpty(result)) {
                    TokenResponse tokenResponse = GsonCore.fromJson(result, TokenResponse.class);
                    if (tokenResponse != null) {
                        retryCount = 0;
                        // Converts the expiry to absolute time minus ten minutes, as
                        // exchangeAuthCode does, before the record replaces the project entry.
                        tokenResponse.expires_in = System.currentTimeMillis() + (tokenResponse.expires_in - 600) * 1000;
                        TokenManager.saveProjectToken(context, tokenResponse, alexaProfile);
                        return 0;
                    } else {
                        if(++retryCount < 10) {
                            return refreshWithToken(alexaProfile, context, refreshToken);
                        } else {
                            retryCount = 0;
                            PrintLogsUtil.i("TokenManager", "token刷新十次失败...");
                            return 1;
                        }
                    }
                } else {
                    // These three error codes end retrying: the account is logged out and 2 is
                    // returned, while any other error or an unparsable body is retried.
                    RefresTokenError refresTokenError = GsonCore.fromJson(result, RefresTokenError.class);
                    if (refresTokenError != null && !TextUtils.isEmpty(refresTokenError.getError()) && (refresTokenError.getError().equalsIgnoreCase("invalid_grant") || refresTokenError.getError().equalsIgnoreCase("unauthorized_client") || refresTokenError.getError().equalsIgnoreCase("invalid_request"))) {
                        if (LPAVSManager.getInstance(context).getAccount() != null) {
                            LPAVSManager.getInstance(context).getAccount().logOut();
                        }
                        return 2;
                    }
                    if(++retryCount < 10) {
                        return refreshWithToken(alexaProfile, context, refreshToken);
                    } else {
                        retryCount = 0;
                        PrintLogsUtil.i("TokenManager", "token刷新十次失败...");
                        return 1;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Turns each comma in the stack-trace array into a line break, so the frames are
            // logged on separate lines.
            PrintLogsUtil.e("TokenManager", "exception ::: " + e.toString() + "\n" + Arrays.toString(e.getStackTrace()).replace(",", "\n"));
            // Network and parsing exceptions use the same ten-attempt budget as failed responses.
            if(++retryCount < 10) {
                return refreshWithToken(alexaProfile, context, refreshToken);
            }else {
                retryCount = 0;
                return 1;
            }
        }
    }

    /**
     * Only checks whether an access token is stored for the profile's project; the expiry is not
     * checked, and a null profile gives 2.
     */
    static int checkLoginState(@NonNull Context context, AlexaProfile alexaProfile) {
        String accessToken = TokenManager.getAccessToken(context, alexaProfile);
        if (TextUtils.isEmpty(accessToken)) {
            return 2;
        }
        return 0;
    }

    /**
     * Writes the single-token keys with the expiry stored as epoch milliseconds ten minutes early;
     * an empty clientId leaves the previously stored id in place. The apply call writes to disk
     * asynchronously.
     */
    private static void saveTokenResponse(Context context, TokenResponse tokenResponse, String clientId) {
        SharedPreferences.Editor editor = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        editor.putString("access_token_112017", tokenResponse.access_token);
        editor.putString("refresh_token_112017", tokenResponse.refresh_token);
        editor.putLong("token_expires_112017", System.currentTimeMillis() + (tokenResponse.expires_in - 600) * 1000);
        if (!TextUtils.isEmpty(clientId))
            editor.putString("client_id_112017", clientId);
        editor.apply();
    }

    static long getTokenExpires(@NonNull Context context) {
        SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
        // Returns 0 when the preferences or the key are missing.
        return preferences != null ? preferences.getLong("token_expires_112017", 0) : 0;
    }

    private static void saveProjectTokens(Context context) {
        // Serializes the whole cached map, so any entry added or removed from the cache is
        // persisted here.
        String projectTokenJson = GsonCore.toJson(getProjectTokens(context));
        PrintLogsUtil.i("TokenManager", "saveProjectTokenNotepad");
        SharedPreferences.Editor editor = AvsUtil.getPreferences(context.getApplicationContext()).edit();
        editor.putString("project_token", projectTokenJson);
        editor.apply();
    }

    /**
     * Returns an empty string for a null profile or a project with no entry, which checkLoginState
     * treats as logged out.
     */
    static String getAccessToken(Context context, AlexaProfile alexaProfile) {
        if (alexaProfile != null) {
            TokenResponse tokenResponse = getProjectTokens(context).get(alexaProfile.getProject());
            if (tokenResponse != null) {
                return tokenResponse.access_token;
            }
        }
        return "";
    }

    private static String getRefreshToken(Context context, AlexaProfile alexaProfile) {
        if (alexaProfile == null) return "";
        TokenResponse tokenResponse = getProjectTokens(context).get(alexaProfile.getProject());
        if (tokenResponse != null) {
            return tokenResponse.refresh_token;
        }
        return "";
    }

    /**
     * Returns epoch milliseconds as stored by the save paths, or 0 when there is no record.
     */
    private static long getExpiresIn(Context context, AlexaProfile alexaProfile) {
        if (alexaProfile == null) return 0;
        TokenResponse tokenResponse = getProjectTokens(context).get(alexaProfile.getProject());
        if (tokenResponse != null) {
            return tokenResponse.expires_in;
        }
        return 0;
    }

    /**
     * The caller must already have converted expires_in to absolute time; this replaces any
     * earlier record for the project and restarts the down channel.
     */
    private static void saveProjectToken(@NonNull Context context, @NonNull TokenResponse tokenResponse, @NonNull AlexaProfile alexaProfile) {
        getProjectTokens(context).put(alexaProfile.getProject(), tokenResponse);
        saveProjectTokens(context);
        LPAVSManager.getInstance(context).closeDownchannelThread();
        LPAVSManager.getInstance(context).openDownchannelThread();
    }

    /**
     * Loads the map once; later calls return the cache without reading preferences again. If
     * loading throws, the error is logged, the cache stays null, null is returned, and the next
     * call tries again.
     */
    private static HashMap<String, TokenResponse> getProjectTokens(Context context) {
        try {
            if (tokenCache == null) {
                SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
                if (preferences.contains("project_token")) {
                    String projectTokenJson = preferences.getString("project_token", null);
                    PrintLogsUtil.i("TokenManager", "getProjectTokenNotepad");
                    if (!TextUtils.isEmpty(projectTokenJson)) {
                        tokenCache = GsonCore.fromModelJson(projectTokenJson, new TypeToken<HashMap<String, TokenResponse>>() {
                        });
                    } else {
                        tokenCache = new HashMap<>();
                    }
                } else {
                    tokenCache = new HashMap<>();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            PrintLogsUtil.e("TokenManager", "getProjectTokenNotepad error = " + e.getMessage());
        }
        return tokenCache;
    }

    /**
     * The single-token keys are removed when they exist, and the profile's project entry is
     * removed from the project map.
     */
    static void clearTokens(Context context, AlexaProfile alexaProfile) {
        SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
        if (preferences != null && preferences.contains("client_id_112017")) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.remove("access_token_112017");
            editor.remove("refresh_token_112017");
            editor.remove("client_id_112017");
            editor.remove("token_expires_112017");
            editor.apply();
        }
        // The null check itself loads the map from preferences if it is not cached yet; after the
        // entry is removed, the remaining map is rewritten.
        if (alexaProfile != null && getProjectTokens(context) != null) {
            getProjectTokens(context).remove(alexaProfile.getProject());
            TokenManager.saveProjectTokens(context);
        }
    }

    /**
     * Filled by Gson from the token response; expires_in arrives in seconds and is replaced with
     * absolute epoch milliseconds before the record is stored, so the persisted JSON holds
     * milliseconds.
     */
    public class TokenResponse {
        String access_token;
        String refresh_token;
        long expires_in;
        public String token_type;
    }
}
