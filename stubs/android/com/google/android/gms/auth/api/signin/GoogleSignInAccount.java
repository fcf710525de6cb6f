// Stand-in for Google Sign-In's GoogleSignInAccount: the account that the sign-in screen gave.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;

    GoogleSignInAccount(String idToken) {
        this.idToken = idToken;
    }

    /**
     * Always false here, while Google's account checks its expiry.
     */
    public boolean isExpired() {
        return false;
    }

    public String getIdToken() {
        return idToken;
    }
}
