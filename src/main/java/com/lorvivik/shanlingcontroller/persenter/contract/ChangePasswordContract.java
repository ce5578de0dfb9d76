/*
 * Connects a change-password screen to its presenter: changePassword takes the old and new
 * password, and the View gets the outcome through changeSuccess or changeFaild, each with a
 * message.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:修改密码相关contract类
 */
public interface ChangePasswordContract {
    interface View extends BaseView{
        void changeSuccess(String message);
        void changeFaild(String message);
    }
    interface Presenter extends BasePersenter<View>{
        void changePassword(String oldPsd,String newPsd);
    }
}
