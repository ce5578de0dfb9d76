/*
 * Checks a web endpoint for newer main, sub and DSP firmware for the connected headset, downloads
 * the package through OTADownloadManager, then flashes it over the Bluetooth link and reports
 * progress and the result through LPAVSOTAManagerCallback. A check (check(callback) or
 * deviceinfoReceived) must store otaEntity before start() can run. start() may reuse files already
 * recorded in the per-project notepad. When a DSP update is pending, the DSP image is flashed
 * first through dspOtaManager, and its completion callback chains into the main firmware. The
 * upgrading, upgradeComplete and checking flags, the combined progress value and a main-thread
 * timeout message are shared between the caller's thread, download callbacks and worker threads.
 */
package com.zentalia.lpvr.blelib.ota;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.zentalia.amazonaws.AWSCredentials;
import com.zentalia.amazonaws.AWSCredentialsProvider;
import com.zentalia.amazonaws.BasicAWSCredentials;
import com.zentalia.dsp.DspOta;
import com.zentalia.lpvr.R;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.blelib.manager.LPAVSBTManager;
import com.zentalia.lpvr.blelib.ota.download.AwsInterceptor;
import com.zentalia.lpvr.blelib.ota.download.OTADownloadManager;
import com.zentalia.lpvr.lpvrbean.DeviceInformation;
import com.zentalia.lpvr.lpvrbean.OtaEntity;
import com.zentalia.lpvr.lpvrbean.OtaNotifyEntity;
import com.zentalia.lpvr.lpvrcallback.CheckOTACallback;
import com.zentalia.lpvr.lpvrcallback.DownloadCallback;
import com.zentalia.lpvr.lpvrcallback.LPAVSOTAManagerCallback;
import com.zentalia.lpvr.lpvrlistener.ActionOtaListener;
import com.zentalia.lpvr.utils.GsonCore;
import com.zentalia.lpvr.utils.ThreadPoolUtil;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * 升级 manager
 */

public abstract class LPAVSOTAManager{

    /**
     * check ota
     */
    private String checkOtaUrl = "https://api.firmware-service.example/apiv1/bt/checkota";//  检测OTA升级URL
    /**
     * The message code for the handler's no-progress timeout. onOtaCanUpgrade schedules it 60 s
     * ahead, and handleMessage fails the upgrade if progress is still zero when it arrives.
     */
    public static final int OTA_TIMEOUT = 165;
    /**
     * Taken from the singleton in the constructor. start() uses it to drop the device link, and
     * failure or a DSP-only success uses it to report the link as up again.
     */
    private LPAVSManager lpavsManager;
    /**
     * Built by createOtaManager when check(callback) finds a DSP package URL. While it is null,
     * DSP replies are dropped and setFirmwarePath skips startOta.
     */
    private LPAVSDSPOTAManager dspOtaManager;

    /**
     * 升级状态
     */
    protected boolean upgrading; // 设备是否在升级中
    /**
     * True when startOTA supplied a local file and false when start() drives a download. Both
     * entry points reset upgradeComplete first.
     */
    protected boolean manualUpgrade; // 升级是否是手动触发的,
    /**
     * Set true only by upgradeSucceeded. deviceDisconnect reads it so that the link dropping after
     * success, while the device restarts, is not reported as a failure.
     */
    protected boolean upgradeComplete; //升级是否完成
    /**
     * 升级进度
     */
    private float progress;
    /**
     * Lets only one check(callback) request run at a time. It is set inside the synchronized
     * method and cleared under the same lock in the worker's finally block.
     */
    protected boolean checking; // 正在检测设备是否有可升级的
    /**
     * Holds the last successful server answer, with hasFWUpdate and hasDspUpdate recomputed
     * locally. It is written by check(callback) under the instance lock and required by start().
     */
    protected OtaEntity otaEntity;
    protected Context context;
    /**
     * The local image to flash. It is set directly by startOTA or derived from the download URL by
     * setFirmwarePath.
     */
    protected String firmwarePath;
    protected ActionOtaListener actionOtaListener;

    /**
     * The MCU update engine. When it is non-null, every reply passed to onReceivedMCUOtaData goes
     * to it, whether or not an upgrade is running.
     */
    MCUOtaManager mcuOtaManager;

    /**
     * Takes a snapshot of the download manager's notepad of recorded packages. setFirmwarePath
     * reloads the snapshot after it removes a bad entry.
     */
    public LPAVSOTAManager(@NonNull Context context,LPAVSBTManager btManager){
        this.context = context;
        lpavsManager = LPAVSManager.getInstance(context);
        mOtaLocalNotepad = OTADownloadManager.getInstance(context).getOtaLocalNotepad();
        this.btManager = btManager;
    }

    /**
     * Phase codes sent as the first argument of lpavsOTAUpgrading. DOWNING goes with download
     * progress, and UPGRADING goes with flashing progress and with the final value of 1 on
     * success.
     */
    public class LPAVSUpgradingProgressState {
        /**
         * 下载固件阶段
         */
        public static final int LP_AVS_UPGRADING_PROGRESS_DOWNING = 0;
        /**
         * 正在升级阶段
         */
        public static final int LP_AVS_UPGRADING_PROGRESS_UPGRADING = 1;
        /**
         * 设备重启阶段
         */
        public static final int LP_AVS_UPGRADING_PROGRESS_REBOOTING = 2;

    }

