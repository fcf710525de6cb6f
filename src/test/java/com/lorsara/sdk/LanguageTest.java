/*
 * Switches the SDK language through the plugin entry point and reads the login button label of a
 * freshly opened dialog. Each switch therefore shows up in the next dialog that is built. The
 * finally block puts English back so later tests see the default labels.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;

public class LanguageTest extends GameTest {

    /**
     * Each call opens a new login dialog; the caller must dismiss it before the next language
     * switch.
     */
    private String loginButton() {
        LORSARA.login(loginCallback);
        View root = dialogView();
        String label = text(root, "lorsara_login_bt");
        return label;
    }

    @Test
    public void twShowsTraditionalChineseAndUnknownCodesEnglish() {
        try {
            SDKPlugin.setLanguage(activity, "tw");
            assertEquals("登入", loginButton());
            snapshot(dialogView(), "login_tw");
            latestDialog().dismiss();

            // An unknown code falls back to the English label.
            SDKPlugin.setLanguage(activity, "xx");
            assertEquals("Log in", loginButton());
            latestDialog().dismiss();

            // The code "vl" ends up as the "vi" locale language.
            SDKPlugin.setLanguage(activity, "vl");
            assertEquals("vi", activity.getResources().getConfiguration().locale.getLanguage());
        } finally {
            LORSARA.setLocale(activity, "en");
        }
    }
}
