/*
 * Account-security page whose change-password entry stacks a ChangePwdView over it in the same
 * parent and passes the switch-account listener through. Back removes the page.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorsara.sdk.base.callback.SwitchAccountListener;
import com.lorsara.sdk.base.util.SDKResourceUtil;

public class LORSARAAccountSafeView extends FrameLayout {

    public LORSARAAccountSafeView(Context context, SwitchAccountListener switchAccountListener) {
        super(context);
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_uc_account_safe_view"), this);
        setClipChildren(false);
        findViewById(SDKResourceUtil.getId(context, "lorsara_back")).setOnClickListener(this::onBackClick);
        findViewById(SDKResourceUtil.getId(context, "tv_change_pwd")).setOnClickListener(v -> onChangePwdClick(switchAccountListener, v));

    }

    private void onChangePwdClick(SwitchAccountListener switchAccountListener, View view) {
        // This page stays underneath, so removing the password view returns to it.
        ViewGroup parent = (ViewGroup) getParent();
        ChangePwdView changePwdView = new ChangePwdView(getContext(), switchAccountListener);
        parent.addView(changePwdView);
    }

    private void onBackClick(View view) {
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);
    }
}
