/*
 * Exercises the detail list, now playing and the Tracks and Albums browser through their views in
 * Robolectric. start copies three sample media folders into a temporary folder, starts the app
 * host on it, rebuilds the library and starts the playback service, with every media file
 * reporting the same duration. reset clears AppState and restores the sort order, track numbering
 * and album-colour flags that some tests change. The helpers lay the RecyclerView out before
 * finding a row and open a row's expanding menu before pressing its buttons. They also idle the
 * main looper after each click, so dialogs, selections and reloads are done before the asserts.
 */
package com.evrorex.vibeplayerfree.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.stubs.MediaScannerStandIn;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.Playlist;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The actions of the detail list, now playing and the Tracks and Albums browser, as a user reaches them, on copies of the sample media. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaScannerStandIn.class)
public class DetailActionsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private PlaybackService service;
    private Activity activity;
    private String tones;

    @Before
    public void start() throws Exception {
        // Every source reports PlaybackServiceTest's duration and a preparation delay of 0.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PlaybackServiceTest.DURATION_MS, 0));
        // The image loader is a process-wide singleton, so it is initialised only when no earlier
        // test has done so.
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        File media = tmp.newFolder("media");
        for (String folder : new String[]{"Music/Tones", "Music/Ambient", "Videos"}) {
            File copy = new File(media, folder);
            // Each listed folder is copied file by file, not recursively.
            copy.mkdirs();
            for (File f : new File("stubs/media/" + folder).listFiles()) Files.copy(f.toPath(), new File(copy, f.getName()).toPath());
        }
        // Kept in canonical form because it is passed as the folder key in the detail intent.
        tones = new File(media, "Music/Tones").getCanonicalPath();
        AppHost.start(media);
        // The library is rebuilt from the copied files before any test reads tracks or playlists
        // from it.
        AppState.library.refreshLibrary(RuntimeEnvironment.getApplication());
        service = PlaybackServiceTest.startPlaybackService();
    }

    @After
    public void reset() {
        // After resetState, three values some tests change are set back to what the tests expect
        // at start.
        AppState.resetState();
        AppState.browserFolderSortOrder = "track_name_asc";
        AppState.placeholderTrackNumbers = true;
        AppState.albumColorsBackgroundEnabled = true;
    }

    private BrowserActivity openDetail(String tab, String extraData) {
        // extra_data is "key|title|tab", the key being a folder path, album id or playlist id
        // depending on the tab.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
                .putExtra("target_tab", tab).putExtra("extra_data", extraData);
        BrowserActivity detail = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        activity = detail;
        return detail;
    }

    /** The detail list of the folder that holds the two Tones tracks, sorted by name. */
    private BrowserActivity openTones() {
        return openDetail("folder", tones + "|Tones|Folders");
    }

    private RecyclerView list() {
        // Each call lays the list out again, so rows reflect the adapter's latest contents.
        return laidOut(activity.findViewById(R.id.recyclerview));
    }

    private static RecyclerView laidOut(RecyclerView list) {
        // An exact 480 × 1600 size lets the list bind the rows that fit;
        // findViewHolderForAdapterPosition returns null for a row not laid out, so row() would
        // throw for it.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        return list;
    }

    private View row(int position) {
        return list().findViewHolderForAdapterPosition(position).itemView;
    }

    private static View row(RecyclerView list, int position) {
        return laidOut(list).findViewHolderForAdapterPosition(position).itemView;
    }

    private String title(int position) {
        return ((TextView) row(position).findViewById(R.id.textview_details_main_text)).getText().toString();
    }

    private void clickRowButton(int position, int buttonId) {
        clickRowButton(list(), position, buttonId);
    }

    private static void clickRowButton(RecyclerView list, int position, int buttonId) {
        // The button is pressed only after the expand click has been idled, and the row is looked
        // up and laid out afresh each time.
        row(list, position).findViewById(R.id.imageview_menu_expand).performClick();
        ShadowLooper.idleMainLooper();
        row(list, position).findViewById(buttonId).performClick();
        ShadowLooper.idleMainLooper();
    }

    private void select(int... positions) {
        // A long press on the first position starts the selection; each further position is tapped
        // to add it.
        row(positions[0]).findViewById(R.id.linearlayout_root).performLongClick();
        ShadowLooper.idleMainLooper();
        for (int i = 1; i < positions.length; i++) tap(positions[i]);
    }

    private void tap(int position) {
        row(position).findViewById(R.id.linearlayout_root).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void clickItem(AlertDialog dialog, int position) {
        ListView items = dialog.getListView();
        // Builds the row view from the dialog's adapter and clicks it at that position as the list
        // would.
        items.performItemClick(items.getAdapter().getView(position, null, items), position, position);
        ShadowLooper.idleMainLooper();
    }

    private static void clickButton(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order; returns the view itself when it already has the type, the
     * first match below it otherwise, and null when nothing matches.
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

    private MenuItem menuItem(int id) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id);
    }

    /** A tap on an item of the toolbar's menu (or of one of its submenus). */
    private void clickMenu(int id) {
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    private void search(String query) {
        // The search item is expanded so that its SearchView exists before the query is set.
        MenuItem item = menuItem(R.id.action_search);
        item.expandActionView();
        SearchView view = (SearchView) item.getActionView();
        view.setQuery(query, false);
        view.setQuery(query, false);
        ShadowLooper.idleMainLooper();
    }

    /** The title of the contextual bar that the selection opened, or null once it ended. */
    private String selectionTitle() {
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        // Null when no contextual bar is in the window, when it is not visible, or when the
        // activity reports no active selection.
        return bar == null || bar.getVisibility() != View.VISIBLE || !((BrowserActivity) activity).isSelectionActive() ? null : String.valueOf(bar.getTitle());
    }

    private void clickSelectionAction(int id) {
        ActionBarContextView bar = find(activity.getWindow().getDecorView(), ActionBarContextView.class);
        // The action goes through the bar's own menu, the one that carries the selection actions.
        find(bar, ActionMenuView.class).getMenu().performIdentifierAction(id, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * The tracks of the first playlist with that name, or null when none has it.
     */
    private static ArrayList<Track> members(String playlistName) {
        for (Playlist p : AppState.library.getPlaylistsList()) {
            if (p.getName().equals(playlistName)) return AppState.library.getPlaylistTracks(p.getId());
        }
        return null;
    }

    private static EditText editText(View view) {
        return find(view, EditText.class);
    }

    private boolean serviceFlag(String name) throws Exception {
        // Reads a private boolean field of the service by reflection; a name that does not exist
        // throws NoSuchFieldException.
        java.lang.reflect.Field field = PlaybackService.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getBoolean(service);
    }

    /** The repeat icon for the mode that the service is in. */
    private int repeatIcon() throws Exception {
        // Checked in order: repeat-one wins over shuffle, and shuffle over repeat-all and off.
        if (serviceFlag("repeatCurrent")) return R.drawable.exo_icon_repeat_one;
        if (serviceFlag("shuffleMode")) return R.drawable.exo_icon_shuffle_on;
        return serviceFlag("repeatEnabled") ? R.drawable.exo_icon_repeat_all : R.drawable.exo_icon_repeat_off;
    }

    @Test
    public void searchFiltersTheRowsAndAPlayThenQueuesOnlyThoseShown() {
        openTones();
        // The Tones folder holds two tracks.
        assertEquals(2, list().getAdapter().getItemCount());
        String second = title(1);
        // Characters 1 to 4 of the second title, in upper case, so the filter must ignore case and
        // leave only that row.
        search(second.substring(1, 5).toUpperCase());
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals(second, title(0));
        tap(0);
        assertEquals(second, service.getCurrentTrack().getTitle());
        // With only the filtered row queued, skipping forward is expected to stay on the same
        // track.
        service.skipToNext();
        assertEquals(second, service.getCurrentTrack().getTitle());
    }

    @Test
    public void renameFromTheEditChoiceRetitlesTheRow() {
        openTones();
        // The vibrator flag is on when the edit choice opens; item 1 of that choice is the rename
        // dialog used here.
        AppState.hasVibrator = true;
        long id = ((unnamed.TrackAdapter) list().getAdapter()).getTracks().get(0).getId();
        clickRowButton(0, R.id.imagebutton_expanding_menu_edit);
        clickItem(dialog(), 1);
        AlertDialog rename = dialog();
        editText(rename.getWindow().getDecorView()).setText("A renamed hum");
        clickButton(rename, DialogInterface.BUTTON_POSITIVE);
        assertEquals("A renamed hum", title(0));
        assertEquals("A renamed hum", AppState.library.findTrackById(id).getTitle());
    }

    @Test
    public void deleteRemovesTheRowItsFileAndCountsTheHeader() {
        openTones();
        Track track = ((unnamed.TrackAdapter) list().getAdapter()).getTracks().get(0);
        // Confirming is expected to remove the file and the row and to bring the header count to
        // 1.
        clickRowButton(0, R.id.imagebutton_expanding_menu_delete);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(new File(track.getPath()).exists());
        assertEquals(1, list().getAdapter().getItemCount());
        assertTrue(((TextView) activity.findViewById(R.id.textview_header_count)).getText().toString().startsWith("1 "));
    }

    @Test
    public void selectionDeleteRemovesEverySelectedRowAndFile() {
        // AsyncTasks run straight on the calling thread, so the delete finishes before the
        // asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        openTones();
        ArrayList<Track> shown = new ArrayList<>(((unnamed.TrackAdapter) list().getAdapter()).getTracks());
        select(0, 1);
        clickSelectionAction(R.id.action_delete);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        // One more idle lets the list reload after the delete.
        ShadowLooper.idleMainLooper();
        assertFalse(new File(shown.get(0).getPath()).exists() || new File(shown.get(1).getPath()).exists());
        assertEquals(0, list().getAdapter().getItemCount());
        assertNull(selectionTitle());
    }

    @Test
    public void aRowsFavouriteButtonAddsItToTheFavourites() {
        openTones();
        String first = title(0);
        clickRowButton(0, R.id.imagebutton_expanding_menu_favorite);
        // The first row is expected as the only member of the favourites playlist.
        assertEquals(1, members("VibePlayer Favorites").size());
        assertEquals(first, members("VibePlayer Favorites").get(0).getTitle());
    }

    @Test
    public void theSelectionCountsTheSelectedRowsEvenThoseAFilterHides() {
        openTones();
        select(0, 1);
        // The bar's title is the count of selected rows; deselecting the last row ends the
        // selection.
        assertEquals("2", selectionTitle());
        tap(1);
        assertEquals("1", selectionTitle());
        tap(0);
        assertNull(selectionTitle());

        String second = title(1);
        // The first row is selected, then the filter hides it and puts the second at position 0;
        // tapping that gives a count of 2, so the hidden row stays selected and both go to the
        // queue.
        select(0);
        search(second.substring(1, 5));
        tap(0);
        assertEquals("2", selectionTitle());
        clickSelectionAction(R.id.action_queue_add);
        assertEquals(2, members("VibePlayer Queue").size());
        assertNull(selectionTitle());
    }

    @Test
    public void selectionAddsToTheFavouritesAndToANewPlaylist() {
        openTones();
        select(1);
        clickSelectionAction(R.id.action_favorites_add);
        assertEquals(1, members("VibePlayer Favorites").size());
        select(0, 1);
        clickSelectionAction(R.id.action_playlist_add);
        // Item 0 of the playlist dialog asks for a new playlist's name; saving is expected to end
        // the selection.
        clickItem(dialog(), 0);
        AlertDialog name = dialog();
        editText(name.getWindow().getDecorView()).setText("Road trip");
        clickButton(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals(2, members("Road trip").size());
        assertNull(selectionTitle());
    }

    @Test
    public void theSortIsSavedForItsTabAndReadAtTheNextStart() {
        openTones();
        String first = title(0);
        // The list opens in name-ascending order, so this click is expected to reverse it and
        // store the descending order.
        clickMenu(R.id.action_sort_name);
        assertEquals(first, title(1));
        assertEquals("track_name_desc", AppState.browserFolderSortOrder);
        assertEquals("track_name_desc", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_sorting_browser_folder_tab", null));

        // The static is reset and the main activity is built with that reminder flag stored, so
        // the saved order must come back from the preferences.
        AppState.browserFolderSortOrder = "track_name_asc";
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("vibereminder1.0", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("track_name_desc", AppState.browserFolderSortOrder);
        openTones();
        assertEquals(first, title(1));
        assertTrue(menuItem(R.id.action_sort_name).isChecked());
    }

    @Test
    public void theTrackNumbersToggleNumbersAnAlbumsRowsAndIsSaved() {
        Track track = AppState.library.getTracks().get(0);
        AppState.placeholderTrackNumbers = false;
        String album = track.getAlbumId() + "|" + track.getAlbum() + "|Albums";
        openDetail("album", album);
        // Numbered titles look like "3. Title".
        assertFalse(title(0).matches("\\d+\\. .*"));
        clickMenu(R.id.action_track_numbering);
        assertTrue(title(0).matches("\\d+\\. .*"));
        // The choice is also stored, so reopening the album keeps the numbers.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_placeholder_track_number_enabled", false));
        openDetail("album", album);
        assertTrue(title(0).matches("\\d+\\. .*"));
    }

    @Test
    public void repeatAndSettingsFromTheMenu() throws Exception {
        openTones();
        // Icons are compared by the drawable resource they were created from.
        int before = shadowOf(menuItem(R.id.action_repeat).getIcon()).getCreatedFromResId();
        clickMenu(R.id.action_repeat);
        int after = shadowOf(menuItem(R.id.action_repeat).getIcon()).getCreatedFromResId();
        assertNotEquals(before, after);
        assertEquals(repeatIcon(), after);

        clickMenu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Opening settings is expected to finish this screen as well.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aPlaylistReloadsAfterItsEditorSaves() {
        // The favourites playlist starts empty, and its add action opens the playlist editor for
        // result.
        Playlist favourites = null;
        for (Playlist p : AppState.library.getPlaylistsList()) if (p.getName().equals("VibePlayer Favorites")) favourites = p;
        BrowserActivity detail = openDetail("playlist", favourites.getId() + "|" + favourites.getName() + "|Playlists");
        assertEquals(0, list().getAdapter().getItemCount());
        clickMenu(R.id.action_playlist_add);
        Intent editorIntent = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(PlaylistManagerActivity.class.getName(), editorIntent.getComponent().getClassName());

        PlaylistManagerActivity editor = Robolectric.buildActivity(PlaylistManagerActivity.class, editorIntent).setup().get();
        activity = editor;
        // Ticks the editor's first row and confirms; feeding RESULT_OK back to the detail screen
        // then reloads its list with one track.
        list().findViewHolderForAdapterPosition(0).itemView.performClick();
        ((Toolbar) editor.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_confirm, 0);
        ShadowLooper.idleMainLooper();

        activity = detail;
        shadowOf(detail).receiveResult(editorIntent, Activity.RESULT_OK, null);
        assertEquals(1, list().getAdapter().getItemCount());
    }

    @Test
    public void aVideoRowOpensTheVideoPlayerUnlessListeningModeIsOn() {
        // Tapping a video row is expected to start the video player with extra_data
        // "id|path|video".
        Track video = AppState.library.getVideos().get(0);
        String folder = new File(video.getPath()).getParent();
        BrowserActivity detail = openDetail("videos", folder + "|Videos|Videos");
        tap(0);
        Intent player = shadowOf(detail).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video.getId() + "|" + video.getPath() + "|video", player.getStringExtra("extra_data"));

        // With audio-only mode on, the same tap starts no activity and plays the video's file in
        // the service.
        clickMenu(R.id.action_audio_only);
        tap(0);
        assertNull(shadowOf(detail).getNextStartedActivity());
        assertEquals(video.getPath(), service.getCurrentTrack().getPath());
    }

    // Now playing

    private NowPlayingActivity openNowPlaying(Track track) {
        // Queues just the given track, loads it and idles before the activity is built, so now
        // playing finds it current.
        ArrayList<Track> queue = new ArrayList<>();
        queue.add(track);
        service.setPlaylist(queue);
        service.setCurrentIndex(0);
        service.loadCurrentTrack();
        ShadowLooper.idleMainLooper();
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        activity = nowPlaying;
        return nowPlaying;
    }

    @Test
    public void nowPlayingAddsTheTrackToAPlaylistAndCyclesTheRepeat() throws Exception {
        Track track = AppState.library.getTracks().get(0);
        NowPlayingActivity nowPlaying = openNowPlaying(track);
        // The playlist button opens the playlist chooser, whose item 0 asks for a new name.
        nowPlaying.findViewById(R.id.imagebutton_playlist_add).performClick();
        ShadowLooper.idleMainLooper();
        clickItem(dialog(), 0);
        AlertDialog name = dialog();
        editText(name.getWindow().getDecorView()).setText("Evening");
        clickButton(name, DialogInterface.BUTTON_POSITIVE);
        assertEquals(track.getId(), members("Evening").get(0).getId());
        // The add is expected to set playlistsChanged as well.
        assertTrue(AppState.playlistsChanged);

        android.widget.ImageButton repeat = nowPlaying.findViewById(R.id.exo_repeat);
        int before = shadowOf(repeat.getDrawable()).getCreatedFromResId();
        repeat.performClick();
        assertNotEquals(before, shadowOf(repeat.getDrawable()).getCreatedFromResId());
        assertEquals(repeatIcon(), shadowOf(repeat.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAlbumColoursChoiceIsSavedAndReadByThePlayer() {
        AppState.albumColorsBackgroundEnabled = true;
        Track withArt = null;
        // The last track under the Tones folder is used as one with cover art.
        for (Track t : AppState.library.getTracks()) if (t.getPath().contains("/Tones/")) withArt = t;
        NowPlayingActivity nowPlaying = openNowPlaying(withArt);
        // the full player's background is made of the cover's colours
        assertTrue(nowPlaying.findViewById(R.id.playercontrolview_root).getBackground() instanceof android.graphics.drawable.GradientDrawable);
        // Turning the choice off is expected to clear the static and the stored preference; a
        // later main-activity start must read it back as false.
        clickMenu(R.id.action_album_colors_background);
        assertFalse(AppState.albumColorsBackgroundEnabled);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).getBoolean("pref_album_colors_background_audio_full_enabled", true));
        AppState.albumColorsBackgroundEnabled = true;
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("vibereminder1.0", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        assertFalse(AppState.albumColorsBackgroundEnabled);
        assertFalse(menuItem(R.id.action_album_colors_background).isChecked());
    }

    @Test
    public void theLyricsBesideTheTrackAreShownAndHidden() throws Exception {
        Track track = null;
        for (Track t : AppState.library.getTracks()) if (t.getPath().endsWith(".mp3")) track = t;
        String path = track.getPath();
        // The lyrics file shares the track's base name with an ".lrc" extension; the line timed at
        // 00:00 is expected shown first.
        try (FileWriter lrc = new FileWriter(path.substring(0, path.lastIndexOf('.')) + ".lrc")) {
            lrc.write("[00:00.00]First light\n[00:02.50]Second line\n");
        }
        NowPlayingActivity nowPlaying = openNowPlaying(track);
        TextView lyrics = nowPlaying.findViewById(R.id.lyric_view);
        // Lyrics start hidden, and each press of the lyrics item toggles them.
        assertEquals(View.GONE, lyrics.getVisibility());
        clickMenu(R.id.action_lyrics);
        assertEquals(View.VISIBLE, lyrics.getVisibility());
        assertEquals("First light", lyrics.getText().toString());
        assertTrue(menuItem(R.id.action_lyrics).isChecked());
        clickMenu(R.id.action_lyrics);
        assertEquals(View.GONE, lyrics.getVisibility());
    }

    // Tracks and Albums browser

    @Test
    public void theBrowserSearchesItsTabAndItsBarOpensNowPlaying() {
        // The whole library is queued and loaded first, so the browser's player bar has a track.
        service.setPlaylist(AppState.library.getTracks());
        service.setCurrentIndex(0);
        service.loadCurrentTrack();
        ShadowLooper.idleMainLooper();
        AuthorBrowserActivity browser = Robolectric.buildActivity(AuthorBrowserActivity.class).setup().get();
        activity = browser;
        ShadowLooper.idleMainLooper();
        // The first fragment is taken to be the tracks tab.
        RecyclerView tracks = browser.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerview);
        int all = tracks.getAdapter().getItemCount();
        // Searching the first track's title is expected to leave one row.
        search(AppState.library.getTracks().get(0).getTitle());
        assertEquals(1, tracks.getAdapter().getItemCount());
        assertTrue(all > 1);

        View bar = browser.findViewById(R.id.playercontrolview);
        long now = android.os.SystemClock.uptimeMillis();
        // A down then an up at the same point, 50 ms apart, makes a tap on the bar; a second of
        // idling lets a delayed click run.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(NowPlayingActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());

        clickMenu(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(browser).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Runs under the "ar" qualifier, a right-to-left locale.
     */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "ar")
    public void aDeleteInTheBrowsersTracksTabReloadsItsAlbumsTabAlsoRightToLeft() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        unnamed.LocaleUtils.initialize(); // as the app's start does, in the device's locale
        AuthorBrowserActivity browser = Robolectric.buildActivity(AuthorBrowserActivity.class).setup().get();
        activity = browser;
        ShadowLooper.idleMainLooper();
        RecyclerView tracks = null, albums = null;
        // The tabs are found by fragment type, not by position.
        for (androidx.fragment.app.Fragment page : browser.getSupportFragmentManager().getFragments()) {
            if (page instanceof unnamed.TrackListFragment) tracks = page.getView().findViewById(R.id.recyclerview);
            if (page instanceof unnamed.AlbumsTabFragment) albums = page.getView().findViewById(R.id.recyclerview);
        }
        // The rows laid out in the albums tab are taken as the album count.
        int albumCount = laidOut(albums).getChildCount();
        // every track of the first row's album
        long album = AppState.library.findTrackById(tracks.getAdapter().getItemId(0)).getAlbumId();
        // The long press selects the first row, and every other row of the same album is tapped
        // in, so the whole album is deleted.
        row(tracks, 0).findViewById(R.id.linearlayout_root).performLongClick();
        for (int i = 1; i < tracks.getAdapter().getItemCount(); i++) {
            if (AppState.library.findTrackById(tracks.getAdapter().getItemId(i)).getAlbumId() == album) {
                row(tracks, i).findViewById(R.id.linearlayout_root).performClick();
            }
        }
        clickSelectionAction(R.id.action_delete);
        clickButton(dialog(), DialogInterface.BUTTON_POSITIVE);
        ShadowLooper.idleMainLooper();
        // The albums tab is expected to lose exactly one row, and the remaining rows to follow the
        // library's album order.
        assertEquals(albumCount - 1, laidOut(albums).getChildCount());
        for (int i = 0; i < albumCount - 1; i++) {
            assertEquals(AppState.library.getAlbums().get(i).getName(),
                    ((TextView) row(albums, i).findViewById(R.id.textview_details_main_text)).getText().toString());
        }
        // Sets the default locale back and re-initialises LocaleUtils for later tests; this runs
        // only when every assert above passed.
        java.util.Locale.setDefault(java.util.Locale.US);
        unnamed.LocaleUtils.initialize();
    }
}
