/*
 * Runs the account-management screen: it shows one cached account and lets the user log in with
 * it, pick another cached account, or log in a new one. The shown account is held in currentUser.
 * refreshAccount loads the first cached user, showAccount swaps in a user picked from
 * UserCacheListView, and the login button verifies that user's token. New logins use
 * LORSARALoginView, added to the parent; the cache list is added as a child overlay. Close events
 * go to the injected CloseClickListener, and LoginViewSwitcher lets the host replace its whole
 * content with the plain login view.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.SDKDateUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

import java.util.List;

public class LORSARALoginManageView extends FrameLayout {
    private final LinearLayout accountInfoLayout;
    private final TextView accountText;
    private final TextView lastTimeText;
    private final TextView ongoingTagText;
    LoginViewSwitcher viewSwitcher;
    LoginCallback loginCallback;
    CloseClickListener closeListener;
    UserInfo currentUser;
    private UserCacheListView cacheListView;

    /**
     * The login activity and the login dialog implement this to swap their content for a plain
     * login view.
     */
    interface LoginViewSwitcher{
        void toLoginView();
    }
    public LORSARALoginManageView(Context context, LoginCallback callback, LoginViewSwitcher switcher, CloseClickListener listener) {
        super(context);
        viewSwitcher = switcher;
        loginCallback = callback;
        closeListener = listener;
        inflate(context, SDKResourceUtil.getLayoutId(context,"lorsara_account_manage_view"), this);
        setClipChildren(false);
        // The click is routed through a static helper, and the clicked view is ignored.
        findViewById(SDKResourceUtil.getId(context,"lorsara_close")).setOnClickListener(v -> dispatchClose(closeListener, v));
        findViewById(SDKResourceUtil.getId(context,"lorsara_login_bt")).setOnClickListener(this::onLoginClick);
        accountText = findViewById(SDKResourceUtil.getId(context,"lorsara_account_tv"));
        lastTimeText = findViewById(SDKResourceUtil.getId(context,"lorsara_last_time_tv"));
        ongoingTagText = findViewById(SDKResourceUtil.getId(context,"lorsara_ongoing_tag"));
        accountInfoLayout = findViewById(SDKResourceUtil.getId(context,"lorsara_account_info"));

        accountInfoLayout.setOnClickListener(this::onAccountInfoClick);

        findViewById(SDKResourceUtil.getId(context,"lorsara_other_account_login_tv")).setOnClickListener(v -> onOtherAccountLoginClick(v));

        // The account row is filled from the cache before the view is first shown.
        refreshAccount();
    }

    /**
     * This is the cache list's add-account action. It puts a LORSARALoginView (second argument
     * true) into the parent over this view; on success it saves the user and shows the first
     * cached entry.
     */
    private void addAccountView() {
        ((ViewGroup)getParent()).addView(new LORSARALoginView(getContext(), true, new LoginCallback() {
            @Override
            public void onFailed(int code, String message) {
                ToastUtils.showNetTip(getContext(),code,message);
            }

            @Override
            public void onSuccess(String resJson) {
                UserManager.saveLoginUser(SDKGsonUtil.fromJson(resJson,UserInfo.class));
                currentUser = UserManager.getUserCacheList().get(0);
                // Phone usernames mask the middle of the first run of 11 digits: "12345678901"
                // becomes "123****01". Strings with fewer than 11 consecutive digits stay as they
                // are.
                if(currentUser.channel.equals("phone")){
                    //匹配前三后二
                    accountText.setText( currentUser.username.replaceAll("(\\d{3})\\d{6}(\\d{2})","$1****$2"));
                }else{
                    accountText.setText( currentUser.username);
                }

                lastTimeText.setText(String.format(SDKResourceUtil.getString(getContext(),"lorsara_last_login"), SDKDateUtil.fromNow(getContext(),currentUser.last_time)));

                // The tag shows only when this account equals the user that findMostUsedUser picks
                // from the cache.
                ongoingTagText.setVisibility(currentUser.equals(UserManager.findMostUsedUser(UserManager.getUserCacheList()))?
                        VISIBLE:GONE);
                // After the display is updated, the host's callback gets the response. This path
                // does not close the host.
                loginCallback.onSuccess(resJson);
            }
        },closeListener));
    }

    private void onCacheListDismiss() {
        refreshAccount();
    }

    private void addNewAccount(){
        // With 5 or more cached accounts, a confirm dialog offers the cache list instead of a new
        // login. With 4 cached accounts, the new-login view opens.
        if(UserManager.getUserCacheList().size()>4){
            CommonTipDialog.showConfirmDialog(getContext(), SDKResourceUtil.getString(getContext(),"lorsara_cached_account_full"), this::onSwitchClick);
        }else {
            ((ViewGroup) getParent()).addView(new LORSARALoginView(getContext(),true,new LoginCallback() {
                @Override
                public void onFailed(int code, String message) {
                    if(loginCallback != null)
                        loginCallback.onFailed(code,message);
                }

                @Override
                public void onSuccess(String resJson) {
                    UserInfo user = SDKGsonUtil.fromJson(resJson,UserInfo.class);
                    UserManager.saveLoginUser(user);
                    if(loginCallback != null) loginCallback.onSuccess(resJson);
                    // A new login is saved and reported, then the whole host closes.
                    closeListener.onCloseClick();
                }
            },closeListener));
        }
    }

    private void refreshAccount(){
        List<UserInfo> userCacheList = UserManager.getUserCacheList();

        // With an empty cache, the plain login view takes this view's place in the parent. The
        // early return stops get(0) from being called on an empty list.
        if(userCacheList.isEmpty()){
            ((ViewGroup) getParent()).addView(new LORSARALoginView(getContext(),false,loginCallback,closeListener));
            ((ViewGroup) getParent()).removeView(this);
            return;
        }

        // Index 0 of the cache list is treated as the current account.
        currentUser = userCacheList.get(0);
        if(currentUser.channel.equals("phone")){
            //匹配前三后二
            accountText.setText( currentUser.username.replaceAll("(\\d{3})\\d{6}(\\d{2})","$1****$2"));
        }else{
            accountText.setText( currentUser.username);
        }

        lastTimeText.setText(String.format(SDKResourceUtil.getString(getContext(),"lorsara_last_login"), SDKDateUtil.fromNow(getContext(),currentUser.last_time)));
        UserInfo mostUsedUser = UserManager.findMostUsedUser(userCacheList);
        ongoingTagText.setVisibility(currentUser.equals(mostUsedUser)?
                VISIBLE:GONE);
    }
    /**
     * The cache list calls this when the user picks an account, so the login button then uses the
     * picked user.
     */
    private void showAccount(UserInfo user){
        currentUser = user;
        if(user.channel.equals("phone"))
            accountText.setText( user.username.replaceAll("(\\d{3})\\d{6}(\\d{2})","$1****$2"));
        else
            accountText.setText( user.username);

        lastTimeText.setText(String.format(SDKResourceUtil.getString(getContext(),"lorsara_last_login"), SDKDateUtil.fromNow(getContext(),user.last_time)));

        ongoingTagText.setVisibility(user.equals(UserManager.findMostUsedUser(UserManager.getUserCacheList()))?
                VISIBLE:GONE);
    }

    private static void dispatchClose(CloseClickListener listener,View view){
        listener.onCloseClick();
    }
    /**
     * A loading dialog is shown, and then the token of currentUser is verified. The callback
     * objects receive the manager, the user and this view to continue the login.
     */
    private void onLoginClick(View v) {
        LoadingDialog.show(getContext());
        SocialLoginManager manager = SocialLoginManager.getInstance();
        UserInfo user = currentUser;
        LoginManageCallback callback = new LoginManageCallback(this);
        // Check the cached user's token before logging in with it
        UserManager.verifyToken(user.access_token, new UserInfoFetchCallback(manager, user, this, callback));
    }

    private void onSwitchClick(View view) {
        showCacheList();
    }

    /**
     * The list is added as a child of this view. When it is dismissed, refreshAccount reloads from
     * the cache and sets currentUser back to the first cached entry.
     */
    private void showCacheList() {
        cacheListView = new UserCacheListView(getContext(),info->showAccount(info),this::addAccountView,closeListener);
        cacheListView.setOnDismissListener(this::onCacheListDismiss);
        addView(cacheListView);
    }

    private void onAccountInfoClick(View view) {
        showCacheList();
    }



    /**
     * Logging in with another account goes through the same cached-account limit as addNewAccount.
     */
    private void onOtherAccountLoginClick(View v) {
       addNewAccount();
    }
}
