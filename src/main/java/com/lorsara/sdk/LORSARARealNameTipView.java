/*
 * Shows a message with a confirm button as a view stacked in a parent ViewGroup; confirming
 * removes the view, then calls the optional listener.
 */
package com.lorsara.sdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorsara.sdk.base.util.SDKResourceUtil;

public class LORSARARealNameTipView extends FrameLayout {
    private final TextView contentText;

    public LORSARARealNameTipView(Context context, String content, OnClickListener listener) {
        super(context);
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_real_name_tip_view"), this);
        contentText = findViewById(R.id.lorsara_content_tv);
        findViewById(R.id.lorsara_confirm_btn).setOnClickListener(v -> onConfirmClick(listener, v));
        contentText.setText(content);
    }

    /**
     * Removes itself first, so the listener runs with this view already gone; a null listener just
     * closes the tip.
     */
    private void onConfirmClick(OnClickListener listener, View v) {
        ((ViewGroup)getParent()).removeView(this);
        if (listener != null) {
            listener.onClick(v);
        }
    }
}
