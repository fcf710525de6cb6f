/*
 * Runs the SDK login flow as a full-screen activity. The int extra "lorsara_login_action" picks
 * what it shows: a login view, an account-management view, or an automatic re-check of the last
 * logged-in user. The activity registers itself as SocialLoginManager.currentActivity and passes
 * every activity result to SocialLoginManager, so social logins started from its views return
 * through it. The views it creates get the activity as both their close listener and their
 * LoginViewSwitcher, and closing or a successful re-check finishes it with no transition
 * animation.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.ToastUtils;

/** @noinspection ConstantConditions*/
public final class LORSARALoginActivity extends Activity implements CloseClickListener, LORSARALoginManageView.LoginViewSwitcher {
    
    @Override
    public void onBackPressed() {
        // The back key is ignored while the login screen is shown.
	}
    
    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // Social login flows started from the hosted views get their results only through this
        // forwarding.
        SocialLoginManager.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onCloseClick(){
        finish();
        // Zero for both animation resources makes the activity disappear without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The locale is applied before any view is inflated, so the login views load their strings
        // in the chosen language.
        if(LORSARA.locale != null) DeviceUtil.setLocal(this,LORSARA.locale);

        // Before KitKat there is no immersive-sticky flag, so the bars are hidden with plain
        // flags, which the system clears again on user interaction.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
           View v = this.getWindow().getDecorView();
           v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
       } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
           //for new api versions.
           View decorView = getWindow().getDecorView();
           // IMMERSIVE_STICKY keeps the bars hidden; a swipe shows them only for a moment.
           int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                   | View.SYSTEM_UI_FLAG_FULLSCREEN
                   | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
           decorView.setSystemUiVisibility(uiOptions);
       }
        try{
            // The orientation comes from the meta-data key "screen_orientation". If the lookup
            // throws, SCREEN_ORIENTATION_BEHIND takes the orientation of the activity beneath.
            setRequestedOrientation(MetaUtil.getIntValue(this,"screen_orientation"));
        }catch (Exception e){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_BEHIND);
        }

        // This is set before any view or verifyUserInfo runs, so SocialLoginManager already has an
        // activity to work with.
        SocialLoginManager.currentActivity = this;
        
        // 1：登录；2：切换；3：登录跳转状态
        int loginAction = getIntent().getIntExtra("lorsara_login_action",1);
        // A missing extra defaults to 1. A value other than 1, 2 or 3 sets no content view at all.
        if(loginAction == 1){
            setContentView(new LORSARALoginView(this,false,LORSARA.loginCallback,this));
        } else if(loginAction == 2){
            setContentView(new LORSARALoginManageView(this,LORSARA.loginCallback,this,this));
        } else if(loginAction == 3){
            // Action 3 shows a loading dialog while the last logged-in user is verified again.
            LoadingDialog.show(this);
            UserInfo user = UserManager.readLastLoginUser();

            SocialLoginManager.getInstance().verifyUserInfo(user,(ViewGroup)getWindow().getDecorView().getRootView(),new LoginCallback() {
                @Override
                public void onFailed(int code, String message) {
                    LoadingDialog.dismissDialog();
                    ToastUtils.showNetTip(LORSARALoginActivity.this,code,message);
                    // Codes 1006 and 1007 fall back to a fresh login view. Any other failure shows
                    // the account-management view so a cached account can still be picked.
                    if(code == 1007||code == 1006){
                        setContentView(new LORSARALoginView(LORSARALoginActivity.this,false,LORSARA.loginCallback,LORSARALoginActivity.this));
                    }else{
                        setContentView(new LORSARALoginManageView(LORSARALoginActivity.this,LORSARA.loginCallback,LORSARALoginActivity.this,LORSARALoginActivity.this));
                    }
                }

                @Override
                public void onSuccess(String resJson) {
                    LoadingDialog.dismissDialog();
                    // The host's callback gets the raw response JSON before the activity closes.
                    LORSARA.loginCallback.onSuccess(resJson);
                    finish();
                    overridePendingTransition(0,0);
                }
            });
        }
    }

    @Override
    public void toLoginView() {
        // LORSARALoginManageView calls this through LoginViewSwitcher, and it replaces the whole
        // content with a plain login view.
        setContentView(new LORSARALoginView(LORSARALoginActivity.this,false,LORSARA.loginCallback,this));
    }
}
