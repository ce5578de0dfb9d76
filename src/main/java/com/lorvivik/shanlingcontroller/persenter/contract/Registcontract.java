/*
 * Declares registration as getToken, getVerificationcode for a phone and an int type, and
 * registered with account, code and password. Each request pairs with a success and a failure
 * callback on the View, and registeredSuccess gets the account back along with the message.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:注册contract类
 */
public interface Registcontract {
        interface View extends BaseView {
            void getTokenSuccess(String token);

            void getTokenFaild(String error);

            void getcodeSuccess(String message);

            void getcodeFaild(String message);

            void registeredSuccess(final String account, String message);

            void registeredFaild(String message);
        }


        interface Presenter extends BasePersenter<Registcontract.View> {
            void getToken();

            void getVerificationcode(String phone, int type);


            void registered(String account, String code, String password);
        }
}
