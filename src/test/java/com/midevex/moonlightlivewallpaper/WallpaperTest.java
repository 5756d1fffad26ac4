/*
 * Robolectric tests that create the wallpaper service, have its engine draw onto a 90x160 bitmap,
 * and check how many frames were drawn and which colours they hold. showWallpaper launches the app
 * offline, creates the service and shows its engine on frame, with a callback that counts each
 * frame. Each test then changes a saved or static choice and steps time with idle to check
 * drawing, frame timing and stopping.
 */
package com.midevex.moonlightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WallpaperTest extends AppHost {

    /**
     * 90x160 gives 14400 pixels, so the background check wants more than 7200 matches but fewer
     * than 14400, which leaves room for stars.
     */
    private final Bitmap frame = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
    private int frames;

    /** Opens the app, then the system creates the engine and shows it on frame. */
    private WallpaperServices.WallpaperEngine showWallpaper() {
        online(false);
        launch();
        WallpaperServices service = Robolectric.buildService(WallpaperServices.class).create().get();
        assertTrue(service.onCreateEngine() instanceof WallpaperServices.WallpaperEngine);
        WallpaperServices.WallpaperEngine engine = show(service, frame, () -> frames++);
        idle(0);
        return engine;
    }

    private int pixels(int color) {
        int count = 0;
        for (int x = 0; x < frame.getWidth(); x++) {
            for (int y = 0; y < frame.getHeight(); y++) {
                if (frame.getPixel(x, y) == color)
                    count++;
            }
        }
        return count;
    }

    private int color(Bitmap bitmap) {
        // The centre pixel stands for a background image's colour when matching it against the
        // drawn frame.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    public void eachFrameDrawsTheChosenBackgroundAndStars() {
        prefs("Check").edit().putInt("selectSingleImagePosition", 4).putInt("selectStarImagePosition", 1).commit();
        showWallpaper();
        assertEquals(1, frames);
        int background = pixels(color(AppState.bitmaps.get(4)));
        assertTrue(background > frame.getWidth() * frame.getHeight() / 2);
        // Fewer than every pixel shows that the stars drew over part of the background.
        assertTrue(background < frame.getWidth() * frame.getHeight());
        // Image 0's colour must not appear at all, so only the chosen background was drawn.
        assertEquals(0, pixels(color(AppState.bitmaps.get(0))));
    }

    @Test
    public void aWallpaperInAProcessThatNoScreenRanInDrawsTheSavedBackground() {
        prefs("Check").edit().putInt("selectSingleImagePosition", 4).commit();
        // Clearing this static state acts as a fresh process, so the engine must load the saved
        // position 4 and its images by itself.
        SplashScreen.appPrefs = null;
        SplashScreen.screenWidth = 0;
        AppState.bitmaps.clear();
        show(Robolectric.buildService(WallpaperServices.class).create().get(), frame, () -> frames++);
        idle(0);
        assertEquals(1, frames);
        assertTrue(pixels(color(AppState.bitmaps.get(4))) > frame.getWidth() * frame.getHeight() / 2);
    }

    @Test
    public void nextFrameComesAfterTheChosenSpeedsDelay() {
        showWallpaper();
        int[] delays = {80, 60, 40};
        for (int speed = 0; speed < 3; speed++) {
            AppState.selectedStarSpeed = speed;
            int drawn = frames;
            // Waits out the frame already scheduled under the previous speed before timing the new
            // one.
            while (frames == drawn)
                idle(1);
            drawn = frames;
            // For speed 0 this steps 79 with no new frame, then 1 more gives exactly one frame at
            // 80.
            idle(delays[speed] - 1);
            assertEquals(drawn, frames);
            idle(1);
            assertEquals(drawn + 1, frames);
        }
    }

    @Test
    public void showingRereadsTheChoicesAndHidingOrDestroyingStopsTheLoop() {
        WallpaperServices.WallpaperEngine engine = showWallpaper();
        engine.onVisibilityChanged(false);
        int drawn = frames;
        idle(1000);
        assertEquals(drawn, frames);

        AppState.selectedSinglePosition = 7;
        // Showing again draws at once and must pick up position 7, set only in AppState.
        engine.onVisibilityChanged(true);
        idle(0);
        assertEquals(drawn + 1, frames);
        assertTrue(pixels(color(AppState.bitmaps.get(7))) > 0);
        engine.onSurfaceDestroyed(null);
        idle(1000);
        assertEquals(drawn + 1, frames);

        // Showing restarts the loop, so this checks that onDestroy stops a running loop too.
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        idle(1000);
        assertEquals(drawn + 1, frames);
    }
}
