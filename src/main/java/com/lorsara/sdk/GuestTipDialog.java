/*
 * Shows the generated username and password of a guest account and lets the player continue. open
 * builds the dialog, parses jsonData for both fields and shows it. When storage permission allows,
 * it also saves a screenshot of the dialog to the gallery. Entering the game passes the unchanged
 * jsonData to the callback and saves the account; closing reports failure 99001. A static
 * reference holds the open dialog and is cleared when it is dismissed.
 */
package com.lorsara.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.DeviceUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

class GuestTipDialog extends BaseDialog {
    /**
     * The dialog most recently opened. showGuestInfo writes its views through this reference, so
     * the reference must be set first, as open does.
     */
    private static GuestTipDialog current;
    private String username;
    private String password;
    private String jsonData;
    private LoginCallback callback;
    private ImageView closeView;
    private TextView accountTv;
    private TextView passwordTv;
    private Button enterGameBtn;

    public GuestTipDialog(Context context, LoginCallback callback) {
        super(context, SDKResourceUtil.getStyleId(context, "lorsara_dialog_style"));
        this.callback = callback;
        setContentView(SDKResourceUtil.getLayoutId(context, "lorsara_guest_tip_view"));
        closeView = findViewById(SDKResourceUtil.getId(context, "lorsara_close"));
        accountTv = findViewById(SDKResourceUtil.getId(context, "lorsara_account_tv"));
        passwordTv = findViewById(SDKResourceUtil.getId(context, "lorsara_password_tv"));
        enterGameBtn = findViewById(SDKResourceUtil.getId(context, "lorsara_enter_game_btn"));
        // Back presses and outside taps cannot dismiss the dialog. The callback is reached only
        // through the two buttons or a parse failure.
        setCancelable(false);

        closeView.setOnClickListener((View v) -> onCloseClick(callback, v));
        enterGameBtn.setOnClickListener((View v) -> onEnterGameClick(callback, context, v));
    }

    private void onCloseClick(LoginCallback callback, View view) {
        callback.onFailed(99001, "user cancel.");
        dismiss();
    }

    private void onEnterGameClick(LoginCallback callback, Context context, View view) {
        // The callback receives the raw JSON given to open, including its password field.
        callback.onSuccess(jsonData);
        UserManager.saveAccount(username, password);

        dismiss();
    }

    /**
     * 打开游客登录
     */
    public static void open(Context context, String jsonData, LoginCallback callback) {
        current = new GuestTipDialog(context, callback);
        // Clears the static reference on any dismiss, whether from a button or a parse failure.
        current.setOnDismissListener(dialog -> current = null);
        current.showGuestInfo(jsonData);
    }

    private void showGuestInfo(String jsonData) {
        this.jsonData = jsonData;
        try {
            // getString throws JSONException if either key is missing; the catch below then
            // reports failure 9 and dismisses the dialog.
            JSONObject jsonObject = new JSONObject(jsonData);
            username = jsonObject.getString("username");
            password = jsonObject.getString("password");
            current.accountTv.setText(String.format(SDKResourceUtil.getString(getContext(), "lorsara_account_format"), username));
            current.passwordTv.setText(String.format(SDKResourceUtil.getString(getContext(), "lorsara_password_format"), password));
            current.show();
            // On API 23 and above without WRITE_EXTERNAL_STORAGE granted, the screenshot is
            // skipped with a toast. Below API 23 the screenshot is always attempted.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && getContext().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ToastUtils.show(getContext(), "lorsara_auto_save_failed");
            } else {
                // The 100 ms delay gives the newly shown dialog time to draw before its decor view
                // is captured.
                current.accountTv.postDelayed(this::saveScreenshot, 100);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailed(9, "data format exception.");
            dismiss();
        }
    }

    private void saveScreenshot() {
        View dView = getWindow().getDecorView();
        // The capture is the dialog's whole decor view, so the saved image contains the displayed
        // account and password.
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        DeviceUtil.saveImageToGallery(getContext(), bmp);
        ToastUtils.show(getContext(), "lorsara_auto_save_success");
    }
}
