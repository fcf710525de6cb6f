/*
 * Shows the same three login actions as the login activity, but inside a transparent full-screen
 * dialog over an activity the caller supplies. The constructor stores the action in a static field
 * and onCreate reads it, so each dialog must be built before it is shown. Building another dialog
 * overwrites the action for any dialog whose onCreate has not run yet. Hosted views get the dialog
 * as their close listener and switcher; closing only dismisses the dialog, and the host activity
 * stays.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

/** @noinspection ConstantConditions*/
public final class LORSARALoginDialog extends BaseDialog implements CloseClickListener, LORSARALoginManageView.LoginViewSwitcher {
    private Activity activity;
    /**
     * This field is static, so every instance shares it; the constructor sets it and onCreate
     * reads it.
     */
    private static int loginAction = 1; //1：登录；2：切换；3：登录跳转状态
    @Override
    public void onBackPressed() {
        // The back key is ignored while the login dialog is shown.
	}
    public LORSARALoginDialog(Activity activity, int action) {
        // Styles are looked up by resource name at run time, not through R constants.
        super(activity, SDKResourceUtil.getStyleId(activity,"lorsara_dialog_style"));
        this.getWindow().getAttributes().windowAnimations = SDKResourceUtil.getStyleId(activity,"lorsara_dialog_style_anim");
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // MATCH_PARENT lets the hosted login views fill the screen instead of wrapping their
        // content.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The host activity, not the dialog, is the context for the locale, the hosted views and
        // the toasts.
        this.activity = activity;
        loginAction = action;
    }
    @Override
    public void onCloseClick(){
        dismiss();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied to the host activity, whose context the hosted views inflate from.
        if(LORSARA.locale != null) DeviceUtil.setLocal(activity,LORSARA.locale);

        setCanceledOnTouchOutside(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }

        // The host activity is registered, not the dialog, so SocialLoginManager works against a
        // real activity.
        SocialLoginManager.currentActivity = activity;
        
        if(loginAction == 1){
            setContentView(new LORSARALoginView(activity,false,LORSARA.loginCallback,this));
        } else if(loginAction == 2){
            setContentView(new LORSARALoginManageView(activity,LORSARA.loginCallback,this,this));
        } else if(loginAction == 3){
            LoadingDialog.show(SocialLoginManager.currentActivity);
            UserInfo user = UserManager.readLastLoginUser();

            // The root view of the dialog's own window is passed, not the activity's.
            SocialLoginManager.getInstance().verifyUserInfo(user,(ViewGroup) getWindow().getDecorView().getRootView(),new LoginCallback() {
                @Override
                public void onFailed(int code, String message) {

                    LoadingDialog.dismissDialog();
                    ToastUtils.showNetTip(activity,code,message);
                    // As in the activity, codes 1006 and 1007 go to a fresh login view, and other
                    // failures go to account management.
                    if(code == 1007||code == 1006){
                        setContentView(new LORSARALoginView(activity,false,LORSARA.loginCallback,LORSARALoginDialog.this));
                    }else {
                        setContentView(new LORSARALoginManageView(activity,LORSARA.loginCallback,LORSARALoginDialog.this,LORSARALoginDialog.this));

                    }
                }

                @Override
                public void onSuccess(String resJson) {
                    LoadingDialog.dismissDialog();
                    LORSARA.loginCallback.onSuccess(resJson);
                    // On success only the dialog is dismissed; the host activity keeps running.
                    dismiss();
                }
            });
        }
    }

    @Override
    public void toLoginView() {
        // The switcher replaces the dialog's content with a plain login view built on the host
        // activity.
        setContentView(new LORSARALoginView(activity,false,LORSARA.loginCallback,this));
    }
}
