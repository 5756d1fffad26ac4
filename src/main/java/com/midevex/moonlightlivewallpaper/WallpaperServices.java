/*
 * Runs a live wallpaper that draws a chosen background under 102 sprites: 96 drift across the
 * screen while fading in and out, and six rock in place. On start, the service sets up shared
 * preferences and loaded choices when no screen has done so yet. Each engine fills the particle
 * lists, loads the background and sprite bitmaps from the current AppState and MainActivity
 * choices, and redraws through a Handler loop. drawFrame locks the surface, paints the background
 * and particles, posts the frame and reschedules itself after a delay from
 * MainActivity.frameDelays, but only while visible. Particle state, bitmaps and the loop counter
 * are fields of the service, so engines from one service share them.
 */
package com.midevex.moonlightlivewallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.Random;

public class WallpaperServices extends WallpaperService {
    /**
     * Replaced by the result of lockCanvas at the start of every drawFrame, so the Canvas built
     * here is never drawn on. A null from lockCanvas stays here until the next lock and tells the
     * finally block to skip the unlock.
     */
    Canvas canvas = new Canvas();
    /**
     * Read only by the engine constructor, to take a first surface size before onSurfaceChanged
     * reports one.
     */
    Display display;
    /**
     * The unscaled background taken from AppState.bitmaps, kept so that each rescale starts from
     * it rather than from an already scaled copy.
     */
    Bitmap backgroundBitmap;
    /**
     * The background resized to surfaceWidth by surfaceHeight, drawn at the top-left corner on
     * every frame.
     */
    Bitmap scaledBackground;

    Matrix matrix = new Matrix();

    /**
     * Decoded from MainActivity.starIds. Only the six rotating particles draw it at full size, and
     * both smaller copies below are scaled from it.
     */
    Bitmap sourceBitmap;
    /**
     * In each of the six moving groups, two particles draw midSprite and the other fourteen draw
     * smallSprite.
     */
    Bitmap midSprite;
    Bitmap smallSprite;

    /**
     * Parallel lists: the entry at an index in particleStyles holds the Paint for the particle at
     * the same index, so both must be appended together, as the constructor does.
     */
    ArrayList<Particle> particles = new ArrayList<>();
    ArrayList<Particle> particleStyles = new ArrayList<>();

    /**
     * Scratch references, used only while the constructor builds and appends each pair.
     */
    Particle particle;
    Particle particleStyle;

    /**
     * Shared loop counter for the constructor and for every loop in drawFrame; the index checks
     * that pick sprite sizes and the six rotating sprites compare against it.
     */
    int particleIndex;
    Random random = new Random();

    @Override
    public void onCreate() {
        super.onCreate();
        // A process that the system starts for the wallpaper alone, after a reboot say, has run
        // neither the splash nor the main screen, which set up the preferences and load the
        // choices that the engine and the settings screen read.
        if (SplashScreen.appPrefs == null) {
            // Opens two preference files, one named after app_name and one with "Check" appended,
            // each with its own editor kept on SplashScreen.
            SplashScreen.screenWidth = getResources().getDisplayMetrics().widthPixels;
            SplashScreen.checkPrefs = getSharedPreferences(getResources().getString(R.string.app_name) + "Check", MODE_PRIVATE);
            SplashScreen.appPrefs = getSharedPreferences(getResources().getString(R.string.app_name), MODE_PRIVATE);
            SplashScreen.appEditor = SplashScreen.appPrefs.edit();
            SplashScreen.checkEditor = SplashScreen.checkPrefs.edit();
            MainActivity.appContext = getApplicationContext();
            MainActivity.getAllData();
        }
    }

    @Override
    public Engine onCreateEngine() {
        // Every call gives a new engine, but the particles and bitmaps it uses are fields of this
        // service, so engines share them.
        return new WallpaperEngine();
    }

    /**
     * Drives one wallpaper surface: builds particles and bitmaps in its constructor, then redraws
     * on a Handler loop that keeps going only while the wallpaper is visible.
     */
    class WallpaperEngine extends Engine {

        /**
         * Created with no Looper argument, so it posts to the thread that builds the engine;
         * drawFrame runs there when started by the Handler.
         */
        private final Handler handler = new Handler();
        private final Runnable drawRunnable = new Runnable() {
            @Override
            public void run() {
                drawFrame();
            }
        };
        /**
         * Gate for rescheduling: drawFrame posts its next run only while this is true, so clearing
         * it ends the loop after the frame in progress. It starts true, yet no frame is drawn
         * until onVisibilityChanged or onOffsetsChanged calls in.
         */
        private boolean visible = true;
        /**
         * Bounds for respawned positions and the target size of scaledBackground; seeded from the
         * display here and replaced by onSurfaceChanged.
         */
        int surfaceWidth;
        int surfaceHeight;