    /**
     * Error codes for lpavsOTAUpgradeFailedError. Every failure path in this class reports
     * LP_AVS_UPGRADING_ERROR_UPGRADE.
     */
    public class LPAVSUpgradingErrorState {
        /**
         * 连接蓝牙设备超时
         */
        public static final int LP_AVS_UPGRADING_ERROR_CONNECT_BLE_TIMEOUT = 0;
        /**
         * 固件下载超时
         */
        public static final int LP_AVS_UPGRADING_ERROR_DOWNLOAD_TIMEOUT = 1;
        /**
         * 升级失败
         */
        public static final int LP_AVS_UPGRADING_ERROR_UPGRADE = 2;
        /**
         * 设备重启超时
         */
        public static final int LP_AVS_UPGRADING_ERROR_REBOOT_TIMEOUT = 3;
        /**
         * ble设备断开连接
         */
        public static final int LP_AVS_UPGRADING_ERROR_BLE_DISCONNECTED = 4;
    }

    /**
     * 开始升级
     */
    public synchronized void start() {
        // A second start while an upgrade runs returns silently. Only a missing otaEntity (no
        // successful check yet) is reported to the callback as an error.
        if (otaEntity == null || upgrading) {
            if (callback != null&&otaEntity==null) {
                callback.lpavsOTAUpgradeFailedError(LPAVSUpgradingErrorState.LP_AVS_UPGRADING_ERROR_UPGRADE);
            }
            return;
        }
        // The flags are set before any asynchronous work, so download callbacks, updateProgress
        // and deviceDisconnect all see an upgrade in progress.
        upgradeComplete = false;
        upgrading = true;
        manualUpgrade = false;
        // 先断开ble 链接
        lpavsManager.deviceDisconnect();
        // On success this starts flashing. Progress is forwarded with the DOWNING phase only while
        // upgrading is still true, so late reports after a failure are dropped. A download failure
        // is logged and ends in upgradeFailed.
        DownloadCallback downloadCallback = new DownloadCallback() {
            @Override
            public void onSuccess(String path) {
                // The path ignores its argument and is rebuilt from otaEntity. isHasDspUpdate
                // chooses the DSP image first, and DspOta's completion callback then calls
                // setFirmwarePath(false) for the main firmware.
                setFirmwarePath(otaEntity.isHasDspUpdate());
            }

            @Override
            public void onProgress(float progressf) {
                super.onProgress(progressf);
                if (callback != null && upgrading) {
                    callback.lpavsOTAUpgrading(LPAVSUpgradingProgressState.LP_AVS_UPGRADING_PROGRESS_DOWNING, progressf);
                }
            }

            @Override
            public void onFail(Exception e) {
                PrintLogsUtil.e("LPAVSOTAManager", "download fw error = " + e.getMessage());
                upgradeFailed();
            }
        };
        // 检查local notepad 有没有当前新的版本 如果有检查下载状态，如果已下载，开始升级flow如果没下载，下载然后再升级flow，如果已下载但是版本不是最新的那么要重新下载
        // 如果没有 那么下载然后开始升级flow
        OtaEntity localEntity = mOtaLocalNotepad.get(otaEntity.getProject());
        if (localEntity != null) {
            // isNewerVersion(a, b) is true when a is above b. So this branch downloads again when
            // any server version beats the recorded one, for example remote main "1.3" against
            // recorded "1.2".
            if (isNewerVersion(otaEntity.getRemoteMainVersion(), localEntity.getRemoteMainVersion())
                    || isNewerVersion(otaEntity.getRemoteSubVersion(), localEntity.getRemoteSubVersion())
                    || isNewerVersion(otaEntity.getRemoteDspVersion(), localEntity.getRemoteDspVersion())) { // # 下载新的版本
                // Records the new entity and wipes the project's old files before downloading, so
                // files from two versions never share the project folder.
                OTADownloadManager.getInstance(context).saveOtaEntity(otaEntity);
                OTADownloadManager.getInstance(context).clearProjectFiles(otaEntity.getProject());
                OTADownloadManager.getInstance(context).download(otaEntity, downloadCallback);
            } else if (isFirmwareFilesReady(localEntity)) {
                // The versions match and every file is on disk, so flashing starts without a
                // download.
                setFirmwarePath(otaEntity.isHasDspUpdate());
            } else {
                // The record matches but at least one file is missing, so the package is fetched
                // again from scratch.
                OTADownloadManager.getInstance(context).saveOtaEntity(otaEntity);
                OTADownloadManager.getInstance(context).clearProjectFiles(otaEntity.getProject());
                OTADownloadManager.getInstance(context).download(otaEntity, downloadCallback);
            }
        } else {
            // 没有直接下载新版本
            OTADownloadManager.getInstance(context).saveOtaEntity(otaEntity);
            OTADownloadManager.getInstance(context).clearProjectFiles(otaEntity.getProject());
            OTADownloadManager.getInstance(context).download(otaEntity, downloadCallback);
        }
    }

