/*
 * Runs a laser-dot game as one custom View with two modes held in action: a menu that edits four
 * saved settings (sound, background, dot size, dot speed) and a play screen where a dot bounces
 * off the screen edges. onDraw draws the active mode and then posts a Runnable that calls
 * postInvalidate after speedHandler milliseconds, so the view keeps redrawing itself and each
 * frame moves the dot one step. onTouchEvent tests touches against the same layout rectangles that
 * onDraw draws, changes settings in fields and in SharedPreferences, and switches modes. Leaving
 * either mode may first show an interstitial ad, and then the mode switch is done by the ad's
 * close callback instead of by the touch handler. Game start recycles some menu bitmaps, so the
 * flags fl1 and action_start must be reset on each mode change for bitmaps to be decoded again
 * before they are drawn.
 */
package com.quanenex.lasercat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

/**
 * Keeps all menu and game state in fields that onDraw, onTouchEvent and the ad listener read and
 * write directly, with no locking.
 */
class DrawView extends View {

    Paint p;
    /**
     * x and y are the top-left corner of the laser bitmap in canvas pixels; in the menu x is
     * reused for the dot in the speed row. dx and dy are the step in pixels per frame.
     */
    float x, y, dx, dy;
    boolean fl1 = false;
    boolean fl2 = false;
    /**
     * dxInt and dyInt hold the random whole-number step picked at game start before it is copied
     * to dx and dy; sound holds the last random pick from 1 to 5.
     */
    int i = 1, action = 0, dxInt, dyInt, sound;          //0 - прорисовывается главное меню, 1 - игра
    /**
     * True until the game background for the current fon has been decoded. It is set back to true
     * on every return to the menu so the next game decodes it again, which matters because game
     * start recycles bitmap_fon0.
     */
    boolean action_start = true;
    public int sound1, sound2, sound3, sound4, sound5;
    /**
     * Menu bitmaps are decoded and scaled to the canvas width while fl1 is false; bitmap_laser is
     * always a scaled copy of bitmap_laser_original, sized from razmer.
     */
    Bitmap bitmap_laser, bitmap_on, bitmap_off, bitmap_fon0, bitmap_fon1, bitmap_button, bitmap_left, bitmap_right, bitmap_exit;
    Bitmap bitmap_laser_original;                          // the laser as decoded, before any scaling
    /**
     * napravlenie picks one of eight diagonal moves in the game; napravlenie1 is 1 while the
     * menu's speed-row dot moves left and 2 while it moves right.
     */
    int napravlenie = 1, napravlenie1 = 1;                 //переменная на передвижение лазера
    /**
     * canvX and canvY are refreshed from the canvas on every onDraw, so touch tests use the size
     * from the last frame. razmer is the laser's side in pixels and holds a menu size or a game
     * size depending on the mode.
     */
    float canvX, canvY, razmer;
    /**
     * Bounds of the middle band where a new game places the dot, from 40% to 60% of each canvas
     * side.
     */
    float minX, maxX, minY, maxY;
    /**
     * stenka records the wall of the last hit: 1 left, 2 top, 3 right, 4 bottom.
     */
    int stenka, adfrom = 0;                                //0 - меню, 1 - игра
    boolean udar = false;                                  //переменная для определения удара о стену
    /**
     * Counts wall hits toward the next random sound; it is reset only when a sound is played.
     */
    int udar1 = 0;
    float touchX, touchY, touchX1, touchY1;
    /**
     * Set by a tap in the game and consumed by the next frame, which then tests the tap against
     * the dot instead of moving it.
     */
    boolean kosanie = false;
    boolean dostigX = false, dostigY = false;
    boolean first = false;
    StringBuilder sb;
    SoundPool sp;
    InterstitialAd mInterstitialAd;
    /**
     * The hosting activity, told to show the banner in the menu and hide it in the game.
     */
    private final MyAdListener myAdListener;
    private Activity mActivity;

    int MAX_TOUCHPOINTS = 1;

    /**
     * Also the amount added to each time counter on every scheduled redraw callback.
     */
    private int speedHandler = 2;                          // задержка до следующей перерисовки, мс
    /**
     * Grows by speedHandler on each redraw callback and is zeroed on each sound toggle; a toggle
     * needs it to reach 50, which keeps one tap from switching the sound twice.
     */
    private int musicHandler = 0;
    private int elapsedTime = 0;                            // Время, прошедшее с точки отчета таймера.
    private int allPlayedTime = 0;

