/*
 * Generic presenter contract: attach a view of type T, then later detach it.
 */
package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.ui.BaseView;

public interface BasePersenter<T extends BaseView> {
    void attachView(T view);
    void detachView();
}
