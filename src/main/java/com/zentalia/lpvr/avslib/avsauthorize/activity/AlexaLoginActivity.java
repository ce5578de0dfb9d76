/*
 * Hosts the Alexa authorization page loaded from the "authorize_url" extra and passes the outcome
 * on to the listener held by the LPAVSManager account. The wrapper listener given to setupWebView
 * forwards success, cancel or failure, clears awaitingResult and finishes. onDestroy reports
 * onCancel only while awaitingResult is still set, so a relayed result is not followed by a second
 * cancel. Leaving without a reply, through the back button or the system closing the screen, is
 * reported as a cancel.
 */
package com.zentalia.lpvr.avslib.avsauthorize.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.zentalia.lpvr.R;
import com.zentalia.lpvr.avslib.LPAVSManager;
import com.zentalia.lpvr.avslib.avsauthorize.action.AlexaWebViewClient;
import com.zentalia.lpvr.lpvrlistener.AmazonAlexaRequestListener;

public class AlexaLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private WebView webView;
    private ProgressBar progressBar;
    private LinearLayout mAlexaWebViewContainer;
    private AppCompatImageView backButton;
    private AppCompatImageView refreshButton;
    private String mAuthorizeUrl;
    /**
     * True from onCreate until a WebView result is relayed; onDestroy reads it to decide whether
     * to report a cancel.
     */
    private boolean awaitingResult;
    private AmazonAlexaRequestListener requestListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alexa_login);
        awaitingResult = true;
        webView = findViewById(R.id.id_webView);
        backButton = findViewById(R.id.back);
        refreshButton = findViewById(R.id.refresh);
        backButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        progressBar = findViewById(R.id.wv_pb);
        mAlexaWebViewContainer = findViewById(R.id.id_fl_wv);
        mAuthorizeUrl = getIntent().getStringExtra("authorize_url");
        // Read once here; the wrapper below and onDestroy both use this captured reference.
        requestListener = LPAVSManager.getInstance(this).getAccount().getAmazonAlexaRequestListener();
        AlexaWebViewClient.setupWebView(webView, progressBar, new AmazonAlexaRequestListener() {
            @Override
            public void onSuccess(String authCode) {
                if (requestListener != null) {
                    requestListener.onSuccess(authCode);
                }
                awaitingResult = false;
                finish();
            }

            @Override
            public void onCancel() {
                if (requestListener != null) {
                    requestListener.onCancel();
                }
                awaitingResult = false;
                finish();
            }

            @Override
            public void onFailure(Exception exception) {
                if (requestListener != null) {
                    requestListener.onFailure(exception);
                }
                awaitingResult = false;
                finish();
            }
        });
        webView.loadUrl(mAuthorizeUrl);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (TextUtils.isEmpty(mAuthorizeUrl)) {
            return;
        }
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (null != webView) {
            webView.onPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers leaving without a reply, such as the back button, which calls finish() directly.
        if (awaitingResult && requestListener != null) {
            requestListener.onCancel();
        }
        // The view is removed first, so destroy() runs on a WebView that is no longer attached to
        // the layout.
        if (mAlexaWebViewContainer != null && webView != null) {
            mAlexaWebViewContainer.removeView(webView);
            webView.destroy();
        }
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back) {
            finish();
        } else if (v.getId() == R.id.refresh) {
            // Refresh restarts the flow from the authorize URL rather than reloading the current
            // page.
            webView.loadUrl(mAuthorizeUrl);
        }

    }
}
