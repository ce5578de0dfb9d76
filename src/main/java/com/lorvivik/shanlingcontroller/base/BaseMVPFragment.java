/*
 * Makes the fragment's presenter in onCreate, before the fragment's own creation, attaches it as
 * the view and detaches it in onDestroy; createPresenter is called only when no presenter is set
 * yet.
 */
package com.lorvivik.shanlingcontroller.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorvivik.shanlingcontroller.persenter.BasePersenter;
import com.lorvivik.shanlingcontroller.ui.BaseView;

/**
 * A lazy fragment with a presenter, attached for the fragment's life, as BaseMVPActivity does for
 * screens.
 */
public abstract class BaseMVPFragment<T extends BasePersenter> extends BaseLazyFragment implements BaseView {
    protected T mPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        mPresenter = mPresenter == null ? createPresenter() : mPresenter;
        mPresenter.attachView(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detached after super.onDestroy, once the view is gone.
        mPresenter.detachView();
    }

    protected abstract T createPresenter();
}
