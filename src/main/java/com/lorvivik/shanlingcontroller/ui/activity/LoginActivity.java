/*
 * Hosts the login and registration screens in one frame and switches between them with two tab
 * labels. Each tap runs setChoiceItem, which opens a fragment transaction and hides whichever
 * fragments exist. It then restyles the labels and either adds the chosen fragment under its tag
 * or shows it again. The Back key must be pressed twice within two seconds to leave the app.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.ui.fragment.LoginFragment;
import com.lorvivik.shanlingcontroller.ui.fragment.RegistFragment;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

public class LoginActivity extends BaseAppCompatActivity {

    @BindView(R.id.tv_login)
    TextView tvLogin;
    @BindView(R.id.tv_register)
    TextView tvRegister;
    @BindView(R.id.login_frame)
    FrameLayout loginFrame;

    private FragmentManager fManager;
    private LoginFragment loginFragment;
    private RegistFragment registFragment;
    private FragmentTransaction transaction;

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_login;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        fManager = getSupportFragmentManager();
        // Looking fragments up by tag recovers any the manager kept across a recreation, so
        // setChoiceItem shows them instead of adding a second copy under the same tag.
        loginFragment = (LoginFragment) fManager.findFragmentByTag("login");
        registFragment = (RegistFragment) fManager.findFragmentByTag("regist");
        // Login is the starting tab.
        setChoiceItem(0);

    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void initData() {

    }


    @OnClick({R.id.tv_login, R.id.tv_register})

    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tv_login:
                setChoiceItem(0);
                break;
            case R.id.tv_register:
                setChoiceItem(1);
                break;
        }
    }

    /**
     * Index 0 selects login and 1 selects registration; any other index only hides both fragments
     * and commits. The chosen label gets the highlight color at size 28 (sp), and the other
     * returns to white at 20.
     */
    private void setChoiceItem(int index){
        transaction = fManager.beginTransaction();
        hideFragments(transaction);
        switch (index) {
            case 0:
                tvLogin.setTextColor(0xffcab487);
                tvLogin.setTextSize(28);
                tvRegister.setTextSize(20);
                tvRegister.setTextColor(0xffffffff);
                // The fragment is created on its first selection and only shown afterwards, so it
                // keeps its views while hidden.
                if (loginFragment == null) {
                    loginFragment = new LoginFragment();
                    transaction.add(R.id.login_frame, loginFragment, "login");
                } else {
                    transaction.show(loginFragment);
                }
                break;
            case 1:
                tvRegister.setTextColor(0xffcab487);
                tvRegister.setTextSize(28);
                tvLogin.setTextSize(20);
                tvLogin.setTextColor(0xffffffff);
                if (registFragment == null) {
                    registFragment = new RegistFragment();
                    transaction.add(R.id.login_frame, registFragment, "regist");
                } else {
                    transaction.show(registFragment);
                }
                break;

            default:break;
        }
        transaction.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        transaction.remove(loginFragment);
        transaction.remove(registFragment);
    }

    /**
     * Hides every fragment that exists, so once the chosen one is shown or added it is the only
     * one visible.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (loginFragment != null) {
            transaction.hide(loginFragment);
        }
        if (registFragment != null) {
            transaction.hide(registFragment);
        }

    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }
    /**
     * Time of the last Back press that showed the exit hint; it starts at 0, so the first press
     * always shows the hint.
     */
    private long exitTime;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A Back key-down more than 2000 ms after the last hint shows the hint again and restarts
        // the window; one inside the window exits through BaseAppManager. For example, presses at
        // t and t+1500 ms exit, while a press at t+2500 ms only shows the hint again. Returning
        // true consumes the key, so the default Back handling never finishes the activity.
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
}
