/*
 * Checks the SDK's helper rules without opening any dialog: the email, phone and username
 * patterns, the request signature and nonce, relative time labels, error toast text, and the
 * account cache's size and order.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.lorsara.sdk.base.util.MD5;
import com.lorsara.sdk.base.util.RegularUtil;
import com.lorsara.sdk.base.util.SDKDateUtil;
import com.lorsara.sdk.base.util.SignUtil;
import com.lorsara.sdk.base.util.ToastUtils;

import org.junit.Test;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class RulesTest extends GameTest {

    @Test
    public void formatChecks() {
        assertTrue(RegularUtil.EmailMatch("a.b+c@mail.example.com"));
        assertFalse(RegularUtil.EmailMatch("a@b"));
        assertFalse(RegularUtil.EmailMatch("no-at.example.com"));
        assertTrue(RegularUtil.PhoneMatch("13812345678"));
        // A phone number must start with 1 and have eleven digits; "238..." fails on its first
        // digit and "1381234567" has only ten.
        assertFalse(RegularUtil.PhoneMatch("23812345678"));
        assertFalse(RegularUtil.PhoneMatch("1381234567"));
        assertTrue(RegularUtil.UsernameMatch("player_01"));
        // The username pattern accepts an empty string; the length rule in the register form is
        // what rejects short names.
        assertTrue(RegularUtil.UsernameMatch(""));
        assertFalse(RegularUtil.UsernameMatch("player 01"));
    }

    @Test
    public void signatureIsTheHexMd5OfTheUtf8RequestAndNoncesDiffer() throws Exception {
        String request = "{\"username\":\"玩家\",\"password\":\"secret\"}";
        // The expected value is computed independently: the MD5 of the UTF-8 bytes, as 32
        // lowercase hex digits with leading zeros kept by %032x. The Chinese characters make the
        // charset matter.
        String expected = String.format("%032x", new BigInteger(1,
                MessageDigest.getInstance("MD5").digest(request.getBytes(StandardCharsets.UTF_8))));
        assertEquals(expected, SignUtil.getSign(request));
        String nonce = MD5.getNonce();
        assertTrue(nonce.matches("[0-9a-f]{32}"));
        // Two nonces taken in a row must differ.
        assertNotEquals(nonce, MD5.getNonce());
    }

    @Test
    public void relativeTimesAndErrorToasts() {
        long now = System.currentTimeMillis();
        // 30 seconds ago shows as "just now", and 90 minutes ago as 1 hour.
        assertEquals(string("lorsara_just_now"), SDKDateUtil.fromNow(activity, now - 30_000));
        assertEquals(string("lorsara_hours_ago", "1"), SDKDateUtil.fromNow(activity, now - 90 * 60_000));
        assertEquals(string("lorsara_days_ago", "7"), SDKDateUtil.fromNow(activity, now - 10L * 24 * 3600_000));

        // showNetTip appends " :" and the code to the message. An empty message becomes
        // "unknown.", and code -1 replaces the message with the net-failed string.
        ToastUtils.showNetTip(activity, 4321, "server says no");
        assertEquals("server says no :4321", toast());
        ToastUtils.showNetTip(activity, 4321, "");
        assertEquals("unknown. :4321", toast());
        ToastUtils.showNetTip(activity, -1, "Connection refused");
        assertEquals(string("lorsara_net_failed") + " :-1", toast());
    }

    @Test
    public void accountCacheKeepsFiveNewestWithoutRepeats() {
        // Six saves into a five-entry cache drop acct1. Saving acct4 again moves it to the front
        // with its new password and leaves no second acct4 entry.
        for (int i = 1; i <= 6; i++) {
            UserManager.saveAccount("acct" + i, "pw" + i);
        }
        UserManager.saveAccount("acct4", "changed");
        StringBuilder names = new StringBuilder();
        for (Account account : UserManager.getAccountCacheList()) {
            names.append(account.account).append(' ');
        }
        assertEquals("acct4 acct6 acct5 acct3 acct2 ", names.toString());
        assertEquals("changed", UserManager.getAccountCacheList().get(0).password);
    }
}
