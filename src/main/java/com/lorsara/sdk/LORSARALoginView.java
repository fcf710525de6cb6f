/*
 * Builds the account login screen as a FrameLayout stacked inside a parent ViewGroup, and routes
 * every login method (password, Facebook, Google, guest, channel platform login) through one
 * shared LoginCallback field. A successful response is parsed into UserInfo. If the user may not
 * log in yet, real-name or anti-addiction views are pushed onto the same parent, and the real-name
 * form's listener may later call finishLogin. finishLogin notifies the caller's callback, persists
 * the user through UserManager, fires the close listener and clears the inputs, which also nulls
 * the shared callback so late password-login responses only dismiss the loading dialog.
 */
package com.lorsara.sdk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorsara.sdk.base.LoadingDialog;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.util.MetaUtil;
import com.lorsara.sdk.base.util.SDKGsonUtil;
import com.lorsara.sdk.base.util.SDKLogUtil;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.ToastUtils;

import java.util.List;

/**
 * Handles clicks for most of its own child views; setupViews registers this instance as their
 * listener.
 */
public class LORSARALoginView extends FrameLayout implements View.OnClickListener {

    // 平台登录
    private final ImageView platformLoginIcon;

    // 账号，密码
    private final EditText accountEdit;
    private final EditText passwordEdit;

    // 注册，facebook登录，google登录，登录按钮
    private final TextView registerText;
    private final ImageView facebookLoginIcon;
    private final TextView guestLoginText;
    private final ImageView googleLoginIcon;
    private final Button loginButton;

    // 密码可见控制
    private final CheckBox passwordToggle;

    // 第三方登录布局
    private final LinearLayout otherLoginLayout;


    // 手机号通用登录
    private final LinearLayout phoneLoginLayout;

    // 切换账号
    private final CheckBox accountToggle;

    /**
     * Hidden until accountToggle is checked, and it only gets an adapter when more than one
     * account is cached.
     */
    private final ListView userCacheList;
    // 返回
    private final ImageView backButton;

    // 是否可以返回登录
    private final boolean backEnabled;

    private final TextView forgetPasswordText;
    /**
     * The caller's callback, which may be null, so every use is null-checked; it receives the
     * final UserInfo JSON on success and every failure code and reason.
     */
    private LoginCallback callback;
    /**
     * Called on close and at the end of finishLogin without a null check, so it must be non-null.
     */
    private CloseClickListener closeListener;


    /**
     * backEnable decides both whether the back button shows and, in finishLogin, whether the user
     * is recorded or saved as the login user.
     */
    public LORSARALoginView(Context context, boolean backEnable, LoginCallback callback, CloseClickListener closeListener) {
        super(context);
        this.closeListener = closeListener;
        this.callback = callback;
        this.backEnabled = backEnable;
        // The layout is inflated into this view itself, so the findViewById calls below resolve
        // against it.
        inflate(context, SDKResourceUtil.getLayoutId(context, "lorsara_login_view"), this);
        setClipChildren(false);
        otherLoginLayout = findViewById(SDKResourceUtil.getId(context, "lorsara_other_login_layout"));
        phoneLoginLayout = findViewById(SDKResourceUtil.getId(context, "lorsara_phone_login_layout"));
        accountEdit =  findViewById(SDKResourceUtil.getId(context, "lorsara_account_edit"));
        passwordEdit =  findViewById(SDKResourceUtil.getId(context, "lorsara_password_edit"));
        platformLoginIcon =  findViewById(SDKResourceUtil.getId(context, "lorsara_platform_login"));
        registerText =  findViewById(SDKResourceUtil.getId(context, "lorsara_register_tv"));
        facebookLoginIcon =  findViewById(SDKResourceUtil.getId(context, "lorsara_facebook_login"));
        guestLoginText = findViewById(SDKResourceUtil.getId(context, "lorsara_guest_login"));
        googleLoginIcon =  findViewById(SDKResourceUtil.getId(context, "lorsara_google_login"));
        loginButton =  findViewById(SDKResourceUtil.getId(context, "lorsara_login_bt"));
        passwordToggle = findViewById(SDKResourceUtil.getId(context, "lorsara_pwd_toggle"));
        accountToggle = findViewById(SDKResourceUtil.getId(context, "lorsara_account_toggle"));
        backButton =  findViewById(SDKResourceUtil.getId(context, "lorsara_back"));
        forgetPasswordText =  findViewById(SDKResourceUtil.getId(context, "lorsara_forget_pwd"));
        userCacheList = findViewById(SDKResourceUtil.getId(context, "lorsara_user_cache_list"));
        backButton.setVisibility(backEnabled ? View.VISIBLE : View.GONE);
        backButton.setOnClickListener(v -> onBackClick(v));
        findViewById(SDKResourceUtil.getId(context, "lorsara_close")).setOnClickListener(v -> onCloseClick(closeListener, v));

        // Runs last because it touches every view field; loginCallback is already set here because
        // field initializers run before the rest of the constructor body.
        setupViews();
    }

