package com.midevex.moonlightlivewallpaper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import example.publisher.FeedServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start: Robolectric plays the phone, as in the tests (AppHost). The launcher opens the
 * manifest's MAIN / LAUNCHER activity and whatever it starts, the wallpaper picker opens the
 * settings activity named by the wallpaper's meta-data and gives the engine a surface. The sample
 * feed in stubs/feed is served by the feed server stand-in. Run with: mvn -q test -Dtest=StartApp
 */
public class StartApp extends AppHost {

    private final File out = new File("target/start");

    @Test
    public void start() throws Exception {
        out.mkdirs();
        server = FeedServer.start(new File("stubs/feed"));

        MainActivity main = launch();
        RecyclerView grid = main.findViewById(R.id.recycle);
        waitFor(() -> grid.getChildCount() > 0);
        letRun(2000);
        System.out.println(SplashScreen.class.getSimpleName() + " opened " + main.getLocalClassName() + "; the more-apps grid shows:");
        for (int i = 0; i < grid.getChildCount(); i++) {
            System.out.println("  " + ((TextView) grid.getChildAt(i).findViewById(R.id.textInListView)).getText());
        }
        screenshot(main.getWindow().getDecorView(), "main.png");

        Settings settings = openSettings();
        letRun(1000);
        System.out.println(settings.getLocalClassName() + " shows "
                + ((RecyclerView) settings.findViewById(R.id.recyclerview)).getAdapter().getItemCount() + " background tiles and "
                + ((RecyclerView) settings.findViewById(R.id.leafsrecyclerview)).getAdapter().getItemCount() + " star tiles");
        screenshot(settings.getWindow().getDecorView(), "settings.png");

        Bitmap frame = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        WallpaperServices.WallpaperEngine engine = show(Robolectric.buildService(WallpaperServices.class).create().get(), frame, () -> { });
        idle(2000);
        engine.onVisibilityChanged(false);
        write(frame, "wallpaper.png");
    }

    private void screenshot(View view, String name) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide cross-fades each icon in, timed from the first draw: draw once, let it finish.
        view.draw(new Canvas(bitmap));
        letRun(500);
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
