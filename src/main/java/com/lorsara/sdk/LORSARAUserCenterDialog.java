/*
 * Wraps UserCenterView in a full-screen, transparent, animated dialog that closes on an outside
 * touch. showUserCenter builds it, stores the switch-account and logout listeners on it, hides the
 * navigation bar and shows it. The view's close, switch and logout actions call dismiss and the
 * two listeners.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.lorsara.sdk.base.callback.SwitchAccountListener;
import com.lorsara.sdk.base.callback.LORSARALogoutListener;
import com.lorsara.sdk.base.util.SDKResourceUtil;

public class LORSARAUserCenterDialog extends BaseDialog {

    /**
     * Set by showUserCenter after construction; while null, the matching button does nothing.
     */
    private SwitchAccountListener switchAccountListener;
    private LORSARALogoutListener logoutListener;


    public LORSARAUserCenterDialog(Context context) {
        super(context, SDKResourceUtil.getStyleId(context, "lorsara_dialog_style"));

        setContentView(new UserCenterView(context, () -> dismiss(), () -> onSwitchAccountClick(), () -> onLogoutClick()));
        getWindow().getAttributes().windowAnimations = SDKResourceUtil.getStyleId(context, "lorsara_dialog_style_anim");
        setCanceledOnTouchOutside(true);
        // The transparent background and MATCH_PARENT layout let the view cover the whole screen.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    private void onSwitchAccountClick() {
        if (switchAccountListener != null) {
            switchAccountListener.onSwitchAccountBtnClick();
        }
    }

    private void onLogoutClick() {
        if (logoutListener != null) {
            logoutListener.onLogout();
        }
    }

    protected static void showUserCenter(Context context, SwitchAccountListener switchAccountListener, LORSARALogoutListener logoutListener){
        LORSARAUserCenterDialog dialog = new LORSARAUserCenterDialog(context);
        dialog.switchAccountListener = switchAccountListener;
        dialog.logoutListener = logoutListener;
        Window window = dialog.getWindow();
        // Replaces all system UI flags with hide-navigation only, and SystemUiVisibilityListener
        // is given the window to handle later changes.
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new SystemUiVisibilityListener(window));
        dialog.show();
    }

}
