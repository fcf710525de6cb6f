/*
 * Shows a modal two-button message dialog built from a layout resource. The static helpers create
 * a fresh dialog, fill in the content and button texts, store the confirm listener and show it.
 * Confirm runs that listener and then dismisses; cancel only dismisses.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsara.sdk.base.util.SDKResourceUtil;

class CommonTipDialog extends BaseDialog {

    private final TextView contentView;
    private final Button cancelButton;
    private final Button confirmButton;
    /**
     * Null means confirm just closes the dialog.
     */
    private View.OnClickListener confirmListener;

    public CommonTipDialog(Context context) {
        super(context, SDKResourceUtil.getStyleId(context, "lorsara_dialog_style"));
        setContentView(SDKResourceUtil.getLayoutId(context, "lorsara_common_tip_view"));
        contentView = findViewById(SDKResourceUtil.getId(context, "lorsara_content_tv"));
        cancelButton = findViewById(SDKResourceUtil.getId(context, "lorsara_cancel_btn"));
        confirmButton = findViewById(SDKResourceUtil.getId(context, "lorsara_confirm_btn"));

        confirmButton.setOnClickListener(this::onConfirmClick);
        cancelButton.setOnClickListener(this::onCancelClick);
    }

    private void onConfirmClick(View view) {
        if (confirmListener != null) {
            confirmListener.onClick(view);
        }
        // Dismissal comes after the listener, so the listener runs while the dialog is still open,
        // and it happens whether or not a listener was set.
        dismiss();
    }

    private void onCancelClick(View v) {
        dismiss();
    }

    public static void showTipDialog(Context context, String content, String confirmText, String cancelText, View.OnClickListener clickListener) {
        CommonTipDialog commonTipDialog = new CommonTipDialog(context);
        commonTipDialog.cancelButton.setText(cancelText);
        commonTipDialog.confirmButton.setText(confirmText);
        commonTipDialog.contentView.setText(content);
        // Not cancelable, so back presses and outside touches do nothing; the two buttons are the
        // only way out.
        commonTipDialog.setCancelable(false);
        commonTipDialog.confirmListener = clickListener;
        commonTipDialog.show();
    }

    public static void showConfirmDialog(Context context, String content, View.OnClickListener clickListener) {
        // Button labels come from the lorsara_confirm and lorsara_cancel string resources.
        showTipDialog(context, content, SDKResourceUtil.getString(context, "lorsara_confirm"), SDKResourceUtil.getString(context, "lorsara_cancel"), clickListener);
    }
}
