/*
 * Logs the user out by sending one request that identifies the device, the stored app token and
 * the stored session. The call runs on the IO scheduler, and the result goes on the main thread to
 * either logoutSuccess or logoutFaild on the view. Both the success path and the error path return
 * early when no view is set. Nothing local is cleared here; any cleanup after logout depends on
 * what the view does in its callbacks.
 */
package com.lorvivik.shanlingcontroller.persenter;

import android.provider.Settings;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.ResultException;
import com.lorvivik.shanlingcontroller.http.BaseResult;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.UserContract;
import com.lorvivik.shanlingcontroller.utils.CodeMessgeUtils;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

/**************************************************************
 * file name: UserPersenter
 * description: 用户业务实现类
 ***************************************************************/
public class UserPersenter extends RxPresenter<UserContract.View> implements UserContract.Presenter{
    /**
     * Unlike the registration and login requests, which send a sessionId of "0", this request
     * sends the session id saved in PreferenceUtil, so it targets the current login.
     */
    @Override
    public void logout() {
        Map<String, String> params = new HashMap<>();
        // deviceId is the value the system settings provider returns for the ANDROID_ID key, read
        // through the application's ContentResolver.
        params.put("deviceId", Settings.System.getString(CustomApplication.getInstance().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID));
        params.put("reqAuth", "acme");
        params.put("appToken", PreferenceUtil.getInstance(CustomApplication.getInstance()).getAppToken());
        params.put("sign", "acme");
        params.put("sessionId", PreferenceUtil.getInstance(CustomApplication.getInstance()).getSessionId());
        DeviceApi api = BuildFactory.getInstance().create(DeviceApi.class, "http://openwin.acme.example:9000/acme-api/");
        Observable<BaseResult<String>> mObservable = api.logout(params);
        mObservable.subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Observer<BaseResult<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Passes the Disposable to addSubscription from RxPresenter, which
                            // holds the only handle to this request.
                            addSubscription(d);
                        }

                        @Override
                        public void onNext(BaseResult<String> bean) {
                            // A null mView means the response is dropped and no callback runs.
                            if (mView == null) {
                                return;
                            }
                            // hasSuccess separates success from a server-side failure that still
                            // arrives through onNext; the failure code becomes text through
                            // CodeMessgeUtils.
                            if (bean.hasSuccess()) {
                                mView.logoutSuccess();
                            } else {
                                mView.logoutFaild(CodeMessgeUtils.getMessage(bean.getErrCode()));
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            // A ResultException keeps its server error code; any other throwable
                            // is reported with the error1013 string resource instead.
                            String errorMeg = e instanceof ResultException
                                    ? CodeMessgeUtils.getMessage(((ResultException) e).getErrCode())
                                    : CustomApplication.getInstance().getResources().getString(R.string.error1013);
                            if (mView == null) {
                                return;
                            }
                            mView.logoutFaild(errorMeg);
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
    }
}
