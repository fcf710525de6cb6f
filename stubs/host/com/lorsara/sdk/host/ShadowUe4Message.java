// Stand-in for the UE4 engine's side of Ue4Message: in a game the engine implements its six native
// methods. This Robolectric shadow keeps each (method, message) the engine receives where a test or
// the example can read it, and prints it.
package com.lorsara.sdk.host;

import com.lorsara.sdk.ue4plugin.Ue4Message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(Ue4Message.class)
public class ShadowUe4Message {
    /** Each message as "method" or "method message", oldest first. */
    public static final List<String> received = new ArrayList<>();

    private static void receive(String method, String message) {
        String entry = message == null ? method : method + " " + message;
        received.add(entry);
        System.out.println("engine <- " + entry);
    }

    @Implementation
    protected static void initResult(String message) {
        receive("initResult", message);
    }

    @Implementation
    protected static void loginResult(String message) {
        receive("loginResult", message);
    }

    @Implementation
    protected static void logout(String message) {
        receive("logout", message);
    }

    @Implementation
    protected static void webClose() {
        receive("webClose", null);
    }

    @Implementation
    protected static void queryPurchaseResult(String message) {
        receive("queryPurchaseResult", message);
    }

    @Implementation
    protected static void purchaseResult(String message) {
        receive("purchaseResult", message);
    }
}
