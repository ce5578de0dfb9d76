/*
 * Runs a firmware-upgrade screen through a check, download and install sequence, tracked by the
 * integer state field. The start/retry button first asks for storage permissions. When they are
 * granted, onGetPermissonSuccess either asks the presenter for the latest version (state 0) or
 * starts the download (state 1). Presenter callbacks update the spinning icon, texts and button.
 * After the download, bleType picks the install route: the presenter for type 2, or the bound
 * GAIABREDRService for type 3. That service's upgrade messages reach onReceiveUpgradeMessage
 * through a weakly referenced Handler. A Bluetooth disconnect counts as a failure unless
 * isComplete was already set.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.persenter.OTAPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.OTAContract;
import com.lorvivik.shanlingcontroller.services.csr.BluetoothService;
import com.lorvivik.shanlingcontroller.services.csr.GAIABREDRService;
import com.lorvivik.shanlingcontroller.utils.PathUtil;
import com.lorvivik.shanlingcontroller.utils.PermissionsUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

/**
 * 新固件升级
 */

public class OTAActivity extends BaseMVPActivity<OTAContract.Presenter> implements OTAContract.View, PermissionsUtils.onGetpermissons {

    @BindView(R.id.iv_back) ImageView ivBack;
    @BindView(R.id.rl_head) RelativeLayout rlHead;
    @BindView(R.id.iv_check) ImageView ivCheck;
    @BindView(R.id.tv_check) TextView tvCheck;
    @BindView(R.id.bt_ota) Button btOta;
    @BindView(R.id.tv_version) TextView tvVersion;
    @BindView(R.id.ll_version) LinearLayout llVersion;
    @BindView(R.id.tv_progress) TextView tvProgress;
    //0 开始检查  1 有新版本 未下载完成  2下载中  3 更新完成
    int state = 0;
    /**
     * Guard set in onGetPermissonSuccess so a repeated permission success while a check or
     * download runs does nothing; the version-check and download callbacks clear it.
     */
    private boolean isOnCheck;
    private PermissionsUtils permissionsUtils;
    ObjectAnimator objectAnimator;
    String downloadUrl;
    /**
     * Set once the file transfer is reported complete; decides whether a later disconnect shows
     * the failure UI or is forwarded as event 23.
     */
    private boolean isComplete = false;
    @BindView(R.id.pb) ProgressBar pb;

