/*
 * Runs the password-reset screen, where the user enters a phone number, a verification code and a
 * new password twice. The presenter from createPresenter performs the token, code and reset
 * requests. onViewClicked validates input and dispatches to the presenter, which reports back
 * through the paired success and failure callbacks. An app token stored in preferenceUtil must
 * exist before a code or reset request is sent; without it a tap only fetches a token, and the
 * user must tap again. onDestroy cancels the countdown timer and the delayed finish.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.base.BaseMVPActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.ForgetPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.ForgetContract;
import com.lorvivik.shanlingcontroller.utils.CountDownTimerUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.netstatus.NetUtils;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

public class ForgetActivity extends BaseMVPActivity<ForgetContract.Presenter> implements ForgetContract.View {

    @BindView(R.id.iv_forgetback)
    ImageView ivForgetback;
    @BindView(R.id.et_phone)
    ClearableEditText etPhone;
    @BindView(R.id.et_code)
    ClearableEditText etCode;
    @BindView(R.id.et_password)
    ClearableEditText etPassword;
    @BindView(R.id.et_confirm)
    ClearableEditText etConfirm;
    @BindView(R.id.bt_forget)
    Button btForget;
    @BindView(R.id.pb_forget)
    ProgressBar pbForget;
    @BindView(R.id.iv_hide)
    ImageView ivHide;
    @BindView(R.id.iv_confirmhide)
    ImageView ivConfirmhide;
    @BindView(R.id.tv_code)
    TextView tvCode;

    /**
     * True means the password field masks its text; the toggles in onViewClicked flip these and
     * pass them to setHide.
     */
    private boolean isHide = true;
    private boolean isConfrimHide = true;
    /**
     * Holds only the latest countdown so onDestroy can cancel it; each code request replaces it
     * with a new one.
     */
    private CountDownTimerUtils countDownTimerUtils;

    @Override
    protected ForgetContract.Presenter createPresenter() {
        return new ForgetPersenter();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_forget;
    }

    @Override
    protected void initViewsAndEvents() {
        // Applies the masked state to both password fields so it matches the initial true values
        // of isHide and isConfrimHide.
        setHide(true, etPassword, ivHide);
        setHide(true, etConfirm, ivConfirmhide);
        // Caps both password fields at 16 characters; setFilters replaces any filters already set
        // on the field.
        etPassword.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
        etConfirm.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});
    }

    @Override
    protected void initData() {

    }


    @Override
    public void resetSuccess() {
        pbForget.setVisibility(View.GONE);
        btForget.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this, R.string.reset_success);
        // The activity closes 500 ms after the success toast. onDestroy removes pending callbacks,
        // so this does not run if the activity is destroyed first.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        }, 500);
    }

    @Override
    public void resetFaild(String msg) {
        pbForget.setVisibility(View.GONE);
        btForget.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void getcodeSuccess(String msg) {
        ToastUtils.showToast(this, R.string.send_success);
    }

    @Override
    public void getcodeFaild(String msg) {
        ToastUtils.showToast(this, msg);
    }

    @Override
    public void getTokenSuccess(String token) {
        // Only stores the token. The reset or code request that triggered getToken is not retried,
        // so the user must tap the button again.
        preferenceUtil.setAppToken(token);
    }

    @Override
    public void getTokenFaild(String msg) {
        ToastUtils.showToast(this, msg);
    }

    /**
     * The icon's selected state marks the text as visible: selected when shown, unselected when
     * masked.
     */
    public void setHide(boolean isHide, ClearableEditText et, ImageView iv) {
        if (isHide) {
            iv.setSelected(false);
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            iv.setSelected(true);
            et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }

    @OnClick({R.id.bt_forget, R.id.iv_forgetback, R.id.iv_hide, R.id.iv_confirmhide, R.id.tv_code})
    public void onViewClicked(View view) {
        String phone;
        String password;
        String code;
        String confirm;
        // All four fields are read and trimmed on every click, including the back and toggle
        // icons, so whitespace-only input counts as empty.
        phone = etPhone.getText().toString().trim();
        password = etPassword.getText().toString().trim();
        code = etCode.getText().toString().trim();
        confirm = etConfirm.getText().toString().trim();
        switch (view.getId()) {
            case R.id.bt_forget:
                // Checks run in a fixed order and only the first failure is shown: a missing
                // phone, password or confirmation, then a missing code, then a mismatch. For
                // example, with phone and passwords filled but the code blank, the user gets the
                // verification prompt even if the passwords differ.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
                    ToastUtils.showLongToast(this, R.string.enter);
                } else {
                    if (TextUtils.isEmpty(code)) {
                        ToastUtils.showLongToast(this, R.string.enter_verification);
                    } else {
                        if (!password.equals(confirm)) {
                            ToastUtils.showLongToast(this, R.string.wrong_password);
                        } else {
                            if (TextUtils.isEmpty(preferenceUtil.getAppToken())) {
                                mPersenter.getToken();
                            } else {
                                // The button is swapped for the progress bar until resetSuccess or
                                // resetFaild swaps it back; the getToken branch leaves the button
                                // shown.
                                pbForget.setVisibility(View.VISIBLE);
                                btForget.setVisibility(View.GONE);
                                mPersenter.reset(phone, password, code);
                            }
                        }
                    }
                }

                break;
            case R.id.iv_forgetback:
                finish();
                break;
            case R.id.iv_hide:
                isHide = !isHide;
                setHide(isHide, etPassword, ivHide);
                break;
            case R.id.iv_confirmhide:
                isConfrimHide = !isConfrimHide;
                setHide(isConfrimHide, etConfirm, ivConfirmhide);
                break;
            case R.id.tv_code:
                // A code request needs only the phone number and a network connection; the
                // password fields are not checked here.
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showLongToast(this, R.string.regist_enter);
                } else {
                    if (!NetUtils.isNetworkAvailable(this)) {
                        ToastUtils.showToast(this, R.string.error1013);
                    } else {
                        // A 60000 ms countdown ticking every 1000 ms, so 60 ticks. It starts only
                        // when a code is requested, and each such tap creates a new timer.
                        if (TextUtils.isEmpty(preferenceUtil.getAppToken())) {
                            mPersenter.getToken();
                        } else {
                            countDownTimerUtils = new CountDownTimerUtils(this, tvCode, 60000, 1000);
                            countDownTimerUtils.start();
                            mPersenter.getVerificationcode(phone, 2);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing all callbacks cancels the delayed finish posted by resetSuccess.
        mHandler.removeCallbacksAndMessages(null);
        if (countDownTimerUtils != null) {
            countDownTimerUtils.cancel();
        }
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }


}
