/*
 * Follows one web page from SDKPlugin.openUrl to its close. openUrl starts LORSARAWebActivity for
 * a result, and the test builds that activity from the recorded intent. It then drives the page's
 * WebView clients by hand through the Robolectric shadow. The test checks the loaded URL, that
 * mixed content is never allowed, and the title and progress bar. It also checks that an ordinary
 * link loads in the page while the checkout-complete address finishes it. Last, the activity
 * result for request code 5651 sends webClose to the engine.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.lorsara.sdk.host.ShadowUe4Message;
import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

public class WebPageTest extends GameTest {

    @Test
    public void pageLoadsShowsTitleAndProgressAndClosesOnCheckoutComplete() {
        SDKPlugin.openUrl(activity, "https://shop.example/pay?item=gem");
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // 5651 is the request code that the result at the end must carry for the plugin to report
        // the close.
        assertEquals(5651, started.requestCode);
        // The started activity is not launched by Robolectric, so it is built and set up from the
        // intent that openUrl recorded.
        LORSARAWebActivity page = Robolectric.buildActivity(LORSARAWebActivity.class, started.intent).setup().get();
        View root = page.getWindow().getDecorView();
        WebView webView = view(root, "lorsara_web_view");
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals("https://shop.example/pay?item=gem", shadowWebView.getLastLoadedUrl());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());

        shadowWebView.getWebChromeClient().onReceivedTitle(webView, "Gem shop");
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals("Gem shop", text(root, "lorsara_tv_title"));
        assertTrue(page.progressBar.isShown());
        assertEquals(40, page.progressBar.getProgress());
        // At 100 percent the progress bar hides.
        shadowWebView.getWebChromeClient().onProgressChanged(webView, 100);
        assertFalse(page.progressBar.isShown());
        snapshot(root, "web");

        // Any other address is loaded in the same WebView, and the page stays open.
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://shop.example/pay/step2");
        assertEquals("https://shop.example/pay/step2", shadowWebView.getLastLoadedUrl());
        assertFalse(page.isFinishing());
        shadowWebView.getWebViewClient().shouldOverrideUrlLoading(webView, "https://checkout-complete.example/done");
        assertTrue(page.isFinishing());

        ShadowUe4Message.received.clear();
        // Passes the same request code with RESULT_CANCELED and no data, and the engine gets
        // exactly one webClose message.
        SDKPlugin.onActivityResult(5651, Activity.RESULT_CANCELED, null);
        assertEquals("[webClose]", ShadowUe4Message.received.toString());
    }
}
