/*
 * Passes the WebView's page-load progress and title to LORSARAWebActivity's package-visible
 * progress bar and title view.
 */
package com.lorsara.sdk;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * Shows loading progress and page title in the web activity
 */
class WebViewChromeClient extends WebChromeClient {
    final LORSARAWebActivity activity;

    WebViewChromeClient(LORSARAWebActivity activity) {
        this.activity = activity;
    }

    /**
     * A value below 100 makes the bar visible again, so each new navigation brings it back until
     * loading reaches 100.
     */
    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // Hide the progress bar once loading completes
        activity.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
        activity.progressBar.setProgress(newProgress);
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        activity.titleView.setText(title);
    }
}