    BluetoothService mService; // Service
    /**
     * Created only when onCreate binds the GAIA service, so a non-null value also tells onDestroy
     * that unbindService is needed.
     */
    private ActivityHandler handler;
    /** The Service is attached when the connection reports it as connected,
     *  and detached when the connection reports it as disconnected.
     */
    private final ServiceConnection mServiceConnection = new ActivityServiceConnection(this);
    /**
     * Device type from the stored device record, read in initData and used by onDownloadSuccess to
     * choose the install route; it is separate from preferenceUtil.getBleType(), which onCreate
     * and doDownload use.
     */
    private int bleType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only type 3 binds to the GAIA service; the handler is created in the same step so
        // initService has one to register once the connection callback arrives.
        if (preferenceUtil.getBleType() == 3) {
            bindService(new Intent(this, GAIABREDRService.class), mServiceConnection, BIND_AUTO_CREATE);
            handler = new ActivityHandler(this);
        }
    }

    @Override
    protected void initViewsAndEvents() {
        starAnimator();
        permissionsUtils = new PermissionsUtils();
        permissionsUtils.setPermissons(this);
    }

    private void starAnimator() {
        // Spins the check icon a full turn every 800 ms; it starts at once so the first version
        // check shows as running, and the result callbacks end it.
        objectAnimator = ObjectAnimator.ofFloat(ivCheck, "rotation", 0f, 360.0f);
        objectAnimator.setDuration(800);
        objectAnimator.setRepeatCount(-1);//-1 表示无限次数
        objectAnimator.start();
    }

    @Override
    protected void initData() {
        // Takes the first stored device whose mac equals the saved one; its type and current
        // version feed the version query.
        List<MybluetoothDevice> deviceses = LitePal.where("mac = ?", preferenceUtil.getBleMac()).find(MybluetoothDevice.class);
        final MybluetoothDevice m = deviceses.get(0);
        bleType = deviceses.get(0).getType();
        // The query runs 900 ms later on mHandler; onDestroy clears mHandler's callbacks so a
        // pending query cannot fire after the screen closes.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPersenter.getLatestversion(bleType, m.getCurrent_Version());
            }
        }, 900);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        switch (eventCenter.getEventCode()) {
            // Event code 2 carries a BluetoothState and only a disconnect is acted on: before
            // completion it shows the failure UI, after completion it posts event 23 with true.
            case 2:
                BluetoothState bluetoothState = (BluetoothState) eventCenter.getData();
                if (bluetoothState == null) return;
                if (bluetoothState.getState() == BluetoothProfile.STATE_DISCONNECTED) {
                    if (!isComplete) {
                        onOTAFaild();
                    }else {
                        EventBus.getDefault().post(new EventCenter<Object>(23,true));
                    }
                }
                break;
        }
    }

    @Override
    public void getLatestversionFaild() {
        // Back to state 0 so the retry button repeats the version check.
        state = 0;
        isOnCheck = false;
        objectAnimator.end();
        tvCheck.setText(getString(R.string.Version_checkfailed));
        btOta.setVisibility(View.VISIBLE);
        btOta.setText(R.string.try_again);
    }

    @Override
    public void getLatestversionSuccess(String version, String path) {
        state = 1;
        objectAnimator.end();
        isOnCheck = false;
        // The server-supplied path is appended to a fixed base address; doDownload later hands
        // this URL to the presenter.
        downloadUrl = "http://firmware.example:9000/" + path;
        btOta.setVisibility(View.VISIBLE);
        tvCheck.setText(getString(R.string.upgrade_now));
        btOta.setText(getString(R.string.Start_upgrading));
        llVersion.setVisibility(View.VISIBLE);
        // The version is always shown with one leading "v": "1.2" becomes "v1.2" and "v1.2" stays
        // as is.
        if (version.startsWith("v")) {
            tvVersion.setText(version);
        } else {
            tvVersion.setText("v".concat(version));
        }
    }

    @Override
    public void Islatestversion() {
        // Already up to date, so state 0 lets retry run the check again.
        state = 0;
        objectAnimator.end();
        isOnCheck = false;
        btOta.setVisibility(View.VISIBLE);
        tvCheck.setText(getString(R.string.Currently_latestversion));
        btOta.setText(R.string.try_again);
    }

    @Override
    public void onDownloadFaild() {
        // State 1 keeps downloadUrl, so retry downloads again without a new version check.
        state = 1;
        isOnCheck = false;
        ivCheck.setImageResource(R.drawable.ota_img_fail);
        tvCheck.setText(R.string.Upgrade_failed);
        btOta.setVisibility(View.VISIBLE);
        btOta.setText(R.string.try_again);
        tvProgress.setVisibility(View.GONE);
    }

    @Override
    public void onDownloadSuccess() {
        isOnCheck = false;
        // Type 2 hands firmware.OTA to the presenter; type 3 needs firmware.bin on disk and a
        // bound service, and otherwise nothing further happens; other types do nothing.
        switch (bleType) {
            case 2:
                mPersenter.startUS1OTA(this, new File(PathUtil.getLocalFirmwarePath(this, "/shanlingcontroller/newfirmware/"),"firmware.OTA").getPath());
                break;
            case 3:
                final File updateFile = new File(new File(PathUtil.getLocalFirmwarePath(this, "/shanlingcontroller/newfirmware/"), "firmware.bin").getPath());
                if (!updateFile.exists()) return;
                if (null != mService)
                    mService.startUpgrade(updateFile);
                break;
        }
    }

    @Override
    public void onDawnload(String progress) {
        tvCheck.setText(R.string.Upgrade_hint);
        tvProgress.setText(progress);
    }

    @Override
    public void onOTAFaild() {
        // State 1 means retry goes straight back to downloading.
        state = 1;
        ivCheck.setImageResource(R.drawable.ota_img_fail);
        tvCheck.setText(R.string.Upgrade_failed);
        btOta.setVisibility(View.VISIBLE);
        btOta.setText(R.string.try_again);
        tvProgress.setVisibility(View.GONE);
    }

    @Override
    public void onOTASuccess() {
        // Marks completion so a later disconnect event is forwarded as event 23 instead of shown
        // as a failure.
        this.isComplete = true;
        state = 3;
        tvCheck.setText(R.string.Installation_complete);
        pb.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgress(float percent) {
        // Shows two decimals, so 42.5 becomes "42.50%"; the "#.00" pattern drops a leading zero,
        // so 0.5 shows ".50%". Above 99 the text is forced to 100% with the installing message.
        DecimalFormat df = new DecimalFormat("#.00");
        tvProgress.setText(df.format(percent)+"%");
        if(percent>99f){
            tvProgress.setText("100%");
            tvCheck.setText(getString(R.string.installing));
        }
    }

    @Override
    protected OTAContract.Presenter createPresenter() {
        return new OTAPersenter(this);
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_ota;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick({R.id.iv_back, R.id.bt_ota})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                // During state 2 onBackPressed refuses with a toast and finish is skipped too; in
                // any other state both run.
                onBackPressed();
                if (state != 2) finish();
                break;
            case R.id.bt_ota:
                // Start and retry both go through the permission request; the real work happens in
                // onGetPermissonSuccess.
                getPermisson();
                break;
            default:
                break;
        }
    }

    private void getPermisson() {
        permissionsUtils.getPermisson(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private void doDownload() {
        String name;
        // The name follows preferenceUtil.getBleType() and matches the files onDownloadSuccess
        // looks for: firmware.bin for type 3, firmware.OTA for type 2.
        if (preferenceUtil.getBleType() == 3) {
            name = "firmware.bin";
        } else {
            name = "firmware.OTA";
        }
        File file = new File(PathUtil.getLocalFirmwarePath(this, "/shanlingcontroller/newfirmware/"), name);
        // Any earlier file of the same name is removed before the new download.
        if (file.exists()) {
            file.delete();
        }
        llVersion.setVisibility(View.GONE);
        // State 2 blocks back navigation until a later callback changes it.
        state = 2;

        ivCheck.setImageResource(R.drawable.ota_img_process);
        mPersenter.download(downloadUrl, name);
        tvProgress.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the animation, unregisters the handler from the service, and unbinds only if
        // onCreate bound it.
        objectAnimator.end();
        if (null != mService) {
            mService.removeHandler(handler);
            mService = null;
        }
        if (null != handler) {
            unbindService(mServiceConnection);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onBackPressed() {
        if (state == 2) {
            ToastUtils.showToast(this, R.string.Firmware_upgrade_inprogress);
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onGetPermissonSuccess() {
        // The button is hidden while work runs; the disconnected branch or the result callbacks
        // show it again.
        btOta.setVisibility(View.GONE);
        if (isOnCheck) return;
        isOnCheck = true;
        if (!customApplication.isConnected()) {
            ToastUtils.showToast(this, R.string.bluetooth_disconnected);
            isOnCheck = false;
            btOta.setVisibility(View.VISIBLE);
            return;
        }
        // State 0 restarts the spinner and re-queries, state 1 downloads; states 2 and 3 only hide
        // the button.
        switch (state) {
            case 0:
                objectAnimator.start();
                initData();
                break;
            case 1:
                doDownload();
                break;
        }
    }

    @Override
    public void onGetPermissonFailed() {
        ToastUtils.showToast(this, R.string.open_permission);
    }

    private void initService() {
        mService.addHandler(handler);
    }

    protected void handleMessageFromService(Message msg) {
        // 7: upgrade state message
        if (msg.what == 7) {
            onReceiveUpgradeMessage(msg.arg1, msg.obj);
        }
    }

    /**
     * Subtype 0 means finished, 1 is a confirmation request with an Integer type, 3 is an error,
     * and 4 is progress with a Double percent; other subtypes are ignored.
     */
    private void onReceiveUpgradeMessage(int subType, Object object) {
        switch (subType) {
            case 0://升级完成
                state = 3;
                pb.setVisibility(View.GONE);
                ivCheck.setImageResource(R.drawable.ota_img_success);
                tvCheck.setText(R.string.Update_successed);
                btOta.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                break;
            case 1: //请求确认
                final int confirm_type = ((Integer) object).intValue();
                askForConfirmation(confirm_type);
                // Every confirmation is answered with true right away, after askForConfirmation
                // has updated the screen.
                mService.sendConfirmation(confirm_type, true);
                break;
            case 3://升级出错
                state = 1;
                ivCheck.setImageResource(R.drawable.ota_img_fail);
                tvCheck.setText(R.string.Upgrade_failed);
                btOta.setVisibility(View.VISIBLE);
                btOta.setText(R.string.try_again);
                pb.setVisibility(View.GONE);
                tvProgress.setVisibility(View.GONE);
                break;
            case 4://升级进度
                double percent = ((Double) object).doubleValue();
                // Maps service progress onto 50–100: 0 gives 50.00, 60 gives 80.00 and 100 gives
                // 100.00; any service value above 98 shows 100%.
                double newValue = (percent/2)+50d;
                DecimalFormat df = new DecimalFormat("#.00");
                tvProgress.setText(df.format(newValue)+"%");
                if(newValue>99d){
                    tvProgress.setText("100%");
                    tvCheck.setText(getString(R.string.installing));
                }
                break;
        }
    }

    /**
     * Only confirmation type 1 changes the screen, the same way onOTASuccess does.
     */
    private void askForConfirmation(int id) {
        switch (id) {
            case 1: // file transfer complete
                isComplete = true;
                state = 3;
                tvCheck.setText(R.string.Installation_complete);
                pb.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Holds the activity weakly so the service's reference to this handler does not keep a closed
     * activity in memory; every message is passed to handleMessageFromService.
     */
    private static class ActivityHandler extends Handler {

        final WeakReference<OTAActivity> mReference;

        ActivityHandler(OTAActivity activity) {
            mReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            mReference.get().handleMessageFromService(msg);
        }
    }

    /**
     * On connect, takes the service from the LocalBinder, registers the handler and enables
     * upgrade; on disconnect, disables upgrade and drops the service.
     */
    private static class ActivityServiceConnection implements ServiceConnection {

        final WeakReference<OTAActivity> mActivity;

        ActivityServiceConnection(OTAActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void onServiceConnected(ComponentName className, IBinder rawBinder) {
            OTAActivity activity = mActivity.get();
            activity.mService = ((GAIABREDRService.LocalBinder) rawBinder).getService();

            if (null != activity.mService) {
                activity.initService();
                activity.mService.enableUpgrade(true);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName classname) {
            final OTAActivity activity = mActivity.get();
            activity.mService.enableUpgrade(false);
            activity.mService = null;
        }
    }
}
