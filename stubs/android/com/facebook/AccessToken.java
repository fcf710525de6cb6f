// Stand-in for Facebook Login's AccessToken: the token that Facebook's screen gave, kept as the
// current one until logOut.
package com.facebook;

public class AccessToken {
    private static AccessToken current;
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Always false here, while Facebook's AccessToken checks its expiry date.
     */
    public boolean isExpired() {
        return false;
    }

    public String getToken() {
        return token;
    }
}
