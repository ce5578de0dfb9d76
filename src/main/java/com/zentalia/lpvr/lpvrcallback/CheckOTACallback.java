package com.zentalia.lpvr.lpvrcallback;

import com.zentalia.lpvr.lpvrbean.OtaNotifyEntity;

/** The outcome of a firmware check: what is offered (null: nothing), or the error. */
public interface CheckOTACallback {
    void onSuccess(OtaNotifyEntity entity);

    void onError(Exception e);
}
