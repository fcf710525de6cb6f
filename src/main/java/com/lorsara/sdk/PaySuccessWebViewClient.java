/*
 * Keeps navigation inside the payment WebView and closes the activity once a URL reaches the
 * checkout-complete address.
 */
package com.lorsara.sdk;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PaySuccessWebViewClient extends WebViewClient {

    final LORSARAWebActivity activity;

    PaySuccessWebViewClient(LORSARAWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("https://checkout-complete.example")) {
            activity.finish();
        } else {
            view.loadUrl(url);
        }

        // Returning true marks every URL as handled here, so the WebView loads nothing on its own.
        return true;
    }
}
