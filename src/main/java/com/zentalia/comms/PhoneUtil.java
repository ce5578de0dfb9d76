/*
 * Ends or answers the device's phone call on behalf of the comms layer. Each public method first
 * asks the permission manager from LPAVSManager for a permission, then acts only inside onGranted.
 * From the SDK threshold up it uses TelecomManager; below it, it reaches the hidden ITelephony
 * binder through reflection on ServiceManager. Both methods return void and report nothing, so
 * callers cannot tell whether the call changed state, and failures end in a log line or stack
 * trace.
 */
package com.zentalia.comms;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.telecom.TelecomManager;

import com.android.internal.telephony.ITelephony;
import com.zentalia.lpvr.app.BaseCoreApplication;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.lpvrcallback.RequestPermissionResultCallback;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.lang.reflect.Method;

public class PhoneUtil {
    private static final String TAG = PhoneUtil.class.getSimpleName();

    /**
     * 请求权限
     */
    private static void requestPermissions(String permissionName, RequestPermissionResultCallback requestPermissionResultCallback) {
        // When the permission manager is null, the request is silently dropped: neither onGranted
        // nor onDeny runs, so the phone action never happens and nothing is logged.
        if (LPAVSManager.getInstance(BaseCoreApplication.mInstance).getLPAVSPermissionsManager() != null) {
            LPAVSManager.getInstance(BaseCoreApplication.mInstance).getLPAVSPermissionsManager().requestPermission(permissionName, requestPermissionResultCallback);
        }
    }


    @SuppressLint("ServiceCast")
    public static void endCall() {
        // BaseCoreApplication.mInstance must be set; if it is null, this line throws before any
        // permission is requested.
        final Context context = BaseCoreApplication.mInstance.getApplicationContext();
        // TelecomManager.endCall exists from API 28, so Android P is the cut-over here, while
        // acceptCall switches at API 26, where acceptRingingCall became available.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            requestPermissions("android.permission.ANSWER_PHONE_CALLS", new RequestPermissionResultCallback() {

                @Override
                public void onGranted() {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager == null) {
                        PrintLogsUtil.e(TAG, "TelecomManager == null");
                        return;
                    }
                    // TelecomManager.endCall needs ANSWER_PHONE_CALLS at run time; when this check
                    // fails, the method returns quietly rather than calling it and risking a
                    // SecurityException.
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    telecomManager.endCall();
                }

                @Override
                public void onDeny() {
                    PrintLogsUtil.e(TAG, "没有权限： android.permission.ANSWER_PHONE_CALLS");
                }
            });
        } else {
            requestPermissions("android.permission.CALL_PHONE", new RequestPermissionResultCallback() {
                @Override
                public void onGranted() {
                    try {
                        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                        Method method = serviceManagerClass.getMethod("getService", String.class);
                        method.setAccessible(true);//抑制Java的访问控制检查
                        // getService is static, hence the null receiver. The returned binder is
                        // wrapped by ITelephony.Stub.asInterface, and a null binder gives a null
                        // proxy whose getClass call throws into the catch below.
                        @SuppressLint("PrivateApi") IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
                        ITelephony phoneManager = ITelephony.Stub.asInterface(binder);
                        // endCall is looked up and invoked reflectively on the proxy, so a missing
                        // method surfaces as NoSuchMethodException and is only logged.
                        phoneManager.getClass().getMethod("endCall").invoke(phoneManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                        PrintLogsUtil.e(TAG, e.getMessage());
                    }
                }

                @Override
                public void onDeny() {
                    PrintLogsUtil.e(TAG, "没有权限： android.permission.CALL_PHONE");
                }
            });
        }
    }

    public static void acceptCall() {
        final Context context = BaseCoreApplication.mInstance.getApplicationContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            requestPermissions("android.permission.ANSWER_PHONE_CALLS", new RequestPermissionResultCallback() {
                @Override
                public void onGranted() {
                    TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
                    if (telecomManager == null) {
                        // Unlike endCall, a missing TelecomManager here returns without logging.
                        return;
                    }
                    if (ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) !=
                            PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    telecomManager.acceptRingingCall();
                }

                @Override
                public void onDeny() {
                    PrintLogsUtil.e(TAG, "没有权限： android.permission.ANSWER_PHONE_CALLS");
                }
            });
        } else {
            requestPermissions("android.permission.MODIFY_PHONE_STATE", new RequestPermissionResultCallback() {
                @Override
                public void onGranted() {

                    try {
                        Class<?> serviceManagerClass = Class.forName("android.os.ServiceManager");
                        Method method = serviceManagerClass.getMethod("getService", String.class);
                        method.setAccessible(true);//抑制Java的访问控制检查
                        @SuppressLint("PrivateApi") IBinder binder = (IBinder) method.invoke(null, Context.TELEPHONY_SERVICE);
                        ITelephony phoneManager = ITelephony.Stub.asInterface(binder);
                        // Any failure on this pre-O path, including a null binder or a missing
                        // answerRingingCall method, is caught and only printed as a stack trace,
                        // never logged through PrintLogsUtil.
                        phoneManager.getClass().getMethod("answerRingingCall").invoke(phoneManager);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onDeny() {
                    PrintLogsUtil.e(TAG, "没有权限： android.permission.MODIFY_PHONE_STATE");
                }
            });
        }
    }
}
