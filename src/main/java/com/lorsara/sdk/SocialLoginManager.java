/*
 * Runs the SDK's sign-in flows (Google, Facebook, guest, and username and password) through one
 * shared instance and turns server replies into LoginCallback results. Each login method stores
 * its callback in the loginCallback field, so a newer login replaces the callback that an older
 * pending request will report to. The Google and Facebook flows depend on the host activity
 * forwarding onActivityResult here. For saved users, verifyUserInfo checks the token through
 * UserInfoFetchCallback, which may refresh it through TokenRefreshCallback; both paths end in
 * checkLoginPermission, which either saves the user or adds real-name or notice views to the given
 * parent.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.ClassUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;

import java.util.Arrays;

class SocialLoginManager {

    private static SocialLoginManager instance;
    /**
     * The Google, Facebook and guest flows all use this, so it must refer to a live activity
     * before any of them starts.
     */
    protected static Activity currentActivity;
    /**
     * Created anew on each Facebook login and null until the first one; onActivityResult checks
     * for null before forwarding.
     */
    private static CallbackManager callbackManager;
    private LoginCallback loginCallback;

    /**
     * Shared by the password, Google and Facebook paths. It reports to whatever loginCallback
     * holds when the reply arrives, not what it held when the request was sent.
     */
    private HttpRequestCallBack userInfoCallback = new HttpRequestCallBack() {

        @Override
        protected void onError(int code, String msg) {
            super.onError(code, msg);
            if (loginCallback != null) {
                loginCallback.onFailed(code, msg);
            }
        }

        @Override
        protected void onResponse(JsonObject data) {
            // 判断是否是新用户注册
            UserInfo userInfo = SDKGsonUtil.fromJson(data.toString(), UserInfo.class);
            // Signup tracking runs before the success callback, and only for accounts the server
            // flags as newly registered.
            if (userInfo.register) {
                UserManager.trackSignup(currentActivity);
            }

            if (loginCallback != null) {
                // The caller receives the unparsed response JSON.
                loginCallback.onSuccess(data.toString());
            }
        }
    };

    protected void loginWithGoogle(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(currentActivity);
        // A cached, unexpired account skips the sign-in screen and goes straight to the server
        // login.
        if (googleSignInAccount != null && !googleSignInAccount.isExpired()) {
            loginWithGoogleAccount(googleSignInAccount);
        } else {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(MetaUtil.getApplicationMetaValue(currentActivity, "google_oauth_id"))
                    .requestEmail()
                    .build();
            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(currentActivity, gso);
            Intent intent = googleSignInClient.getSignInIntent();
            // Request code 10 must match the check in onActivityResult, which is where the chosen
            // account comes back.
            currentActivity.startActivityForResult(intent, 10);
        }
    }


    protected void loginAsGuest(LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        UserManager.loginAsVisitor(new HttpRequestCallBack() {
            @Override
            protected void onError(int code, String msg) {
                super.onError(code, msg);
                if (loginCallback != null) {
                    loginCallback.onFailed(code, msg);
                }
            }

            @Override
            protected void onResponse(JsonObject data) {
                UserInfo userInfo = SDKGsonUtil.fromJson(data.toString(), UserInfo.class);
                // A new guest account gets the guest tip dialog, which takes over the callback,
                // instead of an immediate onSuccess.
                if (userInfo.register) {
                    UserManager.trackSignup(currentActivity);
                    GuestTipDialog.open(currentActivity, data.toString(), loginCallback);
                } else {
                    if (loginCallback != null) {
                        loginCallback.onSuccess(data.toString());
                    }
                }
            }
        });
    }

    protected void loginWithFacebook(LoginCallback loginCallback) {
        // Without the Facebook library the method returns without calling loginCallback at all.
        if (!ClassUtil.isSupportFB()) {
            return;
        }
        // Rebuilt on each call, so onActivityResult forwards to the manager registered for this
        // attempt.
        callbackManager = CallbackManager.Factory.create();
        this.loginCallback = loginCallback;
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only a missing or expired token opens the Facebook login screen; a valid token is sent
        // to the server directly.
        if (accessToken == null || accessToken.isExpired()) {
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback() {
                @Override
                public void onSuccess(Object o) {
                    LoginResult loginResult = (LoginResult) o;
                    loginWithFacebookToken(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    if (loginCallback != null) {
                        loginCallback.onFailed(99001, "user cancel.");
                    }
                }

                @Override
                public void onError(FacebookException error) {
                    if (loginCallback != null) {
                        loginCallback.onFailed(101, "facebook login error. " + error.toString());
                    }
                }
            });
            LoginManager.getInstance().logInWithReadPermissions(currentActivity, Arrays.asList("public_profile"));
        } else {
            loginWithFacebookToken(accessToken);
        }
    }

    private static void onAntiMessageDismissed(LoginCallback loginCallback, UserInfo userInfo, View view) {
        if (loginCallback != null) {
            loginCallback.onFailed(25, userInfo.anti_message);
        }
    }


    private void loginWithFacebookToken(AccessToken token) {
        // An empty token fails with 101 before any request is made.
        if (TextUtils.isEmpty(token.getToken())) {
            loginCallback.onFailed(101, "facebook login result token is null");
        } else {
            UserManager.loginWithFacebook(token.getToken(), userInfoCallback);
        }
    }

    private void loginWithGoogleAccount(GoogleSignInAccount googleSignInAccount) {
        // With no callback to report to, the Google result is dropped.
        if (loginCallback == null) {
            return;
        }
        if (TextUtils.isEmpty(googleSignInAccount.getIdToken())) {
            loginCallback.onFailed(101, "google login result idToken is null");
        } else {
            UserManager.loginWithGoogle(googleSignInAccount.getIdToken(), userInfoCallback);
        }
    }

    protected void loginWithPassword(String username, String password, LoginCallback loginCallback) {
        this.loginCallback = loginCallback;
        UserManager.login(username, password, userInfoCallback);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 10 is the Google sign-in request from loginWithGoogle; any other result goes to the
        // Facebook manager when one exists.
        if (requestCode == 10 && ClassUtil.isSupportGoogleLogin()) {
            Task<GoogleSignInAccount> googleAccountTask = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult throws ApiException when sign-in did not produce an account, and that
                // is reported as failure 101.
                GoogleSignInAccount googleSignInAccount = googleAccountTask.getResult(ApiException.class);
                loginWithGoogleAccount(googleSignInAccount);
            } catch (ApiException e) {
                e.printStackTrace();
                if (loginCallback != null) {
                    loginCallback.onFailed(101, "google login error." + e.getMessage());
                }
            }
        } else if (ClassUtil.isSupportFB() && callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void verifyUserInfo(UserInfo userInfo, ViewGroup parent, LoginCallback loginCallback) {
        // UserInfoFetchCallback carries the parent and the callback through, so the server's
        // answer ends in checkLoginPermission.
        UserManager.verifyToken(userInfo.access_token, new UserInfoFetchCallback(this, userInfo, parent, loginCallback));
    }

    void checkLoginPermission(ViewGroup parent, UserInfo userInfo, LoginCallback loginCallback) {
        // A null user fails with 33 and adds no view.
        if (userInfo == null) {
            if (loginCallback != null) {
                loginCallback.onFailed(33, "user info parse failed.");
            }
            return;
        }

        // Allowed users are saved as the login user before success is reported, so the saved state
        // is in place when the caller reacts.
        if (userInfo.can_login) {
            UserManager.saveLoginUser(userInfo);
            if (loginCallback != null) {
                loginCallback.onSuccess(SDKGsonUtil.toJson(userInfo));
            }
        } else {
            // Built once, so the form added directly for state 1 and the form reopened from the
            // state 2 tip both report through the same handler.
            RealNameResultListener resultListener = (isRealResult, realType, canLogin, antiMessage) -> onRealNameResult(loginCallback, userInfo, parent, isRealResult, realType, canLogin, antiMessage);
            // Example: state 2 shows the failed tip first and adds the real-name form only when
            // that tip's action fires. State 3 closes with 25 and an empty message. Any other
            // state shows anti_message and closes with 25.
            if (userInfo.real_name_state == 1) {
                parent.addView(new LORSARARealNameView(parent.getContext(), userInfo.access_token, resultListener));
            } else if (userInfo.real_name_state == 2) {
                parent.addView(new LORSARARealNameTipView(parent.getContext(), SDKResourceUtil.getString(parent.getContext(), "lorsara_real_name_failed_tip"), view -> showRealNameView(parent, userInfo, resultListener, view)));
            } else if (userInfo.real_name_state == 3) {
                parent.addView(new LORSARARealNameTipView(parent.getContext(), SDKResourceUtil.getString(parent.getContext(), "lorsara_real_name_progress_tip"), view -> onRealNameProgressDismissed(loginCallback, view)));
            } else {
                parent.addView(new LORSARARealNameTipView(parent.getContext(), userInfo.anti_message, view -> onRealNameTipDismissed(loginCallback, userInfo, view)));
            }
        }
    }

    /**
     * isRealResult false means cancel (99001). A user who can log in is saved and succeeds.
     * Otherwise anti_message is shown, and closing it fails with 25.
     */
    private static void onRealNameResult(LoginCallback loginCallback, UserInfo userInfo, ViewGroup parent, boolean isRealResult, int realType, boolean canLogin, String antiMessage) {
        if (isRealResult) {
            if (canLogin) {
                UserManager.saveLoginUser(userInfo);
                if (loginCallback != null) {
                    loginCallback.onSuccess(SDKGsonUtil.toJson(userInfo));
                }
            } else {
                parent.addView(new LORSARARealNameTipView(parent.getContext(), antiMessage, view -> onAntiMessageDismissed(loginCallback, userInfo, view)));
            }
        } else if (loginCallback != null) {
            loginCallback.onFailed(99001, "user cancel real_name");
        }
    }


    private static void showRealNameView(ViewGroup parent, UserInfo userInfo, RealNameResultListener resultListener, View view) {
        // Each call adds a new form view to parent; the tip view passed in is not removed here.
        parent.addView(new LORSARARealNameView(parent.getContext(), userInfo.access_token, resultListener));
    }

    private static void onRealNameProgressDismissed(LoginCallback loginCallback, View view) {
        if (loginCallback != null) {
            loginCallback.onFailed(25, "");
        }
    }

    private static void onRealNameTipDismissed(LoginCallback loginCallback, UserInfo userInfo, View view) {
        if (loginCallback != null) {
            loginCallback.onFailed(25, userInfo.anti_message);
        }
    }

    protected void logout(Context context) {
        if (ClassUtil.isSupportFB()) {
            // Facebook sign-out runs only when its library is present; the saved login user is
            // cleared in every case.
            LoginManager.getInstance().logOut();
        }
        UserManager.clearLoginUser();

        if (!ClassUtil.isSupportGoogleLogin()) {
            return;
        }

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = googleApiAvailability.isGooglePlayServicesAvailable(context);
        // Google sign-out is attempted only when Play services report SUCCESS; otherwise the
        // Google session is left as is.
        if (resultCode == ConnectionResult.SUCCESS) {
            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(MetaUtil.getApplicationMetaValue(context, "google_oauth_id"))
                    .requestEmail()
                    .build();

            GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(context, gso);
            // Sign-out completes asynchronously and its outcome is ignored, so logout returns
            // before it finishes.
            googleSignInClient.signOut().addOnCompleteListener(SocialLoginManager::onSignOutComplete);
        }
    }

    private static void onSignOutComplete(Task<Void> task) {

    }

    /**
     * Lazily created; synchronized so that concurrent first calls share one instance.
     */
    protected static synchronized SocialLoginManager getInstance() {
        if (instance == null) {
            instance = new SocialLoginManager();
        }
        return instance;
    }
}
