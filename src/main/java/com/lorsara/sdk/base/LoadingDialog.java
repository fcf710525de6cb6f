/*
 * Shows a full-screen loading overlay that does not dim the screen behind it, with a spinning view
 * and an optional title, held as one shared instance. The static show methods build and display
 * that instance only when none is held. dismissDialog closes it and clears the reference so the
 * next show builds a fresh one. The instance show override reapplies the immersive system-UI flags
 * each time the dialog appears and starts the rotation that hide stops.
 */
package com.lorsara.sdk.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.TextView;

import com.lorsara.sdk.base.util.SDKResourceUtil;

/**
 * 封装加载框
 */
public class LoadingDialog extends Dialog {
    /**
     * Shared instance; while it is non-null further show calls are ignored, until dismissDialog or
     * onDestroy clears it.
     */
    private static LoadingDialog loadingDialog;
    private final View loadingView;
    private final TextView titleView;
    private final Animation animation;

    public LoadingDialog(Context context) {
        // Style, layout and view ids are looked up by resource name at runtime, and a name that
        // does not exist resolves to id 0.
        super(context, SDKResourceUtil.getStyleId(context, "lorsara_dialog_style"));
        setCanceledOnTouchOutside(true);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(SDKResourceUtil.getLayoutId(context, "lorsara_loading_dialog"));
        
        loadingView = findViewById(SDKResourceUtil.getId(context, "lorsara_loading_view"));
        titleView = findViewById(SDKResourceUtil.getId(context, "lorsara_title"));
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        
        // A full turn about the view's own centre, one second per turn, repeated forever.
        animation = new RotateAnimation(0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(1000);
        animation.setRepeatMode(Animation.RESTART);
        animation.setRepeatCount(Animation.INFINITE);
        
        /**
         * 加载框背景不变暗
         */
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    public static void show(Context context) {
        show(context, "", false);
    }

    /**
     * The title is a string resource name, not display text. It is resolved only after the dialog
     * is shown, and an empty or null name hides the title view instead.
     */
    public static void show(Context context, String title, boolean cancelable) {
        if(loadingDialog != null) {
            return;
        }
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        if(!TextUtils.isEmpty(title)) {
            loadingDialog.setTitle(SDKResourceUtil.getString(context, title));
        } else {
            loadingDialog.hideTitle();
        }
    }

    public static void dismissDialog() {
        if(loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Only drops the reference without dismissing anything, so a later show call can create a new
     * dialog.
     */
    public static void onDestroy() {
        loadingDialog = null;
    }

    /**
     * Below KitKat this does nothing.
     */
    private void fullScreenImmersive(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

            view.setSystemUiVisibility(uiOptions);
        }
    }
    protected static void hideSystemUI(Window window) {
        // 屏幕状态保持稳定，隐藏状态栏和导航栏，将会自动隐藏。
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
    @Override
    public void show() {
        // Order matters here: the window is added while flagged not focusable, the full-screen
        // flags are set on its decor view, and only then is focus allowed back. This puts the
        // flags in place before the window can take focus.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        fullScreenImmersive(getWindow().getDecorView());
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        hideSystemUI(getWindow());
        loadingView.startAnimation(animation);
    }

    @Override
    public void hide() {
        super.hide();
        // Stops the spin that show started; without this call the animation repeats forever.
        loadingView.clearAnimation();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Besides the window title, this makes the in-layout title view visible again, undoing
        // hideTitle.
        super.setTitle(title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(title);
    }

    private void hideTitle(){
        titleView.setVisibility(View.GONE);
    }
}
