/*
 * Drives the floating ball that showFloatView adds to the activity's window manager. It starts at
 * the right edge and follows drags. On release it snaps to the nearer side, and in landscape it
 * keeps the height it was dropped at. A click opens the user center, and hideFloatView removes it.
 * ball looks for it among the views held by Robolectric's window-manager shadow and returns null
 * once it is gone. Three-second looper idles let delayed work, such as the snap, finish before
 * positions are read.
 */
package com.lorsara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.lorsara.sdk.ue4plugin.SDKPlugin;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class FloatingBallTest extends GameTest {

    private LORSARAFloatingViewV2 ball() {
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
        for (View view : views) {
            if (view instanceof LORSARAFloatingViewV2) {
                return (LORSARAFloatingViewV2) view;
            }
        }
        return null;
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Each event has the same down and event time and no meta state; only the coordinates
        // differ between calls.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void ballShowsDragsSnapsToTheNearerEdgeOpensCenterAndHides() {
        player("baller01");
        SDKPlugin.showFloatView(activity);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        LORSARAFloatingViewV2 ball = ball();
        assertTrue(ball != null && ball.isShow());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // It starts with its left side at or past one ball width from the right edge.
        assertTrue(params.x >= screenWidth - ball.getWidth());

        // Dragged to the left third of the screen, it snaps to the left edge.
        int start = params.x;
        touch(ball, MotionEvent.ACTION_DOWN, 300, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 350);
        // x follows the drag's difference: 100 - 300 moves it 200 pixels left of where it started.
        assertEquals(start - 200, params.x);
        touch(ball, MotionEvent.ACTION_UP, 100, 350);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Released at x 100, in the left part of the screen, it snaps to the left edge, 0.
        assertEquals(0, params.x);

        // A straight sideways drag moves it too; released nearer the right, all of it stays on screen.
        touch(ball, MotionEvent.ACTION_DOWN, 100, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 300, 300);
        // From 0, a 200-pixel drag to the right puts it at 200.
        assertEquals(200, params.x);
        touch(ball, MotionEvent.ACTION_UP, 300, 300);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Released at 300, now nearer the right, it snaps to screenWidth minus its width, so all
        // of it stays visible.
        assertEquals(screenWidth - ball.getMeasuredWidth(), params.x);

        // Turned to landscape, then dragged straight up: it stays at the height where it is dropped.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        ball.dispatchConfigurationChanged(landscape);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        int y = params.y;
        touch(ball, MotionEvent.ACTION_DOWN, 300, 300);
        touch(ball, MotionEvent.ACTION_MOVE, 300, 250);
        touch(ball, MotionEvent.ACTION_UP, 300, 250);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // The 50-pixel upward drag is kept as it is; no snap applies to y.
        assertEquals(y - 50, params.y);

        ball.performClick();
        View center = dialogView();
        assertEquals("baller01", text(center, "lorsara_username_tv"));
        click(center, "lorsara_close");

        SDKPlugin.hideFloatView(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(ball.isShow());
        // After hiding, the window manager no longer holds the ball at all.
        assertEquals(null, ball());
    }
}
