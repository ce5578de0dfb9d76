package com.zentalia.lpvr.lpvrcallback;

import com.zentalia.lpvr.lpvrbean.OtaNotifyEntity;

/** A voice headset's firmware update: an update offered, its progress, success or error. */
public interface LPAVSOTAManagerCallback {
    void lpavsOTAManagerCanUpgradeNotify(OtaNotifyEntity entity);

    void lpavsOTAUpgrading(int state, float progress);

    void lpavsOTAUpgradeSuccess();

    void lpavsOTAUpgradeFailedError(int error);
}
