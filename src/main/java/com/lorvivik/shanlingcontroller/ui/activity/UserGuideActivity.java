/*
 * Shows a help page inside a WebView, fetched from a remote address that depends on the device
 * language. On start, initViewsAndEvents checks connectivity. With no network it shows the retry
 * view (image, message and try button). With a network it shows the progress bar and calls
 * initWebview, which configures the WebView, installs its clients and starts the load. A load
 * error shows the same retry view. Tapping try runs initViewsAndEvents again. onDestroy tears the
 * WebView down and nulls the field.
 */
package com.lorvivik.shanlingcontroller.ui.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.lorvivik.shanlingcontroller.R;
import com.lorvivik.shanlingcontroller.base.BaseAppCompatActivity;
import com.lorvivik.shanlingcontroller.bean.EventCenter;
import com.lorvivik.shanlingcontroller.utils.LocalLanguageUtils;
import com.lorvivik.shanlingcontroller.utils.ToastUtils;
import com.lorvivik.shanlingcontroller.utils.netstatus.NetUtils;

/**
 * 用户使用说明界面
 */

public class UserGuideActivity extends BaseAppCompatActivity {
    @BindView(R.id.iv_back)
    ImageView ivBack;
    @BindView(R.id.webView)
    WebView webView;
    @BindView(R.id.iv_nonetwork)
    ImageView ivNonetwork;
    @BindView(R.id.tv_nonetwork)
    TextView tvNonetwork;
    @BindView(R.id.tv_try)
    TextView tvTry;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    /**
     * Set only in initWebview. The url parameters of the WebViewClient callbacks shadow this
     * field, so inside those callbacks url means the page being loaded.
     */
    private String url;

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected boolean isBindEventBusHere() {
        return false;
    }

    @Override
    protected int getContentViewLayoutID() {

        return R.layout.activity_user_guide;
    }

    @Override
    protected void initViewsAndEvents() {
        webView.setBackgroundColor(ContextCompat.getColor(this, android.R.color.transparent));
        // This replaces the transparent colour set on the line above, so the web_normol colour is
        // what shows behind the page.
        webView.setBackgroundResource(R.color.web_normol);
        // The network state is re-read on every call, so a retry after the connection returns
        // takes the else branch and loads the page.
        if (!NetUtils.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, R.string.error1013);
            ivNonetwork.setVisibility(View.VISIBLE);
            tvNonetwork.setVisibility(View.VISIBLE);
            tvTry.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);

        } else {
            ivNonetwork.setVisibility(View.GONE);
            tvNonetwork.setVisibility(View.GONE);
            tvTry.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // Each online pass through here calls initWebview again, which reapplies the settings,
            // replaces both clients and reloads the page.
            initWebview();
        }
    }

    private void initWebview() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Wide viewport plus overview mode make the WebView zoom out until the page's full width
        // fits the screen.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        // Pinch zoom stays on, but the on-screen zoom buttons are hidden.
        settings.setDisplayZoomControls(false);
        // A cached copy is used whenever one exists, even a stale one; the network is used only
        // when nothing is cached.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setMediaPlaybackRequiresUserGesture(false);


        // Only the exact code "zh" selects the Chinese guide; every other language gets the
        // English one.
        if (LocalLanguageUtils.getLocalLanguage().equals("zh")) {
            url = "http://guide.example:9000/html/control/App/Untitled-1.html";
        } else {
            url = "http://guide.example:9000/html/control/AppE/Untitled-1.html";
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps link navigation inside this WebView instead of handing the
                // link to another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // the page could not be loaded: the retry view, as when there is no network
                ivNonetwork.setVisibility(View.VISIBLE);
                tvNonetwork.setVisibility(View.VISIBLE);
                tvTry.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // progressBar is set to null when the view bindings are cleared, so a late
                // progress callback returns early instead of failing.
                if (progressBar == null) return;
                progressBar.setProgress(newProgress);
                // Progress runs from 0 to 100. A report of 60 only moves the bar; the bar is
                // hidden only when a report of exactly 100 arrives.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
        webView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {

    }


    @Override
    protected void onEventComing(EventCenter eventCenter) {

    }

    @Override
    protected void getBundleExtras(Bundle extras) {

    }

    @Override
    protected boolean toggleOverridePendingTransition() {
        return false;
    }

    @Override
    protected TransitionMode getOverridePendingTransitionMode() {
        return null;
    }

    @OnClick({R.id.iv_back, R.id.tv_try})
    public void onViewClicked(View view) {
        // Both bound ids share this handler. tv_try repeats the whole start-up path, including the
        // network check.
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_try:
                initViewsAndEvents();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Loading a blank document and clearing history stops the current page before the view
            // is detached from its parent and destroyed. Nulling the field afterwards means this
            // block runs at most once.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        // The base class is called last, so the WebView is already released when the rest of the
        // destroy work runs.
        super.onDestroy();
    }
}
