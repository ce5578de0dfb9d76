/*
 * Shows the app's about screen. It fills in the installed version string and a site label chosen
 * from the device's primary language. Clicks on the back icon close the screen, and clicks on the
 * three link views open a web page in a browser. The view fields are assigned by the matching
 * ButterKnife binding class, which also routes clicks to onViewClicked.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Locale;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;

public class AboutActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.tv_version)
    TextView tvVersion;
    @BindView(R.id.tv_about)
    TextView tvAbout;
    @BindView(R.id.tv_Agreement)
    TextView tvAgreement;
    @BindView(R.id.tv_PrivacyPolicy)
    TextView tvPrivacyPolicy;
    @BindView(R.id.tv_line)
    TextView tvLine;

    private String versionName;
    /**
     * Only a starting value. initViewsAndEvents overwrites it with the device language before the
     * switch reads it.
     */
    private String localLanguage = "en";

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }


    @Override
    protected int getContentViewLayoutID() {
        return R.layout.activity_about;
    }


    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected void initViewsAndEvents() {
        setVersionNumber();

        localLanguage = getLocalLanguage();
        // Only an exact "zh" code selects the first label. "en" and every other code share the
        // second label, so a French device returning "fr" hits the default case.
        switch (localLanguage) {
            case "zh":
                tvAbout.setText("www.vendor.example");
                break;
            case "en":
                tvAbout.setText("en.vendor.example");
                break;
            default:
                tvAbout.setText("en.vendor.example");
                break;
        }

    }

    private String getLocalLanguage() {
        Locale locale;
        // From API 24 (N), the configuration holds a locale list whose first entry is the user's
        // top preference. Older releases expose only the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }
        // This returns the bare language code without the region, so zh-CN and zh-TW both give
        // "zh" and pick the same label.
        String language = locale.getLanguage();
        return language;
    }

    /*
     * @动作 设置版本号
     */
    private void setVersionNumber() {
        PackageManager manager = this.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            // If the lookup throws, versionName keeps its earlier value. On a first call that is
            // null, which string concatenation renders as "vnull". A versionName of "1.2.0" shows
            // as "v1.2.0".
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        tvVersion.setText("v" + versionName);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @SuppressLint("NonConstantResourceId")
    @OnClick({R.id.iv_back, R.id.tv_Agreement, R.id.tv_PrivacyPolicy, R.id.tv_line})
    public void onViewClicked(View view) {
        // The cases match the ids listed in @OnClick. An id added there without a case here is
        // bound but its click does nothing.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_Agreement:
            case R.id.tv_PrivacyPolicy:
            case R.id.tv_line:
                // All three link views open the same page. ACTION_VIEW hands the URI to whatever
                // app handles it, and EXTRA_APPLICATION_ID lets a browser reuse one window for
                // repeated opens from this app.
                Uri uri = Uri.parse("http://openwin.vendor.example:9000/webserver/privacy_policy_zh_cn.html");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.putExtra(Browser.EXTRA_APPLICATION_ID, getPackageName());
                startActivity(intent);
                break;
        }
    }
}
