/*
 * Declares a password reset in three requests: getToken, then getVerificationcode for a phone
 * number and an int type, then reset with phone, code and new password. Each request has its own
 * success and failure callback on the View, and only resetSuccess carries no value.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:密码重置contract类
 */
public interface ForgetContract {

    interface View extends BaseView {
        void getTokenSuccess(String token);
        void getTokenFaild(String error);
        void getcodeSuccess(String message);
        void getcodeFaild(String message);
        void resetSuccess();
        void resetFaild(String message);
    }


    interface Presenter extends BasePersenter<ForgetContract.View> {
        void getToken();

        void getVerificationcode(String phone, int type);


        void reset(String phone, String code, String password);
    }

}
