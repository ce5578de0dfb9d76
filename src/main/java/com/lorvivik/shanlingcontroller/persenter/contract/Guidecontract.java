/*
 * Connects the welcome screen to its presenter for one request, getToken, answered by a token
 * string in getTokenSuccess or an error string in getTokenFaild.
 */
package com.lorvivik.shanlingcontroller.persenter.contract;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 *Describe:欢迎界面Contract类
 */
public interface Guidecontract {
    interface View extends BaseView {
        void getTokenSuccess(String token);
        void getTokenFaild(String error);

    }


    interface Presenter extends BasePersenter<Guidecontract.View> {
        void getToken();

    }
}
