package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;

public class PasswordLoginTest extends GameTest {

    @Test
    public void loginWithPasswordReachesCallbackAndCaches() {
        signUp("player01", "secret1", "p1@example.com");
        loginWithPassword("player01", "secret1");

        assertTrue(results.toString(), results.toString().startsWith("ok ") && results.toString().contains("\"username\":\"player01\""));
        assertEquals("player01", UserManager.readLastLoginUser().username);
        assertEquals("player01", UserManager.getUserCacheList().get(0).username);
        assertEquals("player01", UserManager.getAccountCacheList().get(0).account);
        assertEquals("secret1", UserManager.getAccountCacheList().get(0).password);
    }
}
