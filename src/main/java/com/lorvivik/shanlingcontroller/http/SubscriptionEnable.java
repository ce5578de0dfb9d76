/*
 * A contract for handing RxJava Disposables to an implementer to hold.
 */
package com.lorvivik.shanlingcontroller.http;

import io.reactivex.disposables.Disposable;

/**
 * 订阅关系
 */
public interface SubscriptionEnable {
    void addSubscription(Disposable disposable);
}