    /**
     * True only when every firmware URL of the entity maps to an existing file in the project's
     * download folder. An entity with an empty URL list counts as ready.
     */
    private boolean isFirmwareFilesReady(OtaEntity localEntity) {
        if (localEntity == null) {
            return false;
        }
        for (String url : localEntity.getFirmwareUrl()) {
            String filePath = getFilePath(localEntity.getProject(), url);
            if (!new File(filePath).exists()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Flashes a file that is already on disk. It skips checking, downloading and version
     * comparison, so otaEntity may be stale or null here. It goes straight to onOtaCanUpgrade,
     * which starts the 60 s no-progress deadline.
     */
    public synchronized void startOTA(String filePath) {
        if (upgrading) {
            return;
        }
        upgradeComplete = false;
        upgrading = true;
        manualUpgrade = true;
        firmwarePath = filePath;
        onOtaCanUpgrade();
    }

    /**
     * 升级出错
     */
    protected void upgradeFailed() {
        // Cleared first so that late progress reports and the sendData overrides of the DSP
        // engines stop acting once the upgrade has failed.
        upgrading = false;
        PrintLogsUtil.e("LPAVSOTAManager","otaUpgradingError");

        if (callback != null) {
            // The failure callback is posted to the main looper after 500 ms instead of being
            // called inline. This way it reaches the listener on the main thread even when the
            // failure comes from a download or worker thread.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.lpavsOTAUpgradeFailedError(LPAVSUpgradingErrorState.LP_AVS_UPGRADING_ERROR_UPGRADE);
                }
            },500);

        }
        // Reports the device as connected again only if the Bluetooth link is still up. This
        // reverses the deviceDisconnect call made at the start of start().
        if (btManager != null&& btManager.getValidDevice()!=null) {
            if (btManager.getValidDevice().isConnected())
            lpavsManager.deviceConnectSucceeded();
        }
    }

    /**
     * 升级成功
     */
    protected void upgradeSucceeded() {
        // Sends a final UPGRADING progress of 1 before the success callback, so a progress display
        // ends full even if the last reported value was lower.
        upgradeComplete = true;
        upgrading = false;
        if (callback != null) {
            callback.lpavsOTAUpgrading(LPAVSUpgradingProgressState.LP_AVS_UPGRADING_PROGRESS_UPGRADING, 1);
        }
        if (callback != null) {
            callback.lpavsOTAUpgradeSuccess();
        }
    }

    /**
     * Called when the link drops. It does nothing after a successful upgrade, where the device
     * restarts, or when no upgrade is running; otherwise the upgrade fails.
     */
    public void deviceDisconnect() {
        if (upgradeComplete) {
            return;
        }
        if (!upgrading) {
            return;
        }
        upgradeFailed();
    }


    /**
     * Bound to the main looper, so the timeout check and the delayed failure callback run on the
     * UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OTA_TIMEOUT:
                    // 超时仍没有进度则判定升级失败
                    if (progress == 0) {
                        upgradeFailed();
                    }
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * Builds credentials from the app's string resources on each request; refresh has nothing to
     * reload. check(DeviceInformation, ...) signs its request with this provider.
     */
    private AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
        @Override
        public AWSCredentials getCredentials() {
            return new BasicAWSCredentials(context.getString(R.string.access_key), context.getString(R.string.secret_key));
        }

