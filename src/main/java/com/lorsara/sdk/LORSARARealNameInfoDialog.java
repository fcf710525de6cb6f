/*
 * Shows a non-cancelable dialog with a user's real name and ID number read from a JsonObject,
 * closable only through its back button. Its static hideBottomNav keeps the navigation bar hidden:
 * the window is made non-focusable until shown, and the immersive flags are reapplied whenever the
 * system UI visibility changes.
 */
package com.lorsara.sdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lorsara.sdk.base.util.SDKResourceUtil;

public class LORSARARealNameInfoDialog extends Dialog {
    private final TextView nameText;
    private final TextView idNumberText;

    public LORSARARealNameInfoDialog(Context context, JsonObject userInfo) {
        super(context, SDKResourceUtil.getStyleId(context, "lorsara_dialog_style"));
        // 隐藏底部导航栏
        hideBottomNav(this);
        setContentView(SDKResourceUtil.getLayoutId( context, "lorsara_real_name_info_dialog"));
        findViewById(SDKResourceUtil.getId(context,"lorsara_back")).setOnClickListener(v -> onBackClick(v));
        nameText = findViewById(SDKResourceUtil.getId(context,"tv_real_name"));
        idNumberText = findViewById(SDKResourceUtil.getId(context,"tv_id_number"));
        // Both name and id_number must be present, since Gson's get returns null for a missing key
        // and getAsString would then throw.
        nameText.setText(userInfo.get("name").getAsString());
        idNumberText.setText(userInfo.get("id_number").getAsString());
        // The back key cannot close it; only the lorsara_back view does.
        setCancelable(false);
    }

    private void onBackClick(View v) {
        dismiss();
    }

    public static void hideBottomNav(Dialog dialog) {
        Window window = dialog.getWindow();
        // Returns without changes if the window or its decor view is missing.
        if (window == null || window.getDecorView() == null) return;

        // 显示前先设为不可获取焦点
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        // 显示后恢复可获取焦点
        dialog.setOnShowListener(di -> onDialogShow(window, di));

        // 隐藏导航栏并保持沉浸式
        View decorView = dialog.getWindow().getDecorView();
        // ORs the flags into the current ones rather than replacing them.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        // Any system UI visibility change, such as the bar reappearing, calls applyImmersiveFlags
        // to hide it again.
        window.getDecorView().setOnSystemUiVisibilityChangeListener(visibility -> applyImmersiveFlags(dialog, visibility));
    }


    // 清除不可获取焦点标志
    private static void onDialogShow(Window window, DialogInterface di) {
        // Runs once the dialog is shown, so the window can take focus and input again.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    // 系统栏状态变化时重新应用沉浸式标志
    private static void applyImmersiveFlags(Dialog dialog, int visibility) {
        View decorView = dialog.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }
}
