/*
 * Handles the WeChat SDK's reply to an authorization request, turns a successful auth code into an
 * app login through the presenter, and routes the user onward. onCreate builds the API handle,
 * attaches the presenter and registers with the activity manager before it hands the launch intent
 * to the SDK, which calls onResp. onResp passes the code to the presenter, whose view callbacks
 * logingSuccess or loginFaild either store the session or show an error. Every close goes through
 * finish, which also unregisters the activity from the manager.
 */
package com.lorvivik.shanlingcontroller.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppManager;
import com.lorvivik.shanlingcontroller.bean.LoginBean;
import com.lorvivik.shanlingcontroller.bean.MybluetoothDevice;
import com.lorvivik.shanlingcontroller.persenter.WXEntryPersenter;
import com.lorvivik.shanlingcontroller.persenter.contract.WXEntryContract;
import com.lorvivik.shanlingcontroller.ui.activity.LoginActivity;
import com.lorvivik.shanlingcontroller.ui.activity.MainActivity;
import com.lorvivik.shanlingcontroller.ui.activity.NoDeviceActivity;
import com.lorvivik.shanlingcontroller.utils.PreferenceUtil;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.litepal.LitePal;

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler, WXEntryContract.View {
    private IWXAPI api;
    private WXEntryPersenter wxEntryPersenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The presenter is created only once per instance, and it is attached before handleIntent
        // because onResp can call doLogin during that call.
        if (wxEntryPersenter == null)
            wxEntryPersenter = new WXEntryPersenter();
        wxEntryPersenter.attachView(this);
        BaseAppManager.getInstance().addActivity(this);
        try {
            // If the SDK does not accept the intent, no callback will follow, so the activity
            // closes instead of sitting empty.
            if (!api.handleIntent(getIntent(), this)) {
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        api.handleIntent(data, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this newer intent instead of the one that
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // An OK response is cast to SendAuth.Resp to read the one-time code the presenter
                // exchanges for a session.
                String code = ((SendAuth.Resp) baseResp).code;
                wxEntryPersenter.doLogin(code);
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            // Cancel, denied and errCode -6 all lead to the same failure toast and close; any
            // other code matches no case, so nothing happens and the activity stays open.
            case -6:
                ToastUtils.showToast(this, R.string.Wechatlogin_failed);
                finish();
                break;
        }
    }

    @Override
    public void logingSuccess(LoginBean s) {
        PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
        preferenceUtil.setSessionId(s.getSessionId());
        preferenceUtil.setUserName(s.getUserName());
        // The password is stored as empty because this login path supplies none.
        preferenceUtil.setPassword("");
        ToastUtils.showToast(this, R.string.login_success);
        // Closes any open LoginActivity so going back does not return to the login form.
        BaseAppManager.getInstance().finishActivityclass(LoginActivity.class);

        // With zero saved devices the user goes to NoDeviceActivity; one or more leads to
        // MainActivity.
        if (LitePal.findAll(MybluetoothDevice.class).size() == 0)
            toActivity(NoDeviceActivity.class);
        else
            toActivity(MainActivity.class);
    }


    private void toActivity(Class c) {
        startActivity(new Intent(this, c));
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Removing the activity here, not in onDestroy, keeps the manager's list in step on every
        // close path, including toActivity and the error branches.
        BaseAppManager.getInstance().removeActivity(this);
    }

    @Override
    public void loginFaild(String e) {
        ToastUtils.showToast(this, getString(R.string.Wechatlogin_failed) + ": " + e);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaching stops the presenter from calling back into a destroyed view.
        wxEntryPersenter.detachView();
    }
}
