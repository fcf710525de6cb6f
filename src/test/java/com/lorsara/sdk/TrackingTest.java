/*
 * Sends JSON events through SDKPlugin and LORSARATrack and checks what reaches the Adjust and
 * Firebase recorders. Each event has an Adjust token and a Firebase name; price and currency
 * become revenue, and userId sets the user id. A price that is not a number drops the whole event.
 * A first guest login tracks a sign-up in both.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.lorsara.sdk.track.LORSARATrack;
import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;

public class TrackingTest extends GameTest {
    /**
     * Fetched after Init so its recorded lists can be cleared for this test.
     */
    private FirebaseAnalytics firebase;

    /**
     * Clears the static Adjust lists before Init and the Firebase lists after fetching the
     * instance, so each test counts only its own events.
     */
    private void init() {
        Adjust.trackedEvents.clear();
        Adjust.sessionCallbackParameters.clear();
        LORSARATrack.Init(activity);
        firebase = FirebaseAnalytics.getInstance(activity);
        firebase.eventNames.clear();
        firebase.eventParams.clear();
    }

    @Test
    public void eventsPurchasesAndUserIdsReachAdjustAndFirebase() {
        init();
        assertEquals("lorsaraadjust", Adjust.config.appToken);
        assertEquals(AdjustConfig.ENVIRONMENT_PRODUCTION, Adjust.config.environment);

        SDKPlugin.TrackEvent("{\"adJust\":\"lvl01\",\"firebase\":\"level_up\"}");
        // Price "4.99" with USD becomes revenue on the Adjust event and "value" in the Firebase
        // params.
        SDKPlugin.TrackEvent("{\"adJust\":\"pay01\",\"firebase\":\"purchase\",\"price\":\"4.99\",\"currency\":\"USD\"}");
        // This event carries a userId as well as a price; the asserts expect no revenue on it,
        // with the id set as an Adjust session parameter and as the Firebase user id.
        SDKPlugin.TrackEvent("{\"adJust\":\"log01\",\"firebase\":\"login\",\"userId\":\"u42\",\"price\":\"1\",\"currency\":\"USD\"}");

        assertEquals(3, Adjust.trackedEvents.size());
        assertEquals("lvl01", Adjust.trackedEvents.get(0).eventToken);
        assertEquals(4.99, Adjust.trackedEvents.get(1).revenue, 0.001);
        assertEquals("USD", Adjust.trackedEvents.get(1).currency);
        assertEquals(null, Adjust.trackedEvents.get(2).revenue);
        assertEquals("u42", Adjust.sessionCallbackParameters.get("userId"));
        assertEquals("[level_up, purchase, login]", firebase.eventNames.toString());
        assertEquals(4.99, firebase.eventParams.get(1).getDouble("value"), 0.001);
        assertEquals("u42", firebase.userId);
    }

    @Test
    public void badPriceDropsTheEventAndSignupIsTracked() {
        init();
        // "abc" is not a number, so neither recorder gets the event at all.
        LORSARATrack.TrackEvent("{\"adJust\":\"pay02\",\"firebase\":\"purchase\",\"price\":\"abc\",\"currency\":\"USD\"}");
        assertTrue(Adjust.trackedEvents.isEmpty());
        assertTrue(firebase.eventNames.isEmpty());

        LORSARA.login(loginCallback);
        click(dialogView(), "lorsara_guest_login");
        // A guest login with no stored user registers a new account, which emits "signup" on
        // Adjust and "event_reg" on Firebase.
        waitFor(() -> !Adjust.trackedEvents.isEmpty());
        assertEquals("signup", Adjust.trackedEvents.get(0).eventToken);
        assertEquals("[event_reg]", firebase.eventNames.toString());
    }
}
