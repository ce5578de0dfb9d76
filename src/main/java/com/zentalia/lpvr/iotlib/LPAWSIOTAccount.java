/*
 * Manages a user's cloud IoT account on Android: sign-up and confirmation, sign-in, password
 * reset, sign-out, member lookup and Amazon Alexa skill linking. Each of these is sent through
 * IOTAccountRequestManager and answered asynchronously through an IotCloudCallback. Response
 * bodies are parsed with Gson into a ResponseEntity, and a code of "0" marks success. Session
 * tokens live in the shared preferences from AvsUtil: saveTokens writes them, clearTokens removes
 * them, and ensureValidToken reads them before any call that needs a token, refreshing with
 * retries once the access token has expired. Account state changes are kept in memory and
 * announced as local broadcasts.
 */
package com.zentalia.lpvr.iotlib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.zentalia.lpvr.iotlib.enableskill.EnableSkillActivety;
import com.zentalia.lpvr.iotlib.iot.action.IOTAccountRequestManager;
import com.zentalia.lpvr.iotlib.okhttp.HttpRequestUtils;
import com.zentalia.lpvr.iotlib.okhttp.OkHttpResponseItem;
import com.zentalia.lpvr.lpvrbean.ResponseEntity;
import com.zentalia.lpvr.lpvrcallback.IotCloudCallback;
import com.zentalia.lpvr.lpvrlistener.AmazonAlexaRequestListener;
import com.zentalia.lpvr.utils.AvsUtil;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvrlog.PrintLogsUtil;

/**
 * Account states: 0 = logged in, 1 = token refresh failed, 2 = not logged in.
 */
public class LPAWSIOTAccount {

    public class LpIOTAccountState {

    }

    /**
     * Used for reading token preferences, sending local broadcasts and starting the skill-linking
     * activity; preference access always goes through its application context.
     */
    final Context context;
    /**
     * Owning manager; after a successful sign-in its registerDevice(true) is called, and the null
     * check there lets sign-in finish without one.
     */
    private LPAWSIOTManager iotManager;
    /**
     * In-memory account state that is sent in broadcasts; as an int field it starts at 0 (logged
     * in) until a sign-in result or token check changes it, and getAccountState does not read it.
     */
    private int alexaAccountState;
    /**
     * Callback of the most recent iotEnabledSkill call, kept so alexaRequestListener can report
     * the skill-linking outcome later; each new call replaces it.
     */
    private IotCloudCallback cloudCallback;
    /**
     * Consecutive refresh failures, shared by every refresh attempt on this object; reset to 0 on
     * a successful refresh or after the tenth failure.
     */
    private int refreshFailures;
    /**
     * Action of the local broadcast sent on each state change; receivers read the new state as an
     * int extra under the ACCOUNT_STATE key.
     */
    public static final String ACTION_STATE_CHANGED = "com.zentalia.LPIOTAccountStateChangeNotify";
    public static final String ACCOUNT_STATE = "com.zentalia.lpvr.iotlib.ACCOUNT_STATE";
    /**
     * Package-private, so only classes in this package can create the account object; nothing is
     * read or sent until a method is called.
     */
    LPAWSIOTAccount(Context context, LPAWSIOTManager manager) {
        this.context = context;
        this.iotManager = manager;

    }


