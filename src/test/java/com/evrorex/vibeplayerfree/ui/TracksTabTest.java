/*
 * Runs the Tracks tab of MainActivity under Robolectric, with MediaScannerStandIn as a shadow, on
 * copies of two sample tracks in a temporary folder. Helpers lay out the tab's RecyclerView and
 * map a position to its Track through the adapter's item id and AppState.library. Others open row
 * menus, select rows, pick contextual-bar actions and drive dialogs. members and storedTitle read
 * playlists and titles back from the media store through the content resolver. Each test calls
 * start() after the AppState reset, then checks sorting, search, playback, favorites, queue,
 * playlists, rename, delete or the handoff to MakerActivity.
 */
package com.evrorex.vibeplayerfree.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.activity.MakerActivity;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.stubs.MediaScannerStandIn;

import org.junit.Rule;
import org.junit.Before;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import unnamed.AppState;
import unnamed.Track;
import unnamed.TrackListFragment;

/** Issue 5, the Tracks tab from the start: sort, search, and the track actions on the stand-in's rows. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class TracksTabTest {

    /**
     * Holds the copied music folder; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Robolectric keeps static fields between tests: each test starts as a fresh process would. */
    @Before
    public void freshProcess() {
        AppState.resetState();
        AppState.database = null;
        AppState.trackSortOrder = "track_name_asc";
        AppState.noDuplicatesInPlaylists = false;
    }

    /**
     * Set by start() and replaced when a test rebuilds the main screen.
     */
    private MainActivity activity;

    /** Starts the app on copies of the two sample tracks, the first run already done. */
    private void start() throws Exception {
        // The samples are copied so that the delete and rename tests change only the copies, never
        // the shared sample folder.
        File music = tmp.newFolder("Music");
        for (File f : new File("stubs/media/Music/Tones").listFiles()) {
            Files.copy(f.toPath(), new File(music, f.getName()).toPath());
        }
        AppHost.start(music);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("vibereminder1.0", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Finds the Tracks tab by fragment type, and fails the test with an AssertionError when there
     * is none.
     */
    private TrackListFragment tracksTab() {
        for (Fragment page : activity.getSupportFragmentManager().getFragments()) {
            if (page instanceof TrackListFragment) return (TrackListFragment) page;
        }
        throw new AssertionError("no Tracks tab");
    }

    /**
     * Each call lays the list out again at 480 by 800, so rows and view holders reflect the latest
     * adapter contents before positions are read.
     */
    private RecyclerView list() {
        RecyclerView list = tracksTab().getView().findViewById(R.id.recyclerview);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * A position without a view holder in the laid-out area gives null here, and reading itemView
     * then throws.
     */
    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    /** The track shown at this position of the Tracks tab. */
    private Track shown(int position) {
        RecyclerView list = list();
        // The adapter's item id is the track id, which AppState.library resolves to the Track
        // object.
        long id = list.getAdapter().getItemId(position);
        return AppState.library.findTrackById(id);
    }

    /**
     * Expands the row's menu first. After idling, the row is fetched again so the button is looked
     * up on the view bound after expanding.
     */
    private void clickRowButton(int position, int buttonId) {
        row(position).findViewById(R.id.imageview_menu_expand).performClick();
        ShadowLooper.idleMainLooper();
        row(position).findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the most recently shown dialog; each action opens its own, so this is the newest
     * one.
     */
    private AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the item view from the list's adapter and passes it to performItemClick, which calls
     * the dialog's item listener with that position.
     */
    private void clickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        ShadowLooper.idleMainLooper();
    }

    private void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search for the first EditText, used to type into the playlist name and rename
     * dialogs.
     */
    private static EditText editText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = editText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The tests take options items from the toolbar's menu and pass them to the tab's
     * onOptionsItemSelected.
     */
    private MenuItem menuItem(int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        return toolbar.getMenu().findItem(id);
    }

    /** Long press on a row starts the selection; more rows are added with a tap. */
    private void select(int... positions) {
        row(positions[0]).findViewById(R.id.linearlayout_root).performLongClick();
        ShadowLooper.idleMainLooper();
        // Each tap is followed by idling, so the selection change is handled before the next row
        // is fetched.
        for (int i = 1; i < positions.length; i++) {
            row(positions[i]).findViewById(R.id.linearlayout_root).performClick();
            ShadowLooper.idleMainLooper();
        }
    }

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

    /** Picks an item of the contextual bar that the selection opened. */
    private void clickSelectionAction(int id) {
        // Finds the contextual bar opened by the selection in the window's decor view. Its action
        // menu then runs the item by id, as a tap would.
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        find(bar, ActionMenuView.class).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private ArrayList<Long> members(String playlistName) {
        ArrayList<Long> ids = new ArrayList<>();
        Uri playlists = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
        // Looks up the playlist id by exact name; returns null when no playlist has that name.
        try (Cursor c = activity.getContentResolver().query(playlists, new String[]{"_id"}, "name = ?", new String[]{playlistName}, null)) {
            if (c == null || !c.moveToFirst()) return null;
            Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external", c.getLong(0));
            // Members come back in play_order, so get(0) is the first track of the playlist.
            try (Cursor m = activity.getContentResolver().query(members, new String[]{"audio_id"}, null, null, "play_order")) {
                while (m.moveToNext()) ids.add(m.getLong(0));
            }
        }
        return ids;
    }

    private String storedTitle(long trackId) {
        Uri uri = android.content.ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, trackId);
        // Returns null when the media store has no row for the id, which the delete tests use to
        // confirm removal.
        try (Cursor c = activity.getContentResolver().query(uri, new String[]{"title"}, null, null, null)) {
            return c != null && c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /**
     * Choosing author first makes the later name choice a new key, which starts ascending.
     * Choosing name again flips it to descending, so the track shown first moves to position 1,
     * and the choice is saved under pref_sorting_tracks_tab.
     */
    @Test
    public void sortChoiceIsSavedAndReadBackAtTheNextStart() throws Exception {
        start();
        TrackListFragment tab = tracksTab();
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_author));
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_name));
        String first = shown(0).getTitle();
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_name));
        assertEquals("track_name_desc", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_sorting_tracks_tab", null));
        assertEquals(first, shown(1).getTitle());

        // The in-memory order is set back to ascending, so the rebuilt activity can only show
        // descending by reading the saved preference.
        AppState.trackSortOrder = "track_name_asc";
        activity.finish();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("track_name_desc", AppState.trackSortOrder);
        assertEquals(first, shown(1).getTitle());
    }

    /**
     * Repeating author alternates between asc and desc. Switching to date added or date released
     * starts descending, and switching to name starts ascending, after which the two titles are in
     * case-insensitive order.
     */
    @Test
    public void choosingTheSortKeyAgainFlipsItsDirectionAndANewKeyStartsWithItsDefault() throws Exception {
        start();
        TrackListFragment tab = tracksTab();
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_author));
        assertEquals("author_name_asc", AppState.trackSortOrder);
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_author));
        assertEquals("author_name_desc", AppState.trackSortOrder);
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_author));
        assertEquals("author_name_asc", AppState.trackSortOrder);
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_date_added));
        assertEquals("track_date_added_desc", AppState.trackSortOrder);
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_date_released));
        assertEquals("track_date_released_desc", AppState.trackSortOrder);
        tab.onOptionsItemSelected(menuItem(R.id.action_sort_name));
        assertEquals("track_name_asc", AppState.trackSortOrder);
        assertTrue(shown(0).getTitle().compareToIgnoreCase(shown(1).getTitle()) <= 0);
    }

    @Test
    public void searchFiltersTheShownTabByTitleIgnoringCase() throws Exception {
        start();
        String title = shown(1).getTitle();
        MenuItem search = menuItem(R.id.action_search);
        search.expandActionView();
        SearchView view = (SearchView) search.getActionView();
        // Takes three characters from index 1 of the second title and upper-cases them, so the
        // match must ignore case and need not start at the beginning of the title. Only that track
        // must remain.
        view.setQuery(title.substring(1, 4).toUpperCase(), false);
        view.setQuery(title.substring(1, 4).toUpperCase(), false);
        ShadowLooper.idleMainLooper();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(title, shown(0).getTitle());
        // Clearing the query shows both tracks again.
        view.setQuery("", false);
        assertEquals(2, list().getAdapter().getItemCount());
    }

    @Test
    public void tapOnARowPlaysThatTrack() throws Exception {
        start();
        // Installs the audio decoders so the player service can decode the sample track.
        AppHost.installAudioDecoders();
        Track track = shown(1);
        row(1).findViewById(R.id.linearlayout_root).performClick();
        ShadowLooper.idleMainLooper();
        // Right after the tap, the service's current track has the tapped row's id.
        assertEquals(track.getId(), AppState.playerService.getCurrentTrack().getId());
        // a second on (the track lasts two): the player's thread decodes it meanwhile, and it is still the one playing
        for (int i = 0; i < 100; i++) {
            // Each round sleeps 2 ms of real time for the decoding thread and advances the main
            // looper by 10 ms, so 100 rounds move the looper about one second.
            Thread.sleep(2);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertEquals(track.getId(), AppState.playerService.getCurrentTrack().getId());
        assertTrue(AppState.playerService.isPlaying());
    }

    /**
     * Pressing favorite twice on the same row must leave exactly one entry, the track's id, in the
     * favorites playlist.
     */
    @Test
    public void favoriteButtonAddsTheTrackToTheFavoritesPlaylistOnce() throws Exception {
        start();
        long id = shown(0).getId();
        clickRowButton(0, R.id.imagebutton_expanding_menu_favorite);
        clickRowButton(0, R.id.imagebutton_expanding_menu_favorite);
        ArrayList<Long> favorites = members("VibePlayer Favorites");
        assertEquals(1, favorites.size());
        assertEquals(id, (long) favorites.get(0));
    }

    /**
     * After both rows are selected, the queue action must put both ids in the queue playlist and
     * end the action mode.
     */
    @Test
    public void selectionAddsTheSelectedTracksToTheQueue() throws Exception {
        start();
        long first = shown(0).getId(), second = shown(1).getId();
        select(0, 1);
        clickSelectionAction(R.id.action_queue_add);
        ArrayList<Long> queue = members("VibePlayer Queue");
        assertEquals(2, queue.size());
        assertTrue(queue.contains(first) && queue.contains(second));
        assertFalse(tracksTab().isActionModeActive());
    }

    @Test
    public void selectionAddsToANewPlaylistNamedInTheDialog() throws Exception {
        start();
        long id = shown(1).getId();
        select(1);
        clickSelectionAction(R.id.action_playlist_add);
        // Item 0 of the playlist chooser is the new-playlist entry, which opens a dialog asking
        // for the name.
        clickItem(dialog(), 0);
        AlertDialog name = dialog();
        editText(name.getWindow().getDecorView()).setText("Road trip");
        clickButton(name, DialogInterface.BUTTON_POSITIVE);
        ArrayList<Long> members = members("Road trip");
        assertNotNull(members);
        assertEquals(1, members.size());
        assertEquals(id, (long) members.get(0));
    }

    @Test
    public void renameWritesTheNewTitleToTheStandIn() throws Exception {
        start();
        // With hasVibrator false, the edit button's dialog is the rename dialog whose text field
        // is filled here.
        AppState.hasVibrator = false;
        long id = shown(0).getId();
        clickRowButton(0, R.id.imagebutton_expanding_menu_edit);
        AlertDialog rename = dialog();
        editText(rename.getWindow().getDecorView()).setText("Renamed hum");
        clickButton(rename, DialogInterface.BUTTON_POSITIVE);
        // The new title must show both in the media store and in the app's in-memory library.
        assertEquals("Renamed hum", storedTitle(id));
        assertEquals("Renamed hum", AppState.library.findTrackById(id).getTitle());
    }

    @Test
    public void deleteRemovesTheRowAndTheFile() throws Exception {
        start();
        Track track = shown(0);
        File file = new File(track.getPath());
        assertTrue(file.exists());
        clickRowButton(0, R.id.imagebutton_expanding_menu_delete);
        // The positive button removes both the media store row and the file, leaving one row in
        // the list.
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertNull(storedTitle(track.getId()));
        assertFalse(file.exists());
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void createVibrationOpensTheMakerWithTheTrack() throws Exception {
        start();
        // With hasVibrator true, the edit button opens a list whose first item starts
        // MakerActivity.
        AppState.hasVibrator = true;
        Track track = shown(0);
        clickRowButton(0, R.id.imagebutton_expanding_menu_edit);
        clickItem(dialog(), 0);
        Intent maker = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakerActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals("audio", maker.getStringExtra("target_tab"));
        // The data extra is the track id and path joined by '|'.
        assertEquals(track.getId() + "|" + track.getPath(), maker.getStringExtra("data"));
    }

    @Test
    public void selectionDeleteRemovesEveryRowAndFileWithItsProgress() throws Exception {
        // Runs AsyncTask work inline on the calling thread, so the background delete and its
        // progress finish within the button click.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        start();
        Track first = shown(0), second = shown(1);
        select(0, 1);
        clickSelectionAction(R.id.action_delete);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
        assertNull(storedTitle(first.getId()));
        assertNull(storedTitle(second.getId()));
        assertFalse(new File(first.getPath()).exists() || new File(second.getPath()).exists());
        assertEquals(0, list().getAdapter().getItemCount());
        assertFalse(tracksTab().isActionModeActive());
    }

    @Test
    public void vibrationOptionOfDeleteRemovesOnlyTheTracksVibrationFile() throws Exception {
        start();
        Track track = shown(0);
        // Creates a file named after the track path plus .vibe, so the neutral delete option has
        // something to remove.
        File vibration = new File(track.getPath() + ".vibe");
        assertTrue(vibration.createNewFile());
        clickRowButton(0, R.id.imagebutton_expanding_menu_delete);
        clickButton(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertFalse(vibration.exists());
        assertTrue(new File(track.getPath()).exists());
        // The neutral option leaves both the track file and its media store row in place.
        assertEquals(track.getTitle(), storedTitle(track.getId()));
    }

    @Test
    public void aUserPlaylistTakesATrackTwiceUnlessDuplicatesAreRefused() throws Exception {
        start();
        long id = shown(0).getId();
        // The first pass allows duplicates and expects two entries; the second refuses them and
        // expects one. Each pass creates its own playlist holding the track, then adds the same
        // track again.
        for (boolean refuse : new boolean[]{false, true}) {
            AppState.noDuplicatesInPlaylists = refuse;
            String name = refuse ? "No doubles" : "Doubles";
            select(0);
            clickSelectionAction(R.id.action_playlist_add);
            clickItem(dialog(), 0);
            AlertDialog dialog = dialog();
            editText(dialog.getWindow().getDecorView()).setText(name);
            clickButton(dialog, DialogInterface.BUTTON_POSITIVE);
            select(0);
            clickSelectionAction(R.id.action_playlist_add);
            // the chooser lists "New playlist" first, then the playlists by their shown titles
            AlertDialog chooser = dialog();
            ListView items = chooser.getListView();
            // Position 0 is the new-playlist entry, so the search starts at 1 and stops at the
            // item whose text equals the playlist name.
            int position = 1;
            while (!name.equals(String.valueOf(items.getAdapter().getItem(position)))) position++;
            clickItem(chooser, position);
            // With duplicates refused, the second add leaves the playlist at one entry; otherwise
            // the same id appears twice.
            assertEquals(refuse ? 1 : 2, members(name).size());
            assertEquals(id, (long) members(name).get(0));
        }
    }
}
