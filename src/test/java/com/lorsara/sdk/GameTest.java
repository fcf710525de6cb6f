/*
 * Base for the SDK's UI tests. One game server runs per test class, and every test gets a fresh
 * activity with device settings seeded and LORSARA initialised against that server. Subclasses act
 * as the player through helpers that type, click and read views by resource id name. Other helpers
 * find the newest dialog, wait for server replies by idling the main looper, and register or log
 * in players. Callbacks append their outcome to results, which tests read and reset. closeGame
 * logs out and clears the publish channel, so neither a login nor a channel leaks into the next
 * test.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;

import com.lorsara.sdk.base.callback.InitCallback;
import com.lorsara.sdk.base.callback.LoginCallback;
import com.lorsara.sdk.base.callback.PurchaseCallback;
import com.lorsara.sdk.base.util.SDKResourceUtil;
import com.lorsara.sdk.base.util.net.HttpRequestCallBack;
import com.lorsara.example.ExampleGame;
import com.lorsara.sdk.host.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.function.BooleanSupplier;

/**
 * A game activity with the SDK initialised against the game-server stand-in, as a game starts it,
 * and helpers that act as the player.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
    /**
     * Started once in startServer and stopped in stopServer, so every test in a class shares its
     * accounts and codes.
     */
    protected static GameServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    /**
     * Filled by the callbacks and by lambdas in subclasses; tests clear it with setLength(0)
     * between steps.
     */
    protected final StringBuilder results = new StringBuilder();

    /** A LoginCallback that writes "ok <json>" or "failed <code>" into results. */
    protected final LoginCallback loginCallback = new LoginCallback() {
        @Override
        public void onSuccess(String res) {
            // Each login result ends in a newline, so several can follow one another and
            // startsWith("ok ") checks the first.
            results.append("ok ").append(res).append('\n');
        }

        @Override
        public void onFailed(int code, String msg) {
            results.append("failed ").append(code).append('\n');
        }
    };

    /** A PurchaseCallback that writes "ok <order>" or "failed <code>" into results. */
    protected final PurchaseCallback purchaseCallback = new PurchaseCallback() {
        @Override
        public void onSuccess(String res) {
            // No newline here, so a purchase result reads exactly "ok <order>" or "failed <code>",
            // as CachedAccountsTest compares with "failed 0".
            results.append("ok ").append(res);
        }

        @Override
        public void onFailed(int code, String msg) {
            results.append("failed ").append(code);
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer(0);
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startGame() {
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Settings.Secure.putString(activity.getContentResolver(), "bluetooth_name", "Test phone");
        // Set before init, so that SDK requests from init onward reach this class's server.
        LORSARA.setBaseUrl(server.baseUrl());
        LORSARA.init(activity, new InitCallback() {
            @Override
            public void onInitSuccess() {
            }

            @Override
            public void onInitFailed(int code, String msg) {
                // A failed init fails the test at once, rather than leaving later steps to time
                // out.
                fail("init failed " + code);
            }
        });
        // Runs the work init queued on the main looper before the test body starts.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void closeGame() {
        // Idles first, so UI work still queued by the test runs before the logout.
        ShadowLooper.idleMainLooper();
        LORSARA.logout();
        // publishChannel is static, so a test that sets it (BindTest sets "cn") would otherwise
        // change the next test.
        LORSARA.publishChannel = null;
        // Takes the activity down in lifecycle order; the following idle runs what that queued.
        controller.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** Idles the main looper until the condition holds, as replies arrive from the server. */
    protected static void waitFor(BooleanSupplier condition) {
        waitFor(condition, 10000);
    }

    protected static void waitFor(BooleanSupplier condition, long timeoutMillis) {
        // Uses wall-clock time because replies come from the server outside the looper, which is
        // also why each round sleeps.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs whatever has reached the looper, then sleeps 10 ms; with the default
            // 10000 ms that is at most about a thousand rounds.
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One more idle after success, so UI work started by the last reply, such as a toast or
        // dialog, is done before the caller looks.
        ShadowLooper.idleMainLooper();
    }

    protected void waitForResult() {
        waitFor(() -> results.length() > 0);
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** The newest shown view with this id name in root's window: overlays are added last. */
    protected <T extends View> T view(View root, String idName) {
        // Ids are looked up by name at run time, and the search starts at the window's root so any
        // view in that window can match.
        View found = findLast(root.getRootView(), SDKResourceUtil.getId(activity, idName));
        assertTrue(idName + " not shown", found != null);
        return (T) found;
    }

    private static View findLast(View view, int id) {
        // Hidden views never match, and a later match in depth-first order replaces an earlier
        // one.
        View found = view.getId() == id && view.isShown() ? view : null;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View child = findLast(((ViewGroup) view).getChildAt(i), id);
                // Example: if a form and an overlay opened later both hold the same id, the
                // overlay's view is returned.
                found = child != null ? child : found;
            }
        }
        return found;
    }

    protected void click(View root, String idName) {
        // Idles after the click, so dialogs and toasts it opens exist when the next line looks.
        view(root, idName).performClick();
        ShadowLooper.idleMainLooper();
    }

    protected void type(View root, String idName, String text) {
        ((TextView) view(root, idName)).setText(text);
    }

    protected String string(String name, Object... args) {
        // The resource is used as a format, so strings with placeholders take args and plain ones
        // come back unchanged.
        return String.format(SDKResourceUtil.getString(activity, name), args);
    }

    protected static String toast() {
        // Only the newest toast is visible, so each check must follow the action that raised it.
        return ShadowToast.getTextOfLatestToast();
    }

    /** The newest showing dialog other than the loading spinner. */
    protected static View dialogView() {
        Dialog found = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // A later shown dialog wins, and the loading spinner is skipped so it cannot hide the
            // form behind it during a request.
            if (dialog.isShowing() && !(dialog instanceof com.lorsara.sdk.base.LoadingDialog)) {
                found = dialog;
            }
        }
        assertTrue("no dialog showing", found != null);
        return found.getWindow().getDecorView();
    }

    protected boolean shown(View root, String idName) {
        return findLast(root.getRootView(), SDKResourceUtil.getId(activity, idName)) != null;
    }

    protected String text(View root, String idName) {
        return ((TextView) view(root, idName)).getText().toString();
    }

    /** Saves what a window shows, as the example does, to target/screens/NAME.png. */
    protected static void snapshot(View window, String name) {
        // Idles so pending layout and drawing finish before the capture.
        ShadowLooper.idleMainLooper();
        new File("target/screens").mkdirs();
        try {
            ExampleGame.save(window, new File("target/screens/" + name + ".png"));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected void grantStorage() {
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Creates an account on the server through the SDK's sign-up call. */
    protected void signUp(String username, String password, String email) {
        StringBuilder done = new StringBuilder();
        // The callback records "ok" or the error code, so the wait ends on failure too; the
        // outcome itself is not checked.
        UserManager.signUp(username, password, password, email, "", "", new HttpRequestCallBack() {
            @Override
            protected void onResponse(JsonObject response) {
                done.append("ok");
            }

            @Override
            protected void onError(int code, String msg) {
                done.append(code);
            }
        });
        waitFor(() -> done.length() > 0);
    }

    /**
     * A new player, registered and logged in through the login dialog with password "secret1";
     * with accounts cached, through "log in with another account".
     */
    protected void player(String name) {
        signUp(name, "secret1", name + "@example.com");
        // Logs out first, so login opens for the new player instead of the current session.
        LORSARA.logout();
        loginWithPassword(name, "secret1");
        // The assert message is results itself, so a failure shows what the callback reported.
        assertTrue(results.toString(), results.toString().startsWith("ok "));
        // Cleared so the next step reads only its own result.
        results.setLength(0);
    }

    /**
     * Opens login with no last user: the form, or with accounts cached, the form that "log in
     * with another account" opens.
     */
    protected View openLoginForm() {
        LORSARA.login(loginCallback);
        View root = dialogView();
        // With accounts cached, login opens the account list first, so the form is reached through
        // its other-account link.
        if (!UserManager.getUserCacheList().isEmpty()) {
            click(root, "lorsara_other_account_login_tv");
        }
        return root;
    }

    /** Logs in through the login form with an account and password. */
    protected void loginWithPassword(String account, String password) {
        submitLogin(openLoginForm(), account, password);
    }

    /** Fills the login form shown in root's window, taps Log in and waits for the result. */
    protected void submitLogin(View root, String account, String password) {
        type(root, "lorsara_account_edit", account);
        type(root, "lorsara_password_edit", password);
        click(root, "lorsara_login_bt");
        // Ends when results is non-empty, so results must be cleared beforehand or this returns at
        // once.
        waitForResult();
    }
}
