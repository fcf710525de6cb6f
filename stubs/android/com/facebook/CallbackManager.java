// Stand-in for Facebook Login's CallbackManager: hands the login screen's answer to the callback
// that LoginManager registered. RESULT_OK with a token in LoginManager.EXTRA_TOKEN succeeds and
// makes that token current; RESULT_CANCELED cancels.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    class Impl implements CallbackManager {
        public FacebookCallback<LoginResult> callback;

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            // Handles only LoginManager's request code, while Facebook's CallbackManager
            // dispatches to callbacks registered for any request code.
            if (requestCode != LoginManager.REQUEST_CODE || callback == null) {
                return false;
            }
            String token = data == null ? null : data.getStringExtra(LoginManager.EXTRA_TOKEN);
            if (resultCode == Activity.RESULT_OK && token != null) {
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("login failed: " + resultCode));
            }
            return true;
        }
    }
}
