/*
 * Shows an Alexa splash page from the "alexa_splash_url" extra and lets that page's JavaScript
 * choose the next step through an object registered as AlexaSplashScreen. A call to setUpAlexa
 * sets authorizeRequested, opens AlexaLoginActivity with the "authorize_url" extra and closes this
 * screen. A call to skipAlexa only closes it. onDestroy reports onCancel to the account listener
 * whenever setUpAlexa was never called, so skipping, pressing back or the system closing the
 * screen all count as a cancel. After setUpAlexa, the login screen takes over reporting the
 * result.
 */
package com.zentalia.lpvr.avslib.avsauthorize.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentalia.lpvr.R;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.lpvrlistener.AmazonAlexaRequestListener;
import com.zentalia.lpvrlog.PrintLogsUtil;

public class AlexaSplashActivety extends AppCompatActivity {
    private ProgressBar progressBar;
    private LinearLayout container;

    private WebView splashWebView;
    private boolean splashFinished = false;

    private String splashUrl;
    private String authorizeUrl;
    /**
     * Set only by setUpAlexa; onDestroy reads it to decide whether to report a cancel.
     */
    private boolean authorizeRequested;
    private AmazonAlexaRequestListener requestListener;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_splash_activety);
        authorizeRequested = false;
        requestListener = LPAVSManager.getInstance(this).getAccount().getAmazonAlexaRequestListener();
        splashWebView = this.findViewById(R.id.splash_webView);
        progressBar = findViewById(R.id.alexa_splash_pb);
        container = findViewById(R.id.alexa_splash_ll);
        splashUrl = getIntent().getStringExtra("alexa_splash_url");
        authorizeUrl = getIntent().getStringExtra("authorize_url");

        PrintLogsUtil.e("AlexaSplashActivety", "mAlexaSplashUrl = " + splashUrl + "\n" + "mAuthorizeUrl = " + authorizeUrl);
        splashWebView.setWebViewClient(new WebViewClient());
        WebSettings webSettings = splashWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // JavaScript must be enabled for the page to reach the interface object, and this name is
        // what the page script uses, e.g. AlexaSplashScreen.setUpAlexa(...).
        splashWebView.addJavascriptInterface(new WebAppInterface(this), "AlexaSplashScreen");
        // Replaces the plain client set just above; its callbacks only log and defer to the base
        // class.
        splashWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                PrintLogsUtil.i("AlexaSplashActivety", "onPageStarted === " + url);
                super.onPageStarted(view, url, favicon);
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                PrintLogsUtil.i("AlexaSplashActivety", "onPageFinished === " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                PrintLogsUtil.i("webview", "onReceivedError === " + errorCode + description + "   failingUrl === " + failingUrl);
                super.onReceivedError(view, errorCode, description, failingUrl);
            }


        });
        splashWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                PrintLogsUtil.e("AlexaSplashActivety", "newProgress = " + newProgress);
                // Same visibility rule as the login screen: hidden at 100 and shown again for any
                // lower value.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // When a listener exists, an empty splash URL is reported as a failure and onCreate
        // returns before loading anything.
        if (TextUtils.isEmpty(splashUrl) && requestListener != null) {
            requestListener.onFailure(new Exception("Alexa Splash Url is Empty..."));
            return;
        }
        splashWebView.loadUrl(splashUrl);
    }

    @Override
    protected void onDestroy() {
        if (!authorizeRequested && requestListener != null) {
            requestListener.onCancel();
        }
        if (container != null && splashWebView != null) {
            container.removeView(splashWebView);
            splashWebView.destroy();
        }
        super.onDestroy();
    }

    public class WebAppInterface {
        Activity activity;

        WebAppInterface(Activity activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void skipAlexa(String parm) {
            finish();
        }

        @JavascriptInterface
        public void setUpAlexa(String parm) {
            // Set before the finish() below, so that onDestroy does not report a cancel.
            authorizeRequested = true;
            if (TextUtils.isEmpty(authorizeUrl) && requestListener != null) {
                requestListener.onFailure(new Exception("Alexa Authorize Url is Empty..."));
            }
            Intent intent = new Intent(AlexaSplashActivety.this, AlexaLoginActivity.class);
            intent.putExtra("authorize_url", authorizeUrl);
            // The login screen reads the account listener itself, so only the URL is passed.
            startActivity(intent);
            finish();
        }
    }
}
