package com.midevex.moonlightlivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.service.wallpaper.WallpaperService;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.TextView;

import example.publisher.FeedServer;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric plays the phone. The launcher opens the manifest's MAIN / LAUNCHER
 * activity and whatever it starts, the wallpaper picker opens the settings activity named by the
 * wallpaper's meta-data and gives the engine a surface. The sample feed in stubs/feed is served by
 * the feed server stand-in. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        FeedServer server = FeedServer.start(new File("stubs/feed"));

        Activity splash = open(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Intent[] next = new Intent[1];
        waitUntil("the splash to start an activity", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        Activity main = open(next[0]);
        RecyclerView grid = main.findViewById(R.id.recycle);
        waitUntil("the more-apps grid", () -> grid.getChildCount() > 0);
        waitAndIdle(2000);
        System.out.println(splash.getLocalClassName() + " opened " + main.getLocalClassName() + "; the more-apps grid shows:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.textInListView)).getText());
        }
        screenshot(main.getWindow().getDecorView(), "main.png");

        ResolveInfo service = app.getPackageManager().queryIntentServices(
                new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(app.getPackageName()),
                PackageManager.GET_META_DATA).get(0);
        WallpaperInfo wallpaper = new WallpaperInfo(app, service);
        Activity settings = open(new Intent().setClassName(app, wallpaper.getSettingsActivity()));
        waitAndIdle(1000);
        System.out.println(settings.getLocalClassName() + " shows "
                + ((RecyclerView) settings.findViewById(R.id.recyclerview)).getAdapter().getItemCount() + " background tiles and "
                + ((RecyclerView) settings.findViewById(R.id.leafsrecyclerview)).getAdapter().getItemCount() + " star tiles");
        screenshot(settings.getWindow().getDecorView(), "settings.png");

        final Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        final SurfaceHolder surface = (SurfaceHolder) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("lockCanvas") ? new Canvas(frame) : null);
        WallpaperServices wallpaperService = Robolectric.buildService(WallpaperServices.class).create().get();
        WallpaperServices.WallpaperEngine engine = wallpaperService.new WallpaperEngine() {
            @Override
            public SurfaceHolder getSurfaceHolder() {
                return surface;
            }
        };
        engine.onSurfaceChanged(surface, PixelFormat.RGBA_8888, frame.getWidth(), frame.getHeight());
        engine.onVisibilityChanged(true);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        engine.onVisibilityChanged(false);
        write(frame, "wallpaper.png");
        server.stop();
    }

    private Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> activity = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    private void waitUntil(String what, BooleanSupplier done) throws InterruptedException {
        for (int tries = 0; !done.getAsBoolean(); tries++) {
            if (tries == 300)
                throw new AssertionError("gave up after 30 s waiting for " + what);
            waitAndIdle(100);
        }
    }

    private void waitAndIdle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide cross-fades each icon in, timed from the first draw: draw once, let it finish.
        view.draw(new Canvas(bitmap));
        waitAndIdle(500);
        view.draw(new Canvas(bitmap));
        write(bitmap, name);
    }

    private void write(Bitmap bitmap, String name) throws Exception {
        File file = new File(out, name);
        try (FileOutputStream stream = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("wrote " + file.getAbsolutePath());
    }
}
