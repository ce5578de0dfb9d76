/*
 * Shows an Alexa account screen with a highlighted text that launches another app and a logout
 * button guarded by a confirmation dialog. initViewsAndEvents builds the coloured text and the
 * dialog. initData fetches the account and, only when its state is 2, starts a login whose error
 * or cancel closes the screen. onViewClicked dispatches the three bound views, and the dialog
 * answers through onSure and onCancel; onSure reads the account that initData stored, so with a
 * null account logout does nothing.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.LPAlexaAccount;
import com.zentalia.lpvr.lpvrcallback.AuthorizationCallback;
import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.view.MyDilalogUtils;

/**
 * Alexa account screen. Without an account it opens Amazon's sign-in first (and closes when that is
 * given up); it opens the Amazon Alexa app and logs the account out after a confirmation dialog.
 */
public class TryActivity extends BaseAppCompatActivity implements MyDilalogUtils.OnDialogClickListener {

    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_toalexa)
    TextView tvToalexa;
    @BindView(R.id.bt_logout)
    Button btLogout;
    /**
     * Set in initData and may stay null if the manager returns no account.
     */
    private LPAlexaAccount lpAlexaAccount;
    /**
     * Created once in initViewsAndEvents and reused for every logout click.
     */
    private MyDilalogUtils dilalogUtils;

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_try;
    }

    @Override
    protected void initViewsAndEvents() {
        SpannableStringBuilder builder = new SpannableStringBuilder(getString(R.string.alexa_hint6));
        ForegroundColorSpan ddSpan = new ForegroundColorSpan(getResources().getColor(R.color.alexa_color));
        // Colours the last 16 characters: for a 40-character string the span covers 24 to 40. A
        // string shorter than 16 characters gives a negative start, and setSpan throws.
        builder.setSpan(ddSpan,builder.length()-16,builder.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        tvToalexa.setText(builder);
        dilalogUtils = new MyDilalogUtils(this, R.style.myDialog, getString(R.string.Amazon_account), getString(R.string.logouthint));
        // This activity is the dialog's listener, so the user's answer arrives in onSure or
        // onCancel below.
        dilalogUtils.setOnDialogClickListener(this);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle bundle) {

    }

    @Override
    protected void initData() {
        lpAlexaAccount = LPAVSManager.getInstance(this).getAccount();
        // The login starts only for an existing account whose state is 2; in any other state the
        // screen stays as it is.
        if (lpAlexaAccount != null && lpAlexaAccount.getState() == 2) lpAlexaAccount.logIn(this, new AuthorizationCallback() {
            @Override
            public void onSuccess() {
                // runOnUiThread posts the toast and the finish calls to the main thread, or runs
                // them at once when already on it.
                runOnUiThread(() -> ToastUtils.showToast(TryActivity.this, R.string.login_success));
            }

            @Override
            public void onError(Exception e) {
                // Error and cancel both close the screen instead of leaving it open after an
                // abandoned login.
                runOnUiThread(() -> finish());
            }

            @Override
            public void onCancel() {
                runOnUiThread(() -> finish());
            }
        });
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @OnClick({R.id.iv_back, R.id.tv_toalexa, R.id.bt_logout})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_toalexa:
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launcher entry, which leads to the toast below.
                PackageManager packageManager = getApplicationContext().getPackageManager();
                String packageName = "com.amazon.dee.app";
                Intent intent = packageManager.getLaunchIntentForPackage(packageName);
                if (intent != null) {
                    // The launch intent carries FLAG_ACTIVITY_NEW_TASK, which allows starting it
                    // from the application context rather than from the activity.
                    getApplicationContext().startActivity(intent);
                } else {
                    ToastUtils.showToast(this, R.string.AmazonAlxaapp_notinstalled);
                }
                break;
            case R.id.bt_logout:
                dilalogUtils.show();
                // Turns off dismissal by cancelling, so the user has to answer the dialog.
                dilalogUtils.setCancelable(false);
                break;
        }
    }

    @Override
    public void onSure() {
        // With no account there is nothing to log out, and the screen stays open.
        if (lpAlexaAccount == null) return;
        lpAlexaAccount.logOut();
        finish();
    }

    @Override
    public void onCancel() {

    }
}
