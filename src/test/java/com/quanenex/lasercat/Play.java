/*
 * Runs MainActivity on the JVM with Robolectric's native graphics: play() draws frames into a
 * bitmap the size of the window, sends each tap from the taps property through the window's decor
 * view, and saves the final frame as a PNG. Its static drawFrames and tap are the same frame and
 * touch steps DrawViewTest uses, so both run the game the same way.
 */
package com.quanenex.lasercat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * The host's part, as Android would do it: starts the game, plays the taps of the "taps"
 * property (x,y in window pixels, ';' between taps) and writes the last frame to
 * target/screen.png. Run it with: mvn -q test -Dtest=Play -Dtaps="160,150;290,30"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Play {

    /**
     * 40 frames of 2 ms each give 80 ms of looper time after the launch and after every tap.
     */
    private static final int FRAMES = 40;

    @Test
    public void play() throws IOException {
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View window = activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        drawFrames(window, screen, FRAMES);
        // An unset property gives one empty token, skipped like the empty piece after a trailing
        // ';'; a token without a comma throws and fails the run.
        for (String tap : System.getProperty("taps", "").split(";")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            String[] xy = tap.split(",");
            tap(window, Float.parseFloat(xy[0].trim()), Float.parseFloat(xy[1].trim()));
            drawFrames(window, screen, FRAMES);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Draws frames into the bitmap, letting the main looper run 2 ms between them. */
    static void drawFrames(View view, Bitmap screen, int count) {
        for (int frame = 0; frame < count; frame++) {
            view.draw(new Canvas(screen));
            // Advances Robolectric's main-looper clock and runs whatever has come due, such as a
            // posted ad close.
            ShadowLooper.idleMainLooper(2, TimeUnit.MILLISECONDS);
        }
    }

    /** A tap: a down and an up at (x, y) in the view's pixels. */
    static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }
}
