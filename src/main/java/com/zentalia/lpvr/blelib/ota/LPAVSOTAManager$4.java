package com.zentalia.lpvr.blelib.ota;

class LPAVSOTAManager$4 extends MCUOtaManager {
    LPAVSOTAManager manager;

    LPAVSOTAManager$4(LPAVSOTAManager manager) {
        this.manager = manager;
    }

    @Override
    public void sendData(byte[] data) {
        if (manager.btManager != null) {
            manager.btManager.BLEPass(data);
        }
    }

    @Override
    public void onProgress(float progress) {
        String progressText = "当前进度 = " + progress;
    }

    @Override
    public void onUpgradeComplete() {
        manager.mcuOtaManager.reboot();
    }

    @Override
    public void onUpgradeError() {

    }
}
