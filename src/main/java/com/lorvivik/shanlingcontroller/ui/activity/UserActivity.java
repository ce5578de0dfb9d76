/*
 * Shows the signed-in user's name and offers password change and logout. Logout goes through a
 * confirmation dialog; onSure swaps the logout button for a progress bar and asks the presenter to
 * log out, and logoutSuccess and logoutFaild both swap them back. On success the stored
 * credentials are blanked, playback is paused, and a connected device is reported as disconnected
 * over EventBus. MainActivity is then finished, and the login screen replaces this one.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.music.player.PlayManager;
import com.lorvivik.shanlingcontroller.persenter.UserPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.UserContract;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MyDilalogUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * 用户信息界面
 */

public class UserActivity extends BaseMVPActivity<UserContract.Presenter> implements UserContract.View,MyDilalogUtils.OnDialogClickListener {


    @BindView(R.id.iv_userback) ImageView ivUserback;
    @BindView(R.id.rl_account) RelativeLayout rlAccount;
    @BindView(R.id.rl_modify) RelativeLayout rlModify;
    @BindView(R.id.iv_logo) ImageView ivLogo;
    @BindView(R.id.tv_name) TextView tvName;
    @BindView(R.id.bt_logout) Button btLogout;
    @BindView(R.id.pb_logout) ProgressBar pbLogout;
    /**
     * Confirmation dialog, built once in initViewsAndEvents; its buttons call onSure and onCancel
     * on this activity.
     */
    private MyDilalogUtils dilalogUtils;
    private boolean isHaveDevices=false;
    @Override
    protected void getBundleExtras(Bundle extras) {
        isHaveDevices=extras.getBoolean("haveDevices",false);
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_user;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        dilalogUtils=new MyDilalogUtils(this,R.style.myDialog,getString(R.string.logout),getString(R.string.logouthint));
        dilalogUtils.setOnDialogClickListener(this);
        tvName.setText(preferenceUtil.getUserName());
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected BaseAppCompatActivity.TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick({R.id.iv_userback, R.id.rl_modify, R.id.bt_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_userback:
                finish();
                break;
            case R.id.rl_modify:
                // Password change is offered only when a password is stored; TextUtils.isEmpty
                // treats null and empty alike, so an account without a password gets a toast
                // instead.
                if(!TextUtils.isEmpty(preferenceUtil.getPassword())) {
                    readyGo(ChangePasswordActivity.class);
                }else{
                    ToastUtils.showToast(this, R.string.WeChatlogin_cannotchangepassword);
                }
                break;
            case R.id.bt_logout:
                dilalogUtils.show();
                dilalogUtils.setCancelable(false);
                break;
        }
    }

    @Override
    protected UserContract.Presenter createPresenter() {
        return new UserPersenter();
    }

    @Override
    public void onSure() {
        // Hides the button while the request runs so logout cannot be started twice; both result
        // callbacks restore it.
        btLogout.setVisibility(View.GONE);
        pbLogout.setVisibility(View.VISIBLE);
        mPersenter.logout();
    }

    @Override
    public void onCancel() {

    }

    @Override
    public void logoutSuccess() {
        // Blanks the name, password and session id, so the stored login is gone before the login
        // screen opens.
        preferenceUtil.setUserName("");
        preferenceUtil.setPassword("");
        preferenceUtil.setSessionId("");
        btLogout.setVisibility(View.VISIBLE);
        pbLogout.setVisibility(View.GONE);
        ToastUtils.showToast(this,R.string.logout_success);
        if(PlayManager.isPlaying()){
            PlayManager.pause();
        }
        // Only a connected device is reported: the flag is cleared first, then event code 5
        // carries the stored BLE MAC to subscribers.
        if(customApplication.isConnected()){
            customApplication.setConnected(false);
            EventBus.getDefault().post(new EventCenter<String>(5,preferenceUtil.getBleMac()));
        }
       // Ends MainActivity before LoginActivity opens in place of this screen.
       BaseAppManager.getInstance().finishActivityclass(MainActivity.class);
        readyGoThenKill(LoginActivity.class);
    }

    @Override
    public void logoutFaild(String message) {
        // On failure the credentials stay as they were; only the button comes back, and a toast
        // reports the failure.
        btLogout.setVisibility(View.VISIBLE);
        pbLogout.setVisibility(View.GONE);
        ToastUtils.showToast(this,R.string.Logout_failed);
    }
}
