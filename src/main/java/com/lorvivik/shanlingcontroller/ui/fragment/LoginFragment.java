/*
 * Signs in with a phone number and password, or starts a WeChat authorization request. A password
 * login needs a stored app token first. When there is none, the presenter fetches one, and
 * getTokenSuccess saves it and replays the login tap, so one tap can lead to two requests in turn.
 * On a successful login the session, the user name and the typed password are saved. The next
 * screen then depends on whether any headset is saved.
 */
package com.lorvivik.shanlingcontroller.ui.fragment;

import android.content.Intent;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseMVPFragment;
import com.lorvivik.shanlingcontroller.bean.Constants;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.persenter.LoginPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.LoginContract;
import com.lorvivik.shanlingcontroller.ui.activity.ForgetActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.NoDeviceActivity;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.netstatus.NetUtils;
import com.lorvivik.shanlingcontroller.view.ClearableEditText;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.litepal.LitePal;

/**
 * The login screen's first tab: phone and password, the WeChat sign-in, and the way to a
 * forgotten password. A login stores the session, the name and the password, then opens the main
 * screen (or the no-device screen when nothing is saved).
 */
public class LoginFragment extends BaseMVPFragment<LoginContract.Presenter> implements LoginContract.View, View.OnClickListener {
    private ClearableEditText etPhone;
    private ClearableEditText etPassword;
    private ImageView ivHide;
    private Button btLogin;
    private ProgressBar pbLogin;
    /**
     * Starts true, matching the setHide(true) call in initViewsAndEvents; each tap on the eye icon
     * flips it.
     */
    private boolean isHide = true;
    /**
     * Kept from the login tap so logingSuccess, which runs later, can store the password that was
     * actually sent.
     */
    private String password;

    @Override
    protected LoginContract.Presenter createPresenter() {
        return new LoginPersenter();
    }

    @Override
    protected int getContentViewLayoutID() {
        return R.layout.fragment_login;
    }

    @Override
    protected void initViewsAndEvents() {
        View root = getView();
        etPhone = root.findViewById(R.id.et_phone);
        etPassword = root.findViewById(R.id.et_password);
        ivHide = root.findViewById(R.id.iv_hide);
        btLogin = root.findViewById(R.id.bt_login);
        pbLogin = root.findViewById(R.id.pb_login);
        // All four clickable views share this fragment's onClick, which tells them apart by id.
        for (int id : new int[]{R.id.iv_hide, R.id.bt_login, R.id.tv_forget, R.id.iv_wechat}) {
            root.findViewById(id).setOnClickListener(this);
        }
        // The password starts masked.
        setHide(true);
    }

    private void setHide(boolean hide) {
        // The icon is selected while the password is shown in clear text.
        ivHide.setSelected(!hide);
        etPassword.setInputType(hide ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
                : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_hide:
                isHide = !isHide;
                setHide(isHide);
                break;
            case R.id.tv_forget:
                readyGo(ForgetActivity.class);
                break;
            case R.id.iv_wechat:
                // The API object is created and registered on every tap. The scope asks for user
                // info, and the "login" state goes with the request; WeChat returns it with its
                // reply.
                IWXAPI api = WXAPIFactory.createWXAPI(getActivity(), Constants.APP_ID_WX, true);
                api.registerApp(Constants.APP_ID_WX);
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "login";
                // sendReq returns false when the request could not be handed to WeChat.
                if (!api.sendReq(req)) {
                    ToastUtils.showToast(getActivity(), R.string.Wechatlogin_failed);
                }
                break;
            case R.id.bt_login:
                String phone = etPhone.getText().toString().trim();
                password = etPassword.getText().toString().trim();
                // Checks run in order: empty fields, then the network, then the token. The button
                // turns into a spinner only when all of them pass.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    ToastUtils.showLongToast(getActivity(), R.string.enter);
                } else if (!NetUtils.isNetworkAvailable(getActivity())) {
                    ToastUtils.showToast(getActivity(), R.string.error1013);
                } else if (TextUtils.isEmpty(preferenceUtil.getAppToken())) {
                    // No spinner is shown while the token is fetched. On success, getTokenSuccess
                    // runs this click again with the token saved, which reaches doLogin.
                    mPresenter.getToken();
                } else {
                    pbLogin.setVisibility(View.VISIBLE);
                    btLogin.setVisibility(View.GONE);
                    mPresenter.doLogin(phone, password);
                }
                break;
        }
    }

    @Override
    public void getTokenSuccess(String token) {
        preferenceUtil.setAppToken(token);
        // Replays the login tap with the fields' current text, so anything typed during the token
        // request is what gets sent.
        onClick(btLogin);
    }

    @Override
    public void getTokenFaild(String error) {
        ToastUtils.showToast(getActivity(), error);
    }

    @Override
    public void logingSuccess(LoginBean loginBean) {
        pbLogin.setVisibility(View.GONE);
        btLogin.setVisibility(View.VISIBLE);
        preferenceUtil.setSessionId(loginBean.getSessionId());
        preferenceUtil.setUserName(loginBean.getUserName());
        preferenceUtil.setPassword(password);
        ToastUtils.showToast(getActivity(), R.string.login_success);
        // Loads every saved device only to test whether the list is empty. No devices leads to
        // NoDeviceActivity; otherwise MainActivity opens.
        boolean noDevice = LitePal.findAll(MybluetoothDevice.class).isEmpty();
        startActivity(new Intent(getActivity(), noDevice ? NoDeviceActivity.class : MainActivity.class));
        // Closes the hosting activity so Back does not return to the login screen.
        getActivity().finish();
    }

    @Override
    public void loginFaild(String state, String message) {
        // Restores the button so the user can try again.
        pbLogin.setVisibility(View.GONE);
        btLogin.setVisibility(View.VISIBLE);
        ToastUtils.showToast(getActivity(), state);
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {
    }

    @Override
    protected void onLazyLoad() {
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }
}
