/*
 * Each test builds a fresh MainActivity, drives its DrawView with Play's frame and tap helpers,
 * and checks the results three ways: view fields, read by reflection when private; the preference
 * keys FON, RAZMER, VELO and MUSIC; and pixels of the drawn frame against the drawables. Every
 * position is a fraction of the view's width and height. Screen changes that wait on an
 * interstitial happen only when the main looper is idled, because the InterstitialAd used here
 * reports its close from a posted task.
 */
package com.quanenex.lasercat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * The menu and the game of DrawView, played on MainActivity as the start class plays them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawViewTest {

    /**
     * The five sounds anySoundPlayed looks for; a play of any one of them counts.
     */
    private static final int[] SOUNDS = {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4, R.raw.sound5};

    private Activity activity;
    private DrawView view;
    private AdView banner;
    private Bitmap screen;
    /**
     * Floats, so fractions such as w / 30 keep their remainder; all are read once after setup.
     */
    private float w, h;

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The content frame's first child is MainActivity's FrameLayout, whose children keep its
        // addView order: the DrawView first, then the banner.
        ViewGroup layout = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view = (DrawView) layout.getChildAt(0);
        banner = (AdView) layout.getChildAt(1);
        w = view.getWidth();
        h = view.getHeight();
        screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        frames(1);
    }

    private void frames(int count) {
        Play.drawFrames(view, screen, count);
    }

    private void tap(float x, float y) {
        Play.tap(view, x, y);
    }

    /** Taps the left or right arrow of menu row 0 (background), 1 (laser size) or 2 (speed). */
    private void arrow(int row, boolean right) {
        // Centres of the arrows, boxes w / 8 wide whose left edges are w - 2w/8 (right) and w -
        // 3w/8 - w/30 (left); at w = 320 that is x = 260 or about 209.3.
        float x = right ? w - 2 * w / 8 + w / 16 : w - 3 * w / 8 - w / 30 + w / 16;
        // Row 0 starts at h/2 + h/30 - w/8 and is w/6 high, so its centre is w/12 lower; each
        // further row adds its height plus an h/30 gap. At w = 320, h = 480 that is 242.7, then
        // steps of 69.3.
        tap(x, h / 2 + h / 30 - w / 8 + w / 12 + row * (w / 6 + h / 30));
    }

    private void tapIcon() {
        // Centre of the icon box that assertIcon samples: a w/6 square, 10 px in from the top
        // right corner.
        tap(w - w / 12 - 10, 10 + w / 12);
    }

    private void tapStart() {
        tap(w / 2, h / 2 - w / 4);
    }

    private int field(String name) {
        return ReflectionHelpers.getField(view, name);
    }

    private SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Compares the frame with the drawable at a point of its shape, clear of its word. */
    private void assertShows(int drawable, float left, float top, float width, float height) {
        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), drawable);
        // Samples the top centre, half across and an eighth down, of both the decoded drawable and
        // its box on screen; the ARGB values must match exactly, with no tolerance.
        assertEquals(bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 8),
                screen.getPixel((int) (left + width / 2), (int) (top + height / 8)));
    }

    private void assertIcon(int drawable) {
        assertShows(drawable, w - w / 6 - 10, 10, w / 6, w / 6);
    }

    private void assertPreview(int drawable) {
        // The preview box, the left part of row 0: at w = 320 it is 138.7 px wide (w/2 - w/15) and
        // 53.3 high; the speed test bounces the dot inside it.
        assertShows(drawable, w / 8, h / 2 + h / 30 - w / 8, w - 4 * w / 8 - 2 * w / 30, w / 6);
    }

    private void assertStartButton() {
        assertShows(R.drawable.button, w / 8, h / 2 - w / 4 - w / 8, 3 * w / 4, w / 4);
    }

    /** The dot is scaled from the drawable itself, not from an earlier, smaller copy. */
    private void assertLaserScaledFromTheDrawable() {
        Bitmap laser = BitmapFactory.decodeResource(activity.getResources(), R.drawable.laser);
        // razmer is truncated to whole pixels, the size bitmap_laser must have; sameAs also
        // compares every pixel.
        int size = (int) view.razmer;
        assertTrue(view.bitmap_laser.sameAs(Bitmap.createScaledBitmap(laser, size, size, true)));
    }

    private boolean anySoundPlayed() {
        for (int sound : SOUNDS) {
            if (shadowOf(view.sp).wasResourcePlayed(sound)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void menuIsDrawnWithTheBanner() {
        launch();
        frames(2);
        assertShows(R.drawable.fon0, 0, 0, w, h);
        assertStartButton();
        assertPreview(R.drawable.fon1_1);
        assertShows(R.drawable.left, w - 3 * w / 8 - w / 30, h / 2 + h / 30 - w / 8, w / 8, w / 6);
        assertShows(R.drawable.right, w - 2 * w / 8, h / 2 + h / 30 - w / 8, w / 8, w / 6);
        assertIcon(R.drawable.sound_on);
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void backgroundArrowStepsSavesAndShowsThePreview() {
        launch();
        arrow(0, true);
        // Redraws so the pixel check sees the new preview; the field itself already changes on the
        // tap, as the wrap test shows.
        frames(1);
        assertEquals(2, field("fon"));
        assertEquals(2, preferences().getInt("FON", 0));
        assertPreview(R.drawable.fon2_1);
    }

    @Test
    public void laserSizeArrowStepsSavesAndSizesThePreview() {
        launch();
        arrow(1, true);
        frames(1);
        assertEquals(2, field("razm"));
        assertEquals(2, preferences().getInt("RAZMER", 0));
        assertEquals((int) (w / 12), view.bitmap_laser.getWidth());
        assertLaserScaledFromTheDrawable();
    }

    @Test
    public void speedArrowStepsSavesAndTheRowDotBouncesAtThatSpeed() {
        launch();
        arrow(2, true);
        assertEquals(2, field("skorost"));
        assertEquals(2, preferences().getInt("VELO", 0));
        float left = w / 8;
        // The preview box's right edge less one dot, so the whole dot stays inside the box.
        float right = w / 8 + (w - 4 * w / 8 - 2 * w / 30) - view.razmer;
        boolean turnedLeft = false, turnedRight = false;
        // Speed 2 must show as a step of 4 px per frame, and the 120 frames must include at least
        // one move each way.
        for (int frame = 0; frame < 120; frame++) {
            float before = view.x;
            frames(1);
            float step = view.x - before;
            // A frame that turns at the right end does not move.
            assertTrue(Math.abs(step) == 4 || step == 0);
            assertTrue(view.x >= left && view.x <= right);
            turnedLeft |= step < 0;
            turnedRight |= step > 0;
        }
        assertTrue(turnedLeft && turnedRight);
    }

    @Test
    public void soundIconFlipsMusicAfterFiftyMilliseconds() {
        launch();
        // 30 frames idle the looper 2 ms each, 60 ms in all, more than the fifty of the test's
        // name.
        frames(30);
        tapIcon();
        frames(1);
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "music"));
        assertFalse(preferences().getBoolean("MUSIC", true));
        assertIcon(R.drawable.sound_off);
    }

    @Test
    public void settingsAreReadBackOnTheNextStart() {
        launch();
        // Robolectric starts each test with empty preferences, so all three settings read 1 and
        // music reads on.
        assertEquals(1, field("fon"));
        assertEquals(1, field("razm"));
        assertEquals(1, field("skorost"));
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "music"));
        arrow(0, true);
        arrow(1, true);
        arrow(2, true);
        frames(30);
        tapIcon();
        launch();
        assertEquals(2, field("fon"));
        assertEquals(2, field("razm"));
        assertEquals(2, field("skorost"));
        assertFalse(ReflectionHelpers.<Boolean>getField(view, "music"));
    }

    private void assertGameSetUp() {
        // Action 1 is the game, 0 the menu; at the default size the dot is w/8, and its bitmap
        // width is only within 1 px of razmer because a bitmap's width is an integer.
        assertEquals(1, view.action);
        assertEquals(w / 8, view.razmer, 0.001);
        assertEquals(view.razmer, view.bitmap_laser.getWidth(), 1);
        assertLaserScaledFromTheDrawable();
        assertTrue(view.x >= 0.4f * w && view.x < 0.6f * w);
        assertTrue(view.y >= 0.4f * h && view.y < 0.6f * h);
        assertTrue(view.dx >= 1 && view.dx <= 3 && view.dy >= 1 && view.dy <= 3);
        assertTrue(view.napravlenie >= 1 && view.napravlenie <= 8);
    }

    @Test
    public void startShowsTheInterstitialThenStartsTheGame() {
        launch();
        tapStart();
        // Nothing changes on the tap itself: the game starts only when the ad's posted close runs,
        // which idleMainLooper then does.
        assertEquals(0, view.action);
        ShadowLooper.idleMainLooper();
        assertGameSetUp();
        // A new ad is already waiting, because loadAd here loads at once and show() used the old
        // one up.
        assertTrue(view.mInterstitialAd.isLoaded());
        frames(1);
        assertEquals(View.GONE, banner.getVisibility());
        assertShows(R.drawable.fon1, 0, 0, w, h);
        assertIcon(R.drawable.exit);
    }

    @Test
    public void withNoInterstitialLoadedTheScreensChangeAtOnce() {
        launch();
        // An ad that was never loaded, so isLoaded is false and the view must switch screens
        // without waiting for a close.
        view.mInterstitialAd = new InterstitialAd(activity);
        tapStart();
        assertGameSetUp();
        frames(1);
        tapIcon();
        assertEquals(0, view.action);
        // fl1 is still false straight after the switch; the exit test sees it true once a menu
        // frame has been drawn.
        assertFalse(view.fl1);
    }

    private void startFast() {
        preferences().edit().putInt("VELO", 5).commit();
        launch();
        tapStart();
        ShadowLooper.idleMainLooper();
        assertEquals(1, view.action);
    }

    @Test
    public void theDotBouncesOffAllFourWallsAndStaysOnScreen() {
        startFast();
        float minX = w, maxX = 0, minY = h, maxY = 0;
        int stillFrames = 0;
        for (int frame = 0; frame < 600; frame++) {
            float x = view.x, y = view.y;
            frames(1);
            // A turn may hold the dot for a frame, two in a corner, never longer.
            stillFrames = view.x == x && view.y == y ? stillFrames + 1 : 0;
            assertTrue(stillFrames < 3);
            // A step may carry the dot past a wall by at most one dx or dy before it turns.
            assertTrue(view.x >= -view.dx && view.x <= w - view.razmer + view.dx);
            assertTrue(view.y >= -view.dy && view.y <= h - view.razmer + view.dy);
            minX = Math.min(minX, view.x);
            maxX = Math.max(maxX, view.x);
            minY = Math.min(minY, view.y);
            maxY = Math.max(maxY, view.y);
        }
        assertTrue(minX <= view.dx && maxX >= w - view.razmer - view.dx);
        assertTrue(minY <= view.dy && maxY >= h - view.razmer - view.dy);
    }

    @Test
    public void everyDirectionTurnsAwayFromBothWallsAhead() {
        startFast();
        // The x and y steps of directions 1..8.
        int[] stepX = {0, -1, -1, 1, -1, 1, 1, -1, 1};
        // Index 0 is unused; only signs are compared, so directions 1 and 4, 2 and 7, 3 and 6, 5
        // and 8 move alike. Direction 5 at a side wall, for example, must turn to 2 or 7.
        int[] stepY = {0, -1, 1, -1, -1, 1, -1, 1, 1};
        for (int direction = 1; direction <= 8; direction++) {
            for (boolean sideWall : new boolean[] {true, false}) {
                view.napravlenie = direction;
                // stenka holds the last wall hit (3 after the right wall, as checked below), so it
                // is cleared for each case.
                view.stenka = 0;
                // Side-wall cases put the dot one step from the wall its x step heads for and
                // centre y; the other cases do the same for y.
                view.x = !sideWall ? w / 2 : stepX[direction] < 0 ? view.dx : w - view.razmer - view.dx;
                view.y = sideWall ? h / 2 : stepY[direction] < 0 ? view.dy : h - view.razmer - view.dy;
                frames(4);
                int turned = view.napravlenie;
                if (sideWall) {
                    assertEquals(-stepX[direction], stepX[turned]);
                    assertEquals(stepY[direction], stepY[turned]);
                } else {
                    assertEquals(stepX[direction], stepX[turned]);
                    assertEquals(-stepY[direction], stepY[turned]);
                }
                assertTrue(view.x >= -view.dx && view.x <= w - view.razmer + view.dx);
                assertTrue(view.y >= -view.dy && view.y <= h - view.razmer + view.dy);
            }
        }
        // After a right-wall hit, direction 3 picked by a tap in mid-screen goes on.
        view.napravlenie = 5;
        view.x = w - view.razmer - view.dx;
        view.y = h / 2;
        frames(2);
        assertEquals(3, view.stenka);
        view.napravlenie = 3;
        view.x = w / 2;
        frames(1);
        assertEquals(3, view.napravlenie);
    }

    @Test
    public void wallHitsPlayASoundOnlyWithSoundOn() {
        startFast();
        frames(600);
        assertTrue(anySoundPlayed());

        preferences().edit().putBoolean("MUSIC", false).commit();
        startFast();
        frames(600);
        assertFalse(anySoundPlayed());
        assertTrue(view.udar1 >= 4);
    }

    /** Runs frames until a tap beside the dot cannot reach the exit icon. */
    private void frameBelowTheIcon() {
        int frame = 0;
        do {
            frames(1);
        } while (view.y < w / 6 + 10 && ++frame < 500);
    }

    @Test
    public void tappingTheDotStopsItForAFrameAndTurnsIt() {
        startFast();
        boolean turned = false;
        for (int attempt = 0; attempt < 30 && !turned; attempt++) {
            frameBelowTheIcon();
            int before = view.napravlenie;
            float x = view.x, y = view.y;
            // Inside the margin of a third of razmer, left of the square.
            tap(x - view.razmer / 4, y + view.razmer / 2);
            frames(1);
            // The tapped frame holds the dot in place and clears kosanie; one attempt need not
            // turn it, but one of the 30 must.
            assertEquals(x, view.x, 0);
            assertEquals(y, view.y, 0);
            assertFalse(view.kosanie);
            turned = view.napravlenie != before;
        }
        assertTrue(turned);
    }

    @Test
    public void aTapAwayFromTheDotKeepsItsDirection() {
        startFast();
        for (int attempt = 0; attempt < 30; attempt++) {
            frameBelowTheIcon();
            int before = view.napravlenie;
            float x = view.x;
            // Just outside the margin, left of the square; moved right when there is no room.
            float tapX = x >= view.razmer / 2 + 1 ? x - view.razmer / 2 : x + view.razmer * 3 / 2;
            tap(tapX, view.y + view.razmer / 2);
            frames(1);
            assertEquals(x, view.x, 0);
            assertEquals(before, view.napravlenie);
        }
    }

    @Test
    public void exitShowsTheInterstitialThenTheMenuWithItsBanner() {
        launch();
        tapStart();
        ShadowLooper.idleMainLooper();
        frames(2);
        tapIcon();
        // Like the start, the exit waits for the ad's close, so the game goes on until the looper
        // is idled.
        assertEquals(1, view.action);
        ShadowLooper.idleMainLooper();
        assertEquals(0, view.action);
        assertTrue(view.mInterstitialAd.isLoaded());
        frames(1);
        assertTrue(view.fl1);
        assertFalse(view.bitmap_button.isRecycled());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertStartButton();
    }

    @Test
    public void menuArrowsWrapAtBothEnds() {
        launch();
        arrow(0, false);
        arrow(1, false);
        arrow(2, false);
        // Left from 1 wraps to the top value, 7 backgrounds, 5 sizes and 5 speeds; right from
        // there wraps back to 1.
        assertEquals(7, field("fon"));
        assertEquals(5, field("razm"));
        assertEquals(5, field("skorost"));
        arrow(0, true);
        arrow(1, true);
        arrow(2, true);
        assertEquals(1, field("fon"));
        assertEquals(1, field("razm"));
        assertEquals(1, field("skorost"));
    }

    @Test
    public void aSoundTapBeforeFiftyMillisecondsDoesNothing() {
        launch();
        assertTrue(ReflectionHelpers.<Integer>getField(view, "musicHandler") < 50);
        tapIcon();
        assertTrue(ReflectionHelpers.<Boolean>getField(view, "music"));
        // getBoolean's default of true lets this pass whether MUSIC is absent or stored as true.
        assertTrue(preferences().getBoolean("MUSIC", true));
    }
}
