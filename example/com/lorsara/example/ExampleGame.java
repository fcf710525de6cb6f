/*
 * Drives the SDK end to end the way a host engine would, inside Robolectric. A game server is
 * started and a bare activity is built, and the device id and name are written into its settings.
 * SDKPlugin is then pointed at the server and initialised. After storage is granted, login is
 * opened. The messages gathered in ShadowUe4Message.received are printed, and the newest dialog is
 * drawn to a PNG by save. Each SDK call is followed by idling the main looper, so the UI work it
 * queued runs before the next step reads anything.
 */
package com.lorsara.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.View;

import com.lorsara.sdk.host.GameServer;
import com.lorsara.sdk.host.ShadowUe4Message;
import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The host's part, as a UE4 game does it: start the game's server, point the SDK at it, init
 * through SDKPlugin, grant storage as the player would, open login, print what the engine receives
 * and save a PNG of the screen that opened. Run: mvn -q test -Dtest=ExampleGame
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(0);
        server.start();
        // setup() takes the activity through create, start and resume, so SDK dialogs have a live
        // window to attach to.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.System.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "example-device");
        Settings.Secure.putString(game.getContentResolver(), "bluetooth_name", "Example phone");

        SDKPlugin.setBaseUrl(server.baseUrl());
        SDKPlugin.setDebug(true);
        SDKPlugin.init(game, "en");
        ShadowLooper.idleMainLooper();

        // Storage must be granted before login, since without it login only requests the
        // permission (as BridgeTest checks) and no dialog would open to be saved.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SDKPlugin.login(game);
        ShadowLooper.idleMainLooper();

        System.out.println("engine received: " + ShadowUe4Message.received);
        Dialog dialog = ShadowDialog.getLatestDialog();
        File png = new File("target/example-login.png");
        save(dialog.getWindow().getDecorView(), png);
        System.out.println("screen saved to " + png.getAbsolutePath());
        server.stop();
    }

    /** Draws a window's view over the game's background into a PNG. */
    public static void save(View view, File file) throws Exception {
        // The bitmap takes the view's laid-out size, so the view must already be measured and laid
        // out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The fill shows wherever the dialog window is transparent, standing in for the game scene
        // behind it.
        canvas.drawColor(Color.rgb(40, 90, 60));
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