    // 定义登录回调
    private LoginCallback loginCallback = new LoginCallback() {
        // Shared success path for all login methods: dismisses the loading dialog, then parses the
        // JSON; a null parse result is handled in handleLoginResult.
        @Override
        public void onSuccess(String user) {
            LoadingDialog.dismissDialog();
            UserInfo userInfo = SDKGsonUtil.fromJson(user, UserInfo.class);
            handleLoginResult(userInfo);
        }

        // Logs, dismisses the loading dialog, forwards the failure to the caller and shows a toast
        // built from the code and reason.
        @Override
        public void onFailed(int code, String reason) {
            SDKLogUtil.e("login failed. error code:" + code + ", msg:" + reason);
            LoadingDialog.dismissDialog();
            if (callback != null) {
                callback.onFailed(code, reason);
            }
            ToastUtils.showNetTip(getContext(), code, reason);
        }
    };

    /**
     * Branches on view ids resolved by name at each click; accountEdit and passwordEdit are
     * registered too but match no branch, so their clicks do nothing.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_register_tv")) {
            ((ViewGroup)getParent()).addView(new RegisterView(getContext(), (account, pwd) -> fillCredentials(account, pwd)));
        }else if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_facebook_login")) {
            LoadingDialog.show(getContext());
            SocialLoginManager.getInstance().loginWithFacebook(loginCallback);
        }else if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_google_login")) {
            LoadingDialog.show(getContext());
            SocialLoginManager.getInstance().loginWithGoogle(loginCallback);
        }else if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_guest_login")) {
            LoadingDialog.show(getContext());
            SocialLoginManager.getInstance().loginAsGuest(loginCallback);
        }else if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_login_bt")) {
            // An empty account or password stops here with a toast, before any loading dialog is
            // shown.
            if (TextUtils.isEmpty(accountEdit.getText().toString())) {
                ToastUtils.show(getContext(), "lorsara_please_input_account");
                return;
            }
            if (TextUtils.isEmpty(passwordEdit.getText().toString())) {
                ToastUtils.show(getContext(), "lorsara_please_input_password");
                return;
            }
            LoadingDialog.show(getContext());
            // Wraps loginCallback rather than passing it in directly, so the null checks below see
            // the field's value at the moment the response arrives.
            SocialLoginManager.getInstance().loginWithPassword(accountEdit.getText().toString(), passwordEdit.getText().toString(),new LoginCallback() {
                @Override
                public void onSuccess(String user) {
                    // loginCallback is null once clearInputs has run (back, close or a finished
                    // login); a late response then only closes the loading dialog.
                    if (loginCallback == null) {
                        LoadingDialog.dismissDialog();
                        return;
                    }
                    // Credentials are stored only on success, read from the fields at the time the
                    // response arrives.
                    UserManager.saveAccount(accountEdit.getText().toString(), passwordEdit.getText().toString());
                    loginCallback.onSuccess(user);
                }

                @Override
                public void onFailed(int code, String reason) {
                    if (loginCallback == null) {
                        LoadingDialog.dismissDialog();
                        return;
                    }
                    loginCallback.onFailed(code, reason);
                }
            });
        }else if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_forget_pwd")) {
            ((ViewGroup)getParent()).addView(new ForgetPwdView(getContext()));
        }else if (v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_phone_login_layout") || v.getId() == SDKResourceUtil.getId(getContext(), "lorsara_platform_login")) {
            // 调用平台登录
            LORSARA.channel.platformLogin((Activity) getContext(), ((ViewGroup)getParent()), loginCallback);
        }
    }

    /**
     * Listener for accountToggle: checked shows the cached account list, unchecked hides it.
     */
    private void setUserCacheListVisible(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            userCacheList.setVisibility(VISIBLE);
        }else {
            userCacheList.setVisibility(GONE);
        }
    }

    /**
     * Forces the soft keyboard open for passwordEdit; called from onEditorAction after focus has
     * moved there.
     */
    private void showPasswordKeyboard() {
        InputMethodManager imm = (InputMethodManager) passwordEdit.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(passwordEdit, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Removes this view from its parent, which must be a ViewGroup, then clears the fields and the
     * shared callback.
     */
    private void onBackClick(View v) {
        ((ViewGroup)getParent()).removeView(this);
        clearInputs();
    }

    /**
     * Uses the listener passed to the constructor, which is not null-checked.
     */
    private void onCloseClick(CloseClickListener closeListener, View v) {
        closeListener.onCloseClick();
        clearInputs();
    }

    private void setupViews() {
        // The platform icon is shown only when the channel supports platform login and both its
        // logo string and drawable names are non-empty; otherwise it is hidden but still gets its
        // click listener below.
        if (LORSARA.channel.supportPlatformLogin() && !TextUtils.isEmpty(LORSARA.channel.getPlatformLoginLogoStringName()) && !TextUtils.isEmpty(LORSARA.channel.getPlatformLoginLogoDrawableName())) {
            platformLoginIcon.setVisibility(VISIBLE);
            platformLoginIcon.setImageResource( SDKResourceUtil.getDrawableId(getContext(), LORSARA.channel.getPlatformLoginLogoDrawableName()));
        }else  {
            platformLoginIcon.setVisibility(GONE);
        }
        platformLoginIcon.setOnClickListener(this);
        registerText.setOnClickListener(this);
        accountEdit.setOnClickListener(this);
        passwordEdit.setOnClickListener(this);
        facebookLoginIcon.setOnClickListener(this);
        guestLoginText.setOnClickListener(this);
        googleLoginIcon.setOnClickListener(this);
        phoneLoginLayout.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        forgetPasswordText.setOnClickListener(this);
        // 密码可见监听
        passwordToggle.setOnCheckedChangeListener((buttonView,  isChecked) -> togglePasswordVisibility(buttonView, isChecked));
        // 键盘监听
        accountEdit.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));
        // For the cn publish channel, guest and third-party logins are hidden and phone login
        // shows unless MetaUtil.showReg is false; publishChannel must be non-null here.
        if ( LORSARA.publishChannel.equals("cn") ) {
            guestLoginText.setVisibility(GONE);
            otherLoginLayout.setVisibility(GONE);
            phoneLoginLayout.setVisibility(VISIBLE);
            if (!MetaUtil.showReg(getContext())) {
                phoneLoginLayout.setVisibility(GONE);
            }
        }
        // 设置缓存数据源
        List<Account> accountCacheList = UserManager.getAccountCacheList();
        // An adapter is set only for more than one cached account; with exactly one, the list
        // stays without data and the toggle is hidden, but the fields are still filled below.
        if (accountCacheList.size() > 1) {
            // 构建适配器
            AccountListAdapter adapter = new AccountListAdapter(getContext(), accountCacheList);
            userCacheList.setAdapter(adapter);
        }
        // 设置监听
        userCacheList.setOnItemClickListener((parent, view, position, id) -> onUserCacheItemClick(accountCacheList, parent, view, position, id));
        // 设置按钮是否显示
        if (accountCacheList.isEmpty()) {
            accountToggle.setVisibility(GONE);
        }else {
            accountToggle.setVisibility(accountCacheList.size() > 1 ? VISIBLE : GONE);
            accountEdit.setText(accountCacheList.get(0).account);
            passwordEdit.setText(accountCacheList.get(0).password);
        }
        accountToggle.setOnCheckedChangeListener((buttonView, isChecked) -> setUserCacheListVisible(buttonView, isChecked));
    }

    /**
     * 清除输入框输入
     */
    private void clearInputs() {
        // Also nulls loginCallback, which is only assigned at construction, so after this the
        // password-login wrapper ignores any result.
        passwordEdit.setText("");
        accountEdit.setText("");
        loginCallback = null;
    }

    /**
     * 密码的可见，不可见切换
     */
    private void togglePasswordVisibility(CompoundButton buttonView, boolean isChecked) {
        // Checked shows the password as plain text, unchecked masks it.
        if (isChecked) {
            //设置内容可见
            passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            //设置内容隐藏
            passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        //将光标移动到文本末尾
        if (!TextUtils.isEmpty(passwordEdit.getText().toString())) {
            // Moves the cursor to the end after the switch; skipped when the field is empty.
            passwordEdit.setSelection(passwordEdit.getText().toString().length());
        }
    }


    /**
     * Handles only IME_ACTION_NEXT from the account field, moving focus to passwordEdit and
     * returning true to consume it; other actions return false so default handling runs.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            passwordEdit.setFocusable(true);
            passwordEdit.setFocusableInTouchMode(true);
            passwordEdit.requestFocus();
            // Posted 10 ms later so the keyboard request runs after the focus request.
            passwordEdit.postDelayed(()-> showPasswordKeyboard(), 10);
            return true;
        }
        return false;
    }


    /**
     * Fills both fields from the clicked cached account, then performClick flips accountToggle,
     * whose listener hides the list again.
     */
    private void onUserCacheItemClick(List<Account> accountCacheList, AdapterView<?> parent, View view, int position, long id) {
        accountEdit.setText(accountCacheList.get(position).account);
        passwordEdit.setText(accountCacheList.get( position).password);
        accountToggle.performClick();
    }

    /**
     * Chooses between finishing the login and showing a real-name step, based on can_login and
     * real_name_state.
     */
    private void handleLoginResult(UserInfo userInfo) {
        if (userInfo == null) {
            if (callback != null) {
                // A null parse result is reported to the caller as code 33 with a fixed message,
                // and no view changes.
                callback.onFailed(33, "user info parse failed.");
            }
            return;
        }

        // When the user cannot log in yet, real_name_state picks the view added over this one: 1
        // opens the real-name form, 2 a failed tip whose confirm opens the form, 3 a progress tip
        // with no action, and anything else a tip showing anti_message; only the form's listener
        // can go on to finish the login.
        if (!userInfo.can_login) {
            RealNameResultListener listener = (isRealResult, realType, canLogin, tip) -> handleRealNameResult(userInfo, isRealResult, realType, canLogin, tip);
            if (userInfo.real_name_state == 1) {
                LORSARARealNameView realNameView = new LORSARARealNameView(getContext(), userInfo.access_token, listener);
                ((ViewGroup)getParent()).addView(realNameView);
            }else if (userInfo.real_name_state == 2) {
                LORSARARealNameTipView realNameErrorView = new LORSARARealNameTipView(getContext(), SDKResourceUtil.getString(getContext(), "lorsara_real_name_failed_tip"), v -> openRealNameView(userInfo, listener, v));
                ((ViewGroup)getParent()).addView(realNameErrorView);
            } else if (userInfo.real_name_state == 3) {
                LORSARARealNameTipView realNameProgView = new LORSARARealNameTipView(getContext(), SDKResourceUtil.getString(getContext(), "lorsara_real_name_progress_tip"), null);
                ((ViewGroup)getParent()).addView(realNameProgView);
            }else {
                LORSARARealNameTipView antiAddictionTip = new LORSARARealNameTipView(getContext(), userInfo.anti_message, null);
                ((ViewGroup)getParent()).addView(antiAddictionTip);
            }
            return;
        }
        finishLogin(userInfo);
    }

    /**
     * Called by the real-name form; isRealResult false, as its back button sends, does nothing,
     * otherwise canLogin either finishes the login or shows the anti-addiction text in a tip.
     */
    private void handleRealNameResult(UserInfo userInfo, boolean isRealResult, int realType, boolean canLogin, String anti) {
        if (isRealResult) {
            if (canLogin) {
                finishLogin(userInfo);
            }else {
                LORSARARealNameTipView antiAddictionTip = new LORSARARealNameTipView(getContext(), anti, null);
                ((ViewGroup)getParent()).addView(antiAddictionTip);
            }
        }
    }

    /**
     * Opens the real-name form from the failed tip's confirm button, reusing the same listener.
     */
    private void openRealNameView(UserInfo userInfo, RealNameResultListener listener, View v) {
        LORSARARealNameView realNameView = new LORSARARealNameView(getContext(), userInfo.access_token, listener);
        ((ViewGroup)getParent()).addView(realNameView);
    }

    /**
     * Implemented by the lambda passed to RegisterView in onClick.
     */
    interface CredentialsCallback {
        void fillCredentials(String name, String pwd);
    }

    /**
     * Fills the fields and clicks the login button, so the login runs through the same validation
     * and callback path as a manual login.
     */
    private void fillCredentials(String account, String password) {
        accountEdit.setText(account);
        passwordEdit.setText(password);
        loginButton.performClick();
    }

    /**
     * The order matters: the caller is notified first, then the user is persisted (recordUserLogin
     * when back is enabled, saveLoginUser otherwise), then the close listener runs and clearInputs
     * drops loginCallback.
     */
    private void finishLogin(UserInfo userInfo) {
        if (callback != null) {
            callback.onSuccess(SDKGsonUtil.toJson(userInfo));
        }
        if (backEnabled) {
            UserManager.recordUserLogin(userInfo);
        }else {
            // 保存登录用户
            UserManager.saveLoginUser(userInfo);
        }
        closeListener.onCloseClick();
        clearInputs();
    }

}
