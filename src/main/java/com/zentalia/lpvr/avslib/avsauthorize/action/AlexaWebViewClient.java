/*
 * Configures an Alexa sign-in WebView and watches its navigation for the authorization reply.
 * setupWebView must run before a URL is loaded. It turns on JavaScript, wide viewport, zoom
 * without on-screen controls and DOM storage. It then installs LpvrWebViewClient, which reports a
 * granted code or a denial to the given listener, and LpvrWebChromeClient, which shows load
 * progress on the progress bar. The two clients share no state, and the listener is the only path
 * by which a result leaves this code.
 */
package com.zentalia.lpvr.avslib.avsauthorize.action;

import android.graphics.Bitmap;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zentalia.lpvr.lpvrlistener.AmazonAlexaRequestListener;
import com.zentalia.lpvrlog.PrintLogsUtil;

import java.util.Set;

public class AlexaWebViewClient {

    /**
     * With a null WebView, the listener (if present) gets onFailure and nothing else is set up.
     * Otherwise the settings and both clients are applied and the WebView takes focus.
     */
    public static void setupWebView(WebView mAlexaWebView, ProgressBar progressBar, AmazonAlexaRequestListener alexaRequestListener) {
        if (mAlexaWebView == null) {
            if (alexaRequestListener != null) {
                alexaRequestListener.onFailure(new Exception("WebView is null"));
            }
            return;
        }
        WebSettings settings = mAlexaWebView.getSettings();
        settings.setJavaScriptEnabled(true); // 启用js
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true); // 自适应屏幕
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setDomStorageEnabled(true);// 开启本地DOM存储
        mAlexaWebView.requestFocus();
        mAlexaWebView.setWebViewClient(new LpvrWebViewClient(alexaRequestListener));
        mAlexaWebView.setWebChromeClient(new LpvrWebChromeClient(progressBar));
    }


    /**
     * Customized {@link WebViewClient} which parses the reply of VR authorization webview.
     *
     * <p>
     * This client calls back the {@link AmazonAlexaRequestListener}'s onSuccess with the authorization
     * code when a successful reply is detected, and calls onCancel when an access-denied reply is detected.
     * </p>
     */
    private static final class LpvrWebViewClient extends WebViewClient {

        /**
         * Query key names matched against redirect URLs; the "=" and "&" around them are added
         * where they are matched.
         */
        String codeParam = "code";
        String scopeParam = "scope";


        boolean handled = false;

        AmazonAlexaRequestListener requestListener;

        LpvrWebViewClient(AmazonAlexaRequestListener alexaRequestListener) {
            this.requestListener = alexaRequestListener;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            PrintLogsUtil.i("webview", "onPageStarted === " + url);
            super.onPageStarted(view, url, favicon);
        }


        @Override
        public void onPageFinished(WebView view, String url) {
            PrintLogsUtil.i("webview", "onPageFinished === " + url);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            PrintLogsUtil.i("webview", "onReceivedError === " + errorCode + description + "   failingUrl === " + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            PrintLogsUtil.i("webview", "shouldOverrideUrlLoading === " + url);
            if (url.contains(codeParam + "=") && url.contains("&" + scopeParam + "=")) {
                // Here, the code result is a return callback when the authorization succeeded
                Uri uri = Uri.parse(url);
                Set<String> names = uri.getQueryParameterNames();
                for (String name : names) {
                    if (name.equals(codeParam)) {  //授权成功
                        String code = uri.getQueryParameter(codeParam);
                        if (requestListener != null) {
                            requestListener.onSuccess(code);
                        }
                        // Returning true stops the WebView from loading the redirect target
                        // itself.
                        return true;
                    }
                }
            } else if (url.contains("error_description=Access+not+permitted.&error=access_denied")) {
                if (requestListener != null) {
                    requestListener.onCancel();
                }
                return true;
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

    }

    public static final class LpvrWebChromeClient extends WebChromeClient {


        private final ProgressBar progressBar;

        LpvrWebChromeClient(@NonNull final ProgressBar progressBar) {
            this.progressBar = progressBar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar is hidden, and any lower value shows it again, so a reload after
            // completion shows progress once more.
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
    }

}
