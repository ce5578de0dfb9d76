/*
 * Tracks the Alexa account's login state and drives authorization. It opens the sign-in screens,
 * turns an auth code or a refresh token into tokens through TokenManager, and uploads the device's
 * capability list. Every state change goes through setAlexaAccountState, which sends a local
 * broadcast and tells the LPAVSManager. checkLoginState maps TokenManager's token state onto the
 * account state; the first valid result after accountRestart is cleared starts GPS and the
 * capability upload. The upload runs on a pool thread, is guarded by capabilitiesRunning, and is
 * sent again on failure and on location-provider changes. The manager's AlexaProfile must be set
 * before any login.
 */
package com.zentalia.lpvr.avslib;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zentalia.lpvr.avslib.avsauthorize.activity.AlexaLoginActivity;
import com.zentalia.lpvr.avslib.avsauthorize.activity.AlexaSplashActivety;
import com.zentalia.lpvr.avslib.connection.ClientUtil;
import com.zentalia.lpvr.lpvrbean.AlexaProfile;
import com.zentalia.lpvr.lpvrbean.interfaces.context.ContextPool;
import com.zentalia.lpvr.lpvrcallback.AuthorizationCallback;
import com.zentalia.lpvr.lpvrlistener.AmazonAlexaRequestListener;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class LPAlexaAccount {
    /**
     * Public and mutable. buildAuthorizeUrl reads it on each call as the redirect_uri, so a change
     * affects only URLs built afterwards.
     */
    public static String DEFAULT_URL = "https://auth.example/alexa.php";
    public static final String ACTION_STATE_CHANGED = "com.zentalia.LPVSAccountStateChangeNotify";
    /**
     * Key of the int extra that carries the new account state in the ACTION_STATE_CHANGED
     * broadcast.
     */
    public static final String ACCOUNT_STATE = "com.zentalia.lpvr.avslib." + "ACCOUNT_STATE";

    /**
     * The values 0, 1 and 2 line up with the token states that checkLoginState maps: 0 to valid, 1
     * to invalid, 2 to not logged in.
     */
    public class LpAlexaAccountState {
        public static final int LP_ALEXA_ACCOUNT_VALID = 0;
        public static final int LP_ALEXA_ACCOUNT_INVALID = 1;
        public static final int LP_ALEXA_ACCOUNT_NOTLOGIN = 2;

    }

    /**
     * Last state pushed through setAlexaAccountState. getState does not read it; it asks
     * TokenManager directly.
     */
    private int alexaAccountState = LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN;
    private Context context;
    private final LPAVSManager avsManager;
    /**
     * Stored by startLogin and read later by requestListener, so it stays null until a browser
     * login has been started.
     */
    private AuthorizationCallback authorizationCallback;
    /**
     * When false, the next valid token check in checkLoginState starts GPS and the capability
     * upload once, then sets it to true. login() clears it so that a fresh login triggers both
     * again.
     */
    private boolean accountRestart;
    /**
     * Volatile because the pool thread resets it in the finally block while setCapabilities reads
     * it under the object lock.
     */
    private volatile boolean capabilitiesRunning;


    @SuppressLint("HardwareIds")
    LPAlexaAccount(@NonNull Context context, @NonNull LPAVSManager avsManager) {
        this.context = context;
        this.avsManager = avsManager;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        intentFilter.setPriority(Integer.MAX_VALUE);
        // The receiver gets every location-provider change for as long as it stays registered on
        // this context; each change leads to another capability upload attempt.
        context.registerReceiver(new GPSReceiver(), intentFilter);
    }

    /**
     * 获取登陆状态
     *
     * @return 0：valid 1：invalid 2：没有登陆
     */
    public int getState() {
        // The result comes from the stored tokens for the current profile, not from
        // alexaAccountState.
        int tokenState = TokenManager.checkLoginState(context, avsManager.getAlexaProfile());
        return tokenState;
    }

    /**
     * 启动alexa登陆授权Url网页
     */
    public void logIn(Activity activity, @NonNull AuthorizationCallback authorizationCallback) {
        // With no profile the callback fails at once and is not stored, so requestListener will
        // not report to it later.
        if (avsManager.getAlexaProfile() == null) {
            authorizationCallback.onError(new NullPointerException("Please setAlexaProfile()!"));
        } else {
            startLogin(activity, authorizationCallback);
        }

    }

    /**
     * 使用token登陆
     */
    public void login(final String refreshToken, final String deviceSerialName, final AuthorizationCallback callback) {
        // The token refresh runs on a cached pool thread. This code does not post the callback
        // back to the main thread.
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                TokenManager.refreshAccessToken(refreshToken, deviceSerialName, context, new TokenManager.TokenCallback() {
                    @Override
                    public void onSuccess(String refreshAccesstoke) {
                        // Clearing accountRestart lets the next successful checkLoginState start
                        // GPS and upload capabilities again for the new session.
                        setAccountRestart(false);
                        avsManager.setDownchannelMode(false);
                        setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_VALID);
                        ContextPool.getInstance().resetAll();
                        callback.onSuccess();
                    }

                    @Override
                    public void onError(Exception ex) {
                        setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN);
                        callback.onError(ex);
                    }
                });
            }
        });

    }

    /**
     * 退出登陆
     */
    public void logOut() {
        // Player and location are released first, then tokens are cleared, and the state is
        // published as not logged in before the downchannel thread closes.
        avsManager.releasePlayerAndLocation();
        TokenManager.clearTokens(context, avsManager.getAlexaProfile());

        setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN);

        avsManager.closeDownchannelThread();
    }

    /**
     * 获取token过期时间
     */
    public long getExpiredTokenDate() {
        // Read straight from TokenManager; it does not depend on the current profile.
        return TokenManager.getTokenExpires(context);
    }

    /**
     * 检查账号登陆状态
     */
    public synchronized boolean checkLoginState(boolean isNetConnected) {
        // The result is true only when the token state is 0 and avsManager.isReady() is true.
        // Token state 2 and any unknown state force false. State 1 returns the caller's flag, so
        // setCapabilities, which passes false, never uploads with an invalid token.
        if (null == this.avsManager.getAlexaProfile()) return false;
        boolean aech = isNetConnected;
        int tokenState = TokenManager.getTokenState(this.avsManager.getAlexaProfile(), context);

        if (tokenState == 0) {
            // Only the switch to valid is guarded. Repeated calls in state 1 or 2 rebroadcast the
            // same state every time.
            if (alexaAccountState != LpAlexaAccountState.LP_ALEXA_ACCOUNT_VALID) {
                setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_VALID);
            }
            // The first valid check triggers startLocationAndRetry, which calls setCapabilities.
            // That calls this method again, but accountRestart is already true, so the nesting
            // stops after one level.
            startLocationAndRetry();
            aech = true;
        } else if (tokenState == 2) {
            setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN);
            aech = false;
        } else if (tokenState == 1) {
            // an invalid token keeps the caller's value
            setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_INVALID);
        } else {
            aech = false;
        }

        // Example: token state 0 with the manager not ready returns false, yet GPS and the upload
        // attempt have already been started above.
        return aech && avsManager.isReady();
    }


    public String getAccessToken() {
        // Reads the stored access token for the current profile; setCapabilities puts it into the
        // Bearer header.
        return TokenManager.getAccessToken(context,
                this.avsManager.getAlexaProfile());
    }

    private void startLocationAndRetry() {
        // Start GPS on the main thread once, then push the capabilities.
        if (!accountRestart) {
            // Set before posting and uploading, so a nested checkLoginState from setCapabilities
            // does not enter this branch again.
            setAccountRestart(true);
            // startGPS is posted to the main looper, so it runs after the current call returns.
            // setCapabilities below does not wait for it.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    avsManager.getLocationUtil().startGPS(context);
                }
            });
            // Called without waiting for GPS. Whether Navigation is declared depends only on the
            // location permission, checked on the pool thread.
            setCapabilities();
        }
    }


    public void setAccountRestart(boolean accountRestart) {
        this.accountRestart = accountRestart;
    }

    /**
     * Synchronized so that the login check and the capabilitiesRunning test-and-set happen
     * together. Two callers cannot both start an upload, and a second call while one runs returns
     * at once.
     */
    private synchronized void setCapabilities() {
        // Passing false means only token state 0 with a ready manager leads to an upload. This
        // check also ends the retry chain once the user is logged out or the token goes invalid.
        if(!checkLoginState(false)){
            return;
        }
        if (capabilitiesRunning) {
            return;
        }
        capabilitiesRunning = true;

        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                Response capabilitiesResponse = null;
                boolean capabilitiesSuccess = false;
                PrintLogsUtil.i("LPAlexaAccount", "start setCapabilities...");
                ResponseBody responseBody = null;
                Call okhttpCall = null;
                try {
                    //插入位置信息
                    StringBuilder capabilities = new StringBuilder();
                    // Ends in a comma so that it can be placed directly before NOTNAVIGATION's
                    // entries.
                    final String NAVIGATION = "{\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"Navigation\",\n" +
                            "\t\t\"version\": \"1.2\"\n" +
                            "\t}, ";

                    // Has no trailing comma, so the array stays well-formed with or without
                    // NAVIGATION in front: 14 entries without location permission, 15 with it.
                    final String NOTNAVIGATION = "{\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"Speaker\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"Alerts\",\n" +
                            "\t\t\"version\": \"1.1\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"Notifications\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"Settings\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"SpeechRecognizer\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"AudioPlayer\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"PlaybackController\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"SpeechSynthesizer\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"System\",\n" +
                            "\t\t\"version\": \"1.2\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"TemplateRuntime\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"VisualActivityTracker\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"AudioActivityTracker\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"Alexa.DoNotDisturb\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}, {\n" +
                            "\t\t\"type\": \"AlexaInterface\",\n" +
                            "\t\t\"interface\": \"InteractionModel\",\n" +
                            "\t\t\"version\": \"1.0\"\n" +
                            "\t}";
                    // Assembled as envelope, optional Navigation entry, the fixed list, then the
                    // closing bracket. The order matters because NAVIGATION carries the separating
                    // comma.
                    capabilities.append("{\n" +
                            "\t\"envelopeVersion\": \"20160207\",\n" +
                            "\t\"capabilities\": [");
                    // Checked on every upload, so a later permission grant followed by a provider
                    // change or retry sends the list with Navigation.
                    if (avsManager.checkLocationPermission()) {
                        capabilities.append(NAVIGATION).append(NOTNAVIGATION);
                    } else {
                        capabilities.append(NOTNAVIGATION);
                    }
                    capabilities.append("]\n" +
                            "}");
                    final String CAPABILITIES = capabilities.toString();
                    MediaType mediaType = MediaType.parse("application/json");
                    RequestBody body = RequestBody.create(mediaType, CAPABILITIES);
                    // A PUT of the JSON with the current access token as a Bearer token. The token
                    // is read at the moment of each attempt, so a retry picks up a refreshed
                    // token.
                    Request request = new Request.Builder()
                            .url("https://api.amazonalexa.com/v1/devices/@self/capabilities")
                            .put(body)
                            .addHeader("Content-Type", "application/json")
                            .addHeader("Authorization", "Bearer " + getAccessToken())
                            .build();
                    ClientUtil clientUtil = ClientUtil.getInstance();
                    // A new client built from the standard client's settings for this one call.
                    OkHttpClient okHttpClient = clientUtil.getStandardClient().newBuilder().build();
                    okhttpCall = okHttpClient.newCall(request);
                    capabilitiesResponse = okhttpCall.execute();
                    if (capabilitiesResponse != null) {
                        responseBody = capabilitiesResponse.body();
                        PrintLogsUtil.i("LPAlexaAccount", "setCapabilities code = " + capabilitiesResponse.code());
                        // Only 204 counts as success. Any other status, such as an auth error,
                        // leaves capabilitiesSuccess false and leads to a retry.
                        if (capabilitiesResponse.code() == 204) {
                            capabilitiesSuccess = true;
                            PrintLogsUtil.i("LPAlexaAccount", "setCapabilities Success...");
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    PrintLogsUtil.e("LPAlexaAccount", "setCapabilities Failure : " + e.toString());
                } finally {
                    // Closing the body releases the response's resources whatever the status was.
                    if (null != responseBody) {
                        responseBody.close();
                    }
                    if (null != okhttpCall) {
                        okhttpCall.cancel();
                    }
                    // Cleared before the retry call, otherwise the capabilitiesRunning guard in
                    // setCapabilities would reject the retry.
                    capabilitiesRunning = false;
                    if (!capabilitiesSuccess) {
                        // Sleeps on the pool thread, then calls setCapabilities again, which
                        // queues a new task. Failures therefore repeat about once a second until a
                        // 204 arrives or the login check fails. A RuntimeException from the try
                        // block still passes through here and retries.
                        SystemClock.sleep(1000);
                        setCapabilities();
                    }
                }
            }
        });
    }

    /**
     * Always notifies, even when the value is unchanged, so listeners can get repeated broadcasts
     * of the same state.
     */
    public void setAlexaAccountState(int alexaAccountState) {
        this.alexaAccountState = alexaAccountState;
        notifyStateChanged();
    }

    /**
     * Receives the result of the browser authorization. The login activities presumably get it
     * through getAmazonAlexaRequestListener. Each path ends in a state change and then a call to
     * the stored callback if there is one.
     */
    private AmazonAlexaRequestListener requestListener = new AmazonAlexaRequestListener() {

        @Override
        public void onSuccess(String authCode) {
            // Without a profile the code cannot be exchanged. It returns silently, with no state
            // change and no callback.
            if (null == avsManager.getAlexaProfile()) return;
            TokenManager.exchangeAuthCode(context, authCode, avsManager.getAlexaProfile(), new TokenManager.TokenResponseCallback() {
                @Override
                public void onSuccess(TokenManager.TokenResponse accessTokenBean) {
                    setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_VALID);
                    // Reset after the state is valid and before the caller is told, as login()
                    // also does.
                    ContextPool.getInstance().resetAll();
                    if (null != authorizationCallback) {
                        authorizationCallback.onSuccess();
                    }
                }

                @Override
                public void onError(Exception ex) {
                    setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN);
                    if (null != authorizationCallback) {
                        authorizationCallback.onError(ex);
                    }
                }
            });
        }

        @Override
        public void onCancel() {
            setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN);
            if (null != authorizationCallback) {
                authorizationCallback.onCancel();
            }
        }

        @Override
        public void onFailure(Exception ex) {
            setAlexaAccountState(LpAlexaAccountState.LP_ALEXA_ACCOUNT_NOTLOGIN);
            if (null != authorizationCallback) {
                authorizationCallback.onError(ex);
            }
        }
    };

    /**
     * 启动添加授权页面
     */
    private void startLogin(Activity activity, AuthorizationCallback authorizationCallback) {
        this.authorizationCallback = authorizationCallback;
        // Both outcomes report through the callback. With no network it also shows a toast and
        // starts no activity.
        if (!AvsUtil.isNetworkAvalible(context)) {
            authorizationCallback.onError(new NetworkErrorException("No Network Connect"));
            AvsUtil.showAuthToast(context, "Currently there is no Internet connection, please make sure that you have opened the network");
        } else {
            if (null == avsManager.getAlexaProfile()) {
                authorizationCallback.onError(new NullPointerException("AlexaProfile is null"));
                return;
            }
            Intent login = null;
            // API level 22 uses the login activity with only the authorize URL. Every other level
            // uses the splash activity, which also gets the splash URL.
            if (Build.VERSION.SDK_INT == 22) {
                login = new Intent(activity, AlexaLoginActivity.class);
            } else {
                login = new Intent(activity, AlexaSplashActivety.class);
                login.putExtra("alexa_splash_url", buildSplashUrl(avsManager.getAlexaProfile()));
            }
            // If the client ID or product ID is empty, both URLs are empty strings, but the
            // activity is still started.
            login.putExtra("authorize_url", buildAuthorizeUrl(avsManager.getAlexaProfile()));
            activity.startActivity(login);
        }

    }

    /**
     * 构建开场界面的URL
     */
    private String buildSplashUrl(AlexaProfile alexaProfile) {
        StringBuilder splashUrl = new StringBuilder();

        // Empty client or product IDs give an empty string, which startLogin still passes to the
        // activity.
        if (TextUtils.isEmpty(alexaProfile.getClientId()) || TextUtils.isEmpty(alexaProfile.getProductId())) {
            return "";
        }
        // The client ID and product ID are trimmed, but the project name, used as the device
        // serial number, is inserted as it is. Only the query keys are added unencoded.
        splashUrl.append("https://alexa-voice-service-setup.amazon.com/splash-screen?")
                .append("client_id=")
                .append(alexaProfile.getClientId().trim())
                .append("&")
                .append("scope_data=")
                .append("%7B%22alexa:all%22:%7B%22productID%22%3A%22")
                .append(alexaProfile.getProductId().trim())
                .append("%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22")
                .append(avsManager.getProjectName())
                .append("%22%7D%7D%7D");

        return splashUrl.toString();
    }

    /**
     * 构建登录界面的URL
     */
    private String buildAuthorizeUrl(AlexaProfile alexaProfile) {
        StringBuilder authCodeUrl = new StringBuilder();

        // Same empty-ID rule as buildSplashUrl. Here the scope and scope_data are percent-encoded,
        // and the request asks for an authorization code.
        if (TextUtils.isEmpty(alexaProfile.getClientId()) || TextUtils.isEmpty(alexaProfile.getProductId())) {
            return "";
        }
        try {
            // redirect_uri gets the URL-decoded DEFAULT_URL. The current value has no % or +
            // characters, so decoding leaves it unchanged.
            authCodeUrl.append("https://www.amazon.com/ap/oa?")
                    .append("client_id=")
                    .append(alexaProfile.getClientId().trim())
                    .append("&")
                    .append("scope=alexa%3Aall&")
                    .append("scope_data=")
                    .append("%7B%22alexa%3Aall%22%3A%7B%22productID%22%3A%22")
                    .append(alexaProfile.getProductId().trim())
                    .append("%22,%22productInstanceAttributes%22%3A%7B%22deviceSerialNumber%22%3A%22")
                    .append(avsManager.getProjectName())
                    .append("%22%7D%7D%7D&")
                    .append("response_type=code&")
                    .append("redirect_uri=")
                    .append(URLDecoder.decode(DEFAULT_URL, "UTF-8"));

        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so this branch returns an empty URL only in
            // theory.
            e.printStackTrace();
            return "";
        }


        return authCodeUrl.toString();
    }

    /**
     * Hands out the single shared listener, so results from any authorization flow go to the
     * callback last stored by startLogin.
     */
    public AmazonAlexaRequestListener getAmazonAlexaRequestListener() {
        return requestListener;
    }


    /**
     * Sends two signals in order: a LocalBroadcastManager intent with the state as an int extra,
     * then avsManager.sendAccountState(). Only receivers in this process get the broadcast.
     */
    private void notifyStateChanged() {
        PrintLogsUtil.i("LPAlexaAccount", "AccountState === " + alexaAccountState);
        Intent intent = new Intent();
        intent.setAction(ACTION_STATE_CHANGED);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(ACCOUNT_STATE, alexaAccountState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        avsManager.sendAccountState();
    }


    /**
     * Inner class so that it can call this account's setCapabilities. It is registered in the
     * constructor for location-provider changes.
     */
    private class GPSReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action is ignored; any other action triggers an upload.
            if (TextUtils.isEmpty(action)) return;
            PrintLogsUtil.e("LPAlexaAccount", "GPSReceiver action = " + action);
            // Every location-provider change sends the capability list again unless an upload is
            // already running. Whether Navigation is included is decided at send time.
            setCapabilities();
        }
    }

}
