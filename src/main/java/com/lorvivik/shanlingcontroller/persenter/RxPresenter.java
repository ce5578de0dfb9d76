package com.lorvivik.shanlingcontroller.persenter;

import com.lorvivik.shanlingcontroller.http.SubscriptionEnable;
import com.lorvivik.shanlingcontroller.ui.BaseView;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

/**
 * Base of the presenters: holds the view while it is attached and drops every running request
 * when it is detached.
 */
public class RxPresenter<V extends BaseView> implements BasePersenter<V>, SubscriptionEnable {
    protected V mView;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
        disposables.clear();
    }

    @Override
    public void addSubscription(Disposable disposable) {
        disposables.add(disposable);
    }
}
