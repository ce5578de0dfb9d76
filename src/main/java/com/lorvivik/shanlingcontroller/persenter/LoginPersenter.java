/*
 * Runs the login screen's two network calls, fetching an app token and logging in. Each call runs
 * on a background I/O thread and reports to the attached view on the main thread. getToken sends
 * phone and app details with an empty token. doLogin sends the user name, a hashed password, a
 * device identifier from getIMEI and the token read from preferences. Both calls register their
 * subscriptions through addSubscription and skip view callbacks once mView is null. Both turn
 * server error codes or ResultException codes into messages through CodeMessgeUtils, and use a
 * generic string resource for any other failure.
 */
package com.lorvivik.shanlingcontroller.persenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.ApptokenBean;
import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.bean.ResultException;
import com.lorvivik.shanlingcontroller.http.BaseResult;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.LoginContract;
import com.lorvivik.shanlingcontroller.utils.CodeMessgeUtils;
import com.lorvivik.shanlingcontroller.utils.Md5Util;
import com.lorvivik.shanlingcontroller.utils.PhoneUtils;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.VersionUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no state of its own: mView and addSubscription come from RxPresenter, and the view may be
 * detached at any moment, which is why every callback checks mView before using it.
 */
public class LoginPersenter extends RxPresenter<LoginContract.View> implements LoginContract.Presenter {

    @Override
    public void doLogin(String userName, String password) {
        // Preferences are read at call time, so the appToken sent is whatever was last stored
        // there; nothing in this class writes it, since getToken only hands its token to the view.
        PreferenceUtil prf = PreferenceUtil.getInstance(CustomApplication.getInstance());
        Map<String, String> params = new HashMap<>();
        params.put("userName", userName);
        // The value returned by Md5Util.getMD5String is sent in place of the plain password.
        params.put("userPwd", Md5Util.getMD5String(password));
        // getIMEI never yields null here: it returns an empty string whenever the identifier
        // cannot be read.
        params.put("deviceId",getIMEI());
        params.put("reqAuth","acme");
        params.put("appToken", prf.getAppToken());
        params.put("sign","acme");
        params.put("sessionId","0");

        // The request is subscribed on the I/O scheduler and observed on the Android main thread,
        // so the view methods below may touch UI directly.
        BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/").doLogin(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<LoginBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is handed to the base presenter so this request is
                        // tracked with the presenter's other subscriptions.
                        addSubscription(d);
                    }

                    @Override
                    public void onNext(BaseResult<LoginBean> loginBean) {
                        if (mView != null){
                            // A response that arrives without a transport error can still be a
                            // server-side failure; hasSuccess separates the two, and on failure
                            // the raw error code goes to the view together with its translated
                            // message.
                            if (loginBean.hasSuccess()){
                                mView.logingSuccess(loginBean.getData());
                            }else {
                                mView.loginFaild(CodeMessgeUtils.getMessage(loginBean.getErrCode()), loginBean.getErrCode());

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = "";
                        String errorCode = "";
                        // A ResultException carries a server error code, which supplies both the
                        // message and the code; any other throwable, such as a network failure,
                        // gets the generic error1013 text and an empty code.
                        if (e instanceof ResultException){
                            ResultException exception = (ResultException) e;
                            errorCode = exception.getErrCode();
                            error = CodeMessgeUtils.getMessage(exception.getErrCode());
                        }else {
                            error = CustomApplication.getInstance().getResources().getString(R.string.error1013);

                        }
                        // The message is built before this check, but the view call and the stack
                        // trace are both skipped once the view is gone.
                        if (mView == null){
                            return;
                        }
                        mView.loginFaild(error, errorCode);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    @SuppressLint("MissingPermission")
    public  String getIMEI() {
        String deviceId="";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) CustomApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
            // Below API level 26 the older getDeviceId call is used; from 26 on, getImei is looked
            // up by name and invoked through reflection.
            if (Build.VERSION.SDK_INT<26){
                 deviceId = telephonyManager.getDeviceId();
            }else {
                Method method = telephonyManager.getClass().getMethod("getImei");
                deviceId = (String) method.invoke(telephonyManager);
            }

        } catch (Exception e) {
            // Any exception, for example a missing method or a refused permission, leaves deviceId
            // as the empty string set above.
            e.printStackTrace();
        }
        // A phone without an IMEI answers null, which Retrofit refuses in a field map.
        return deviceId == null ? "" : deviceId;
    }

    @Override
    public void getToken() {
        // No token exists yet at this point, so appToken is sent empty and sessionId as "0"; the
        // remaining fields describe the phone and the app build.
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("osVersion", PhoneUtils.getSystemVersion());
        params.put("phoneModel", PhoneUtils.getSystemModel());
        // Screen size is sent as width*height, e.g. "1080*1920" for a 1080 by 1920 pixel window.
        params.put("phoneDpi", PhoneUtils.getWindowWidth() + "*" + PhoneUtils.getWindowHeigh());
        // The integer version code becomes a string by concatenation with an empty string.
        params.put("appVersion", VersionUtils.getVersionCode() + "");
        params.put("appChannel","google");
        params.put("sign","acme");
        params.put("appToken", "");
        params.put("sessionId","0");
        BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/").getToken(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<ApptokenBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        String error = "";
                        if (e instanceof ResultException) {
                            ResultException exception = (ResultException) e;
                            error = CodeMessgeUtils.getMessage(exception.getErrCode());
                        } else {
                            error = CustomApplication.getInstance().getResources().getString(R.string.error1013);
                        }
                        if (mView == null){
                            return;
                        }
                        mView.getTokenFaild(error);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseResult<ApptokenBean> apptokenBean) {
                        if (mView == null){return;}
                        if (apptokenBean.hasSuccess()) {
                            // On success only the token string inside the data payload reaches the
                            // view; the rest of ApptokenBean is dropped.
                            mView.getTokenSuccess(apptokenBean.getData().getAppToken());
                        } else {
                            mView.getTokenFaild(CodeMessgeUtils.getMessage(apptokenBean.getErrCode()));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
