/*
 * Completes a login by sending the authCode given to doLogin, along with the stored app token, to
 * the LoginWX endpoint. The request runs on the IO scheduler, and the observer, on the main
 * thread, calls logingSuccess with the returned LoginBean or loginFaild with a message. The
 * presenter keeps no login state itself, and it sends a sessionId of "0" because no stored session
 * is used. Failures from the server and thrown errors are turned into text the same way as in the
 * other presenters.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.bean.ResultException;
import com.lorvivik.shanlingcontroller.http.BaseResult;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.WXEntryContract;
import com.lorvivik.shanlingcontroller.utils.CodeMessgeUtils;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class WXEntryPersenter extends RxPresenter<WXEntryContract.View> implements WXEntryContract.Presenter{
    @Override
    public void doLogin(String code) {
        // The preference instance is fetched once and reused; here only the app token is read from
        // it.
        PreferenceUtil prefUtil = PreferenceUtil.getInstance(CustomApplication.getInstance());
        Map<String, String> params = new HashMap<>();
        // The code argument is sent unchanged as authCode; this method does not check it for null
        // or empty.
        params.put("authCode", code);
        params.put("reqAuth", "acme");
        params.put("appToken", prefUtil.getAppToken());
        params.put("sign", "acme");
        params.put("sessionId", "0");

        DeviceApi api = BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/");
        Observable<BaseResult<LoginBean>> mObservable = api.LoginWX(params);
        // The request runs on the IO scheduler and the observer callbacks run on the main thread.
        mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult<LoginBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Passes the Disposable to addSubscription from RxPresenter, which
                            // holds the only handle to the request.
                            addSubscription(d);
                        }

                        @Override
                        public void onNext(BaseResult<LoginBean> bean) {
                            if (mView == null) {
                                return;
                            }
                            if (bean.hasSuccess()) {
                                // The whole LoginBean goes to the view; any saving of session data
                                // has to happen there, because this presenter stores nothing.
                                mView.logingSuccess(bean.getData());
                            } else {
                                mView.loginFaild(CodeMessgeUtils.getMessage(bean.getErrCode()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A ResultException yields the message for its server error code; any
                            // other throwable yields the error1013 string resource.
                            String errorMeg = e instanceof ResultException
                                    ? CodeMessgeUtils.getMessage(((ResultException) e).getErrCode())
                                    : CustomApplication.getInstance().getResources().getString(R.string.error1013);
                            if (mView == null) {
                                return;
                            }
                            mView.loginFaild(errorMeg);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }
}
