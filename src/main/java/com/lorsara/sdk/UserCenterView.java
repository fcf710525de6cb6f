/*
 * Builds the user center panel by inflating its layout into itself, showing the current user's
 * name and last login date, and wiring each menu row. Sub-pages such as the login log, agreement,
 * account safety and account management are added as new children of this view's parent, which
 * therefore must be a ViewGroup. Close, switch account and logout are passed to the listeners
 * given in the constructor. Real-name info goes through UserManager and is shown by
 * RealNameCallback. The "cn" rows are visible only when LORSARA.publishChannel equals "cn".
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsara.sdk.base.callback.SwitchAccountListener;
import com.lorsara.sdk.base.callback.LORSARALogoutListener;
import com.lorsara.sdk.base.util.SDKResourceUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

class UserCenterView extends FrameLayout {

    private TextView usernameView;
    private final TextView lastLoginView;
    private CloseClickListener closeListener;
    private SwitchAccountListener switchAccountListener;
    private LORSARALogoutListener logoutListener;

    /**
     * UserManager must already hold a current user, because the username and last_time are read
     * without a null check. publishChannel must be non-null for the equals calls. closeListener is
     * always called without a check, and logoutListener is called the same way on logout.
     */
    public UserCenterView(Context context, CloseClickListener closeListener, SwitchAccountListener switchAccountListener, LORSARALogoutListener logoutListener) {
        super(context);
        this.switchAccountListener = switchAccountListener;
        this.logoutListener = logoutListener;
        this.closeListener = closeListener;
        int userCenterId = SDKResourceUtil.getLayoutId(context, "lorsara_user_center_view");
        inflate(context, userCenterId, this);
        setClipChildren(false);
        findViewById(SDKResourceUtil.getId(context, "lorsara_close")).setOnClickListener(view -> closeCenter(closeListener, view));
        findViewById(SDKResourceUtil.getId(context, "lorsara_ll_cn")).setVisibility(LORSARA.publishChannel.equals("cn") ? VISIBLE : GONE);
        findViewById(SDKResourceUtil.getId(context, "lorsara_line_cn")).setVisibility(LORSARA.publishChannel.equals("cn") ? VISIBLE : GONE);

        usernameView = findViewById(SDKResourceUtil.getId(context, "lorsara_username_tv"));
        lastLoginView = findViewById(SDKResourceUtil.getId(context, "tv_last_time"));

        findViewById(SDKResourceUtil.getId(context, "lorsara_account_manage")).setOnClickListener(this::openAccountManage);
        findViewById(SDKResourceUtil.getId(context, "lorsara_switch_account_btn")).setOnClickListener(this::onSwitchAccountClick);

        findViewById(SDKResourceUtil.getId(context, "lorsara_login_manage")).setOnClickListener(this::openLoginLog);
        findViewById(SDKResourceUtil.getId(context, "lorsara_real_name")).setOnClickListener(this::openRealNameInfo);
        findViewById(SDKResourceUtil.getId(context, "lorsara_terms")).setOnClickListener(this::openAgreement);
        findViewById(SDKResourceUtil.getId(context, "lorsara_safe_item")).setOnClickListener(this::openAccountSafe);
        findViewById(SDKResourceUtil.getId(context, "lorsara_logout_item")).setOnClickListener(this::logout);

        usernameView.setText(UserManager.getCurrentUser().username);

        // last_time is epoch milliseconds, stamped by UserManager when the user is saved. It is
        // formatted as a date in the default time zone and placed into the localized
        // "lorsara_last_login_time" format string.
        String lastTime = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(UserManager.getCurrentUser().last_time));
        lastLoginView.setText(String.format(SDKResourceUtil.getString(context, "lorsara_last_login_time"), lastTime));
    }

    private static void closeCenter(CloseClickListener closeListener, View view) {
        closeListener.onCloseClick();
    }

    /**
     * The panel closes before the switch listener runs, and the switch listener is optional.
     */
    private void onSwitchAccountClick(View view) {
        closeListener.onCloseClick();
        if (switchAccountListener != null)
            switchAccountListener.onSwitchAccountBtnClick();
    }

    /**
     * The login log view is stacked on top of this panel in the same parent rather than replacing
     * it.
     */
    private void openLoginLog(View view) {
        ((ViewGroup) this.getParent()).addView(new LORSARALoginLogView(getContext()));
    }

    private void openRealNameInfo(View view) {
        // The request carries the current user's bearer token, and the reply opens a dialog
        // through RealNameCallback.
        UserManager.fetchRealNameInfo(new RealNameCallback(this));
    }

    private void openAgreement(View view) {
        ((ViewGroup) this.getParent()).addView(new LORSARAAgreementAndPolicyView(getContext()));
    }


    /**
     * The same switchAccountListener is handed on to the safety view.
     */
    private void openAccountSafe(View view) {
        ((ViewGroup) this.getParent()).addView(new LORSARAAccountSafeView(getContext(), switchAccountListener));
    }


    /**
     * Log out
     */
    private void logout(View view) {
        // The panel closes first, and then the logout listener is notified.
        closeListener.onCloseClick();
        logoutListener.onLogout();
    }

    /**
     * Open Account Management View
     */
    private void openAccountManage(View view) {
        ((ViewGroup) this.getParent()).addView(new LORSARAAccountManageView(getContext()));
    }
}
