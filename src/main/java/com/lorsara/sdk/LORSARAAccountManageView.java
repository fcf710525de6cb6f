/*
 * Sub-page of the user center that lets the current user bind an email or phone. Each button is
 * disabled when the user record says that item is already bound, and the phone button appears only
 * when the publish channel is "cn". A tap stacks a LORSARABindEmailView in the same parent, and
 * its completion disables the tapped button. Back removes the page.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

public class LORSARAAccountManageView extends FrameLayout {

    public LORSARAAccountManageView(Context context) {
        super(context);
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_uc_account_manage_view"), this);
        setClipChildren(false);
        findViewById(SDKResourceUtil.getId(context, "lorsara_back")).setOnClickListener(this::onBackClick);

        View tvBindEmail = findViewById(SDKResourceUtil.getId(context, "tv_bind_email"));

        // Reads the current user at construction, so a logged-in user must exist.
        tvBindEmail.setEnabled(!UserManager.getCurrentUser().email_bound);
        tvBindEmail.setOnClickListener(this::onBindEmailClick);

        View tvBindPhone = findViewById(SDKResourceUtil.getId(context, "tv_bind_phone"));

        tvBindPhone.setEnabled(!UserManager.getCurrentUser().phone_bound);
        tvBindPhone.setOnClickListener(this::onBindPhoneClick);
        // Calls equals on publishChannel, so that field must be set by then.
        tvBindPhone.setVisibility(LORSARA.publishChannel.equals("cn") ? VISIBLE : GONE);
    }

    private void onBackClick(View view) {
        ViewGroup parent = (ViewGroup) getParent();
        parent.removeView(this);
    }

    private void onBindEmailClick(View view) {
        // The bound flag is checked again at click time, separately from the enabled state set in
        // the constructor.
        if (UserManager.getCurrentUser().email_bound) {
            ToastUtils.show(getContext(), "lorsara_sininm_the_account_has_been_bound_email");
        } else {
            ViewGroup parent = (ViewGroup) getParent();
            // The boolean chooses email (false) or phone (true) mode. Completion only disables the
            // button here; this class does not update the user record.
            LORSARABindEmailView bindEmailView = new LORSARABindEmailView(getContext(), false, () -> onEmailBound(view));
            parent.addView(bindEmailView);
        }
    }

    private void onBindPhoneClick(View view) {
        if (UserManager.getCurrentUser().phone_bound) {
            ToastUtils.show(getContext(), "lorsara_sininm_the_account_has_been_bound_phone");
        } else {
            ViewGroup parent = (ViewGroup) getParent();
            LORSARABindEmailView bindEmailView = new LORSARABindEmailView(getContext(), true, () -> onPhoneBound(view));
            parent.addView(bindEmailView);
        }
    }

    private static void onEmailBound(View view) {
        view.setEnabled(false);
    }

    private static void onPhoneBound(View view) {
        view.setEnabled(false);
    }
}