        WallpaperEngine() {

            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            surfaceWidth = display.getWidth();
            surfaceHeight = display.getHeight();

            // 102 particles: six moving groups of 16 (indices 0 to 95) and six rotating sprites
            // (96 to 101), matching the index ranges that drawFrame walks.
            for (particleIndex = 0; particleIndex < 102; particleIndex++) {

                particle = new Particle();
                particleStyle = new Particle();

                particle.setX(random.nextInt(surfaceWidth));
                particle.setY(random.nextInt(surfaceHeight));
                // nextInt(n) + k gives k to n+k-1, so x steps are 1 to 3 pixels a frame, y steps 1
                // to 4, and the alpha step 3 to 10.
                particle.setX_inc(random.nextInt(3) + 1);
                particle.setY_inc(random.nextInt(4) + 1);
                particle.setMax_inc(random.nextInt(8) + 3);
                // The six rotating sprites take their own start, inside the left 1/1.2 and top 1/1.4
                // of the surface, and their own alpha step, 1 to 4, in place of the values above.
                if (particleIndex == 96 || particleIndex == 97 ||
                        particleIndex == 98 || particleIndex == 99 ||
                        particleIndex == 100 || particleIndex == 101) {
                    particle.setMax_inc(random.nextInt(4) + 1);
                    // With a 1080 by 1920 surface, x is drawn from 0 to 899 and y from 0 to 1370.
                    particle.setX(random.nextInt((int) (surfaceWidth / 1.2)));
                    particle.setY(random.nextInt((int) (surfaceHeight / 1.4)));
                }
                // Starts at 253 or 254, above the 250 fade-in limit. On the first frame the
                // fade-in test fails, count becomes 1, and every particle begins by fading out.
                particle.setMax_alpha(random.nextInt(2) + 253);
                particle.setCount(0);
                particle.setAngle(0);
                // Degrees added to or taken from the angle on each drawn frame, 3 to 7; only the
                // rotating sprites use it.
                particle.setAngle_inc(random.nextInt(5) + 3);

                // Each particle gets its own Paint, so setting one particle's alpha never changes
                // how another is drawn.
                particleStyle.setP(new Paint());

                particles.add(particle);
                particleStyles.add(particleStyle);

            }

            // Background and sprite follow the current AppState selections. onVisibilityChanged
            // repeats these loads each time the wallpaper is shown, so later choices take effect
            // then.
            backgroundBitmap = AppState.bitmaps.get(AppState.selectedSinglePosition);
            scaledBackground = Bitmap.createScaledBitmap(backgroundBitmap, surfaceWidth, surfaceHeight, true);
            sourceBitmap = BitmapFactory.decodeResource(getResources(), MainActivity.starIds[AppState.selectedStarPosition]);
            // Sizes are truncated to whole pixels: a 100 px wide source gives an 81 px mid sprite
            // (100 / 1.223 = 81.8) and a 32 px small one (100 / 3.1 = 32.3).
            midSprite = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / 1.223f), (int) (sourceBitmap.getHeight() / 1.223f), true);
            smallSprite = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / 3.1f), (int) (sourceBitmap.getHeight() / 3.1f), true);

        }

        /**
         * Draws one frame and schedules the next. Particle alpha, position and angle advance as
         * they are drawn, so every call, from the Handler or from onOffsetsChanged, moves the
         * animation one step.
         */
        void drawFrame() {
            final SurfaceHolder holder = getSurfaceHolder();

            try {
                // lockCanvas returns null when the surface cannot be drawn on. Then nothing is
                // drawn, but the next run is still scheduled below.
                canvas = holder.lockCanvas();

                if (canvas != null) {
                    // Black shows wherever the background, sized to surfaceWidth by surfaceHeight,
                    // does not cover the canvas.
                    canvas.drawColor(Color.BLACK);
                    canvas.drawBitmap(scaledBackground, 0, 0, null);

                    //Part 1
                    for (particleIndex = 0; particleIndex < 16; particleIndex++) {
                        if (particles.get(particleIndex).getY() < canvas.getHeight()) { // if y still less than screen height Y keep drawing

                            // Alpha changes in at most one of the two tests per frame. The first
                            // raises it while count is 0, the second lowers it while count is 1,
                            // and each else branch flips count when its limit is reached.
                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            // Trace with step 5 from 254: frames give 249, 244 and on down to 59.
                            // On the next frame nothing changes and count turns 0. Then alpha
                            // climbs 64, 69 and on to 254, where the first test fails, count turns
                            // 1, and the same frame drops it to 249. Alpha swings between 59 and
                            // 254, pausing one frame at the bottom.
                            if (particles.get(particleIndex).getMax_alpha() > 60 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                            } else {
                                particles.get(particleIndex).setCount(0);
                            }

                            // Moved before drawing, so a particle just past the bottom edge is
                            // drawn there once before the bounds test catches it on the next
                            // frame.
                            particles.get(particleIndex).setY(particles.get(particleIndex).getY_inc() + particles.get(particleIndex).getY());


                            // Indices 1 and 2 draw the larger midSprite and the rest of this group
                            // draw smallSprite; each later group does the same with its second and
                            // third indices.
                            if (particleIndex == 1 || particleIndex == 2) {
                                canvas.drawBitmap(midSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            } else if (particleIndex < 16) {
                                canvas.drawBitmap(smallSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            }
                        } else {
                            // The respawn lands anywhere on the surface, not at an edge, and keeps
                            // the particle's alpha, count and steps; the particle is not drawn on
                            // this frame.
                            particles.get(particleIndex).setX(random.nextInt(surfaceWidth));
                            particles.get(particleIndex).setY(random.nextInt(surfaceHeight));
                        }
                    }

                    //PART 2
                    for (particleIndex = 16; particleIndex < 32; particleIndex++) {

                        if (particles.get(particleIndex).getY() > 0) { // moves up while y is above 0

                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            if (particles.get(particleIndex).getMax_alpha() > 60 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                            } else {
                                particles.get(particleIndex).setCount(0);
                            }

                            // Same fade cycle as the first group; only the direction differs, with
                            // y shrinking by y_inc each frame.
                            particles.get(particleIndex).setY(-particles.get(particleIndex).getY_inc() + particles.get(particleIndex).getY());


                            if (particleIndex == 17 || particleIndex == 18) {
                                canvas.drawBitmap(midSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            } else if (particleIndex < 32) {
                                canvas.drawBitmap(smallSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            }
                        } else {
                            particles.get(particleIndex).setX(random.nextInt(surfaceWidth));
                            particles.get(particleIndex).setY(random.nextInt(surfaceHeight));
                        }
                    }

                    //PART 3
                    for (particleIndex = 32; particleIndex < 48; particleIndex++) {

                        if (particles.get(particleIndex).getY() > 0 &&
                                particles.get(particleIndex).getX() > 0) { // moves up and left while inside the top and left edges

                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            if (particles.get(particleIndex).getMax_alpha() > 60 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                            } else {
                                particles.get(particleIndex).setCount(0);
                            }

                            particles.get(particleIndex).setY(-particles.get(particleIndex).getY_inc() + particles.get(particleIndex).getY());
                            // Both axes shrink, so with x_inc 2 and y_inc 3 the particle moves 2
                            // pixels left and 3 up per frame.
                            particles.get(particleIndex).setX(-particles.get(particleIndex).getX_inc() + particles.get(particleIndex).getX());


                            if (particleIndex == 33 || particleIndex == 34) {
                                canvas.drawBitmap(midSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            } else if (particleIndex < 48) {
                                canvas.drawBitmap(smallSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            }
                        } else {
                            particles.get(particleIndex).setX(random.nextInt(surfaceWidth));
                            particles.get(particleIndex).setY(random.nextInt(surfaceHeight));
                        }
                    }

                    //PART 4
                    for (particleIndex = 48; particleIndex < 64; particleIndex++) {

                        if (particles.get(particleIndex).getY() > 0 &&
                                particles.get(particleIndex).getX() < canvas.getWidth()) { // moves up and right while inside the top and right edges

                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            if (particles.get(particleIndex).getMax_alpha() > 60 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                            } else {
                                particles.get(particleIndex).setCount(0);
                            }

                            particles.get(particleIndex).setY(-particles.get(particleIndex).getY_inc() + particles.get(particleIndex).getY());
                            // y shrinks while x grows, moving up and to the right until either
                            // edge test fails.
                            particles.get(particleIndex).setX(particles.get(particleIndex).getX_inc() + particles.get(particleIndex).getX());

                            if (particleIndex == 49 || particleIndex == 50) {
                                canvas.drawBitmap(midSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            } else if (particleIndex < 64) {
                                canvas.drawBitmap(smallSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            }
                        } else {
                            particles.get(particleIndex).setX(random.nextInt(surfaceWidth));
                            particles.get(particleIndex).setY(random.nextInt(surfaceHeight));
                        }
                    }

                    //PART 5
                    for (particleIndex = 64; particleIndex < 80; particleIndex++) {

                        if (particles.get(particleIndex).getY() < canvas.getHeight() &&
                                particles.get(particleIndex).getX() < canvas.getWidth()) { // moves down and right while inside the bottom and right edges

                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            if (particles.get(particleIndex).getMax_alpha() > 60 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                            } else {
                                particles.get(particleIndex).setCount(0);
                            }

                            particles.get(particleIndex).setY(particles.get(particleIndex).getY_inc() + particles.get(particleIndex).getY());
                            // Both grow, moving down and to the right, until either edge test
                            // fails and the particle respawns.
                            particles.get(particleIndex).setX(particles.get(particleIndex).getX_inc() + particles.get(particleIndex).getX());

                            if (particleIndex == 65 || particleIndex == 66) {
                                canvas.drawBitmap(midSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            } else if (particleIndex < 80) {
                                canvas.drawBitmap(smallSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            }
                        } else {
                            particles.get(particleIndex).setX(random.nextInt(surfaceWidth));
                            particles.get(particleIndex).setY(random.nextInt(surfaceHeight));
                        }
                    }

                    //PART 6
                    for (particleIndex = 80; particleIndex < 96; particleIndex++) {

                        if (particles.get(particleIndex).getY() < canvas.getHeight() &&
                                particles.get(particleIndex).getX() > 0) { // moves down and left while inside the bottom and left edges

                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            if (particles.get(particleIndex).getMax_alpha() > 60 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                            } else {
                                particles.get(particleIndex).setCount(0);
                            }

                            particles.get(particleIndex).setY(particles.get(particleIndex).getY_inc() + particles.get(particleIndex).getY());
                            // y grows and x shrinks, moving down and to the left.
                            particles.get(particleIndex).setX(-particles.get(particleIndex).getX_inc() + particles.get(particleIndex).getX());

                            if (particleIndex == 81 || particleIndex == 82) {
                                canvas.drawBitmap(midSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            } else if (particleIndex < 96) {
                                canvas.drawBitmap(smallSprite, particles.get(particleIndex).getX(),
                                        particles.get(particleIndex).getY(), particleStyles.get(particleIndex).getP());
                            }
                        } else {
                            particles.get(particleIndex).setX(random.nextInt(surfaceWidth));
                            particles.get(particleIndex).setY(random.nextInt(surfaceHeight));
                        }
                    }

                    //PART 7
                    for (particleIndex = 96; particleIndex < 102; particleIndex++) {

                        // Nothing in this loop changes x or y, so these six sprites stay where the
                        // constructor placed them and this test gives the same result every frame.
                        // There is no respawn branch.
                        if (particles.get(particleIndex).getY() < canvas.getHeight() &&
                                particles.get(particleIndex).getX() > 0) { // rotating sprites inside the bottom and left edges

                            if (particles.get(particleIndex).getMax_alpha() < 250 &&
                                    particles.get(particleIndex).getCount() == 0) {
                                // fade in while alpha is below 250 and count is 0
                                particles.get(particleIndex).setMax_alpha(particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                // Unlike the moving groups, these sprites are drawn only inside
                                // the two alpha branches. On the frame at the bottom of the cycle,
                                // where neither branch changes alpha, nothing is drawn for them.
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                                //rotation work here below
                                canvas.save();
                                // The pivot is the centre of sourceBitmap as placed at (x, y),
                                // using integer halves: a 64 px sprite at (100, 200) turns about
                                // (132, 232). save and restore keep each rotation from carrying
                                // over into the next sprite's draw.
                                canvas.rotate(particles.get(particleIndex).getAngle(), particles.get(particleIndex).getX() +
                                        (sourceBitmap.getWidth() / 2), particles.get(particleIndex).getY() + (sourceBitmap.getHeight() / 2));
                                canvas.drawBitmap(sourceBitmap, particles.get(particleIndex).getX(), particles.get(particleIndex).getY(),
                                        particleStyles.get(particleIndex).getP());
                                // The angle grows during fade-in and shrinks during fade-out, so
                                // the sprite swings back and forth instead of spinning one way.
                                // With alpha step 2 and angle step 5, fading out from 253 takes
                                // 117 frames and turns it back 585 degrees; the fade-in that
                                // follows turns it forward 580.
                                particles.get(particleIndex).setAngle(particles.get(particleIndex).getAngle_inc() + particles.get(particleIndex).getAngle());
                                canvas.restore();

                            } else {
                                // otherwise count becomes 1, which switches to fading out
                                particles.get(particleIndex).setCount(1);
                            }

                            // Fade-out here runs down to 20 rather than 60, so these sprites dim
                            // further than the moving ones.
                            if (particles.get(particleIndex).getMax_alpha() > 20 &&
                                    particles.get(particleIndex).getCount() == 1) {
                                particles.get(particleIndex).setMax_alpha(-particles.get(particleIndex).getMax_inc() + particles.get(particleIndex).getMax_alpha());
                                particleStyles.get(particleIndex).getP().setAlpha(particles.get(particleIndex).getMax_alpha());
                                //rotation work here below
                                canvas.save();
                                canvas.rotate(particles.get(particleIndex).getAngle(), particles.get(particleIndex).getX() +
                                        (sourceBitmap.getWidth() / 2), particles.get(particleIndex).getY() + (sourceBitmap.getHeight() / 2));
                                canvas.drawBitmap(sourceBitmap, particles.get(particleIndex).getX(), particles.get(particleIndex).getY(),
                                        particleStyles.get(particleIndex).getP());
                                particles.get(particleIndex).setAngle(-particles.get(particleIndex).getAngle_inc() + particles.get(particleIndex).getAngle());
                                canvas.restore();

                            } else {
                                particles.get(particleIndex).setCount(0);
                            }
                        }
                    }
                }
            } finally {
                // Runs even when drawing throws, so a locked canvas is still posted and released.
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
            // Clearing any pending run first keeps a single chain. drawFrame is also called
            // directly from onOffsetsChanged while a delayed run is queued, and each such call
            // would otherwise add another loop.
            handler.removeCallbacks(drawRunnable);
            if (visible) {
                // Delay in milliseconds, looked up in MainActivity.frameDelays at index
                // AppState.selectedStarSpeed. It is read on every frame, so a new speed applies
                // from the next frame.
                int time = MainActivity.frameDelays[AppState.selectedStarSpeed];
                handler.postDelayed(drawRunnable, time);
            }
        }

        @Override
        public void onCreate(SurfaceHolder holder) {
            super.onCreate(holder);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Drops the queued run so that no frame is drawn after the engine is destroyed.
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // Draws at once when the home screen scrolls. Each call advances the particles one
            // extra step, so scrolling briefly speeds up the animation, while the removeCallbacks
            // in drawFrame keeps the Handler loop single.
            drawFrame();
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            // Only the bounds and background change here: particles keep their positions and use
            // the new size when they respawn. This callback draws no frame.
            surfaceWidth = width;
            surfaceHeight = height;
            // Rescaled from the unscaled backgroundBitmap each time, so repeated size changes do
            // not compound scaling loss.
            scaledBackground = Bitmap.createScaledBitmap(backgroundBitmap, width, height, true);
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Clears visible as well as the queued run, so a drawFrame that still runs, say from
            // onOffsetsChanged, will not schedule another.
            visible = false;
            handler.removeCallbacks(drawRunnable);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            // Each time the wallpaper becomes visible, the background and sprites are reloaded
            // from the current AppState selections. Then post starts the loop without delay, and
            // drawFrame reschedules itself from there.
            if (visible) {
                backgroundBitmap = AppState.bitmaps.get(AppState.selectedSinglePosition);
                scaledBackground = Bitmap.createScaledBitmap(backgroundBitmap, surfaceWidth, surfaceHeight, true);
                sourceBitmap = BitmapFactory.decodeResource(getResources(), MainActivity.starIds[AppState.selectedStarPosition]);
                midSprite = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / 1.223f), (int) (sourceBitmap.getHeight() / 1.223f), true);
                smallSprite = Bitmap.createScaledBitmap(sourceBitmap, (int) (sourceBitmap.getWidth() / 3.1f), (int) (sourceBitmap.getHeight() / 3.1f), true);

                handler.post(drawRunnable);
            } else {
                // Stops the loop. visible is already false, so even a frame in progress will not
                // post another.
                handler.removeCallbacks(drawRunnable);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
