/*
 * Drives the library tabs chooser dialog end to end under Robolectric. It opens
 * LibraryTabsFragment over a started MainActivity, finds the dialog's RecyclerView and lays it out
 * so rows get view holders, then clicks row checkboxes, drags rows through the ItemTouchHelper
 * callback and presses dialog buttons. The saved choice is read back from the default shared
 * preferences under pref_library_tabs_selected as tab names joined by '|'. The first test also
 * rebuilds MainActivity and checks its TabLayout.
 */
package com.evrorex.vibeplayerfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;

import unnamed.AppState;
import unnamed.LibraryTabsFragment;

/** Issue 5, job 8: the library tabs chooser saves the checked tabs in their order; the pager shows them after the restart. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {

    /**
     * Depth-first search that checks the view itself before its children, in child order, and
     * returns the first view of the given type, or null when none matches.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Measures and lays out the list at a fixed 480 by 800 size. Without a layout pass the
     * RecyclerView has no children, so findViewHolderForAdapterPosition would return null.
     */
    private static RecyclerView laidOut(RecyclerView rows) {
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return rows;
    }

    /** Moves a row as a drag over the rows does: the chooser's touch callback gets each step. */
    private static void drag(RecyclerView rows, int from, int to) throws Exception {
        // Relies on the chooser having attached its ItemTouchHelper as the list's first item
        // decoration.
        ItemTouchHelper helper = (ItemTouchHelper) rows.getItemDecorationAt(0);
        // The helper keeps its callback in a private field, so reflection is the only way to reach
        // it.
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        // Moves one position at a time so each onMove swaps neighbours. For example, 5 to 0 gives
        // the steps 5 to 4, 4 to 3, 3 to 2, 2 to 1 and 1 to 0.
        int step = from < to ? 1 : -1;
        for (int i = from; i != to; i += step) {
            // The list is laid out again before each step so the view holders match the adapter
            // positions left by the previous move.
            callback.onMove(rows, laidOut(rows).findViewHolderForAdapterPosition(i), rows.findViewHolderForAdapterPosition(i + step));
        }
    }

    /** Robolectric keeps static fields between tests: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppState.resetState();
        AppState.database = null;
        AppState.trackSortOrder = "track_name_asc";
        AppState.noDuplicatesInPlaylists = false;
    }

    @Test
    public void checkedTabsShowInTheirChosenOrderAfterTheRestart() throws Exception {
        AppHost.start(new File("stubs/media/Music/Tones"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new LibraryTabsFragment().show(activity.getSupportFragmentManager(), "tabs");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = laidOut(find(dialog.getWindow().getDecorView(), RecyclerView.class));

        // Tracks|Albums|Authors|Genres|Folders|Playlists|Videos: leave out Albums and Videos, Playlists first
        ((CheckBox) rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.checkbox_tab)).performClick();
        ((CheckBox) rows.findViewHolderForAdapterPosition(6).itemView.findViewById(R.id.checkbox_tab)).performClick();
        // The two unchecks above use the original positions: 1 is Albums and 6 is Videos. The drag
        // then lifts Playlists from 5 to the top, giving
        // Playlists|Tracks|Albums|Authors|Genres|Folders|Videos. Dropping the unchecked names
        // leaves the five asserted below.
        drag(rows, 5, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the save and the dialog that follows it run before the preference is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Playlists|Tracks|Authors|Genres|Folders",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_library_tabs_selected", null));

        // the chooser offers the restart; the next start shows the chosen tabs
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The restart is done by finishing this activity and building a new one, which can only
        // show the chosen tabs by reading the saved preference.
        activity.finish();
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        TabLayout tabs = restarted.findViewById(R.id.tablayout);
        // Only the five checked tabs appear, in the saved order: Playlists first, Tracks second
        // and Folders last.
        assertEquals(5, tabs.getTabCount());
        assertEquals(restarted.getString(R.string.playlists_tab_name), tabs.getTabAt(0).getText().toString());
        assertEquals(restarted.getString(R.string.tracks_tab_name), tabs.getTabAt(1).getText().toString());
        assertEquals(restarted.getString(R.string.folders_tab_name), tabs.getTabAt(4).getText().toString());
    }

    /**
     * Unchecks Tracks, then presses the neutral button, which checks every row again while the
     * dialog stays open. Unchecking all seven and saving stores every tab in the default order, so
     * an empty choice does not leave the pager without tabs.
     */
    @Test
    public void resetChecksEveryTabAndSavingNoneKeepsAllTabs() throws Exception {
        AppHost.start(new File("stubs/media/Music/Tones"));
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        new LibraryTabsFragment().show(activity.getSupportFragmentManager(), "tabs");
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        RecyclerView rows = laidOut(find(dialog.getWindow().getDecorView(), RecyclerView.class));
        // The list is laid out before the first row is read so its view holder exists.
        CheckBox tracks = laidOut(rows).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.checkbox_tab);
        tracks.performClick();
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        // Seven rows, one per tab. Each must be checked after the reset, and each is then
        // unchecked so that nothing is chosen when saving.
        for (int i = 0; i < 7; i++) {
            CheckBox box = laidOut(rows).findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkbox_tab);
            assertTrue(box.isChecked());
            box.performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The stored value lists all seven tabs in the chooser's default order, not an empty
        // string.
        assertEquals("Tracks|Albums|Authors|Genres|Folders|Playlists|Videos",
                PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_library_tabs_selected", null));
    }
}
