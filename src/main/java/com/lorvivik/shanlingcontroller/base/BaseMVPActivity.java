/*
 * Ties an activity to a presenter of type T: the presenter is made once, attached to this view
 * before the rest of creation runs, and detached after destruction.
 */
package com.lorvivik.shanlingcontroller.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

public abstract class BaseMVPActivity<T extends BasePersenter> extends BaseAppCompatActivity implements BaseView {
    protected T mPersenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // A presenter already set is kept, so createPresenter only runs when the field is null; it
        // must return non-null, since attachView is called on the result next.
        mPersenter = mPersenter==null?createPresenter():mPersenter;
        mPersenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPersenter.detachView();
    }

    protected  abstract T createPresenter();

}
