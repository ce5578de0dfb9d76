/*
 * Connects a user screen to its presenter for logout only: logout takes no arguments, and the View
 * gets logoutSuccess or logoutFaild with a message.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:用户相关的Contract类
 */
public interface UserContract {
    interface View extends BaseView{
        void logoutSuccess();
        void logoutFaild(String message);
    }
    interface Presenter extends BasePersenter<View>{
        void logout();
    }
}