    /**
     * Always broadcasts, even when the state is unchanged, so callers that want to avoid repeat
     * broadcasts compare with alexaAccountState first, as ensureValidToken and refreshToken do.
     */
    public void setAlexaAccountState(int state) {
        alexaAccountState = state;
        broadcastAccountState();
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered inside this app process get
     * it.
     */
    private void broadcastAccountState() {
        Intent mIntent = new Intent();
        mIntent.setAction(ACTION_STATE_CHANGED);
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mIntent.putExtra(ACCOUNT_STATE, alexaAccountState);
        LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
    }

    /**
     * iot注册
     */
    public void iotSignUp(final String userName, String pwd, String email, @NonNull final IotCloudCallback callback) {
        // Empty or null fields fail at once with a string message, and the method returns so no
        // request is sent.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(email)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        // The handling below is the pattern most requests here follow: the data must be an
        // OkHttpResponseItem with a non-empty body, and Gson turns that body into a
        // ResponseEntity. A code of "0" goes to onSuccess with the entity, while any other code
        // passes the server's message to onFailure. Transport errors arrive in onFailure and are
        // forwarded unchanged.
        IOTAccountRequestManager.signUp(userName, pwd, email, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount","注册成功 : body === " + body);
                    if (!TextUtils.isEmpty(body)) {
                        // A null result from parsing is reported as a failure, never as success.
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                callback.onSuccess(responseEntity);
                            } else {
                                callback.onFailure(responseEntity.getMessage());
                            }
                        } else {
                            callback.onFailure(new Exception("null response body"));
                        }
                    } else {
                        callback.onFailure(new Exception("null response body"));
                    }
                } else {
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        });

    }



    /**
     * 确认注册用户
     */
    public void iotConfirmSignup(String userName, String code, @NonNull final IotCloudCallback callback) {
        // Confirms a sign-up with the code the user received; it neither signs the user in nor
        // stores any token.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(code)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        IOTAccountRequestManager.confirmSignUp(userName, code, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount","确认注册成功 : body === " + body);
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                callback.onSuccess(responseEntity);
                            } else {
                                callback.onFailure(responseEntity.getMessage());
                            }
                        } else {
                            callback.onFailure(new Exception("null response body"));
                        }
                    } else {
                        callback.onFailure(new Exception("null response body"));
                    }
                } else {
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        });

    }

    /**
     * Uses the access token the caller passes in rather than the stored one, so it skips
     * ensureValidToken and no refresh happens here if that token has expired.
     */
    public void iotLookupMember(String accessToken, String email, @NonNull final IotCloudCallback callback) {
        if (TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(email)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        IOTAccountRequestManager.lookupMemberEmail(accessToken, email, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount","查询账户成功 : body === " + body);
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                callback.onSuccess(responseEntity);
                            } else {
                                callback.onFailure(responseEntity.getMessage());
                            }
                        } else {
                            callback.onFailure(new Exception("null response message"));
                        }
                    } else {
                        callback.onFailure(new Exception("null response message"));
                    }
                } else {
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        });
    }

    /**
     * iot登陆接口
     */
    public void iotSignIn(final String userName, String pwd, @NonNull final IotCloudCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(pwd)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        // Unlike the other requests, sign-in changes local state. A code of "0" stores the tokens,
        // sets state 0 and registers the device. Any other code sets state 2 but still calls
        // onSuccess with the entity, so callers must check its code themselves.
        IOTAccountRequestManager.signIn(userName, pwd, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount", "登陆成功");
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                // Tokens are saved before the state broadcast and device
                                // registration, so anything reacting to the broadcast can already
                                // get the new access token through ensureValidToken.
                                saveTokens(context, userName, responseEntity);
                                setAlexaAccountState(0);
                                if (iotManager != null) iotManager.registerDevice(true);
                            } else {
                                setAlexaAccountState(2);
                            }
                            callback.onSuccess(responseEntity);
                        } else {
                            // When the body parses to null, the state is left as it was; the
                            // empty-body and transport-error cases set state 2 instead.
                            callback.onFailure(new Exception("null response body"));
                        }
                    } else {
                        setAlexaAccountState(2);
                        callback.onFailure(new Exception("null response body"));
                    }
                } else {
                    setAlexaAccountState(2);
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                // A transport failure marks the account as not logged in (2) even when tokens from
                // an earlier session are still stored.
                setAlexaAccountState(2);
                callback.onFailure(e);
            }
        });
    }

    /**
     * Starts a password reset for the user; no token is needed and local state is untouched.
     */
    public void iotForgetPassword(final String userName, @NonNull final IotCloudCallback callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        IOTAccountRequestManager.forgetPassword(userName, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount", "body === " + body);
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                callback.onSuccess(responseEntity);
                            } else {
                                callback.onFailure(responseEntity.getMessage());
                            }
                        } else {
                            callback.onFailure(new Exception("null response body"));
                        }
                    } else {
                        callback.onFailure(new Exception("null response body"));
                    }
                } else {
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        });
    }

    /**
     * Second step of the reset: user name, code and new password must all be non-empty; stored
     * tokens are not changed.
     */
    public void iotConfirmForgetPassword(String userName, String code, String newPassword, @NonNull final IotCloudCallback callback) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(code) || TextUtils.isEmpty(newPassword)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        IOTAccountRequestManager.confirmForgetPassword(userName, code, newPassword, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount", "body === " + body);
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                callback.onSuccess(responseEntity);
                            } else {
                                callback.onFailure(responseEntity.getMessage());
                            }
                        } else {
                            callback.onFailure(new Exception("null response body"));
                        }
                    } else {
                        callback.onFailure(new Exception("null response body"));
                    }
                } else {
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        });
    }

    /**
     * Requests a new confirmation code for a pending sign-up; only the user name is required.
     */
    public void iotResendConfirmCode(final String userName, @NonNull final IotCloudCallback callback) {
        if (TextUtils.isEmpty(userName)) {
            callback.onFailure("Incomplete information...");
            return;
        }
        IOTAccountRequestManager.resendConfirmCode(userName, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount", "body === " + body);
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null) {
                            if (TextUtils.equals("0", responseEntity.getCode())) {
                                callback.onSuccess(responseEntity);
                            } else {
                                callback.onFailure(responseEntity.getMessage());
                            }
                        } else {
                            callback.onFailure(new Exception("null response body"));
                        }
                    } else {
                        callback.onFailure(new Exception("null response body"));
                    }
                } else {
                    callback.onFailure(new Exception("null or error response"));
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                callback.onFailure(e);
            }
        });
    }

    /**
     * iot退出登录
     */
    public void iotSignout(@NonNull final IotCloudCallback callback) {
        // Sign-out needs a current access token, so ensureValidToken may refresh it first; if no
        // token can be obtained, the logout request is never sent.
        ensureValidToken(new LPAWSIOTManager.TokenCallback() {
            @Override
            public void onToken(String token) {
                IOTAccountRequestManager.logout(token, new HttpRequestUtils.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (data != null && data instanceof OkHttpResponseItem) {
                            OkHttpResponseItem item = (OkHttpResponseItem) data;
                            String body = item.body;
                            PrintLogsUtil.i("LPAWSIOTAccount", "body === " + body);
                            if (!TextUtils.isEmpty(body)) {
                                ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                                if (responseEntity != null) {
                                    if (TextUtils.equals("0", responseEntity.getCode())) {
                                        // Tokens are removed only after the server accepts the
                                        // logout; on any failure they stay stored and the state is
                                        // not changed.
                                        clearTokens();
                                        setAlexaAccountState(2);
                                        callback.onSuccess(responseEntity);
                                    } else {
                                        callback.onFailure(responseEntity.getMessage());
                                    }
                                } else {
                                    callback.onFailure(new Exception("null response body"));
                                }
                            } else {
                                callback.onFailure(new Exception("null response body"));
                            }
                        } else {
                            callback.onFailure(new Exception("null or error response"));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onNotLoggedIn() {
                callback.onFailure(new Exception("not login.."));
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
                e.printStackTrace();
            }
        });
    }

    /**
     * 获取/激活Amazon Alexa Skill
     */
    public void iotEnabledSkill(final boolean getState, @NonNull final IotCloudCallback callback) {
        // Stored before the token check so alexaRequestListener can later report the linking
        // result to this caller.
        this.cloudCallback = callback;
        ensureValidToken(new LPAWSIOTManager.TokenCallback() {
            @Override
            public void onToken(String token) {
                // Asks the server, with the current access token, for the skill status under the
                // name "SMART_CHARGER".
                IOTAccountRequestManager.retrieveSkillAuth(context, token, "SMART_CHARGER", new HttpRequestUtils.ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        if (data != null && data instanceof OkHttpResponseItem) {
                            OkHttpResponseItem item = (OkHttpResponseItem) data;
                            String body = item.body;
                            PrintLogsUtil.i("LPAWSIOTAccount", "body === " + body);
                            if (!TextUtils.isEmpty(body)) {
                                ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                                if (responseEntity != null) {
                                    if (TextUtils.equals("0", responseEntity.getCode())) {
                                        ResponseEntity.ResultBean bean = responseEntity.getResult();
                                        if (bean != null) {
                                            // The skill counts as done only when its status is
                                            // ENABLED or ENABLING and its account link is LINKED,
                                            // compared case-insensitively; for example, status
                                            // "enabled" with any other link value falls through to
                                            // the auth URL branch.
                                            if ("ENABLED".equalsIgnoreCase(bean.getStatus()) || "ENABLING".equalsIgnoreCase(bean.getStatus())) {
                                                if ("LINKED".equalsIgnoreCase(bean.getAccountLink())) {
                                                    callback.onSuccess(responseEntity);
                                                    return;
                                                }
                                            }
                                            // Without an auth URL there is no way to start
                                            // linking, so this is reported as a server data error.
                                            if (TextUtils.isEmpty(bean.getAuthUrl())) {
                                                callback.onFailure("server error data..");
                                            } else {
                                                // With getState true the call is only a status
                                                // query, so a skill that is not yet linked ends in
                                                // onFailure("getState..") and no UI opens.
                                                if (getState) {
                                                    callback.onFailure("getState..");
                                                } else {
                                                    // Opens the linking activity with the auth URL;
                                                    // FLAG_ACTIVITY_NEW_TASK is required because context
                                                    // may not be an Activity. No callback is called on
                                                    // this path; the outcome can reach the caller only
                                                    // through alexaRequestListener, which reports to
                                                    // cloudCallback.
                                                    Intent intent = new Intent(context, EnableSkillActivety.class);
                                                    intent.putExtra("enable_skill_url", bean.getAuthUrl());
                                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    context.startActivity(intent);
                                                }
                                            }
                                        } else {
                                            callback.onFailure("no result..");
                                        }
                                    } else {
                                        callback.onFailure(responseEntity.getMessage());
                                    }
                                } else {
                                    callback.onFailure(new Exception("null response body"));
                                }
                            } else {
                                callback.onFailure(new Exception("null response body"));
                            }
                        } else {
                            callback.onFailure(new Exception("null or error response"));
                        }
                    }

                    @Override
                    public void onFailure(Exception e) {
                        e.printStackTrace();
                        callback.onFailure(e);
                    }
                });
            }

            @Override
            public void onNotLoggedIn() {
                callback.onFailure(new Exception("not login.."));
            }

            @Override
            public void onError(Exception e) {
                callback.onFailure(e);
                e.printStackTrace();
            }
        });
    }



    /**
     * Forwards the skill-linking outcome to cloudCallback: success passes null as the entity,
     * while cancel and error become failures. iotEnabledSkill must have run first, because
     * cloudCallback is set only there.
     */
    private AmazonAlexaRequestListener alexaRequestListener = new AmazonAlexaRequestListener() {
        @Override
        public void onSuccess(String s) {
            System.out.println("Enbale Skill 成功...");
            cloudCallback.onSuccess(null);
        }

        @Override
        public void onCancel() {
            System.out.println("取消...");
            cloudCallback.onFailure(new Exception("cancel..."));
        }

        @Override
        public void onFailure(Exception e) {
            System.out.println("error === " + e.getMessage());
            cloudCallback.onFailure(e);
        }
    };

    /**
     * Every caller gets the same listener instance, which reports to the callback of the latest
     * iotEnabledSkill call.
     */
    public AmazonAlexaRequestListener getAmazonAlexaRequestListener() {
        return alexaRequestListener;
    }

    /**
     * Writes only the values the response carries: an empty access token leaves the old token and
     * its expiry in place, and an empty refresh token keeps the old refresh token.
     */
    private void saveTokens(Context context, String username, @NonNull ResponseEntity responseEntity) {
        SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        if (responseEntity.getResult() != null) {
            if (!TextUtils.isEmpty(responseEntity.getResult().getAccessToken())) {
                editor.putString("iot_access_token", responseEntity.getResult().getAccessToken());
                // The expiry is set locally, not read from the response: 3000000 ms is 50 minutes,
                // so a token saved at time t counts as valid in ensureValidToken until t plus 50
                // minutes.
                editor.putLong("iot_token_expires", System.currentTimeMillis() + 3000000L);
            }
            if (!TextUtils.isEmpty(responseEntity.getResult().getRefreshToken())) {
                editor.putString("iot_refresh_token", responseEntity.getResult().getRefreshToken());
            }
            if (!TextUtils.isEmpty(responseEntity.getResult().getUsername())) {
                // A user name in the response overrides the one passed in; the passed name is
                // stored only when the response has none, including when the result is null.
                username = responseEntity.getResult().getUsername();
            }
        }
        if (!TextUtils.isEmpty(username)) {
            editor.putString("iot_username", username);
        }
        // apply writes to disk asynchronously, but the in-memory preferences change at once, so a
        // read straight afterwards, as in ensureValidToken, already sees the new values.
        editor.apply();
    }

    /**
     * Removes all four session keys, so afterwards getAccountState returns 2 and ensureValidToken
     * reports onNotLoggedIn. It sends no broadcast; the caller sets the state itself, as
     * iotSignout does.
     */
    void clearTokens() {
        SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("iot_access_token");
        editor.remove("iot_refresh_token");
        editor.remove("iot_username");
        editor.remove("iot_token_expires");
        editor.apply();
    }



    /**
     * Judges login only by whether an access token is stored, ignoring both its expiry and the
     * in-memory state, so an expired token still yields 0.
     */
    public int getAccountState(){
        
        if (AvsUtil.getPreferences(context.getApplicationContext()).contains("iot_access_token")) {
            System.out.println("状态已登录.....");
            return 0;
        } else {
            System.out.println("状态未登录.....");
            return 2;
        }
    }


    /**
     * Decision order: with no access token, the account is not logged in (2). A token whose expiry
     * is still in the future is handed to the callback at once. An expired token is refreshed if
     * both a refresh token and a user name are stored; otherwise the account is not logged in. A
     * missing expiry reads as 0 and so counts as expired.
     */
    void ensureValidToken(@NonNull LPAWSIOTManager.TokenCallback callback) {
        SharedPreferences preferences = AvsUtil.getPreferences(context.getApplicationContext());
        boolean isTokenExpires = preferences.contains("iot_access_token");
        if (isTokenExpires) {
            System.out.println("包含token.....");
            long expires = preferences.getLong("iot_token_expires", 0);
            if (expires > System.currentTimeMillis()) {
                System.out.println("token有效.....");
                // The callback runs before the state update, and a broadcast is sent only when the
                // state actually changes, for example from 1 back to 0.
                callback.onToken(preferences.getString("iot_access_token", null));
                if (alexaAccountState != 0) {
                    setAlexaAccountState(0);
                }
            } else {
                System.out.println("包含refreshToken === " + preferences.contains("iot_refresh_token") + "包含Username === " + preferences.contains("iot_username"));
                if (preferences.contains("iot_refresh_token") && preferences.contains("iot_username")) {
                    // The callback is answered asynchronously from refreshToken: through onToken
                    // on success, or through onError after repeated failures.
                    refreshToken(context, preferences.getString("iot_username", ""), preferences.getString("iot_refresh_token", ""), callback);
                } else {
                    callback.onNotLoggedIn();
                    if (alexaAccountState != 2) {
                        setAlexaAccountState(2);
                    }
                    PrintLogsUtil.i("LPAWSIOTAccount", "检测token失败, 未登录...");
                }

            }
        } else {
            // With no access token stored, the refresh token is not tried even if one is present.
            callback.onNotLoggedIn();
            if (alexaAccountState != 2) {
                setAlexaAccountState(2);
            }
            PrintLogsUtil.i("LPAWSIOTAccount", "检测token失败, 未登录...");
        }
    }

    /**
     * Success needs code "0" and a non-null result. The failure count is then reset, the new
     * tokens are saved under the stored user name unless the response names another, and the new
     * access token is handed over. Any other outcome, including an empty body, goes to
     * handleRefreshError.
     */
    private void refreshToken(final Context context, final String username, final String refreshToken, @NonNull final LPAWSIOTManager.TokenCallback callback) {
        IOTAccountRequestManager.refreshToken(username, refreshToken, new HttpRequestUtils.ResultCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data != null && data instanceof OkHttpResponseItem) {
                    OkHttpResponseItem item = (OkHttpResponseItem) data;
                    String body = item.body;
                    PrintLogsUtil.i("LPAWSIOTAccount", "刷新Token成功");
                    if (!TextUtils.isEmpty(body)) {
                        ResponseEntity responseEntity = GsonCore.fromJson(body, ResponseEntity.class);
                        if (responseEntity != null && TextUtils.equals("0", responseEntity.getCode()) && responseEntity.getResult() != null) {
                            refreshFailures = 0;
                            saveTokens(context, username, responseEntity);
                            if (alexaAccountState != 0) {
                                setAlexaAccountState(0);
                            }
                            // Passes the access token straight from the response, after it was
                            // saved with a fresh 50-minute expiry.
                            callback.onToken(responseEntity.getResult().getAccessToken());
                        } else {
                            // The raw body becomes the exception message, so the server's reply
                            // shows up in the log line of handleRefreshError.
                            handleRefreshError(new Exception(body), context, username, refreshToken, callback);
                        }
                    } else {
                        handleRefreshError(new Exception(body), context, username, refreshToken, callback);
                    }
                } else {
                    handleRefreshError(new Exception("body null..."), context, username, refreshToken, callback);
                }
            }

            @Override
            public void onFailure(Exception e) {
                e.printStackTrace();
                handleRefreshError(e, context, username, refreshToken, callback);
            }
        });
    }

    /**
     * Retries the refresh at once, with the same user name and refresh token and no delay, until
     * ten failures in a row. For example, failures 1 to 9 each start another request; the tenth
     * brings the count to 10, resets it to 0, calls onError and sets state 1 (token refresh
     * failed). Because the count is a field, failures from separate refresh chains add up
     * together.
     */
    private void handleRefreshError(Exception e, Context context, final String username, final String refreshToken, @NonNull final LPAWSIOTManager.TokenCallback callback) {
        PrintLogsUtil.i("LPAWSIOTAccount", " refreshTokenError === " + e.getMessage());
        refreshFailures++;
        if (refreshFailures >= 10) {
            refreshFailures = 0;
            callback.onError(e);
            if (alexaAccountState != 1) {
                setAlexaAccountState(1);
            }
        } else {
            refreshToken(context, username, refreshToken, callback);
        }
    }





}
