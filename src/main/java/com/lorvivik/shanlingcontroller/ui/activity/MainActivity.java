/*
 * Main screen: a drawer menu plus a device tab and a music tab, shown by hiding and showing two
 * fragments in one frame. Its layout and behavior follow the device type stored in preferenceUtil.
 * Type 3 hides the tabs and settings and fetches the device's version through VersionGaiaManager,
 * while types 1 and 2 bind the playback service. EventBus events drive the screen:
 * connection-state changes switch tabs and open a follow-up screen, and incoming GAIA packets go
 * to the version manager, whose outgoing packets are sent on a thread pool. A popup lists saved
 * devices, and switching to one posts event 5 with the previous MAC.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.CustomApplication;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.adapter.CommonAdapter;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.bean.BluetoothState;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.MainItemBean;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.manager.DeviceMusicManager;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.services.csr.VersionGaiaManager;
import com.lorvivik.shanlingcontroller.ui.fragment.DeviceFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.MusicFragment;
import com.lorvivik.shanlingcontroller.utils.ThreadPoolProxyFactory;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.TopMiddlePopup;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

public class MainActivity extends BaseAppCompatActivity implements VersionGaiaManager.VersionGaiaManagerListener {

    @BindView(R.id.iv_touxiang)
    ImageView ivTouxiang;
    @BindView(R.id.tv_blename)
    TextView tvBlename;
    @BindView(R.id.tv_device)
    TextView tvDevice;
    @BindView(R.id.iv_device)
    ImageView ivDevice;
    @BindView(R.id.tv_music)
    TextView tvMusic;
    @BindView(R.id.iv_music)
    ImageView ivMusic;
    @BindView(R.id.iv_list)
    ImageView ivList;
    @BindView(R.id.iv_ble)
    ImageView ivBle;
    @BindView(R.id.iv_user)
    ImageView ivUser;
    @BindView(R.id.fl_main)
    FrameLayout flMain;
    @BindView(R.id.rl_devicecontrol)
    RelativeLayout rlDevicecontrol;
    @BindView(R.id.rl_blelist)
    RelativeLayout rlBlelist;
    @BindView(R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(R.id.rl_setting)
    RelativeLayout rlSetting;
    @BindView(R.id.rl_about)
    RelativeLayout rlAbout;
    @BindView(R.id.drawer)
    DrawerLayout drawer;
    @BindView(R.id.rl_User_guide)
    RelativeLayout rlUserGuide;
    @BindView(R.id.ll_music)
    LinearLayout llMusic;
    @BindView(R.id.ll_device)
    LinearLayout llDevice;
    @BindView(R.id.rl_bg)
    RelativeLayout rlBg;
    private FragmentManager fManager;
    private FragmentTransaction transaction;
    private DeviceFragment deviceFragment;
    private MusicFragment musicFragment;
    private int type = 0;//标记当前是设备界面还是音乐界面，0表示设备，1表示音乐
    private TopMiddlePopup topMiddlePopup;
    private int state;
    private CommonAdapter<MainItemBean> mainItemBeanCommonAdapter;
    private List<MainItemBean> mainItemBeans;
    private String backToBluetooth = "";
    private VersionGaiaManager versionGaiaManager;
    /**
     * Holds the last packet-send task; only this one can be removed from the pool in onDestroy.
     */
    private Runnable runnable;
    private boolean isSend;
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setStatusBarFullTransparent();
        setDrawerLayoutFitSystemWindow();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_main;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    /**
     * Token from binding the playback service. Non-null means bound, and unBindService clears it
     * so a second unbind does nothing.
     */
    private PlayManager.ServiceToken mToken;
    @Override
    protected void initViewsAndEvents() {
        fManager = getSupportFragmentManager();
        // This activity is the manager's listener, so the manager calls back its sendGAIAPacket
        // and onGetAPIVersion.
        versionGaiaManager = new VersionGaiaManager(this, 1);
        setChoiceItem(0);
        setUi();
        // Saved devices are read once here. The popup and the click handler share this list, so a
        // device saved later does not appear until the activity is recreated.
        List<MybluetoothDevice> mybluetoothDevices = LitePal.findAll(MybluetoothDevice.class);
        // setChoiceItem(1) calls topMiddlePopup.isShowing, so the popup must exist before the
        // music tab can be chosen; the setChoiceItem(0) call above does not touch it.
        topMiddlePopup = new TopMiddlePopup(this, mybluetoothDevices);
        topMiddlePopup.setOnItemClickListener(new TopMiddlePopup.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking the device that is already current does nothing; otherwise the old MAC
                // is read before onChange overwrites it.
                if (!mybluetoothDevices.get(position).getMac().equals(preferenceUtil.getBleMac())) {
                    String macNow = preferenceUtil.getBleMac();//将当前的设备MAC取出来
                    onChange(mybluetoothDevices.get(position), macNow);
                }
            }
        });
        // If already connected at start, type 3 asks the device for its version and any other type
        // binds the playback service; if not connected, the service is unbound.
        if (customApplication.isConnected()&&preferenceUtil.getBleType()==3) {
            versionGaiaManager.getInformation();
        }
        if (customApplication.isConnected()&&preferenceUtil.getBleType()!=3){
            bindService();
        }else {
            unBindService();
        }
    }
    public void bindService(){
        mToken = PlayManager.bindToService(this,this);
    }
    public void unBindService(){
        if (mToken!=null){
            PlayManager.unbindFromService(mToken);
            mToken = null;
        }
    }
    /**
     * Type 3 hides the background, both tabs and the settings row, and type 2 shows them; any
     * other type leaves visibility as it was.
     */
    public void setUi() {
        switch (preferenceUtil.getBleType()) {
            case 3:
                rlBg.setVisibility(View.GONE);
                llMusic.setVisibility(View.GONE);
                llDevice.setVisibility(View.GONE);
                rlSetting.setVisibility(View.GONE);
                break;
            case 2:
                rlBg.setVisibility(View.VISIBLE);
                llMusic.setVisibility(View.VISIBLE);
                llDevice.setVisibility(View.VISIBLE);
                rlSetting.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
    /**
     * 执行设备切换
     */
    private void onChange(MybluetoothDevice bluetoothDevice, String macNow) {
        // Stores the new device as current, refreshes the title and layout, marks the app
        // disconnected, and posts event 5 with the previous MAC; code 5 is also handled in
        // onEventComing below.
        preferenceUtil.setBleType(bluetoothDevice.getType());
        preferenceUtil.setBleMac(bluetoothDevice.getMac());
        preferenceUtil.setBleName(bluetoothDevice.getName());
        tvBlename.setText(bluetoothDevice.getName());
        setUi();
        customApplication.setConnected(false);
        EventBus.getDefault().post(new EventCenter<String>(5, macNow));
    }

    /**
     * Index 0 selects the device tab, with the list arrow, the add-device icon and the stored
     * device name as title. Index 1 selects the music tab and closes the device popup. Any other
     * value only hides both fragments. commitAllowingStateLoss lets a switch triggered by an event
     * after the state was saved go through instead of throwing.
     */
    private void setChoiceItem(int index) {
        transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                //点击设备界面时
                tvDevice.setSelected(true);
                ivDevice.setSelected(true);
                ivMusic.setSelected(false);
                tvMusic.setSelected(false);
                ivList.setVisibility(View.VISIBLE);
                ivBle.setImageResource(R.drawable.nav_add_device);
                type = 0;
                tvBlename.setText(preferenceUtil.getBleName());
                String message = "-----------setChoiceItem: " + backToBluetooth;
                // Each fragment is created on first selection and only shown afterwards, so each
                // tab keeps its views while hidden.
                if (deviceFragment == null) {
                    deviceFragment = new DeviceFragment();
                    transaction.add(R.id.fl_main, deviceFragment);
                } else {
                    transaction.show(deviceFragment);
                }
                break;
            case 1:
                tvDevice.setSelected(false);
                ivDevice.setSelected(false);
                ivMusic.setSelected(true);
                tvMusic.setSelected(true);
                type = 1;
                ivList.setVisibility(View.GONE);
                tvBlename.setText(getString(R.string.my_music));
                ivBle.setImageResource(R.drawable.nav_icon_player);
                if (musicFragment == null) {
                    musicFragment = new MusicFragment();
                    transaction.add(R.id.fl_main, musicFragment);
                } else {
                    transaction.show(musicFragment);
                }
                if (topMiddlePopup.isShowing()) {
                    topMiddlePopup.dismiss();
                }

                break;

            default:
                break;

        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides every fragment that exists, so the one shown or added next is the only visible one.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (deviceFragment != null) {
            transaction.hide(deviceFragment);
        }
        if (musicFragment != null) {
            transaction.hide(musicFragment);
        }
    }

    @Override
    protected boolean isBindEventBusHere() {
        return true;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
        int code = eventCenter.getEventCode();
        switch (code) {
            case 2:
                // Code 2 carries a BluetoothState; a null payload is ignored.
                BluetoothState stateCallbackMessage = (BluetoothState) eventCenter.getData();
                if (stateCallbackMessage == null) {
                    return;
                }
                int state = stateCallbackMessage.getState();
                switch (state) {
                    // State 0 unbinds the playback service.
                    case 0:
                        unBindService();
                        break;

                    case 1:
                        // State 1 refreshes the title only on the device tab, fetches the version
                        // for type 3, and forces the device tab and layout. Types 1 and 2 then
                        // bind the service and open the EQ screen 500 ms later; type 3 unbinds and
                        // opens the device control screen instead. Any other type opens nothing.
                        if (type == 0) {
                            tvBlename.setText(preferenceUtil.getBleName());
                        }
                        if (preferenceUtil.getBleType() == 3) {
                            versionGaiaManager.getInformation();
                        }
                        setChoiceItem(0);
                        setUi();
                        switch (preferenceUtil.getBleType()) {
                            case 1:
                            case 2:
                                bindService();
                                // Posted on mHandler, so onDestroy cancels a launch that is still
                                // pending. Only the screen in front opens it: a scan screen above
                                // opens it itself.
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isOnResume) startActivity(EQActivity.class);
                                    }
                                }, 500);
                                break;
                            case 3:
                                unBindService();
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isOnResume) startActivity(BleDevicecontrolActivity.class);
                                    }
                                }, 500);
                                break;
                        }
                        break;
                    default:
                        break;
                }
                break;
            case 18:
                // Code 18 refreshes the device name, but only while the device tab is showing, so
                // the music title stays.
                if (type == 0) {
                    tvBlename.setText(preferenceUtil.getBleName());
                }
                break;
            case 5:
                // Code 5 returns to the device tab and reapplies the layout for the stored type.
                setChoiceItem(0);
                setUi();
                break;
            case 11:
                // Code 11 forwards a raw GAIA packet to the version manager.
                byte[] packet = (byte[]) eventCenter.getData();
                if (versionGaiaManager != null) {
                    versionGaiaManager.onReceiveGAIAPacket(packet);
                }
                break;
            case 28:
                // Code 28 shows the playerro toast using the application context.
                ToastUtils.showToast(customApplication, R.string.playerro);
                break;

            default:
                break;
        }

    }

    /**
     * Overload taking a class, used by the delayed launches in onEventComing; every screen opened
     * this way receives the extra "type" = 1.
     */
    private void startActivity(Class activity) {
        Intent intent = new Intent(this, activity);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the drawer and the popup when the screen leaves view means neither is still open
        // on return.
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        if (topMiddlePopup.isShowing()) {
            topMiddlePopup.dismiss();
        }

    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick({R.id.rl_devicecontrol, R.id.iv_touxiang, R.id.ll_device, R.id.rl_blelist, R.id.ll_music, R.id.iv_ble, R.id.iv_user, R.id.rl_setting, R.id.rl_User_guide, R.id.rl_about})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.rl_devicecontrol:
                readyGo(BleDeviceListActivity.class);
                break;
            case R.id.iv_touxiang:
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);
                } else {
                    drawer.openDrawer(Gravity.START);
                }
                break;
            case R.id.ll_device:
                setChoiceItem(0);
                break;
            case R.id.rl_blelist:
                // The device popup is offered only on the device tab.
                if (type == 0) {
                    topMiddlePopup.show(rlBlelist);
                }
                break;
            case R.id.ll_music:
                setChoiceItem(1);
                break;
            // On the device tab, an existing connection is first announced with event 5 and the
            // current MAC, then the add-device screen opens. On the music tab, a connection leads
            // to the local player when the mode is 0 and to the device player with its current
            // song otherwise. Without a connection, only a hint is shown.
            case R.id.iv_ble:
                /**
                 * 添加设备
                 */
                if (type == 0) {
                    if (customApplication.isConnected()) {
                        EventBus.getDefault().post(new EventCenter<>(5, preferenceUtil.getBleMac()));
                    }
                    readyGo(BleActivity.class);
                } else {
                    if (CustomApplication.getInstance().isConnected()) {
                        if (CustomApplication.getInstance().getBluetoothDeviceManager().getCurrentMode() == 0) {//本机播放
                            readyGo(MusicPlayActivity.class);
                        } else {
                            DeviceMusicPlayActivity.launch(this, DeviceMusicManager.getInstance().getCurrentSong());
                        }
                    } else {
                        ToastUtils.showToast(this, R.string.remind_hint);
                    }
                }
                break;
            case R.id.iv_user:
                // The user screen for whoever is signed in, else the login screen.
                readyGo(TextUtils.isEmpty(preferenceUtil.getUserName()) ? LoginActivity.class : UserActivity.class);
                break;
            /**
             * 设置
             */
            case R.id.rl_setting:
                readyGo(SettingActivity.class);
                break;
            case R.id.rl_User_guide:
                readyGo(UserGuideActivity.class);
                break;
            case R.id.rl_about:
                readyGo(AboutActivity.class);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The popup is dismissed so its window does not outlive the activity.
        if (topMiddlePopup.isShowing()) {
            topMiddlePopup.dismiss();
            topMiddlePopup = null;
        }
        unBindService();
        // The last send task is removed from the pool if it has not yet run, and every pending
        // callback on mHandler is dropped.
        if (runnable!=null){
            ThreadPoolProxyFactory.getNormalThreadPoolProxy().remove(runnable);
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Time of the last Back press that showed the exit hint; it starts at 0, so the first press
     * always shows it.
     */
    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Works like the login screen: a press more than 2000 ms after the last hint shows it
        // again, and a press inside that window exits.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
            if ((System.currentTimeMillis() - exitTime) > 2000) {
                ToastUtils.showToast(this, R.string.press_again_to_exit);
                exitTime = System.currentTimeMillis();
            } else {
                BaseAppManager.getInstance().exit(false);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean sendGAIAPacket(final byte[] packet) {
        // The send runs on the pool, off the UI thread. true is returned at once, before sending,
        // and the provider's result lands in isSend. Each call replaces runnable, so onDestroy can
        // only remove the latest task.
        runnable = new Runnable() {
            @Override
            public void run() {
                isSend = CustomApplication.getInstance()
                        .getmGAIABREDRProvider()
                        .sendGAIAUpgradePacket(
                                packet,
                                true);
            }
        };
        ThreadPoolProxyFactory.getNormalThreadPoolProxy().execute(runnable);
        return true;

    }

    @Override
    public void onGetAPIVersion(int major, int minor, int build) {
        // Joins the parts with dots; for example, 3, 1 and 20 give "3.1.20".
        String Current_Version = major + "." + minor + "." + build;
        MybluetoothDevice mybluetoothDevice = new MybluetoothDevice();
        mybluetoothDevice.setCurrent_Version(Current_Version);
        // A fresh instance with only the version set, passed to LitePal's updateAll, writes that
        // version into every saved row whose mac equals the current MAC; event 24 with true is
        // then posted.
        mybluetoothDevice.updateAll("mac = ?",preferenceUtil.getBleMac());
        EventBus.getDefault().post(new EventCenter<Boolean>(24,true));
    }

    private void initBroadcastReceiver() {


    }


}
