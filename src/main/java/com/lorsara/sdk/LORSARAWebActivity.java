/*
 * Shows the page named by the "url" intent extra in a WebView sized slightly smaller than the
 * screen, with system bars hidden. onCreate runs its setup in this order: SDK locale, system UI
 * flags, orientation from meta-data, inflated layout with margins, WebView settings, cleared cache
 * and cookies, then the chrome and view clients, and finally the page load. The back button and
 * the on-screen back control both step back through web history before closing.
 * WebViewChromeClient writes into the package-visible progress bar and title fields.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;

import java.util.Locale;

public class LORSARAWebActivity extends Activity {
    private WebView webView;
    ProgressBar progressBar;
    TextView titleView;

    @Override
    public void onBackPressed() {
        // Back first pops the WebView's history, and the activity closes only once there is
        // nothing left to go back to.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before the layout is inflated, so the layout's resources use the
        // SDK locale instead of the device's.
        Locale appLanguage = LORSARA.locale;
        if (appLanguage != null) {
            DeviceUtil.setLocal(this, appLanguage);
        }

        // Between Honeycomb and KitKat only the fullscreen and hide-navigation flags are set. From
        // KitKat on, IMMERSIVE_STICKY is added, so bars the user swipes in hide again on their
        // own.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }

        // The orientation comes from the "screen_orientation" meta-data value. Any exception while
        // reading or applying it falls back to SCREEN_ORIENTATION_BEHIND, which follows the
        // activity underneath.
        try {
            int orientation = MetaUtil.getIntValue(this, "screen_orientation");
            setRequestedOrientation(orientation);
        } catch (Exception e) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }

        int webLayoutId = SDKResourceUtil.getLayoutId(this, "lorsara_activity_web");
        View layout = View.inflate(this, webLayoutId, null);
        this.setContentView(layout);
        // The root only has layout params after setContentView. The width and height each shrink
        // by 60dp converted to pixels; for example, if that conversion gives 180px, a 1080px-wide
        // screen leaves 900px.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        layoutParams.width = DeviceUtil.getScreenWidth(this) - DeviceUtil.dp2px(this, 60.0F);
        layoutParams.height = DeviceUtil.getScreenHeight(this) - DeviceUtil.dp2px(this, 60.0F);
        layout.setLayoutParams(layoutParams);

        webView = findViewById(SDKResourceUtil.getId(this, "lorsara_web_view"));
        findViewById(SDKResourceUtil.getId(this, "lorsara_back")).setOnClickListener(this::onBackClick);
        progressBar = findViewById(SDKResourceUtil.getId(this, "lorsara_progress_bar"));
        titleView = findViewById(SDKResourceUtil.getId(this, "lorsara_tv_title"));

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " LORSARA/Android");
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setDisplayZoomControls(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(true);
        // The cache and all cookies are cleared before any load, so the page starts without stored
        // state from earlier WebView use.
        webView.clearCache(true);
        // On API 22 and above, cookies are removed through removeAllCookies and flush. Older
        // releases take the CookieSyncManager path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            // Clear cookies through the legacy sync manager on older releases
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(this);
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }

        // On API 21 and above, a secure page will not load insecure subresources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        webView.setWebChromeClient(new WebViewChromeClient(this));
        webView.setWebViewClient(new PaySuccessWebViewClient(this));

        // The URL is checked only after all setup. A missing or empty extra finishes the activity
        // without loading anything.
        String url = getIntent().getStringExtra("url");
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The WebView is stopped, cleared and destroyed, then its reference is dropped. The null
        // guard makes a second pass a no-op.
        if (webView != null) {
            webView.stopLoading();
            webView.clearHistory();
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }
}
