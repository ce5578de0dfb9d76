/*
 * Collects the old, new and confirmation passwords, checks them locally and hands the old and new
 * ones to the presenter. The presenter answers through changeSuccess or changeFaild. While a
 * request is out, the change button is swapped for a progress bar. Only a failure swaps them back,
 * because success closes the screen. The back icon and the change button share one click handler.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.ChangerPasswordPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.ChangePasswordContract;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;

/** Changes the signed-in user's password; the new one is stored as the user's password. */
public class ChangePasswordActivity extends BaseMVPActivity<ChangePasswordContract.Presenter>
        implements ChangePasswordContract.View, View.OnClickListener {
    private EditText etOld;
    private EditText etNew;
    private EditText etConfirm;
    private Button btChange;
    private ProgressBar pbChange;

    @Override
    protected ChangePasswordContract.Presenter createPresenter() {
        return new ChangerPasswordPersenter();
    }

    @Override
    protected void getBundleExtras(Bundle extras) {
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_change_password;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void initViewsAndEvents() {
        // The et_password field holds the new password, not the old one.
        etOld = findViewById(R.id.et_old);
        etNew = findViewById(R.id.et_password);
        etConfirm = findViewById(R.id.et_confirm);
        btChange = findViewById(R.id.bt_change);
        pbChange = findViewById(R.id.pb_change);
        btChange.setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Only the back icon and the change button get this listener, so any other id is handled
        // as the change button.
        if (view.getId() == R.id.iv_back) {
            finish();
            return;
        }
        // Inputs are trimmed, so a field of only spaces counts as empty. Leading and trailing
        // spaces never become part of a password.
        String old = etOld.getText().toString().trim();
        String password = etNew.getText().toString().trim();
        String confirm = etConfirm.getText().toString().trim();
        if (TextUtils.isEmpty(old) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
            ToastUtils.showLongToast(this, R.string.enter);
        } else if (!password.equals(confirm)) {
            ToastUtils.showLongToast(this, R.string.wrong_password);
        } else {
            // Hiding the button keeps a second request from being sent while the first is out.
            pbChange.setVisibility(View.VISIBLE);
            btChange.setVisibility(View.GONE);
            mPersenter.changePassword(old, password);
        }
    }

    @Override
    public void changeSuccess(String password) {
        // The value the presenter reports is saved through the base class's preferenceUtil before
        // the screen closes.
        preferenceUtil.setPassword(password);
        ToastUtils.showToast(this, R.string.reset_success);
        finish();
    }

    @Override
    public void changeFaild(String message) {
        // Restores the button so the user can correct the input and try again; the message comes
        // straight from the presenter.
        pbChange.setVisibility(View.GONE);
        btChange.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this, message);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }
}