        @Override
        public void refresh() {

        }
    };

    public synchronized void onReceive(byte[] metaString) {
    }

    /**
     * Passes device replies to the DSP engine only during an upgrade whose package includes a DSP
     * part. Otherwise the bytes are dropped.
     */
    public void onReceivedDspOtaData(byte[] data) {
        if (upgrading && otaEntity != null && otaEntity.isHasDspUpdate() && dspOtaManager != null )
            dspOtaManager.onResponse(data);
    }

    public void onReceivedMCUOtaData(byte[] data) {
        if (mcuOtaManager != null ) {
            mcuOtaManager.handleResponse(data);
        }
    }

    /**
     * 设备是否正在更新
     *
     * @return isUpgrading
     */
    public boolean isUpgrading() {
        return upgrading;
    }

    /**
     * May be null. Every use in this class checks for null first.
     */
    private LPAVSOTAManagerCallback callback; // 升级状态回调

    public void setLPAVSOTAManagerCallback(LPAVSOTAManagerCallback callback) {
        this.callback = callback;
    }

    public LPAVSOTAManagerCallback getLPAVSOTAManagerCallback() {
        return callback;
    }
    /**
     * The outgoing transport for OTA data and the source of device connection state. It is set in
     * the constructor and may be null, so each user checks it.
     */
    protected LPAVSBTManager btManager;
    /**
     * Turns a stage's own 0..1 progress into one overall value, clamps it to [0, 1] and reports it
     * with the UPGRADING phase. Nothing is reported once upgrading is false.
     */
    protected void updateProgress(float progressf, boolean dspProgress){
        // Reads progress before it is reassigned below. The 60 s timeout is therefore cancelled on
        // the first call after an earlier report was above zero.
        if (progress!=0&&handler.hasMessages(OTA_TIMEOUT)){
            handler.removeMessages(OTA_TIMEOUT);
        }
        if (!upgrading){
            return;
        }
        // When the package has both parts, DSP fills the first third and firmware the remaining
        // two thirds. For example, DSP 0.6 gives 0.6/3 = 0.2, firmware 0.5 gives (1 + 1)/3 ≈
        // 0.667, and firmware 0 gives 1/3.
        if (otaEntity != null && otaEntity.isHasDspUpdate() && otaEntity.isHasFWUpdate()) {
            if (dspProgress) {
                progress = progressf / 3;
            } else {
                progress = (progressf * 2 + 1) / 3;
            }
        } else {
            progress = progressf;
        }
        // Values outside the range, for example from a stage reporting above 100 %, are clamped so
        // the callback always receives 0..1.
        if (progress > 1) {
            progress = 1;
        } else if ( progress<0) {
            progress = 0;
        }

        System.out.println("当前进度 === " + progress);
        if (callback != null) {
            callback.lpavsOTAUpgrading(LPAVSUpgradingProgressState.LP_AVS_UPGRADING_PROGRESS_UPGRADING, progress);
        }
    }

    protected void onOtaCanUpgrade() {
        // Removes any pending deadline so that only one timeout is ever queued before the new 60 s
        // one is set.
        if (handler.hasMessages(OTA_TIMEOUT)){
            handler.removeMessages(OTA_TIMEOUT);
        }
        handler.sendEmptyMessageDelayed(OTA_TIMEOUT,60*1000);
        // Reports the start of the firmware stage. This is 0, or 1/3 when a DSP stage already ran
        // before it.
        updateProgress(0,false);
    }

    public void setActionOtaListener(ActionOtaListener actionOtaListener) {
        this.actionOtaListener = actionOtaListener;
    }

    /**
     * Maps the chosen download URL to its local file, checks the file extension, then starts
     * either the DSP engine or the firmware stage. It is called after a download, with cached
     * files, and again from DspOta's completion callback.
     */
    private void setFirmwarePath(boolean isDsp) {
        if (otaEntity==null){
            PrintLogsUtil.e("LPAVSOTAManager","setFirmwarePath error : mOtaEntity is null");
            return;
        }
        // getDownloadUrl(isDsp) picks which of the entity's URLs to use. The download manager
        // turns it into the file path inside the project's folder.
        firmwarePath = OTADownloadManager.getInstance(context).getFilePath(otaEntity.getProject(), otaEntity.getDownloadUrl(isDsp));
        PrintLogsUtil.i("LPAVSOTAManager", "开始升级 : ota file path = " + firmwarePath + "\nisUpgrading = " + upgrading + "\nisHasDspUpdate = " + otaEntity.isHasDspUpdate());
        // Only names ending in .bin or .ota, in any letter case, are accepted. Anything else
        // removes the notepad record and reloads the snapshot, so the next start() downloads
        // again.
        if (TextUtils.isEmpty(firmwarePath)||!(firmwarePath.toLowerCase().endsWith(".bin") ||firmwarePath.toLowerCase().endsWith(".ota"))) {
            // 文件路径不合法 移除这个升级包记录 停止升级
            OTADownloadManager.getInstance(context).removeOtaEntity(otaEntity);
            mOtaLocalNotepad = OTADownloadManager.getInstance(context).getOtaLocalNotepad();
            upgradeFailed();
            return;
        }

        // If the upgrade already failed while the download was finishing, nothing is flashed.
        if (upgrading) {
            if (isDsp) {
                // Resets the DSP stage to zero, then hands the file to the engine. Its callbacks
                // drive progress, errors and the chain on to the firmware stage.
                updateProgress(0,true);
                if (dspOtaManager != null)
                    dspOtaManager.startOta(firmwarePath);
            }else {
                onOtaCanUpgrade();
            }
        }
    }

    public String getFilePath(String project, String url){
        return OTADownloadManager.getInstance(context).getFilePath(project,url);
    }


    /**
     * ota信息记录集合
     */
    public HashMap<String,OtaEntity> mOtaLocalNotepad;
    /**
     * Stored by deviceinfoReceived and read on the worker thread of check(callback), which reports
     * an error while it is still null.
     */
    private DeviceInformation deviceInformation;
    /**
     * Stores the device info, then runs check(callback). A non-null result, meaning an update
     * exists, is forwarded as lpavsOTAManagerCanUpgradeNotify. A null result means the device is
     * up to date and is not forwarded.
     */
    public void deviceinfoReceived(DeviceInformation deviceInformation) {
        // 设备信息都拿到了才检测
        LPAVSOTAManager.this.deviceInformation = deviceInformation;
        check(new CheckOTACallback() {
            @Override
            public void onSuccess(OtaNotifyEntity data) {
                if (callback != null && data != null){// 通知让它升级
                    callback.lpavsOTAManagerCanUpgradeNotify(data);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 下载固件
     */
    public void downFirmware(@NonNull OtaEntity otaEntity, @NonNull DownloadCallback callback) {
        // 检查local notepad 有没有当前新的版本 如果有检查下载状态，如果已下载，开始升级flow如果没下载，下载然后再升级flow，如果已下载但是版本不是最新的那么要重新下载
        // 如果没有 那么下载然后开始升级flow
        OtaEntity localEntity = mOtaLocalNotepad.get(otaEntity.getProject());
        // Unlike start(), only main and sub versions are compared here. A DSP-only version change
        // does not trigger a new download, and readiness comes from isDownloadSuccess rather than
        // from the files on disk.
        if (localEntity != null) {
            if (!isNewerVersion(otaEntity.getRemoteMainVersion(), localEntity.getRemoteMainVersion())
                    && !isNewerVersion(otaEntity.getRemoteSubVersion(), localEntity.getRemoteSubVersion())) {

                // callback.onSuccess runs synchronously on the caller's thread, once for each .ota
                // or .bin URL. A package with two matching URLs delivers two paths.
                if (localEntity.isDownloadSuccess()) {// # 如果成功了，那么就跳过了下载这一步
                    PrintLogsUtil.i("LPAVSOTAManager", "开始升级...");
                    String firmwarePath = null;
                    for (String url : localEntity.getFirmwareUrl()){
                        if (!url.toLowerCase().endsWith(".ota")&&!url.toLowerCase().endsWith(".bin")){
                            continue;
                        }
                        firmwarePath = OTADownloadManager.getInstance(context).getFilePath(localEntity.getProject(), url);
                        callback.onSuccess(firmwarePath);
                    }
                } else {
                    // Downloads the recorded entity again without clearing the project files
                    // first.
                    OTADownloadManager.getInstance(context).download(localEntity, callback);
                }
            } else { // # 本地记录的版本较旧，重新下载
                OTADownloadManager.getInstance(context).saveOtaEntity(otaEntity);
                OTADownloadManager.getInstance(context).clearProjectFiles(otaEntity.getProject());
                OTADownloadManager.getInstance(context).download(otaEntity, callback);
            }
        } else {
            // 没有直接下载新版本
            OTADownloadManager.getInstance(context).saveOtaEntity(otaEntity);
            OTADownloadManager.getInstance(context).clearProjectFiles(otaEntity.getProject());
            OTADownloadManager.getInstance(context).download(otaEntity, callback);
        }
    }

    /**
     *
     * @param deviceInformation 设备信息
     * @param checkCallback 回调设备信息
     */
    public void check(@NonNull final DeviceInformation deviceInformation, @NonNull final CheckOTACallback checkCallback) {
        // Same request as check(callback), but for caller-supplied info and without DSP data. It
        // signs with the credentialsProvider field and takes hasUpdate exactly as the server
        // reports it.
        PrintLogsUtil.i("LPAVSOTAManager", "开始检查固件更新...");
        String currentProject = deviceInformation.getProject();
        if (TextUtils.isEmpty(currentProject)) {
            currentProject = deviceInformation.getDeviceName();
            if (TextUtils.isEmpty(currentProject)) {
                PrintLogsUtil.i("LPAVSOTAManager", "project为空...");
                checkCallback.onError(new IllegalArgumentException("project is null"));
                return;
            }
        }
        // An empty project falls back to the device name. Both are lowercased before they go into
        // the query.
        final String project = currentProject.toLowerCase();
        PrintLogsUtil.i("LPAVSOTAManager", "project === " + project);

        // 去公网获取升级
        String currentMR = deviceInformation.getMainVersion().toLowerCase();
        // replace removes every 'v' in the string, so "V1.2.3" becomes "1.2.3". The caller must
        // supply non-null versions.
        final String mainversion = currentMR.replace("v", "");
        String currentSV = deviceInformation.getSubVersion().toLowerCase();
        final String subversion = currentSV.replace("v", "");

        final OtaNotifyEntity notifyEntity = new OtaNotifyEntity();
        notifyEntity.setMainVersion(mainversion);
        notifyEntity.setSubVersion(subversion);
        PrintLogsUtil.i("LPAVSOTAManager", "mainversion === " + mainversion + "   subversion === " + subversion);
        // qa=1 asks the server for test releases whenever the debug switch is on.
        String isQA = LPAVSManager.getInstance(context).isSwitchDebug() ? "1" : "0";
        final String url = checkOtaUrl + "?project=" + project + "&mainversion=" + mainversion + "&subversion=" + subversion + "&qa=" + isQA;
        PrintLogsUtil.i("LPAVSOTAManager", "check Ota url = " + url);

        // The blocking HTTP call runs on a pooled thread, so checkCallback is invoked on that
        // background thread, not on the caller's thread.
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                AwsInterceptor awsInterceptor = new AwsInterceptor(credentialsProvider, "execute-api", "us-east-1");
                OkHttpClient client = new OkHttpClient.Builder().addInterceptor(awsInterceptor).build();
                Request request = new Request.Builder().url(url).build();
                try {
                    Response response = client.newCall(request).execute();
                    ResponseBody body = response.body();
                    if (body == null) {
                        checkCallback.onError(new IOException("ResponseBody is null"));
                        return;
                    }
                    // The body is closed before reporting a non-2xx response, so the connection is
                    // released on this error path too.
                    if (!response.isSuccessful()) {
                        body.close();
                        checkCallback.onError(new IOException("response is fail"));
                        return;
                    }
                    String response1 = body.string();
                    body.close();
                    PrintLogsUtil.i("LPAVSOTAManager", "response === " + response1);
                    OtaEntity otaEntity = GsonCore.fromJson(response1, OtaEntity.class);
                    // Status 0 in the JSON means success. Any other status, or text that does not
                    // parse, is returned as an error carrying the raw response.
                    if (otaEntity == null || otaEntity.getStatus() != 0) {
                        checkCallback.onError(new Exception("response message = " + response1));
                        return;
                    }

                    boolean isHasUpdate = otaEntity.isHasUpdate();
                    if (isHasUpdate) {
                        notifyEntity.setNewMainVersion(otaEntity.getRemoteMainVersion());
                        notifyEntity.setNewSubVersion(otaEntity.getRemoteSubVersion());
                        notifyEntity.setReleaseDate(otaEntity.getReleaseDate());
                        notifyEntity.setReleaseNote(otaEntity.getReleaseNote());
                        List<String> firmwareUrls =  otaEntity.getFirmwareUrl();
                        // Each matching URL overwrites the previous one, so the last wins. For
                        // example, [a.bin, b.ota] leaves b.ota.
                        for (String url : firmwareUrls){
                            if (!url.toLowerCase().endsWith(".ota")&&!url.toLowerCase().endsWith(".bin")){
                                continue;
                            }
                            notifyEntity.setFirmwareUrl(url);
                        }
                        notifyEntity.setOtaEntity(otaEntity);
                        checkCallback.onSuccess(notifyEntity);
                    } else {
                        // A null result tells the caller that no update is available.
                        checkCallback.onSuccess(null);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    checkCallback.onError(e);
                }
            }
        });
    }

    /**
     * 判断第一个版本号是否比第二个版本号新
     */
    private boolean isNewerVersion(String nowVersion, String newVersion) {
        // Returns true when nowVersion is strictly above newVersion. Parts are compared
        // numerically from the left, so "1.10" beats "1.9".
        if (nowVersion.equals(newVersion)){
            return false;
        }
        try {
            String[] version1Array = nowVersion.split("\\.");
            String[] version2Array = newVersion.split("\\.");
            String versionTag1 = "version1Array==" + version1Array.length;
            String versionTag2 = "version2Array==" + version2Array.length;
            int minVersionLength = Math.min(version1Array.length, version2Array.length);
            int diff = 0;
            String verTag = "verTag2=2222=" + version1Array[0];
            int i = 0;
            // Stops at the first unequal part, and diff keeps the sign of that difference. If all
            // shared parts match, diff stays 0.
            while (i < minVersionLength && (diff = Integer.parseInt(version1Array[i]) - Integer.parseInt(version2Array[i])) == 0) {
                i++;
            }

            // When the shared parts match, the longer version wins only if an extra part is above
            // zero. So "1.2.1" beats "1.2", while "1.2.0" against "1.2" and "1.2" against "1.2.5"
            // both give false.
            if (diff == 0) {
                for (int j = i; j < version1Array.length; j++) {
                    if (Integer.parseInt(version1Array[j]) > 0) {
                        return true;
                    }
                }

                for (int j = i; j < version2Array.length; j++) {
                    if (Integer.parseInt(version2Array[j]) > 0) {
                        return false;
                    }
                }
            }

            return diff > 0;
        } catch (Exception e) {
            // A part that is not a number, such as "2a", throws NumberFormatException. This is
            // logged and the result is false, so an unparsable version never counts as newer.
            e.printStackTrace();
            PrintLogsUtil.e("LPAVSOTAManager", "compare version error = " + e.getMessage());
        }

        return false;
    }

    /**
     * Installs the DSP engine used by setFirmwarePath and onReceivedDspOtaData. Calling it again
     * replaces any earlier engine.
     */
    private void createOtaManager(boolean isBes) {
        if (isBes) {
            dspOtaManager = new SA3OtaManager() {
                @Override
                public void otaCompleteCallback() {

                }

                @Override
                public void otaProgressCallback(float progress) {

                }

                @Override
                public void otaErrorCallback(int errorCode) {
                    upgradeFailed();
                }

                @Override
                public void sendData(byte[] data) {
                    // Packets are forwarded only while upgrading, so nothing more goes to the
                    // device after a failure.
                    if (btManager != null && upgrading)
                        btManager.sendData(data);
                }
            };
        } else {
            dspOtaManager = new DspOta() {
                @Override
                public void sendData(byte[] bytes) {
                    super.sendData(bytes);
                    // Runs the library's own sendData first, then writes the bytes over Bluetooth
                    // only while an upgrade runs.
                    if (btManager != null && upgrading)
                        btManager.sendData(bytes);
                }

                @Override
                public void otaCompleteCallback() {
                    super.otaCompleteCallback();
                    // 开始升级固件
                    if (otaEntity.isHasFWUpdate()) {
                        setFirmwarePath(false);
                        return;
                    }
                    //如果DSP升级不和固件升级一起，那么直接选择DSP升级完成，则把升级标志关闭
                    btManager.getDeviceInformation().setDsp(otaEntity.getRemoteDspVersion());
                    upgradeSucceeded();
                    if (btManager != null && btManager.getValidDevice()!=null&&btManager.getValidDevice().isConnected()) {
                        lpavsManager.deviceConnectSucceeded();
                    }
                }

                @Override
                public void otaProgressCallback(float progress) {
                    super.otaProgressCallback(progress);
                    // The engine reports percent from 0 to 100. For example, 50 becomes 0.5, which
                    // becomes about 0.167 overall when a firmware stage follows.
                    updateProgress(progress / 100f, true);
                }

                @Override
                public void otaErrorCallback(int errorCode) {
                    super.otaErrorCallback(errorCode);
                    PrintLogsUtil.e("LPAVSOTAManager", "dsp ota error code = " + errorCode);
                    upgradeFailed();
                }
            };
        }
    }
    /**
     * Checks the device info stored by deviceinfoReceived on a pooled thread, recomputes the
     * update flags from the versions, creates the DSP engine if needed and stores the result in
     * otaEntity for start(). Callbacks run on the worker thread.
     */
    public synchronized void check(@NonNull final CheckOTACallback checkOTACallback) {
        if (checking) {
            PrintLogsUtil.i("LPAVSOTAManager", "正在检测升级...");
            return;
        }
        checking = true;
        ThreadPoolUtil.getInstance().getCachedThread().execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                String response1;
                ResponseBody body = null;
                try {
                    // Checked on the worker thread, so a call made before deviceinfoReceived fails
                    // with an error and never sends a request.
                    if (deviceInformation == null) {
                        if (checkOTACallback != null) {
                            checkOTACallback.onError(new Exception("DeviceInformation is null"));
                        }
                        return;
                    }
                    PrintLogsUtil.i("LPAVSOTAManager", "开始检查固件更新...");
                    String currentProject = deviceInformation.getProject();
                    if (TextUtils.isEmpty(currentProject)) {
                        currentProject = deviceInformation.getDeviceName();
                        if (TextUtils.isEmpty(currentProject)) {
                            PrintLogsUtil.i("LPAVSOTAManager", "project为空...");
                            if (checkOTACallback != null) {
                                checkOTACallback.onError(new IllegalArgumentException("project is null"));
                            }
                            return;
                        }
                    }
                    final String project = currentProject.toLowerCase();
                    PrintLogsUtil.i("LPAVSOTAManager", "project === " + project);

                    // 去公网获取升级
                    String currentMR = deviceInformation.getMainVersion().toLowerCase();
                    final String mainversion = currentMR.replace("v", "");
                    String currentSV = deviceInformation.getSubVersion().toLowerCase();
                    final String subversion = currentSV.replace("v", "");
                    // The DSP version is required here as well; a device that reports "error" gets
                    // no DSP update, as handled below.
                    String currentDSP = deviceInformation.getDsp().toLowerCase();
                    final String dspversion = currentDSP.replace("v", "");

                    final OtaNotifyEntity notifyEntity = new OtaNotifyEntity();
                    // The type and reboot flag come from the concrete subclass. For any other
                    // subclass both are left unset.
                    if (LPAVSOTAManager.this instanceof BESOtaManager) {
                        notifyEntity.setType("bes");
                        notifyEntity.setReboot(false);
                    } else if (LPAVSOTAManager.this instanceof ActionOtaManager) {
                        notifyEntity.setType("actions");
                        notifyEntity.setReboot(true);
                    }
                    notifyEntity.setMainVersion(mainversion);
                    notifyEntity.setSubVersion(subversion);
                    notifyEntity.setDspVersion(dspversion);
                    PrintLogsUtil.i("LPAVSOTAManager", "mainversion === " + mainversion + "   subversion === " + subversion);
                    final String url = checkOtaUrl + "?project=" + project + "&mainversion=" + mainversion + "&subversion=" + subversion + "&dspversion=" + dspversion + "&qa=" + (LPAVSManager.getInstance(context).isSwitchDebug() ? "1" : "0");
                    PrintLogsUtil.i("LPAVSOTAManager", "check Ota url = " + url);

                    // AWS
                    AWSCredentialsProvider credentialsProvider = new AWSCredentialsProvider() {
                        @Override
                        public AWSCredentials getCredentials() {
                            return new BasicAWSCredentials(context.getString(R.string.access_key), context.getString(R.string.secret_key));
                        }

                        @Override
                        public void refresh() {

                        }
                    };

                    AwsInterceptor awsInterceptor = new AwsInterceptor(credentialsProvider, "execute-api", "us-east-1");
                    OkHttpClient client = new OkHttpClient.Builder().addInterceptor(awsInterceptor).build();
                    Request request = new Request.Builder().url(url).build();
                    response = client.newCall(request).execute();
                    body = response.body();
                    if (body == null) {
                        if (checkOTACallback != null) {
                            checkOTACallback.onError(new Exception("body is null"));
                        }
                        return;
                    }
                    // The body is read before the status check so that the error message for a
                    // non-2xx response includes the server's text.
                    response1 = body.string();
                    PrintLogsUtil.i("LPAVSOTAManager", "response === " + response1 + " code = " + response.code());
                    if (!response.isSuccessful()) {
                        if (checkOTACallback != null) {
                            checkOTACallback.onError(new Exception("response code = " + response.code() + " message = " + response1));
                        }
                        return;
                    }
                    OtaEntity otaEntity = GsonCore.fromJson(response1, OtaEntity.class);
                    if (otaEntity == null || otaEntity.getStatus() != 0) {
                        checkOTACallback.onError(new Exception("response message = " + response1));
                        return;
                    }
                    // The flags are recomputed from the device's own versions. Firmware is updated
                    // when the remote main or sub version is newer, and DSP only when the remote
                    // DSP version is newer and the device did not report "error".
                    otaEntity.setHasFWUpdate(isNewerVersion(otaEntity.getRemoteMainVersion(), mainversion) || isNewerVersion(otaEntity.getRemoteSubVersion(), subversion));
                    otaEntity.setHasDspUpdate("error".equalsIgnoreCase(dspversion) ? false : isNewerVersion(otaEntity.getRemoteDspVersion(), dspversion));
                    if (otaEntity.isHasUpdate()) {
                        notifyEntity.setNewMainVersion(otaEntity.getRemoteMainVersion());
                        notifyEntity.setNewSubVersion(otaEntity.getRemoteSubVersion());
                        notifyEntity.setNewDspVersion(otaEntity.getRemoteDspVersion());
                        notifyEntity.setReleaseDate(otaEntity.getReleaseDate());
                        notifyEntity.setReleaseNote(otaEntity.getReleaseNote());
                        List<String> firmwareUrls = otaEntity.getFirmwareUrl();
                        int count = 0;
                        for (String fileUrl : firmwareUrls) {
                            if (TextUtils.isEmpty(fileUrl))
                                continue;

                            // A URL containing "cxdish_pack" is treated as the DSP package. It
                            // builds the DspOta engine and sets dspUrl, and it is never used as
                            // firmware even when it ends in .bin.
                            if (fileUrl.toLowerCase().contains("cxdish_pack")) {
                                ++count;
                                createOtaManager(false);
                                notifyEntity.setDspUrl(fileUrl);
                                continue;
                            }
                            // The remaining .ota and .bin URLs are firmware, with the last one
                            // winning. For example, [cxdish_pack.bin, fw.ota, notes.txt] gives a
                            // count of 2.
                            if (fileUrl.toLowerCase().endsWith(".ota") || fileUrl.toLowerCase().endsWith(".bin")) {
                                ++count;
                                notifyEntity.setFirmwareUrl(fileUrl);
                            }
                        }
                        otaEntity.setOtaFileCount(count);
                        // Written under the instance lock, so the synchronized start() sees either
                        // the old entity or the complete new one.
                        synchronized (LPAVSOTAManager.this) {
                            LPAVSOTAManager.this.otaEntity = otaEntity;
                        }
                        if (checkOTACallback != null) {
                            checkOTACallback.onSuccess(notifyEntity);
                        }
                    } else {
                        if (checkOTACallback != null) {
                            checkOTACallback.onSuccess(null);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    PrintLogsUtil.e("LPAVSOTAManager", "check ota error = " + e.getMessage());
                    if (checkOTACallback != null) {
                        checkOTACallback.onError(e);
                    }
                } finally {
                    if (body != null) {
                        body.close();
                    }
                    // Runs on every exit, including early returns and exceptions, so a failed
                    // check never blocks later checks.
                    synchronized (LPAVSOTAManager.this) {
                        checking = false;
                    }
                }

            }
        });
    }

    /**
     * Each concrete manager supplies its own stop behaviour; this class never calls it.
     */
    public abstract void stop();

    /** Logs that the headset is going away (it restarts after an update). */
    protected void logDisconnect() {
        PrintLogsUtil.i("LPAVSOTAManager", "the headset restarts");
    }

    /** An MCU update whose data goes to the headset over the BLE pass-through. */
    static class BlePassMcuOtaManager extends MCUOtaManager {
        /**
         * A back-reference to the outer manager, used to reach its btManager and mcuOtaManager
         * fields.
         */
        LPAVSOTAManager manager;

        BlePassMcuOtaManager(LPAVSOTAManager manager) {
            this.manager = manager;
        }

        @Override
        public void sendData(byte[] data) {
            if (manager.btManager != null) {
                // MCU update bytes go through the BLE pass-through instead of sendData. They are
                // dropped when no btManager is set.
                manager.btManager.BLEPass(data);
            }
        }

        @Override
        public void onProgress(float progress) {
            String progressText = "当前进度 = " + progress;
        }

        @Override
        public void onUpgradeComplete() {
            // Calls reboot on the outer manager's mcuOtaManager field, which may not be this same
            // instance.
            manager.mcuOtaManager.reboot();
        }

        @Override
        public void onUpgradeError() {

        }
    }
}