    /**
     * Field initializers run after super(activity) in the constructor, so getContext() already
     * returns the activity here. The settings below are read once per view and later written back
     * by onTouchEvent.
     */
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
    boolean fl = true;
    private boolean music = preferences.getBoolean("MUSIC", true);
    /**
     * fon ranges 1..7, razm and skorost 1..5; the menu arrows wrap at both ends, and the draw code
     * has a case only for these values.
     */
    private int fon = preferences.getInt("FON", 1);
    private int razm = preferences.getInt("RAZMER", 1);
    private int skorost = preferences.getInt("VELO", 1);

    /**
     * Loads the five sounds, sets up the interstitial and requests the first ad. The activity must
     * implement MyAdListener, or the cast below throws ClassCastException.
     */
    public DrawView(Activity activity) {                      // активити используется для показа и скрытия баннера
        super(activity);

        myAdListener = (MyAdListener) activity;
        p = new Paint();

        // A pool with one stream; load returns the IDs later passed to play when the dot hits
        // walls.
        sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        sound1 = sp.load(getContext(), R.raw.sound1, 1);
        sound2 = sp.load(getContext(), R.raw.sound2, 1);
        sound3 = sp.load(getContext(), R.raw.sound3, 1);
        sound4 = sp.load(getContext(), R.raw.sound4, 1);
        sound5 = sp.load(getContext(), R.raw.sound5, 1);

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // When the interstitial closes, this listener does the mode switch that the touch handler
        // left undone; adfrom tells which button showed the ad, 0 for the menu's start button and
        // 1 for the in-game exit icon.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

                // Same game setup as the start button's no-ad branch in onTouchEvent: recycle menu
                // bitmaps, place the dot, pick speed, size and direction, then set action to 1. A
                // change to one copy must be made to the other.
                if(adfrom==0) {

                        bitmap_button.recycle();
                        bitmap_fon0.recycle();
                        bitmap_on.recycle();
                        bitmap_off.recycle();
                        first = false;
                    Random rand = new Random();
                        // With canvX 1000, minX is 400 and maxX 600, so x lands in 400..600; y is
                        // picked the same way from the height.
                        x = minX + rand.nextFloat() * (maxX - minX);         //определение рандомного места для лазерной точки на экране в игре
                        y = minY + rand.nextFloat() * (maxY - minY);
                    if (skorost == 1) { //случайная скорость в пределах, зависящих от выбранной в настройках
                        // nextInt(n) returns 0..n-1, so each case yields the range written in its
                        // literals: 1..3 here, then 3..7, 5..11, 7..15 and 9..19 pixels per frame.
                        // dx and dy are drawn separately, so the path is usually not at 45
                        // degrees.
                        dxInt = rand.nextInt((3 - 1) + 1) + 1;
                        dyInt = rand.nextInt((3 - 1) + 1) + 1;
                    }

                    if (skorost == 2) {
                        dxInt = rand.nextInt((7 - 3) + 1) + 3;
                        dyInt = rand.nextInt((7 - 3) + 1) + 3;
                    }

                    if (skorost == 3) {
                        dxInt = rand.nextInt((11 - 5) + 1) + 5;
                        dyInt = rand.nextInt((11 - 5) + 1) + 5;
                    }

                    if (skorost == 4) {
                        dxInt = rand.nextInt((15 - 7) + 1) + 7;
                        dyInt = rand.nextInt((15 - 7) + 1) + 7;
                    }

                    if (skorost == 5) {
                        dxInt = rand.nextInt((19 - 9) + 1) + 9;
                        dyInt = rand.nextInt((19 - 9) + 1) + 9;
                    }

                    dx = dxInt;
                    dy = dyInt;

                        if (razm == 1) {       // размер лазерной точки в процентном соотношении, подстраивается вместе с размером экрана
                            // On a 1080-pixel-wide canvas this gives 135 pixels for size 1 up to
                            // 270 for size 5.
                            razmer = canvX / 8;
                        }

                        if (razm == 2) {
                            razmer = canvX / 7;
                        }

                        if (razm == 3) {
                            razmer = canvX / 6;
                        }

                        if (razm == 4) {
                            razmer = canvX / 5;
                        }

                        if (razm == 5) {
                            razmer = canvX / 4;
                        }

                    // nextInt(8) + 1 gives a direction from 1 to 8.
                    napravlenie = rand.nextInt((8 - 1) + 1) + 1; //сгенерировали направление
                    action = 1;

                    bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);    // масштабировали лазер под выбранный размер
                }
            // Return from the game: fl1 false makes the menu decode its bitmaps again, and
            // action_start true makes the next game decode its background.
            if(adfrom==1){
                action=0;
                fl1 = false;
                action_start = true;
            }
                // A shown interstitial is used up, so a new one is requested; until it loads,
                // isLoaded is false and the buttons switch modes at once.
                requestNewInterstitial();
        }
        });

        // Загрузка рекламы
        requestNewInterstitial();
    }

    /**
     * Builds a default ad request and starts loading; the result is checked later through
     * isLoaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Draws one frame of the current mode and schedules the next. All positions and sizes are
     * derived from canvX and canvY, so the layout scales with the screen.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // A new Random per frame, used for the sound pick and for a new direction after a tap.
        Random rand = new Random();
        sb = new StringBuilder();

        canvX = canvas.getWidth();
        // For a 1080x1920 canvas the band is x 432..648 and y 768..1152.
        minX = canvX - 0.6f * canvX;
        maxX = 0.6f * canvX;
        canvY = canvas.getHeight();
        minY = canvY - 0.6f * canvY;
        maxY = 0.6f * canvY;

        // Called on every frame, not only when the mode changes.
        if (action == 0) {
            myAdListener.showBannerAd();
        }
        if (action == 1) {
            myAdListener.hideBannerAd();
        }

        if (action == 0) {
            // Decodes and scales the menu bitmaps once per menu visit; fl1 is cleared on return
            // from the game because game start recycles four of them.
            if (!fl1) {
                bitmap_on = BitmapFactory.decodeResource(getResources(), R.drawable.sound_on);
                bitmap_off = BitmapFactory.decodeResource(getResources(), R.drawable.sound_off);
                // Kept unscaled so every menu and game size is made from the full image.
                bitmap_laser_original = BitmapFactory.decodeResource(getResources(), R.drawable.laser);
                bitmap_button = BitmapFactory.decodeResource(getResources(), R.drawable.button);
                bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon0);
                bitmap_left = BitmapFactory.decodeResource(getResources(), R.drawable.left);
                bitmap_right = BitmapFactory.decodeResource(getResources(), R.drawable.right);
                bitmap_exit = BitmapFactory.decodeResource(getResources(), R.drawable.exit);

                // Icons and arrows are sized from the width only: on a 1080-pixel canvas the icons
                // are 180 square and the arrows 135 by 180.
                bitmap_on = Bitmap.createScaledBitmap(bitmap_on, (int) canvX / 6, (int) canvX / 6, true);
                bitmap_off = Bitmap.createScaledBitmap(bitmap_off, (int) canvX / 6, (int) canvX / 6, true);
                bitmap_exit = Bitmap.createScaledBitmap(bitmap_exit, (int) canvX / 6, (int) canvX / 6, true);
                // Button width is the canvas minus two canvX/8 margins and its height a third of
                // that, 810 by 270 on a 1080-pixel canvas.
                bitmap_button = Bitmap.createScaledBitmap(bitmap_button, (int) (canvX - canvX / 8 - canvX / 8), (int) (canvX - canvX / 8 - canvX / 8) / 3, true);     // кнопка меню масштабируется по размеру экрана
                bitmap_left = Bitmap.createScaledBitmap(bitmap_left, (int) canvX / 8, (int) canvX / 6, true);                       // стрелки масштабируются по ширине экрана
                bitmap_right = Bitmap.createScaledBitmap(bitmap_right, (int) canvX / 8, (int) canvX / 6, true);
                bitmap_fon0 = Bitmap.createScaledBitmap(bitmap_fon0, (int) canvX, (int) canvY, true);                   // фон растягивается на весь экран

                // начальная позиция лазера в строке скорости
                x = canvX / 8 + (canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 - canvX / 30) / 2;
                // Set after the start x above, so x is reset only when the menu bitmaps are
                // reloaded and the speed-row dot keeps moving from where it was on later frames.
                fl1 = true;

                first = false;
            }
                canvas.drawBitmap(bitmap_fon0, 0, 0, null);
                // The button's bottom edge sits canvX/8 above the middle of the screen;
                // onTouchEvent tests exactly this rectangle.
                canvas.drawBitmap(bitmap_button, canvX / 8, canvY / 2 - (canvX - canvX / 8 - canvX / 8) / 3 - canvX / 8, null);
                // Background row: the right arrow's left edge is at 0.75 canvX and the left arrow
                // sits one arrow width plus canvX/30 to its left; the size and speed rows repeat
                // this, each one canvX/6 + canvY/30 lower.
                canvas.drawBitmap(bitmap_right, canvX - canvX / 8 - canvX / 8, canvY / 2 + canvY / 30 - canvX / 8, null);
                canvas.drawBitmap(bitmap_left, canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30, canvY / 2 + canvY / 30 - canvX / 8, null);

            // The preview is decoded again on every menu frame from the current fon, so an arrow
            // change shows on the next frame and a preview recycled by the arrows is replaced
            // before it is drawn.
            if (fon == 1) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon1_1);
            }

            if (fon == 2) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon2_1);
            }

            if (fon == 3) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon3_1);
            }

            if (fon == 4) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon4_1);
            }

            if (fon == 5) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon5_1);
            }

            if (fon == 6) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon6_1);
            }

            if (fon == 7) {
                bitmap_fon1 = BitmapFactory.decodeResource(getResources(), R.drawable.fon7_1);
            }
                    // The preview fills the space left of the arrows: canvX minus four canvX/8
                    // widths and two canvX/30 gaps, 468 by 180 on a 1080-pixel canvas.
                    bitmap_fon1 = Bitmap.createScaledBitmap(bitmap_fon1, (int) (canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 - canvX / 30), (int) (canvX / 6), true);

                canvas.drawBitmap(bitmap_fon1, canvX / 8, canvY / 2 + canvY / 30 - canvX / 8, null);                          // экран для отображения фона в меню
                canvas.drawBitmap(bitmap_right, canvX - canvX / 8 - canvX / 8, canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8, null); // стрелки настройки размера лазера
                canvas.drawBitmap(bitmap_left, canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30, canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8, null);


                // The menu preview sizes (canvX/14..canvX/6) are smaller than the in-game sizes
                // (canvX/8..canvX/4). bitmap_laser is scaled from bitmap_laser_original on each
                // frame, as at the game start, so no size is scaled up from a smaller copy.
                if (razm == 1) {
                    // On a 1080-pixel canvas the preview sizes run from 77 to 180 pixels.
                    razmer = canvX / 14;
                    bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);
                }

                if (razm == 2) {
                    razmer = canvX / 12;
                    bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);
                }

                if (razm == 3) {
                    razmer = canvX / 10;
                    bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);
                }

                if (razm == 4) {
                    razmer = canvX / 8;
                    bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);
                }

                if (razm == 5) {
                    razmer = canvX / 6;
                    bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);
                }


                // This copy's left edge sits at the middle of the strip's width, the same x the
                // speed-row dot starts from, 369 on a 1080-pixel canvas.
                canvas.drawBitmap(bitmap_laser, canvX / 8 + (canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 - canvX / 30) / 2, canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8, null); // лазерная точка выбранного размера в строке размера


                canvas.drawBitmap(bitmap_right, canvX - canvX / 8 - canvX / 8, canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8, null);  // стрелки настройки скорости
                canvas.drawBitmap(bitmap_left, canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30, canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8, null);

                // In the menu dx only drives the speed-row dot: 2, 4, 6, 8 or 10 pixels per frame
                // for settings 1 to 5; game start sets its own dx.
                if (skorost == 1) {                       // скорость
                    dx = 2;
                }

                if (skorost == 2) {
                    dx = 4;
                }

                if (skorost == 3) {
                    dx = 6;
                }

                if (skorost == 4) {
                    dx = 8;
                }

                if (skorost == 5) {
                    dx = 10;
                }

                // The two checks run in order, so on the frame the dot reaches the left end the
                // else sets direction 2 and the second check moves it right in the same frame.
                // Moving only while x is at least canvX/8 + dx keeps x from going below canvX/8.
                if (napravlenie1 == 1 && x >= canvX / 8 + dx) {              // лазер в строке скорости движется влево-вправо и меняет направление у краёв

                            x -= dx;
                } else napravlenie1 = 2;
                // Right limit is the strip's left edge plus its width minus the dot size and one
                // step; with width 1080, size 1 and speed 1 that is about 135 + 468 - 77 - 2 =
                // 524.
                if (napravlenie1 == 2 && x <= canvX / 8 + canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 - canvX / 30 - razmer - dx) {

                            x += dx;
                } else napravlenie1 = 1;

                canvas.drawBitmap(bitmap_laser, x, canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8, null);


                // The on and off icons share one spot, chosen by music, and match the toggle
                // rectangle in onTouchEvent.
                if (music) {
                    canvas.drawBitmap(bitmap_on, canvX - canvX / 6 - 10, 10, null);
                }

                if (!music) {
                    canvas.drawBitmap(bitmap_off, canvX - canvX / 6 - 10, 10, null);

                }
            }
        if (action == 1) {                                                       // это ветка прорисовки лазерной точки в случае нажатия на кнопку главного меню (т.е. action=1)
            // Decoded once per game from the current fon and stretched to the canvas, reusing
            // bitmap_fon0 after game start recycled the menu background held there.
            if (action_start) {
                if (fon == 1) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon1);
                }

                if (fon == 2) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon2);
                }

                if (fon == 3) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon3);
                }

                if (fon == 4) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon4);
                }

                if (fon == 5) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon5);
                }

                if (fon == 6) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon6);
                }

                if (fon == 7) {
                    bitmap_fon0 = BitmapFactory.decodeResource(getResources(), R.drawable.fon7);
                }
                bitmap_fon0 = Bitmap.createScaledBitmap(bitmap_fon0, (int) canvX, (int) canvY, true);
                canvas.drawBitmap(bitmap_fon0, 0, 0, null);
                action_start = false;
            }
            // The full background is redrawn first on every frame, which erases the dot's previous
            // position.
            canvas.drawBitmap(bitmap_fon0, 0, 0, null);
            canvas.drawBitmap(bitmap_exit, canvX - canvX / 6 - 10, 10, null);
            // Drawn at its position from the previous frame; the movement below shows on the next
            // frame.
            canvas.drawBitmap(bitmap_laser, x, y, null);
            if (!kosanie) {                  // движение и отражение от стен, пока нет касания
                // The direction blocks run in sequence and read napravlenie after earlier blocks
                // may have changed it. So one frame can both reflect and move in the new
                // direction. For example, 1 hitting the left wall becomes 3, and the block for 3
                // then moves the point in the same frame. Reordering these blocks changes the
                // motion. udar holds only this frame's hit, so a wall hit in an earlier frame cannot
                // turn direction 3 later, after a tap or a new game picks it.
                udar = false;
                // Direction codes: 1 and 4 move up-left, 2 and 7 down-left, 3 and 6 up-right, 5
                // and 8 down-right, with y growing downward. Each move runs only while the dot is
                // inside the walls it heads toward, and the checks after it turn the direction at
                // a wall.
                if (napravlenie == 1 && x >= 0 && y >= 0) {
                    x -= dx;
                    y -= dy;
                }
                // Left wall turns up-left into 3, up-right. x may be up to one step below 0 here,
                // and the block for 3 moves it back right in the same frame.
                if (napravlenie == 1 && x <= 0) {
                    stenka = 1;
                    napravlenie = 3;
                    udar = true;
                    udar1++;
                }
                // At the top-left corner the left-wall check has already set 3, so this check is
                // skipped and the block for 3 meets the top wall: 1 becomes 3 and then 5,
                // down-right, in one frame.
                if (napravlenie == 1 && y <= 0) {
                    stenka = 2;
                    napravlenie = 2;
                    udar = true;
                    udar1++;
                }
                // Moves down-left, stopping at canvY - razmer so the whole dot stays on screen.
                if (napravlenie == 2 && x >= 0 && y <= canvY - razmer) {
                    x -= dx;
                    y += dy;
                }
                // Left wall turns down-left into 8, down-right; the bottom check below turns it
                // into 1, up-left.
                if (napravlenie == 2 && x <= 0) {
                    stenka = 1;
                    napravlenie = 8;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 2 && y >= canvY - razmer) {
                    stenka = 4;
                    napravlenie = 1;
                    udar = true;
                    udar1++;
                }
                // Direction 3 records the wall first and turns in the two checks after, using
                // stenka and udar, so each of its hits adds 2 to udar1, one for the hit and one
                // for the turn.
                if (napravlenie == 3 && x <= canvX - razmer && y >= 0) {
                    x += dx;
                    y -= dy;
                }
                if (napravlenie == 3 && x >= canvX - razmer) {    // stenka - номер стены, о которую ударилась точка
                    stenka = 3;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 3 && y <= 0) {
                    stenka = 2;
                    udar = true;
                    udar1++;
                }
                // Right wall turns up-right into 4, which moves up-left.
                if (napravlenie == 3 && stenka == 3 && udar) {
                    napravlenie = 4;
                    udar = false;
                    udar1++;
                }
                // Top wall turns up-right into 5, down-right.
                if (napravlenie == 3 && stenka == 2 && udar) {
                    napravlenie = 5;
                    udar = false;
                    udar1++;
                }
                // Direction 4 moves and turns exactly like 1.
                if (napravlenie == 4 && x >= 0 && y >= 0) {
                    x -= dx;
                    y -= dy;
                }
                if (napravlenie == 4 && x <= 0) {
                    stenka = 1;
                    napravlenie = 3;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 4 && y <= 0) {
                    stenka = 2;
                    napravlenie = 2;
                    udar = true;
                    udar1++;
                }
                // Moves down-right until the right or bottom limit.
                if (napravlenie == 5 && x <= canvX - razmer && y <= canvY - razmer) {
                    x += dx;
                    y += dy;
                }
                // Right wall turns 5 into 7, down-left; the bottom check below turns it into 6,
                // up-right.
                if (napravlenie == 5 && x >= canvX - razmer) {
                    stenka = 3;
                    napravlenie = 7;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 5 && y >= canvY - razmer) {
                    stenka = 4;
                    napravlenie = 6;
                    udar = true;
                    udar1++;
                }
                // Direction 6 moves like 3 but turns directly, right wall to 4 and top wall to 5,
                // without the stenka check.
                if (napravlenie == 6 && x <= canvX - razmer && y >= 0) {
                    x += dx;
                    y -= dy;
                }
                if (napravlenie == 6 && x >= canvX - razmer) {
                    stenka = 3;
                    napravlenie = 4;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 6 && y <= 0) {
                    stenka = 2;
                    napravlenie = 5;
                    udar = true;
                    udar1++;
                }
                // Direction 7 moves and turns exactly like 2.
                if (napravlenie == 7 && x >= 0 && y <= canvY - razmer) {
                    x -= dx;
                    y += dy;
                }
                if (napravlenie == 7 && x <= 0) {
                    stenka = 1;
                    napravlenie = 8;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 7 && y >= canvY - razmer) {
                    stenka = 4;
                    napravlenie = 1;
                    udar = true;
                    udar1++;
                }
                // Direction 8 moves and turns exactly like 5.
                if (napravlenie == 8 && x <= canvX - razmer && y <= canvY - razmer) {
                    x += dx;
                    y += dy;
                }
                if (napravlenie == 8 && x >= canvX - razmer) {
                    stenka = 3;
                    napravlenie = 7;
                    udar = true;
                    udar1++;
                }
                if (napravlenie == 8 && y >= canvY - razmer) {
                    stenka = 4;
                    napravlenie = 6;
                    udar = true;
                    udar1++;
                }
                // With sound on, a sound plays once udar1 reaches 4, so two hits in direction 3
                // are enough. With sound off udar1 is not reset here and keeps counting.
                if (udar1 >= 4 && music) {              // после нескольких ударов играет случайный из пяти звуков
                    // nextInt(5) + 1 picks 1..5 with equal chance.
                    sound = rand.nextInt((5 - 1) + 1) + 1;
                    if (sound == 1) {
                        // Arguments are sound ID, left and right volume, priority, loop count 0
                        // for no repeat, and playback rate 1.
                        sp.play(sound1, 1, 1, 1, 0, 1);
                    }
                    if (sound == 2) {
                        sp.play(sound2, 1, 1, 1, 0, 1);
                    }
                    if (sound == 3) {
                        sp.play(sound3, 1, 1, 1, 0, 1);
                    }
                    if (sound == 4) {
                        sp.play(sound4, 1, 1, 1, 0, 1);
                    }
                    if (sound == 5) {
                        sp.play(sound5, 1, 1, 1, 0, 1);
                    }
                    udar = false;
                    udar1 = 0;
                }
            }
            if (kosanie) {
                // Tests the dot enlarged by a third of its size on each side: with razmer 135 and
                // x 400, touchX counts from 355 up to but not including 580. The new direction is
                // random and may equal the old one, and the dot does not move on this frame.
                if ((touchX >= x - razmer / 3) && (touchX < x + razmer + razmer / 3) && (touchY >= y - razmer / 3) && (touchY < y + razmer + razmer / 3)) {
                    napravlenie = rand.nextInt((8 - 1) + 1) + 1;
                }
                // Cleared whether or not the dot was hit, so each tap is tested once.
                kosanie = false;
            }
        }

        // Следующая перерисовка через speedHandler мс
        Handler handler = new Handler();
        // Each frame posts a new Runnable that, after speedHandler (2) ms, calls postInvalidate,
        // which leads to the next onDraw; this is what keeps the view redrawing.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Принудительно вызываем перерисовку View
                postInvalidate();
                // Увеличиваем счетчики на величину задержки
                elapsedTime += speedHandler;
                // musicHandler thus grows by 2 per callback, and the sound toggle waits for 50,
                // which is 25 callbacks.
                allPlayedTime += speedHandler;
                musicHandler += speedHandler;
            }
        }, speedHandler);

    }

    /**
     * Only ACTION_DOWN changes state; the other cases just ask for a redraw or store a second
     * finger's position. Returning true keeps the view receiving the rest of the gesture.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int actionMask = event.getActionMasked();
        int pointerIndex = event.getActionIndex();
        int pointerCount = event.getPointerCount();

        if (pointerCount > MAX_TOUCHPOINTS) {
            pointerCount = MAX_TOUCHPOINTS;
        }

        switch (actionMask) {

            case MotionEvent.ACTION_DOWN: //первое нажатие
                // Only the first pointer's position is used for all button tests.
                touchX = event.getX(0);
                touchY = event.getY(0);

                // In the game any tap is queued for the next frame's hit test in onDraw.
                if (action == 1) {
                    kosanie = true;
                    dostigX = false;
                    dostigY = false;
                }

                // событие по нажатию кнопки меню
                if (action == 0 &&
                        touchX >= canvX / 8 && touchX <= canvX - canvX / 8 && touchY >= canvY / 2 - (canvX - canvX / 8 - canvX / 8) / 3 - canvX / 8 && touchY <= canvY / 2 - (canvX - canvX / 8 - canvX / 8) / 3 + (canvX - canvX / 8 - canvX / 8) / 3 - canvX / 8) {
                    // With an ad ready it is shown and the game starts in onAdClosed after it is
                    // dismissed; otherwise the game starts right here.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        adfrom = 0;
                    } else {

                        // The game branch of onDraw draws none of these except bitmap_fon0, which
                        // it decodes again while action_start is true; the menu decodes all four
                        // again after fl1 is cleared.
                        bitmap_button.recycle();
                        bitmap_fon0.recycle();
                        bitmap_on.recycle();
                        bitmap_off.recycle();
                        first = false;
                        Random rand = new Random();
                        x = minX + rand.nextFloat() * (maxX - minX);         //определение рандомного места для лазерной точки на экране в игре
                        y = minY + rand.nextFloat() * (maxY - minY);
                        if (skorost == 1) { //случайная скорость в пределах, зависящих от выбранной в настройках
                            dxInt = rand.nextInt((3 - 1) + 1) + 1;
                            dyInt = rand.nextInt((3 - 1) + 1) + 1;
                        }

                        if (skorost == 2) {
                            dxInt = rand.nextInt((7 - 3) + 1) + 3;
                            dyInt = rand.nextInt((7 - 3) + 1) + 3;
                        }

                        if (skorost == 3) {
                            dxInt = rand.nextInt((11 - 5) + 1) + 5;
                            dyInt = rand.nextInt((11 - 5) + 1) + 5;
                        }

                        if (skorost == 4) {
                            dxInt = rand.nextInt((15 - 7) + 1) + 7;
                            dyInt = rand.nextInt((15 - 7) + 1) + 7;
                        }

                        if (skorost == 5) {
                            dxInt = rand.nextInt((19 - 9) + 1) + 9;
                            dyInt = rand.nextInt((19 - 9) + 1) + 9;
                        }

                        dx = dxInt;
                        dy = dyInt;

                        if (razm == 1) {       // размер лазерной точки в процентном соотношении, подстраивается вместе с размером экрана
                            razmer = canvX / 8;
                        }

                        if (razm == 2) {
                            razmer = canvX / 7;
                        }

                        if (razm == 3) {
                            razmer = canvX / 6;
                        }

                        if (razm == 4) {
                            razmer = canvX / 5;
                        }

                        if (razm == 5) {
                            razmer = canvX / 4;
                        }

                        napravlenie = rand.nextInt((8 - 1) + 1) + 1; //сгенерировали направление
                        // Once action is 1 every menu test below fails, so the same tap cannot
                        // also hit a setting arrow.
                        action = 1;

                        bitmap_laser = Bitmap.createScaledBitmap(bitmap_laser_original, (int) razmer, (int) razmer, true);    // масштабировали лазер под выбранный размер
                    }
                }


                // событие по нажатию кнопки переключения фона влево
                if (action == 0 && touchX >= canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 && touchX <= canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 + canvX / 8 && touchY >= canvY / 2 + canvY / 30 - canvX / 8 && touchY <= canvY / 2 + canvY / 30 + canvX / 6 - canvX / 8) {
                    // Recycled before the change; onDraw decodes a fresh preview on its next menu
                    // frame before drawing it.
                    bitmap_fon1.recycle();
                    // Steps back through 1..7, wrapping 1 to 7; the value is saved under FON and
                    // used at once by the next frame.
                    if (fon != 1) {
                        fon--;
                    } else fon = 7;

                    // apply updates the stored value in memory and writes it to disk in the
                    // background, so the touch handler does not wait.
                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("FON", fon);
                    editor.apply();

                    //обновили значение настройки по фону

                }

                // событие по нажатию кнопки переключения фона вправо
                if (action == 0 && touchX >= canvX - canvX / 8 - canvX / 8 && touchX <= canvX - canvX / 8 - canvX / 8 + canvX / 8 && touchY >= canvY / 2 + canvY / 30 - canvX / 8 && touchY <= canvY / 2 + canvY / 30 + canvX / 6 - canvX / 8) {
                    bitmap_fon1.recycle();
                    // Steps forward, wrapping 7 to 1.
                    if (fon != 7) {
                        fon++;
                    } else fon = 1;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("FON", fon);
                    editor.apply();

                    //обновили значение настройки по фону
                }

                // событие по нажатию кнопки переключения размера лазерной точки влево
                if (action == 0 && touchX >= canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 && touchX <= canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 + canvX / 8 && touchY >= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8 && touchY <= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 - canvX / 8) {
                    // Size steps down, wrapping 1 to 5, and is saved under RAZMER; the menu
                    // preview and the next game both read razm.
                    if (razm != 1) {
                        razm--;
                    } else razm = 5;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("RAZMER", razm);
                    editor.apply();
                }

                // событие по нажатию кнопки переключения размера лазерной точки вправо
                if (action == 0 && touchX >= canvX - canvX / 8 - canvX / 8 && touchX <= canvX - canvX / 8 - canvX / 8 + canvX / 8 && touchY >= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8 && touchY <= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 - canvX / 8) {
                    // Size steps up, wrapping 5 to 1.
                    if (razm != 5) {
                        razm++;
                    } else razm = 1;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("RAZMER", razm);
                    editor.apply();
                }

                // событие по нажатию кнопки переключения скорости лазерной точки в настройках влево
                if (action == 0 && touchX >= canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 && touchX <= canvX - canvX / 8 - canvX / 8 - canvX / 8 - canvX / 30 + canvX / 8 && touchY >= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8 && touchY <= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvX / 6 + canvY / 30 - canvX / 8) {
                    // Speed steps down, wrapping 1 to 5, and is saved under VELO; the speed-row
                    // dot uses the new dx on the next frame and a new game draws its random range
                    // from it.
                    if (skorost != 1) {
                        skorost--;
                    } else skorost = 5;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("VELO", skorost);
                    editor.apply();
                }

                // событие по нажатию кнопки переключения скорости лазерной точки вправо
                if (action == 0 && touchX >= canvX - canvX / 8 - canvX / 8 && touchX <= canvX - canvX / 8 - canvX / 8 + canvX / 8 && touchY >= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvY / 30 - canvX / 8 && touchY <= canvY / 2 + canvY / 30 + canvX / 6 + canvY / 30 + canvX / 6 + canvX / 6 + canvY / 30 - canvX / 8) {
                    if (skorost != 5) {
                        skorost++;
                    } else skorost = 1;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putInt("VELO", skorost);
                    editor.apply();
                }

                //событие по нажатию на кнопку музыки выключить ее
                if (action == 0 && music && musicHandler >= 50 && touchX > canvX - canvX / 6 - 10 && touchX <= canvX - 10 && touchY >= 10 && touchY <= canvX / 6 + 10) {
                    music = false;
                    musicHandler = 0;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("MUSIC", false);
                    editor.apply();
                }

                //событие по нажатию на кнопку музыки включить ее
                if (action == 0 && !music && musicHandler >= 50 && touchX > canvX - canvX / 6 - 10 && touchX <= canvX - 10 && touchY >= 10 && touchY <= canvX / 6 + 10) {
                    music = true;
                    musicHandler = 0;

                    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("MUSIC", true);
                    editor.apply();
                }

                //событие по нажатию на кнопку возврата в главное меню
                if (action == 1 && touchX > canvX - canvX / 6 - 10 && touchX <= canvX - 10 && touchY >= 10 && touchY <= canvX / 6 + 10) {
                    // Exit icon at the top right: with an ad ready the return to the menu waits
                    // for onAdClosed with adfrom 1; otherwise it happens now, with fl1 and
                    // action_start reset so both modes reload their bitmaps.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                        adfrom = 1;
                    } else {
                        action = 0;
                        fl1 = false;
                        action_start = true;
                    }
                }

                // Requests a redraw so the change shows without waiting for the timer.
                postInvalidate();
                break;
            case MotionEvent.ACTION_UP:
                postInvalidate();
            case MotionEvent.ACTION_POINTER_UP:
                postInvalidate();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Stores a second finger's position only when it is pointer index 1.
                if (pointerIndex == 1) {
                    touchX1 = event.getX(1);
                    touchY1 = event.getY(1);
                    postInvalidate();
                    break;
                } else break;
        }
        return true;
    }

}
