package com.midevex.moonlightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import example.publisher.FeedServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The phone's part in the tests: network, installed apps, the feed server, launcher and touches. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHost {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final Application app = RuntimeEnvironment.getApplication();
    private final ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
    private final NetworkInfo network = connectivity.getActiveNetworkInfo();
    FeedServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    void online(boolean connected) {
        shadowOf(connectivity).setActiveNetworkInfo(connected ? network : null);
    }

    void installed(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** Serves the app's two feeds and an icon; a null feed is not there, so the server answers 404. */
    void serve(String mainFeed, String latestFeed) throws Exception {
        File dir = folder.newFolder();
        if (mainFeed != null)
            Files.writeString(new File(dir, "lwp1.xml").toPath(), mainFeed);
        if (latestFeed != null)
            Files.writeString(new File(dir, "latestapps.xml").toPath(), latestFeed);
        Files.copy(Paths.get("stubs/feed/icons/app1.png"), new File(dir, "icon.png").toPath());
        server = FeedServer.start(dir);
    }

    /**
     * Glide hands its results over through the main looper, which Robolectric empties between tests, so a load
     * that one test leaves running never ends, and a later load of the same URL would wait on it. Each test's
     * icon URL is its own; the server leaves the query aside.
     */
    private static int tests;
    private final String icon = "http://publisher.example/icon.png?test=" + ++tests;

    /** A feed of apps named after their packages. */
    String feed(String... packages) {
        StringBuilder xml = new StringBuilder("<apps>");
        for (String name : packages) {
            xml.append("<app><name>").append(name).append("</name><url>market://details?id=").append(name)
                    .append("</url><image>").append(icon).append("</image></app>");
        }
        return xml.append("</apps>").toString();
    }

    SharedPreferences prefs(String suffix) {
        return app.getSharedPreferences(app.getString(R.string.app_name) + suffix, Context.MODE_PRIVATE);
    }

    Intent launcherIntent() {
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    /** Opens the launcher activity, lets the splash run its course and opens what it starts. */
    MainActivity launch() {
        Robolectric.buildActivity(SplashScreen.class, launcherIntent()).setup();
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        return Robolectric.buildActivity(MainActivity.class, next).setup().get();
    }

    /** Opens the settings activity named by the wallpaper's meta-data, as the wallpaper picker does. */
    Settings openSettings() throws Exception {
        ResolveInfo service = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        String activity = new WallpaperInfo(app, service).getSettingsActivity();
        assertEquals(Settings.class.getName(), activity);
        Settings settings = Robolectric.buildActivity(Settings.class, new Intent().setClassName(app, activity)).setup().get();
        idle(0);
        return settings;
    }

    /** The system's part: gives an engine of service a surface over frame, running onFrame at each frame it locks, and shows it. */
    static WallpaperServices.WallpaperEngine show(WallpaperServices service, Bitmap frame, Runnable onFrame) {
        SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(AppHost.class.getClassLoader(), new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> {
                    if (!method.getName().equals("lockCanvas"))
                        return null;
                    onFrame.run();
                    return new Canvas(frame);
                });
        WallpaperServices.WallpaperEngine engine = service.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
        return engine;
    }

    /** Real threads (the splash timer, Volley, image loaders) run while the main looper's clock keeps up. */
    <T> T waitFor(Supplier<T> value) {
        for (int i = 0; i < 600; i++) {
            T result = value.get();
            if (result != null && !Boolean.FALSE.equals(result))
                return result;
            letRun(50);
        }
        throw new AssertionError("timed out");
    }

    void letRun(int millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        idle(millis);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static RecyclerView.ViewHolder cell(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(0);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** A finger's tap on the middle of target, given to the list that holds it. */
    static void tap(RecyclerView list, View target) {
        Rect rect = new Rect();
        target.getDrawingRect(rect);
        list.offsetDescendantRectToMyCoords(target, rect);
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
        idle(0);
    }

    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
