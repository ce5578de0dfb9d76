/*
 * Sends a password change request and reports the outcome to the view. Both passwords are
 * MD5-hashed before sending, and the app token and session id are read from preferences when the
 * call is made. The request runs on the io scheduler, and its result or error is handled on the
 * main thread.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.bean.ResultException;
import com.lorvivik.shanlingcontroller.http.BaseResult;
import com.lorvivik.shanlingcontroller.http.BuildFactory;
import com.lorvivik.shanlingcontroller.http.DeviceApi;
import com.lorvivik.shanlingcontroller.persenter.contract.ChangePasswordContract;
import com.lorvivik.shanlingcontroller.utils.CodeMessgeUtils;
import com.lorvivik.shanlingcontroller.utils.Md5Util;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

public class ChangerPasswordPersenter extends RxPresenter<ChangePasswordContract.View> implements ChangePasswordContract.Presenter {
    @Override
    public void changePassword(final String oldpassword, final String newPassword) {
        // Old and new passwords leave the device only as MD5 digests; the plaintext newPassword is
        // kept for the success callback.
        Map<String, String> map = new HashMap<>();
        map.put("oldUserPwd", Md5Util.getMD5String(oldpassword));
        map.put("newUserPwd", Md5Util.getMD5String(newPassword));
        map.put("reqAuth", "vendor");
        // Token and session id are read from stored preferences each time this method is called.
        map.put("appToken", PreferenceUtil.getInstance(CustomApplication.getInstance()).getAppToken());
        map.put("sign", "vendor");
        map.put("sessionId", PreferenceUtil.getInstance(CustomApplication.getInstance()).getSessionId());
        BuildFactory.getInstance().create(DeviceApi.class, "http://api.vendor.example:9000/app-api/")
                .doChange(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<BaseResult<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        addSubscription(d);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A ResultException carries a server error code that CodeMessgeUtils turns
                        // into a message. Any other failure, such as a network error, shows the
                        // generic error1013 string.
                        String mag="";
                        if (e instanceof ResultException) {
                            mag = CodeMessgeUtils.getMessage(((ResultException) e).getErrCode());
                        } else {
                            mag = CustomApplication.getInstance().getResources().getString(R.string.error1013);
                        }
                        if (mView!=null)
                            mView.changeFaild(mag);
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(BaseResult<String> stringBaseResult) {
                        if (mView == null) return;
                        // A delivered response can still be a failure, and its error code is
                        // mapped the same way as in onError.
                        if (stringBaseResult.hasSuccess()) {
                            // The plaintext new password is handed back, which is why the
                            // parameter is final for this inner class.
                            mView.changeSuccess(newPassword);
                        } else {
                            mView.changeFaild(CodeMessgeUtils.getMessage(stringBaseResult.getErrCode()));
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }
}
