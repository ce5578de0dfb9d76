/*
 * Requests an app token from the server, sending a description of the phone and app. The request
 * runs on the io scheduler and results arrive on the main thread. Success and failure reach the
 * view only while mView is set.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.ApptokenBean;
import com.lorvivik.shanlingcontroller.bean.ResultException;
import com.lorvivik.shanlingcontroller.http.BaseResult;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.Guidecontract;
import com.lorvivik.shanlingcontroller.utils.CodeMessgeUtils;
import com.lorvivik.shanlingcontroller.utils.PhoneUtils;
import com.lorvivik.shanlingcontroller.utils.VersionUtils;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class GuidePersenter extends RxPresenter<Guidecontract.View> implements Guidecontract.Presenter {

    @Override
    public void getToken() {
        // Same parameters as the token request in ForgetPersenter: phone details as strings, an
        // empty appToken and session id "0".
        Map map = new HashMap();
        map.put("os", "android");
        map.put("osVersion", PhoneUtils.getSystemVersion());
        map.put("phoneModel", PhoneUtils.getSystemModel());
        // Sent as width*height, so 720 and 1280 give "720*1280".
        map.put("phoneDpi", PhoneUtils.getWindowWidth() + "*" + PhoneUtils.getWindowHeigh());
        map.put("appVersion", "" + VersionUtils.getVersionCode());
        map.put("appChannel", "google");
        map.put("sign", "vendor");
        map.put("appToken", "");
        map.put("sessionId", "0");
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.vendor.example:9000/app-api/")
                .getToken(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<ApptokenBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onNext(BaseResult<ApptokenBean> apptokenBeanBaseResult) {
                        if (mView==null)
                            return;
                        // A response that is not a success carries an error code, which
                        // CodeMessgeUtils turns into the failure message.
                        if (apptokenBeanBaseResult.hasSuccess()) {
                            mView.getTokenSuccess(apptokenBeanBaseResult.getData().getAppToken());
                        } else {
                            mView.getTokenFaild(CodeMessgeUtils.getMessage(apptokenBeanBaseResult.getErrCode()));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        String msg = "";
                        // Server failures arrive as ResultException with their own code. Anything
                        // else, such as a network failure, uses the generic error1013 string.
                        if (e instanceof ResultException) {
                            msg = CodeMessgeUtils.getMessage(((ResultException) e).getErrCode());
                        } else {
                            msg = CustomApplication.getInstance().getResources().getString(R.string.error1013);
                        }
                        // With no view the method returns before printing the stack trace.
                        if (mView==null)
                            return;
                        mView.getTokenFaild(msg);
                        e.printStackTrace();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
