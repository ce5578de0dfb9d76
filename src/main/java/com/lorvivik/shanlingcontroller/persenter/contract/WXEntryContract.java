/*
 * Connects an entry screen to its presenter for login by code: doLogin takes a single code string,
 * and the View gets a LoginBean on success or a message string on failure.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:微信登录相关的Contract类
 */
public interface WXEntryContract {
    interface View extends BaseView{
        void logingSuccess(LoginBean loginBean);
        void loginFaild(String message);
    }
    interface Presenter extends BasePersenter<View>{
        void doLogin(String code);
    }
}
