/*
 * Single notification that fires when the user logs out.
 */
package com.lorsara.sdk.base.callback;

public interface LORSARALogoutListener {
    void onLogout();
}
