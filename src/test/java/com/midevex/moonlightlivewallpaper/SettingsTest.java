/*
 * Checks the settings screen that the wallpaper picker opens: its background row of built-ins,
 * user images and add tile, its star row, and the star-speed dialog. It asserts both the static
 * AppState fields and the values saved to SplashScreen.checkPrefs or the plain preferences.
 * Settings are opened after a launch so that MainActivity has first filled AppState. The helpers
 * tap tiles through touch dispatch, answer gallery picks as activity results and delete by key,
 * each checking that bitmaps and paths stay the same length.
 */
package com.midevex.moonlightlivewallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class SettingsTest extends AppHost {

    /**
     * Counts gallery picks within one test, so each picked URI is distinct.
     */
    private int picks;

    /**
     * Launch comes first because the settings rows read what launch left in AppState. Offline
     * keeps the launch free of a feed server.
     */
    private Settings open() throws Exception {
        online(false);
        launch();
        return openSettings();
    }

    /**
     * cell scrolls the position into view and idles, so the holder exists before a child view is
     * looked up in it.
     */
    private static View tile(RecyclerView row, int position, int id) {
        return cell(row, position).itemView.findViewById(id);
    }

    /**
     * Compares constant states because each getDrawable call returns a new drawable object for the
     * same resource.
     */
    private void assertBorder(int border, View tile) {
        Drawable expected = app.getDrawable(border);
        assertEquals(expected.getConstantState(), tile.getBackground().getConstantState());
    }

    /** Taps the add tile and picks an image in the gallery; returns the new image's saved key. */
    private String addImage(Settings settings, RecyclerView row) {
        // The add tile is always last, so its index is the size minus one before the pick, for
        // example 12 of 13.
        int addTile = AppState.bitmaps.size() - 1;
        tap(row, tile(row, addTile, R.id.adapterimg));
        // The tap must start an ACTION_PICK for result with request code 2, which the test then
        // answers as the gallery would, with a fresh content URI.
        ShadowActivity.IntentForResult pick = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(2, pick.requestCode);
        Uri picked = Uri.parse("content://gallery.example/images/" + ++picks);
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        idle(0);

        // From 13 entries with the add tile at 12, the new image takes index 12 and the add tile
        // moves to 13, still the same addImageBitmap object. The key at 12 must map to the picked
        // URI.
        assertEquals(addTile + 2, AppState.bitmaps.size());
        assertEquals(AppState.bitmaps.size(), AppState.paths.size());
        assertNotNull(AppState.bitmaps.get(addTile));
        assertSame(settings.addImageBitmap, AppState.bitmaps.get(addTile + 1));
        String key = AppState.paths.get(addTile);
        assertEquals(picked.toString(), prefs("").getString(key, null));
        return key;
    }

    /**
     * Deletes by key, not by index, because indexes shift after each removal. The key must leave
     * both AppState.paths and the preferences.
     */
    private void delete(RecyclerView row, String key) {
        tile(row, AppState.paths.indexOf(key), R.id.deleteButton).performClick();
        idle(0);
        assertFalse(AppState.paths.contains(key));
        assertFalse(prefs("").contains(key));
        assertEquals(AppState.bitmaps.size(), AppState.paths.size());
    }

    private AlertDialog speedDialog(Settings settings) {
        settings.findViewById(R.id.lstarspped).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * A speed of -1 leaves the list untouched, so the button acts on whatever was preselected.
     */
    private static void choose(AlertDialog dialog, int speed, int button) {
        ListView list = dialog.getListView();
        if (speed >= 0)
            list.performItemClick(list.getAdapter().getView(speed, null, list), speed, speed);
        dialog.getButton(button).performClick();
        idle(0);
    }

    @Test
    public void wallpaperPickerOpensSettingsWithItsRowsAndBannerThatUpAndDoneClose() throws Exception {
        // The network is off for the launch and on when settings opens, and with it on the banner
        // row is visible.
        online(false);
        launch();
        online(true);
        Settings settings = openSettings();
        // With no user images saved, the 13 tiles are the 12 built-ins plus the add tile.
        assertEquals(13, ((RecyclerView) settings.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
        assertEquals(4, ((RecyclerView) settings.findViewById(R.id.leafsrecyclerview)).getAdapter().getItemCount());
        assertTrue(settings.findViewById(R.id.lstarspped).hasOnClickListeners());
        assertEquals(View.VISIBLE, settings.findViewById(R.id.banner_lay).getVisibility());

        Toolbar toolbar = settings.findViewById(R.id.toolbar1);
        // Clicks every ImageButton in the toolbar, where the up control sits, and that click must
        // finish the activity.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        }
        assertTrue(settings.isFinishing());
        Settings again = openSettings();
        shadowOf(again).clickMenuItem(R.id.setting_done);
        assertTrue(again.isFinishing());
    }

    @Test
    public void tappingABackgroundTileChoosesItButNeverTheAddTile() throws Exception {
        Settings settings = open();
        RecyclerView row = settings.findViewById(R.id.recyclerview);
        // Choosing tile 1 updates AppState and the Check preference together. Tile 1 gets the
        // border drawable and tile 0 the border1 drawable.
        tap(row, tile(row, 1, R.id.adapterimg));
        assertEquals(1, AppState.selectedSinglePosition);
        assertEquals(1, SplashScreen.checkPrefs.getInt("selectSingleImagePosition", -1));
        assertBorder(R.drawable.border, tile(row, 1, R.id.adapterrelative));
        assertBorder(R.drawable.border1, tile(row, 0, R.id.adapterrelative));

        // Index 12 is the add tile here, and tapping it leaves the selection at 1.
        tap(row, tile(row, 12, R.id.adapterimg));
        assertEquals(1, AppState.selectedSinglePosition);
    }

    @Test
    public void anAddedImageComesBeforeTheAddTileAndAtTheNextStart() throws Exception {
        Settings settings = open();
        String key = addImage(settings, settings.findViewById(R.id.recyclerview));
        // Relaunching rebuilds AppState from the preferences: 12 built-ins, the saved image at 12
        // and the add tile at 13, for 14 in all.
        launch();
        assertEquals(14, AppState.bitmaps.size());
        assertEquals(12, AppState.paths.indexOf(key));
    }

    @Test
    public void deletingUserImagesOneByOneRemovesEachTileAndItsOwnKey() throws Exception {
        // 600 names a URI that no cursor answers, yet it still counts as a user image. Index 12
        // shows a delete button, while built-in 11 and the add tile at 13 do not.
        prefs("").edit().putString("600", "content://gallery.example/images/unreadable").commit();
        Settings settings = open();
        RecyclerView row = settings.findViewById(R.id.recyclerview);
        assertEquals(View.GONE, tile(row, 11, R.id.deleteButton).getVisibility());
        assertEquals(View.VISIBLE, tile(row, 12, R.id.deleteButton).getVisibility());
        assertEquals(View.GONE, tile(row, 13, R.id.deleteButton).getVisibility());
        String first = addImage(settings, row);
        String second = addImage(settings, row);
        // Selecting the second added image first shows that deleting the selected tile moves the
        // choice back to 0, in AppState and in the preferences.
        tap(row, tile(row, AppState.paths.indexOf(second), R.id.adapterimg));

        delete(row, second);
        assertEquals(0, AppState.selectedSinglePosition);
        assertEquals(0, SplashScreen.checkPrefs.getInt("selectSingleImagePosition", -1));
        delete(row, first);
        // With 600 gone as well no user keys remain, so the next launch is back to 13 entries.
        delete(row, "600");
        launch();
        assertEquals(13, AppState.bitmaps.size());
    }

    @Test
    public void tappingAStarChoosesIt() throws Exception {
        Settings settings = open();
        RecyclerView stars = settings.findViewById(R.id.leafsrecyclerview);
        View star = tile(stars, 2, R.id.image_view2);
        Drawable stub = app.getDrawable(R.drawable.ic_stub);
        // Waits for the star image to replace the ic_stub placeholder, told apart by its intrinsic
        // width, before clicking.
        waitFor(() -> ((ImageView) star).getDrawable().getIntrinsicWidth() != stub.getIntrinsicWidth());
        star.performClick();
        idle(0);
        assertEquals(2, AppState.selectedStarPosition);
        assertEquals(2, SplashScreen.checkPrefs.getInt("selectStarImagePosition", -1));
        assertBorder(R.drawable.border, tile(stars, 2, R.id.main_rel2));
        assertBorder(R.drawable.border1, tile(stars, 0, R.id.main_rel2));
    }

    @Test
    public void starSpeedDialogSavesOnOkOnlyAndKeepsThePreselectedSpeed() throws Exception {
        // Speed 2 is saved before launch, so the dialog opens with it checked.
        prefs("Check").edit().putInt("selectStarSpeed", 2).commit();
        Settings settings = open();
        AlertDialog dialog = speedDialog(settings);
        assertEquals(2, dialog.getListView().getCheckedItemPosition());
        // OK with no new choice keeps the saved 2.
        choose(dialog, -1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, SplashScreen.checkPrefs.getInt("selectStarSpeed", -1));

        dialog = speedDialog(settings);
        // Picking 0 and then Cancel changes nothing in AppState or the preferences.
        choose(dialog, 0, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, AppState.selectedStarSpeed);
        assertEquals(2, SplashScreen.checkPrefs.getInt("selectStarSpeed", -1));

        dialog = speedDialog(settings);
        // Only OK after a pick writes the new speed 1 to both places.
        choose(dialog, 1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, AppState.selectedStarSpeed);
        assertEquals(1, SplashScreen.checkPrefs.getInt("selectStarSpeed", -1));
    }
}
