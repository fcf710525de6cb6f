/*
 * Handles the reply to a token refresh that follows a failed token check. It writes the new tokens
 * and login permission into the same UserInfo and reruns checkLoginPermission with the original
 * container and callback. Errors, and replies lacking either token, go straight to onFailed.
 */
package com.lorsara.sdk;

import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

class TokenRefreshCallback extends HttpRequestCallBack {

    final SocialLoginManager loginHelper;
    final UserInfo userInfo;
    final ViewGroup container;
    final LoginCallback loginCallback;

    TokenRefreshCallback(SocialLoginManager loginHelper, UserInfo userInfo, ViewGroup container, LoginCallback loginCallback) {
        this.loginHelper = loginHelper;
        this.userInfo = userInfo;
        this.container = container;
        this.loginCallback = loginCallback;
    }

    @Override
    protected void onError(int code, String msg) {
        super.onError(code, msg);
        loginCallback.onFailed(code, msg);
    }

    @Override
    protected void onResponse(JsonObject data) {
        // Only the two tokens are checked; can_login and, when it is false, the real-name fields
        // are read unconditionally and must be present.
        if (data.has("access_token") && data.has("refresh_token")) {
            userInfo.access_token = data.get("access_token").getAsString();
            userInfo.refresh_token = data.get("refresh_token").getAsString();
            userInfo.can_login = data.get("can_login").getAsBoolean();
            if (!userInfo.can_login) {
                // Real-name details are refreshed only when login is refused, matching
                // UserInfoFetchCallback.
                userInfo.real_name_state = data.get("real_name_state").getAsInt();
                userInfo.real_type = data.get("real_type").getAsInt();
                userInfo.anti_message = data.get("anti_message").getAsString();
            }
            loginHelper.checkLoginPermission(container, userInfo, loginCallback);
        } else {
            loginCallback.onFailed(35, "user login info error.");
        }
    }
}
