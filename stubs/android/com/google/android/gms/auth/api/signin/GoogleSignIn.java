// Stand-in for Google Sign-In's GoogleSignIn (sign-in service, not rebuilt). Whoever plays
// Google's screen answers the sign-in intent with an id token in the EXTRA_ID_TOKEN extra; no
// token means the sign-in was cancelled.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {
    /** Stand-in only: the action of the sign-in screen's intent and the extra of its answer. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";
    public static final String EXTRA_ID_TOKEN = "id_token";

    private static GoogleSignInAccount lastSignedIn;

    /**
     * The account lives only in a static field and ignores the context, while Google Sign-In
     * stores it on the device.
     */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastSignedIn;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
        if (idToken == null) {
            return new Task<>(null, new ApiException(12501, "sign in cancelled"));
        }
        lastSignedIn = new GoogleSignInAccount(idToken);
        return new Task<>(lastSignedIn, null);
    }

    static void signOut() {
        lastSignedIn = null;
    }
}
