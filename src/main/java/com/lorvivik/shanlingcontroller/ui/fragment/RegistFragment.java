/*
 * Drives the sign-up screen: it checks the phone, code and two password fields, asks the presenter
 * for a verification code or for registration, and shows the results the presenter reports back
 * through the Registcontract.View callbacks. Both requests need an app token from preferenceUtil.
 * When none is stored, a click only asks the presenter for one, and getTokenSuccess saves it so
 * that a later click takes the request branch. While a registration is pending the button is
 * swapped for pbRegist, and both result callbacks swap them back. isHide and isConfrimHide track
 * whether each password field is masked and are applied through setHide.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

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
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.persenter.RegistPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.Registcontract;
import com.lorvivik.shanlingcontroller.utils.CountDownTimerUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.netstatus.NetUtils;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;

public class RegistFragment extends BaseMVPFragment<Registcontract.Presenter> implements Registcontract.View {


    @BindView(R.id.et_phone)
    ClearableEditText etPhone;
    @BindView(R.id.et_code)
    ClearableEditText etCode;
    @BindView(R.id.tv_code)
    TextView tvCode;
    @BindView(R.id.et_password)
    ClearableEditText etPassword;
    @BindView(R.id.iv_hide)
    ImageView ivHide;
    @BindView(R.id.et_confirm)
    ClearableEditText etConfirm;
    @BindView(R.id.iv_confirmhide)
    ImageView ivConfirmhide;
    @BindView(R.id.bt_regist)
    Button btRegist;
    @BindView(R.id.pb_regist)
    ProgressBar pbRegist;
    /**
     * Both flags start true to match the masked state that initViewsAndEvents applies. Each click
     * on an eye icon flips its flag before setHide is called.
     */
    private boolean isHide = true;
    private boolean isConfrimHide=true;

    /**
     * Restores the button hidden in onViewClicked and empties all four fields, so the next
     * registration starts from a blank form. It shows a fixed success string rather than either
     * message argument.
     */
    @Override
    public void registeredSuccess(String message, String message2) {
        ToastUtils.showLongToast(getActivity(), R.string.regist_success);
        pbRegist.setVisibility(View.GONE);
        btRegist.setVisibility(View.VISIBLE);
        etConfirm.setText("");
        etCode.setText("");
        etPassword.setText("");
        etPhone.setText("");
    }

    /**
     * Puts the button back in place of pbRegist so the user can retry, and keeps the typed fields
     * for correction.
     */
    @Override
    public void registeredFaild(String message) {
        pbRegist.setVisibility(View.GONE);
        btRegist.setVisibility(View.VISIBLE);
        ToastUtils.showToast(getActivity(), message);
    }

    @Override
    public void getcodeSuccess(String message) {
        ToastUtils.showToast(getActivity(), R.string.send_success);
    }

    /**
     * Stores the token that onViewClicked checks before each code or registration request. No
     * request is sent from here, so it is the next click that uses the token.
     */
    @Override
    public void getTokenSuccess(String message) {
        preferenceUtil.setAppToken(message);
    }

    @Override
    public void getTokenFaild(String message) {
        ToastUtils.showToast(getActivity(), message);
    }

    @Override
    public void getcodeFaild(String message) {
        ToastUtils.showToast(getActivity(), message);
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected Registcontract.Presenter createPresenter() {
        return new RegistPersenter();
    }

    @Override
    protected void onLazyLoad() {

    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_regist;
    }

    @Override
    protected void initViewsAndEvents() {
        // Both fields start masked, in line with the initial true flags.
        setHide(true,etPassword,ivHide);
        setHide(true,etConfirm,ivConfirmhide);
        // setFilters replaces the field's filter list, so these fields accept at most 16
        // characters.
        etPassword.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
        etConfirm.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
    }


    @OnClick({R.id.tv_code, R.id.iv_hide, R.id.iv_confirmhide, R.id.bt_regist})
    public void onViewClicked(View view) {
        // All four values are read and trimmed on every click, even for the eye icons. Because of
        // the trim, "abc " and "abc" count as the same password below.
        String phone = etPhone.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        String code = etCode.getText().toString().trim();
        String confirm = etConfirm.getText().toString().trim();
        switch (view.getId()) {
            case R.id.tv_code://获取验证码
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.showLongToast(getActivity(), R.string.regist_enter);
                } else {
                    if (!NetUtils.isNetworkAvailable(getActivity())) {
                        ToastUtils.showToast(getActivity(), R.string.error1013);
                        return;
                    }
                    // The countdown on tvCode starts before the token check, so it runs even when
                    // this click only fetches a token.
                    CountDownTimerUtils timerUtils = new CountDownTimerUtils(getActivity(), tvCode, 60000, 1000);
                    timerUtils.start();
                    // Without a stored token only the token is requested; getVerificationcode is
                    // reached on a later click once getTokenSuccess has saved one.
                    String appToken = preferenceUtil.getAppToken();
                    if (TextUtils.isEmpty(appToken)) {
                        mPresenter.getToken();
                    } else {
                        mPresenter.getVerificationcode(phone, 1);
                    }
                }
                break;
            case R.id.iv_hide:
                isHide = !isHide;
                setHide(isHide,etPassword,ivHide);
                break;
            case R.id.iv_confirmhide:
                isConfrimHide = !isConfrimHide;
                setHide(isConfrimHide,etConfirm,ivConfirmhide);
                break;
            case R.id.bt_regist:
                // Checks run in a fixed order and only the first failure is shown. With phone and
                // password filled but confirm empty, the user sees R.string.enter even if the code
                // is also empty.
                if(TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)|| TextUtils.isEmpty(confirm)){
                    ToastUtils.showLongToast(getActivity(),R.string.enter);
                }else if(TextUtils.isEmpty(code)){
                    ToastUtils.showLongToast(getActivity(),R.string.enter_verification);
                }else if(!password.equals(confirm)){
                    ToastUtils.showLongToast(getActivity(),R.string.wrong_password);
                }else{
                    String appToken = preferenceUtil.getAppToken();
                    if (TextUtils.isEmpty(appToken)) {
                        mPresenter.getToken();
                    } else {
                        // Hiding the button while the request runs keeps it from being pressed
                        // twice; registeredSuccess and registeredFaild show it again.
                        pbRegist.setVisibility(View.VISIBLE);
                        btRegist.setVisibility(View.GONE);
                        mPresenter.registered(phone,password,code);
                    }
                }
                break;
        }
    }

    /**
     * The icon's selected state mirrors visibility: selected means the password is shown as plain
     * text, and unselected means it is masked.
     */
    public void setHide(boolean ishide,ClearableEditText editText,ImageView imageView) {
        if (ishide) {//密码不可见
            imageView.setSelected(false);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {//密码可见
            imageView.setSelected(true);
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        }
    }


}
