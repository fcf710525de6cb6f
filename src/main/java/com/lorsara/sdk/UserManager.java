/*
 * Holds the logged-in user in memory and in shared preferences, and keeps two local caches. One is
 * a user list ordered newest first with login counts; the other holds up to five saved account and
 * password pairs. It also wraps the account server endpoints, with results going straight to the
 * caller's HttpRequestCallBack. Every request body starts from buildCommonParams (device fields,
 * app ID and region), and authenticated calls add a bearer header from the current user or from a
 * token passed in. Preferences and the base URL are reached through LORSARA.activity, so that must
 * be set before these methods run.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.lorsara.sdk.base.util.ClassUtil;
import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SharedPreferencesUtils;
import com.lorsara.sdk.base.util.net.HttpRequest;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;
import com.lorsara.sdk.track.LORSARATrack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UserManager {
    private static CallbackManager callbackManager;
    /**
     * This field is set only by saveLoginUser and cleared by clearLoginUser. A null value means
     * nobody is logged in, and it also makes buildAuthHeaders send no Authorization header.
     */
    private static UserInfo currentUser;

    /**
     * This runs only when ClassUtil reports tracking support. It sends the Adjust event named in
     * the "adjust_signup_event" meta-data and the Firebase event "event_reg".
     */
    public static void trackSignup(Context context) {
        if (ClassUtil.isSupportTrack()) {
            String signup_event = MetaUtil.getApplicationMetaValue(context, "adjust_signup_event");
            LORSARATrack.AdJustTrackEvent(signup_event);
            LORSARATrack.FirebaseTrackEvent("event_reg");
        }
    }

    /**
     * The user is stamped with the current time, made current, and stored as JSON under
     * "last_login_user". It is then moved to the front of the user cache with its login count
     * raised, and recordUserLogin stamps last_time once more.
     */
    protected static void saveLoginUser(UserInfo userInfo) {
        userInfo.last_time = System.currentTimeMillis();
        currentUser = userInfo;
        SharedPreferencesUtils.setParam(LORSARA.activity, "last_login_user", SDKGsonUtil.toJson(userInfo));
        recordUserLogin(userInfo);
    }

    /**
     * The email goes with the common fields to api/v1/code, the same endpoint and body that
     * sendEmailVerifyCode builds.
     */
    protected static void sendEmailCode(String email, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("email", email);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/code"), bodyData, callBack);
    }

    protected static void loginAsVisitor(HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/visitor"), bodyData, callBack);
    }

    protected static UserInfo getCurrentUser() {
        return currentUser;
    }

    protected static boolean hasLoginUser() {
        return currentUser != null;
    }

    /**
     * Returns null when nothing is stored or after clearLoginUser has written an empty string. It
     * does not set currentUser.
     */
    protected static UserInfo readLastLoginUser() {
        String lastUser = (String) SharedPreferencesUtils.getParam(LORSARA.activity, "last_login_user", "");
        if (TextUtils.isEmpty(lastUser)) return null;
        return SDKGsonUtil.fromJson(lastUser, UserInfo.class);
    }

    /**
     * Only the in-memory user and the last-user entry are cleared. The user cache list and the
     * account cache stay in place.
     */
    protected static void clearLoginUser() {
        UserManager.currentUser = null;
        SharedPreferencesUtils.setParam(LORSARA.activity, "last_login_user", "");
    }

    protected static void sendEmailVerifyCode(String email, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("email", email);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/code"), bodyData, callBack);
    }

    protected static void loginWithGoogle(String id_token, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("id_token", id_token);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/oauth/google"), bodyData, callBack);
    }

    /**
     * The last-user entry is always rewritten. If the user cache has a matching entry (found
     * through UserInfo's equals), it is replaced at the same position, so recency order and count
     * are not bumped. Without a match, the cache list is left as it is.
     */
    protected static void updateUserCache(UserInfo cacheUser) {
        if (cacheUser == null) return;
        List<UserInfo> userInfoList = getUserCacheList();

        SharedPreferencesUtils.setParam(LORSARA.activity, "last_login_user", SDKGsonUtil.toJson(cacheUser));

        if (userInfoList.contains(cacheUser)) {
            userInfoList.set(userInfoList.indexOf(cacheUser), cacheUser);
            SharedPreferencesUtils.setParam(LORSARA.activity, "user_cache_list", SDKGsonUtil.toJson(userInfoList));
        }
    }

    protected static void loginWithFacebook(String id_token, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("id_token", id_token);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/oauth/facebook"), bodyData, callBack);
    }

    /**
     * Device ID, device name and app ID are added only when LORSARA.activity is set. Region is
     * always put, even if publishChannel is null.
     */
    private static Map<String, String> buildCommonParams() {
        Map<String, String> bodyData = new HashMap<String, String>();

        if (LORSARA.activity != null) {
            bodyData.put("device_id", DeviceUtil.getAndroidId(LORSARA.activity));
            bodyData.put("device_name", DeviceUtil.getDeviceName(LORSARA.activity));
            bodyData.put("app_id", MetaUtil.getApplicationMetaValue(LORSARA.activity, "lorsara_app_id"));
        }

        bodyData.put("region", LORSARA.publishChannel);

        return bodyData;
    }

    /**
     * Unlike getAccountCacheList, there is no empty-string check here, so the result for an empty
     * cache is whatever SDKGsonUtil.toList returns for "".
     */
    protected static List<UserInfo> getUserCacheList() {
        String cacheList = (String) SharedPreferencesUtils.getParam(LORSARA.activity, "user_cache_list", "");
        return SDKGsonUtil.toList(cacheList, UserInfo.class);
    }

    /**
     * The Authorization header from buildAuthHeaders is overwritten with the given token. The
     * passed token therefore wins even when a different user is current.
     */
    protected static void submitRealName(String access_token, String real_name, String id_number, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("real_name", real_name);
        bodyData.put("id_number", id_number);
        Map<String, String> headers = buildAuthHeaders();
        headers.put("Authorization", "Bearer ".concat(access_token));

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/anti/realName"), bodyData, headers, callBack);
    }

    protected static void refreshToken(String access_token, String refresh_token, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("access_token", access_token);
        bodyData.put("refresh_token", refresh_token);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/refresh"), bodyData, callBack);
    }

    /**
     * Only the current user's token authorizes this call. With no one logged in, it goes out
     * without an Authorization header.
     */
    protected static void changePassword(String oldPassword, String newPassword, String re_password, HttpRequestCallBack callBack) {
        Map<String, String> headers = buildAuthHeaders();
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("old_password", oldPassword);
        bodyData.put("new_password", newPassword);
        bodyData.put("re_password", re_password);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/password"), bodyData, headers, callBack);
    }

    protected static void fetchRealNameInfo(HttpRequestCallBack callBack) {
        Map<String, String> headers = buildAuthHeaders();
        Map<String, String> bodyData = buildCommonParams();

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/anti/getRealNameInfo"), bodyData, headers, callBack);
    }

    private static Map<String, String> buildAuthHeaders() {
        Map<String, String> headers = new HashMap<String, String>();

        if (hasLoginUser()) {
            headers.put("Authorization", "Bearer ".concat(currentUser.access_token));
        }
        return headers;
    }

    protected static void fetchLoginLog(HttpRequestCallBack callBack) {
        Map<String, String> headers = buildAuthHeaders();
        Map<String, String> bodyData = buildCommonParams();

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/login_log"), bodyData, headers, callBack);
    }

    /**
     * Activity results are forwarded to Facebook only when ClassUtil reports Facebook support and
     * a callback manager exists.
     */
    protected static void handleFacebookResult(int requestCode, int resultCode, Intent data) {
        if (ClassUtil.isSupportFB()) {
            if (callbackManager != null) callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected static void signUp(String username, String password, String re_password, String email, String code, String mobile, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("username", username);
        bodyData.put("password", password);
        bodyData.put("re_password", re_password);
        bodyData.put("email", email);
        bodyData.put("code", code);
        bodyData.put("mobile", mobile);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/signup"), bodyData, callBack);
    }

    /**
     * Example: with the cache [A(3), B(1)], logging in B finds the cached B, raises its count to
     * 2, copies that count onto the incoming object, removes the old entry and puts the new one
     * first, giving [B(2), A(3)]. A new user C then gets count 1, giving [C(1), B(2), A(3)]. This
     * list has no size limit.
     */
    protected static void recordUserLogin(UserInfo loginCache) {
        if (loginCache == null) return;
        loginCache.last_time = System.currentTimeMillis();
        List<UserInfo> userInfoList = getUserCacheList();
        boolean isRepeat = userInfoList.contains(loginCache);

        if (isRepeat) {
            UserInfo cached = userInfoList.get(userInfoList.indexOf(loginCache));
            cached.login_count = cached.login_count + 1;
            loginCache.login_count = cached.login_count;
            userInfoList.remove(cached);
        } else {
            loginCache.login_count = 1;
        }

        userInfoList.add(0, loginCache);

        SharedPreferencesUtils.setParam(LORSARA.activity, "user_cache_list", SDKGsonUtil.toJson(userInfoList));
    }

    protected static void login(String account, String password, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("username", account);
        bodyData.put("password", password);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/login"), bodyData, callBack);
    }

    /**
     * Get the most frequently logged in account information
     */
    protected static UserInfo findMostUsedUser(List<UserInfo> userList) {
        // The list must be non-empty, because get(0) throws otherwise. On a tie, the earlier entry
        // is kept; with a newest-first cache, that is the most recent one. For example, [B(2),
        // A(3), C(3)] returns A.
        UserInfo result = userList.get(0);
        for (int i = 1; i < userList.size(); i++) {
            UserInfo cache = userList.get(i);
            if (cache.login_count > result.login_count) {
                result = cache;
            }
        }
        return result;
    }

    /**
     * Get cached account information
     */
    protected static List<Account> getAccountCacheList() {
        // An empty string means nothing has been saved yet, so an empty list is returned instead
        // of decoding.
        String cacheList = (String) SharedPreferencesUtils.getParam(LORSARA.activity, "account_cache_list", "");
        if (TextUtils.isEmpty(cacheList)) {
            return new ArrayList<>();
        }
        return SDKGsonUtil.toList(cacheList, Account.class);
    }

    /**
     * Save account
     */
    public static void saveAccount(String account, String password) {
        // The pair is stored exactly as given, including the password.
        Account accountInfo = new Account();
        accountInfo.account = account;
        accountInfo.password = password;
        List<Account> accountCacheList = getAccountCacheList();
        // Filter out duplicate information
        for (int i = accountCacheList.size() - 1; i >= 0; i--) {
            Account exist = accountCacheList.get(i);
            if (exist.account.equals(account)) {
                accountCacheList.remove(i);
            }
        }

        // Drop the last entry when the cache is full
        if (accountCacheList.size() >= 5) {
            accountCacheList.remove(accountCacheList.size() - 1);
        }
        accountCacheList.add(0, accountInfo);
        String cacheStr = SDKGsonUtil.toJson(accountCacheList);
        SharedPreferencesUtils.setParam(LORSARA.activity, "account_cache_list", cacheStr);
    }

    /**
     * This call uses the api/v2 path, while every other call here uses v1.
     */
    protected static void resetPassword(String account, String email, String new_password, String code, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("username", account);
        bodyData.put("email", email);
        bodyData.put("new_password", new_password);
        bodyData.put("code", code);

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v2/forget"), bodyData, callBack);
    }

    /**
     * Sent as a GET with the common fields, and the passed token replaces any header taken from
     * the current user.
     */
    protected static void verifyToken(String access_token, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        Map<String, String> headers = buildAuthHeaders();
        headers.put("Authorization", "Bearer ".concat(access_token));

        HttpRequest.get(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/verify"), bodyData, headers, callBack);
    }

    /**
     * The base URL comes from the given context, but buildCommonParams still reads
     * LORSARA.activity for the device fields.
     */
    protected static void sendMobileCode(Context context, String phone, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("mobile", phone);

        HttpRequest.postJson(MetaUtil.getBaseURL(context).concat("api/v1/mobile_code"), bodyData, callBack);
    }

    /**
     * Authorization comes only from the current user, with no token parameter.
     */
    protected static void bindMobile(Context context, String phone, String code, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("code", code);
        bodyData.put("mobile", phone);
        Map<String, String> headers = buildAuthHeaders();

        HttpRequest.postJson(MetaUtil.getBaseURL(context).concat("api/v1/bind/mobile"), bodyData, headers, callBack);
    }

    /**
     * As in submitRealName, the passed access_token replaces the current user's Authorization
     * header.
     */
    protected static void bindEmail(String access_token, String email, String code, HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        bodyData.put("code", code);
        bodyData.put("email", email);
        Map<String, String> headers = buildAuthHeaders();
        headers.put("Authorization", "Bearer ".concat(access_token));

        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/bind/email"), bodyData, headers, callBack);
    }

    protected static void fetchAgreementPolicy(HttpRequestCallBack callBack) {
        Map<String, String> bodyData = buildCommonParams();
        HttpRequest.postJson(MetaUtil.getBaseURL(LORSARA.activity).concat("api/v1/agreement_policy"), bodyData, callBack);
    }
}
