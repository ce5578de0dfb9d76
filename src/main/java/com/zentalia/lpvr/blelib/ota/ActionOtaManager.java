/*
 * Runs a firmware update through an OTAUpdater once the base class reports that the upgrade may
 * start. The updater's outgoing bytes go to btManager.sendData, and the headset's answers reach it
 * through onReceive. Its progress, error and completion callbacks become the base class's
 * updateProgress, upgradeFailed and upgradeSucceeded. The updater lives in one field that
 * onReceive and stop use under the instance's lock; stop releases it and clears the field, after
 * which incoming data is dropped.
 */
package com.zentalia.lpvr.blelib.ota;

import android.content.Context;
import android.support.annotation.NonNull;

import com.actions.ibluz.ota.updater.OTAUpdater;
import com.actions.ibluz.ota.updater.OnUpdateListener;
import com.actions.ibluz.ota.updater.Update;
import com.actions.ibluz.ota.updater.UpdatePartConfig;
import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;

/**
 * The update of a voice headset on an Actions chip: the app's own OTAUpdater sends the image
 * through the headset's link, and the headset's 01 FE answers come back through onReceive.
 */
public class ActionOtaManager extends LPAVSOTAManager {
    private OTAUpdater updater;

    public ActionOtaManager(@NonNull Context context, LPAVSBTManager btManager) {
        super(context, btManager);
    }

    @Override
    protected void onOtaCanUpgrade() {
        super.onOtaCanUpgrade();
        try {
            updater = new OTAUpdater(context, data -> btManager.sendData(data));
            // Any exception here, including a missing OTA.xml asset, ends in upgradeFailed.
            updater.startUpdate(new Update.Builder().addFirmware(firmwarePath)
                    .partConfig(new UpdatePartConfig(context.getAssets().open("OTA.xml")))
                    .listener(new OnUpdateListener() {
                        @Override
                        public void onUpdateProgress(int page, int pages, int partId) {
                            // A page count of zero reports 0 instead of dividing by zero; page 50
                            // of 200 reports 0.25.
                            updateProgress(pages == 0 ? 0 : (float) page / pages, false);
                        }

                        @Override
                        public void onUpdateError(int error) {
                            upgradeFailed();
                        }

                        @Override
                        public void onUpdateComplete() {
                            // The updater is told to confirm and reboot before success is reported
                            // to the base class.
                            updater.confirmUpdateAndReboot();
                            upgradeSucceeded();
                        }
                    }).build());
        } catch (Exception e) {
            upgradeFailed();
        }
    }

    @Override
    public synchronized void onReceive(byte[] data) {
        if (updater != null) updater.onReceive(data);
    }

    @Override
    public synchronized void stop() {
        if (updater != null) updater.release();
        updater = null;
    }
}
