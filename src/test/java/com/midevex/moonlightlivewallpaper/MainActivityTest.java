/*
 * Drives the main screen end to end through AppHost. Each test sets the network, installed
 * packages, saved preferences or served feeds, launches through the splash screen, then checks
 * views, started intents, dialogs and the static lists the screen fills (AppState.bitmaps and
 * paths, MainActivity.apps). Online tests wait on real threads with gridOf or waitFor, while
 * offline ones move the main looper's clock with idle. Feeds come from AppHost.feed, so each app's
 * name is also its package and market id.
 */
package com.midevex.moonlightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppHost {

    /**
     * Reduces the exit-list entries to their names, so whole lists can be compared in feed order
     * with one assertEquals.
     */
    private static List<String> names(List<AppInfo> apps) {
        List<String> names = new ArrayList<>();
        for (AppInfo app : apps)
            names.add(app.getAppName());
        return names;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Polls in real time until the grid has exactly apps children, which is how online tests know
     * both feeds were fetched and bound. A count that is never reached ends in waitFor's timeout.
     */
    private RecyclerView gridOf(MainActivity main, int apps) {
        RecyclerView grid = main.findViewById(R.id.recycle);
        waitFor(() -> grid.getChildCount() == apps);
        return grid;
    }

    @Test
    public void backgroundListHoldsBuiltInsThenUserImagesThenAddTileAndReadsChoices() throws Exception {
        // The picture reaches the app only through its content URI. The RoboCursor answers a query
        // on readable with the file's path in the DATA column.
        File picture = folder.newFile("picture.png");
        Files.write(picture.toPath(), png(30, 60));
        Uri readable = Uri.parse("content://gallery.example/images/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][] {{picture.getPath()}});
        shadowOf(app.getContentResolver()).setCursor(readable, cursor);
        // Keys 500 and 600 are saved user images. 500 resolves through the cursor to the 30 by 60
        // file, while 600 names a URI that no cursor answers.
        prefs("").edit().putString("500", readable.toString()).putString("600", "content://gallery.example/images/2").commit();
        // The Check preferences hold the last choices, which launch must copy into AppState.
        prefs("Check").edit().putInt("selectSingleImagePosition", 13).putInt("selectStarImagePosition", 2).putInt("selectStarSpeed", 1).commit();
        online(false);
        launch();

        // The 15 entries are the built-ins at 0 to 11 (path "11" at index 11), then the two user
        // images, then the add tile at 14.
        assertEquals(15, AppState.bitmaps.size());
        assertEquals(15, AppState.paths.size());
        assertEquals("11", AppState.paths.get(11));
        // A built-in comes back 80 wide, while the user picture, 30 wide on disk, comes back 10
        // wide.
        assertEquals(80, AppState.bitmaps.get(11).getWidth());
        assertEquals(10, AppState.bitmaps.get(AppState.paths.indexOf("500")).getWidth());
        // assertSame rather than equal pixels: the unreadable URI gets the shared fallbackBitmap
        // object itself, and the next line shows it holds the ic_stub drawable.
        assertSame(MainActivity.fallbackBitmap, AppState.bitmaps.get(AppState.paths.indexOf("600")));
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.ic_stub).sameAs(MainActivity.fallbackBitmap));
        assertTrue(BitmapFactory.decodeResource(app.getResources(), R.drawable.add_image).sameAs(AppState.bitmaps.get(14)));
        assertEquals(13, AppState.selectedSinglePosition);
        assertEquals(2, AppState.selectedStarPosition);
        assertEquals(1, AppState.selectedStarSpeed);
    }

    @Test
    public void onlineFeedsFillExitListThenGridLeavingOutInstalledApps() throws Exception {
        // The installed package appears in both feeds, and the asserts show it dropped from each
        // list, leaving four exit apps and two grid cells.
        installed("installed");
        serve(feed("a1", "installed", "a2", "a3", "a4"), feed("g1", "installed", "g2"));
        MainActivity main = launch();
        RecyclerView grid = gridOf(main, 2);

        assertEquals(Arrays.asList("a1", "a2", "a3", "a4"), names(MainActivity.apps));
        assertEquals("g1", text(grid.getChildAt(0), R.id.textInListView));
        assertEquals("g2", text(grid.getChildAt(1), R.id.textInListView));
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        ImageView icon = grid.getChildAt(0).findViewById(R.id.imageView);
        // Waits until the first cell's image is no longer a plain BitmapDrawable, that is, until
        // the served icon has been answered, before checking the banner.
        waitFor(() -> !(icon.getDrawable() instanceof BitmapDrawable));
        assertEquals(View.VISIBLE, main.findViewById(R.id.banner_lay).getVisibility());
        assertTrue(((ViewGroup) main.findViewById(R.id.banner)).getChildAt(0) instanceof AdView);
    }

    @Test
    public void tooFewNewAppsTakeTheWholeFirstFeedAndLeaveTheExitDialogEmpty() throws Exception {
        // With a2 installed, only two of the three apps are new. The asserts show that the whole
        // first feed, installed app included, then becomes MainActivity.apps, while the exit
        // dialog's first slot stays blank with no click listener.
        installed("a2");
        serve(feed("a1", "a2", "a3"), feed("g1"));
        MainActivity main = launch();
        gridOf(main, 1);

        assertEquals(Arrays.asList("a1", "a2", "a3"), names(MainActivity.apps));
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("", text(dialog.getWindow().getDecorView(), R.id.firstText));
        assertFalse(dialog.findViewById(R.id.firstImage).hasOnClickListeners());
    }

    @Test
    public void aFailedFeedShowsTheErrorAndRetryFetchesBothFeedsAgain() throws Exception {
        // A null latest feed makes the server answer 404 for it, while the main feed still loads.
        // The exit list fills, but the grid is hidden behind the error and the retry text.
        serve(feed("a1", "a2", "a3", "a4"), null);
        MainActivity main = launch();
        View retry = main.findViewById(R.id.textView1);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("a1", "a2", "a3", "a4"), names(MainActivity.apps));
        assertEquals(View.VISIBLE, main.findViewById(R.id.net_error).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.progressBar1).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycle).getVisibility());

        // After retry both lists hold the new server's apps, so retry fetches the main feed again
        // too, not only the one that failed.
        server.stop();
        serve(feed("a5", "a6", "a7", "a8"), feed("g1"));
        retry.performClick();
        assertEquals("g1", text(gridOf(main, 1).getChildAt(0), R.id.textInListView));
        assertEquals(Arrays.asList("a5", "a6", "a7", "a8"), names(MainActivity.apps));
    }

    @Test
    public void offlineCheckShowsErrorAfterFifteenTriesAndRetryChecksAgainThenFetchesOnceOnline() throws Exception {
        // Offline, the error waits on the main looper's clock. It is still hidden after 14 s of
        // idling and visible once 15 s have passed.
        online(false);
        MainActivity main = launch();
        View error = main.findViewById(R.id.net_error);
        View retry = main.findViewById(R.id.textView1);
        View progress = main.findViewById(R.id.progressBar1);
        idle(14000);
        assertEquals(View.GONE, error.getVisibility());
        idle(1000);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());

        // Retry hides the error, shows progress and starts a fresh 15 s round, which fails again
        // while still offline.
        retry.performClick();
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        idle(15000);
        assertEquals(View.VISIBLE, error.getVisibility());

        // Only once the network is back and feeds are served does retry fetch, and the grid then
        // shows the later feed.
        online(true);
        serve(feed("a1", "a2", "a3", "a4"), feed("later"));
        retry.performClick();
        assertEquals("later", text(gridOf(main, 1).getChildAt(0), R.id.textInListView));
    }

    @Test
    public void tappingAGridCellOpensThatApp() throws Exception {
        serve(feed("a1", "a2", "a3", "a4"), feed("g1", "g2"));
        RecyclerView grid = gridOf(launch(), 2);
        // The tap goes through the list's own touch dispatch, as a finger would. Cell 1 must start
        // a VIEW intent carrying g2's market URL.
        tap(grid, grid.getChildAt(1));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=g2", opened.getDataString());
    }

    @Test
    public void setWallpaperAsksForThisLiveWallpaper() {
        // Offline, so launch needs no feed server. The button alone must start the system's live
        // wallpaper chooser, naming WallpaperServices as the component.
        online(false);
        launch().findViewById(R.id.setWallpaper).performClick();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(app, WallpaperServices.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void menuOpensTheMarketWhenOnline() throws Exception {
        serve(feed("a1", "a2", "a3", "a4"), feed("g1"));
        MainActivity main = launch();
        // Rate opens the market page of the app's own package; more opens a publisher search.
        shadowOf(main).clickMenuItem(R.id.action_rate);
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        shadowOf(main).clickMenuItem(R.id.action_more);
        assertEquals("market://search?q=pub:Sample+Publisher", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void menuSaysNoInternetWhenOffline() {
        // Offline, the more-apps item starts nothing and shows a dialog whose message mentions No
        // Internet.
        online(false);
        MainActivity main = launch();
        shadowOf(main).clickMenuItem(R.id.action_more);

        assertNull(shadowOf(app).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog.getWindow().getDecorView(), android.R.id.message).contains("No Internet"));
    }

    @Test
    public void backOnlineShowsTheFirstFourAppsToOpenCancelOrExit() throws Exception {
        // The main feed has five apps, but the dialog's four slots take the first four in order,
        // leaving a5 out.
        serve(feed("a1", "a2", "a3", "a4", "a5"), feed("g1"));
        MainActivity main = launch();
        gridOf(main, 1);
        main.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View exitView = dialog.getWindow().getDecorView();
        assertEquals("a1", text(exitView, R.id.firstText));
        assertEquals("a4", text(exitView, R.id.fourthText));

        // Each slot opens its own app's market page, so the third image gives a3.
        dialog.findViewById(R.id.thirdImage).performClick();
        assertEquals("market://details?id=a3", shadowOf(app).getNextStartedActivity().getDataString());
        // Cancel only dismisses the dialog and the activity keeps running. A second back opens a
        // fresh dialog whose exit image finishes it.
        dialog.findViewById(R.id.cancelImage).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitImage).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backOfflineClosesTheApp() {
        // Offline, back finishes the activity at once and no dialog is ever created.
        online(false);
        MainActivity main = launch();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
