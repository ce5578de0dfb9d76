/*
 * Connects the login screen to its presenter through two requests, getToken and doLogin with a
 * user name and password. These are answered by the token callbacks, by logingSuccess with a
 * LoginBean, or by loginFaild with a state and a message.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe: 登录相关contract类
 */
public interface LoginContract {
    interface View extends BaseView{
        void getTokenSuccess(String token);
        void getTokenFaild(String error);
        void logingSuccess(LoginBean loginBean);
        void loginFaild(String state,String message);
    }
    interface Presenter extends BasePersenter<View>{
        void getToken();

        void doLogin(String userName,String passworld);
    }
}
