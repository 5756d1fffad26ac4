/*
 * Checks app start and the splash screen. The Application subclass logs its ad and crash-reporting
 * setup before any activity, and the splash reaches MainActivity by two paths. Offline it waits 2
 * s on the main looper's clock, so idle can drive it to the millisecond. Online it relies on a
 * real timer, so those tests wait in real time.
 */
package com.midevex.moonlightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

public class SplashScreenTest extends AppHost {

    @Test
    public void appStartInitialisesAdsAndCrashReportingBeforeAnyScreen() {
        // Nothing is launched in this test, so the first log entry for each tag comes from
        // creating the application alone.
        assertTrue(app instanceof Myapplication);
        assertEquals("initialized for " + app.getString(R.string.app_id), ShadowLog.getLogsForTag("MobileAds").get(0).msg);
        assertEquals("started Crashlytics", ShadowLog.getLogsForTag("Fabric").get(0).msg);
    }

    @Test
    public void offlineSplashOpensMainAfterTwoSecondsAndIgnoresBack() {
        online(false);
        Intent launcher = launcherIntent();
        assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
        splash.onBackPressed();
        // Idles to one millisecond before the 2 s mark counted from creation, so nothing has
        // started yet and back has not finished the splash. The next millisecond must open
        // MainActivity.
        idle(created + 1999 - SystemClock.uptimeMillis());
        assertNull(shadowOf(app).getNextStartedActivity());
        assertFalse(splash.isFinishing());
        idle(1);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineSplashOpensMainAtTheTenthTick() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup().get();
        long start = System.nanoTime();
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        // Ticks 0 to 9 come 500 ms apart: the tenth is 4.5 s after the first.
        assertTrue((System.nanoTime() - start) / 1000000 >= 4400);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The timer field is cleared once MainActivity is opened.
        assertNull(splash.timer);
        assertTrue(splash.isFinishing());
    }

    @Test
    public void onlineSplashOpensMainWhenTheTenthTickIsCheckedLate() {
        Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        // The main thread is busy until the timer has ticked past ten.
        letRun(6000);
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
