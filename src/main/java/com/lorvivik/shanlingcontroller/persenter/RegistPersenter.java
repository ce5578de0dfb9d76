/*
 * Registration presenter that makes three requests to one API base: fetch an app token, request a
 * verification code for a phone number, and register an account with that code and a password.
 * Each method builds a string map of form fields, runs the call on the IO scheduler, and reports
 * the result on the main thread to a success or failure method on the view. The code and register
 * requests send the appToken read from PreferenceUtil, while getToken sends an empty one. None of
 * the three methods stores anything in the presenter.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.ApptokenBean;
import com.lorvivik.shanlingcontroller.bean.ResultException;
import com.lorvivik.shanlingcontroller.bean.VerificationcodeBean;
import com.lorvivik.shanlingcontroller.http.BaseResult;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.Registcontract;
import com.lorvivik.shanlingcontroller.utils.CodeMessgeUtils;
import com.lorvivik.shanlingcontroller.utils.Md5Util;
import com.lorvivik.shanlingcontroller.utils.PhoneUtils;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.VersionUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**************************************************************
 * description: 注册相关业务实现类
 ***************************************************************/
public class RegistPersenter extends RxPresenter<Registcontract.View> implements Registcontract.Presenter {

    /**
     * Requests a verification code for phone; type is sent as its decimal text, so 2 becomes "2".
     * sessionId is always "0" here, unlike logout, which sends the stored session id.
     */
    @Override
    public void getVerificationcode(String phone, int type) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("type", "" +type);
        params.put("appToken", PreferenceUtil.getInstance(CustomApplication.getInstance()).getAppToken());
        params.put("sign", "acme");
        params.put("sessionId", "0");
        DeviceApi api = BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/");
        Observable<BaseResult<VerificationcodeBean>> mObservable = api.getValidCode(params);
        // The request runs on the IO scheduler and every observer callback runs on the Android
        // main thread, so the view methods can touch the UI.
        mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult<VerificationcodeBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Passes the Disposable to addSubscription from RxPresenter; it is the
                            // only handle to this request kept anywhere.
                            addSubscription(d);
                        }

                        @Override
                        public void onNext(BaseResult<VerificationcodeBean> bean) {
                            // When mView is null the response is dropped and no view callback
                            // fires.
                            if (mView == null) {
                                return;
                            }
                            // A response can reach onNext and still be a failure; hasSuccess
                            // decides which view method is called. The server error code is turned
                            // into text by CodeMessgeUtils.
                            if (bean.hasSuccess()) {
                                // The code returned by the server is handed to the view unchanged.
                                mView.getcodeSuccess(bean.getData().getValidCode());
                            } else {
                                mView.getcodeFaild(CodeMessgeUtils.getMessage(bean.getErrCode()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A ResultException carries a server error code and is mapped the same
                            // way as a failed response; any other throwable gets the fixed
                            // error1013 string resource. The message is built before the null-view
                            // check.
                            String errorMeg = e instanceof ResultException
                                    ? CodeMessgeUtils.getMessage(((ResultException) e).getErrCode())
                                    : CustomApplication.getInstance().getResources().getString(R.string.error1013);
                            if (mView == null) {
                                return;
                            }
                            mView.getcodeFaild(errorMeg);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }


    /**
     * Registers an account with phone as userName; the password goes out as the MD5 hash from
     * Md5Util, never as plain text.
     */
    @Override
    public void registered(String phone, String pwd, String code) {
        Map<String, String> params = new HashMap<>();
        params.put("userName", phone);
        params.put("userPwd", Md5Util.getMD5String(pwd));
        params.put("validCode", code);
        params.put("reqAuth", "acme");
        params.put("appToken", PreferenceUtil.getInstance(CustomApplication.getInstance()).getAppToken());
        params.put("sign", "acme");
        params.put("sessionId", "0");
        DeviceApi api = BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/");
        Observable<BaseResult<String>> mObservable = api.doRegist(params);
        mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addSubscription(d);
                        }

                        @Override
                        public void onNext(BaseResult<String> bean) {
                            if (mView == null) {
                                return;
                            }
                            if (bean.hasSuccess()) {
                                // The view gets the original phone and the plain pwd captured from
                                // the method arguments, not the hash that was sent.
                                mView.registeredSuccess(phone, pwd);
                            } else {
                                mView.registeredFaild(CodeMessgeUtils.getMessage(bean.getErrCode()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Same error mapping as in getVerificationcode: a server code for
                            // ResultException, otherwise the error1013 resource.
                            String errorMeg = e instanceof ResultException
                                    ? CodeMessgeUtils.getMessage(((ResultException) e).getErrCode())
                                    : CustomApplication.getInstance().getResources().getString(R.string.error1013);
                            if (mView == null) {
                                return;
                            }
                            mView.registeredFaild(errorMeg);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }

    /**
     * Requests an app token by describing the device and the app build; appToken is sent empty
     * because this call is the one that yields a token.
     */
    @Override
    public void getToken() {
        Map<String, String> params = new HashMap<>();
        params.put("os", "android");
        params.put("osVersion", PhoneUtils.getSystemVersion());
        params.put("phoneModel", PhoneUtils.getSystemModel());
        // Screen size as width*height; a width of 1080 and a height of 1920 give "1080*1920".
        params.put("phoneDpi", PhoneUtils.getWindowWidth() + "*" + PhoneUtils.getWindowHeigh());
        // The result of VersionUtils.getVersionCode as text, so 15 becomes "15".
        params.put("appVersion", VersionUtils.getVersionCode() + "");
        params.put("appChannel", "google");
        params.put("sign", "acme");
        params.put("appToken", "");
        params.put("sessionId", "0");
        DeviceApi api = BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/");
        Observable<BaseResult<ApptokenBean>> mObservable = api.getToken(params);
        mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult<ApptokenBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            addSubscription(d);
                        }

                        @Override
                        public void onNext(BaseResult<ApptokenBean> bean) {
                            if (mView == null) {
                                return;
                            }
                            if (bean.hasSuccess()) {
                                // The token is passed only to the view. Nothing here writes it to
                                // PreferenceUtil, which is where the other two requests read
                                // appToken from.
                                mView.getTokenSuccess(bean.getData().getAppToken());
                            } else {
                                mView.getTokenFaild(CodeMessgeUtils.getMessage(bean.getErrCode()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            String errorMeg = e instanceof ResultException
                                    ? CodeMessgeUtils.getMessage(((ResultException) e).getErrCode())
                                    : CustomApplication.getInstance().getResources().getString(R.string.error1013);
                            if (mView == null) {
                                return;
                            }
                            mView.getTokenFaild(errorMeg);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }
}
