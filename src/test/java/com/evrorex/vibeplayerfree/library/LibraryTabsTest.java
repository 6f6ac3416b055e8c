/*
 * Exercises the main screen's Albums, Authors, Genres, music Folders, Videos and Playlists tabs
 * under Robolectric. Before each test, start copies the stubs/media tree into a temporary folder,
 * resets the static AppState settings, grants all-files access and launches MainActivity. showTab
 * then pages the ViewPager to a tab, list lays out that tab's RecyclerView so every row exists,
 * and tests act on rows, dialogs and menu items. Results are read back as row titles, as the
 * intent MainActivity started, or from the MediaStore provider and the default shared preferences.
 * settle is called after each step that posts work.
 */
package com.evrorex.vibeplayerfree.library;

import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.BrowserActivity;
import com.evrorex.vibeplayerfree.a.PlaylistManagerActivity;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import unnamed.AlbumsTabFragment;
import unnamed.AppState;
import unnamed.AuthorsFragment;
import unnamed.VideoFoldersFragment;
import unnamed.MusicFoldersFragment;
import unnamed.GenresFragment;
import unnamed.MediaLibrary;
import unnamed.PlaylistsFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screen's library tabs other than Tracks, from the app's start on the MediaStore stand-in's
 * copy of the sample folder: two albums (Weather by Noise Garden, Pure Tones by The Sine Waves), their
 * genres (Electronic, Ambient), two audio folders (Ambient, Tones) and one video folder (Videos).
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTabsTest {
    /**
     * A new temporary folder per test holds the copied media, so a rename or delete in one test
     * never reaches the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * MainActivity built in start; a test may replace it with a new one to read saved settings
     * back.
     */
    private MainActivity activity;
    /**
     * Root of this test's media copy; folder paths expected in intents and dialogs are built from
     * it.
     */
    private File media;

    @Before
    public void start() throws Exception {
        media = tmp.newFolder("media");
        // Relative to the working directory of the run; Files.walk yields a directory before its
        // contents, so each folder exists before its files are copied.
        Path from = new File("stubs/media").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = media.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(to);
                else Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        // the app's state is static: give each test the state of a fresh start
        AppState.library = new MediaLibrary();
        // The ascending name orders and grid view that the assertions expect before any choice is
        // made.
        AppState.albumSortOrder = "album_name_asc";
        AppState.albumGridViewType = "album_grid";
        AppState.folderSortOrder = "folder_name_asc";
        AppState.videosSortOrder = "folder_name_asc";
        AppState.playlistSortOrder = "playlist_name_asc";
        AppState.autoPlaylistsOnTop = true;
        // Committed synchronously before MainActivity starts, so the launch already finds this
        // flag set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("vibereminder1.0", true).commit();
        AppHost.start(media);
        ShadowEnvironment.addExternalDir(media.getPath());
        // Sets the manage_external_storage app op to allowed for this app's uid and package, so a
        // check of all-files access answers allowed.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:manage_external_storage", android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        // setup takes the activity through create, start and resume; settle then lets work posted
        // during the start finish.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    /**
     * Twenty rounds of idling the main looper and sleeping 20 ms give work on other threads real
     * time to post back; the final idle runs whatever arrived during the last sleep.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Swipes the pager to the page of the given tab, as a user does, and returns its fragment. */
    private <T extends Fragment> T showTab(Class<T> cls) throws InterruptedException {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            // Each page is selected without animation and settled; the first fragment of the
            // wanted class that is resumed is returned, so an instance that exists but isn't
            // resumed is passed over.
            pager.setCurrentItem(i, false);
            settle();
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.isResumed()) return cls.cast(f);
            }
        }
        // Reached only when no page held a resumed fragment of that class.
        throw new AssertionError("no tab " + cls.getSimpleName());
    }

    private static RecyclerView list(Fragment tab) {
        RecyclerView list = tab.getView().findViewById(R.id.recyclerview);
        // An exact 1080 by 4000 measure and a layout make the RecyclerView bind a view holder for
        // every row of the small sample; without a layout findViewHolderForAdapterPosition returns
        // null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    /**
     * Lays the list out again, then returns the row view at that adapter position.
     */
    private static View row(Fragment tab, int position) {
        return list(tab).findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Row titles in adapter order, read from each row's main text; the sort assertions compare
     * this order.
     */
    private static List<String> titles(Fragment tab) {
        RecyclerView list = list(tab);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            titles.add(((TextView) list.findViewHolderForAdapterPosition(i).itemView
                    .findViewById(R.id.textview_details_main_text)).getText().toString());
        }
        return titles;
    }

    private static void click(View row, int id) throws InterruptedException {
        row.findViewById(id).performClick();
        settle();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first search for the first EditText under a view; null when the tree holds none.
     */
    private static EditText editText(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText e = editText(((ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }

    /** Types the text into the open dialog's field and presses OK. */
    private static void answer(String text) throws InterruptedException {
        AlertDialog d = dialog();
        // The field is searched for through the dialog's whole window rather than by id.
        editText(d.getWindow().getDecorView()).setText(text);
        d.getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    private static List<String> column(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Sorted by the queried column itself, so values come back in ascending order, as the
        // playlist-name list near the end expects.
        try (Cursor c = resolver.query(uri, new String[] {column}, null, null, column)) {
            while (c.moveToNext()) values.add(c.getString(0));
        }
        return values;
    }

    /**
     * Null when the key was never written.
     */
    private static String pref(String key) {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, null);
    }

    // ---------- job 1: each tab lists its items ----------

    @Test
    public void eachTabListsTheSampleLibrary() throws Exception {
        // With the ascending name orders set in start, each tab lists its names alphabetically.
        assertEquals(List.of("Pure Tones", "Weather"), titles(showTab(AlbumsTabFragment.class)));
        assertEquals(List.of("Noise Garden", "The Sine Waves"), titles(showTab(AuthorsFragment.class)));
        assertEquals(List.of("Ambient", "Electronic"), titles(showTab(GenresFragment.class)));
        assertEquals(List.of("Ambient", "Tones"), titles(showTab(MusicFoldersFragment.class)));
        // the Videos tab lists the folders of the videos, not those of the audio
        assertEquals(List.of("Videos"), titles(showTab(VideoFoldersFragment.class)));
        List<String> playlists = titles(showTab(PlaylistsFragment.class));
        // A fresh store holds only the three system playlists.
        assertEquals(List.of("VibePlayer Favorites", "VibePlayer Last Added", "VibePlayer Queue"), playlists);
    }

    /** The tab's view built again without a new onCreate (detach, attach) lists the albums. */
    @Test
    public void albumsTabBuildsItsViewAgain() throws Exception {
        AlbumsTabFragment albums = showTab(AlbumsTabFragment.class);
        // commitNow applies each transaction at once: detach destroys the fragment's view but
        // keeps the instance, and attach builds a new view that must list the albums again.
        activity.getSupportFragmentManager().beginTransaction().detach(albums).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(albums).commitNow();
        assertEquals(List.of("Pure Tones", "Weather"), titles(albums));
    }

    // ---------- job 2: sort and view mode, saved and read back at the next start ----------

    @Test
    public void sortChoiceReordersTheTabAndIsReadBackAtTheNextStart() throws Exception {
        MusicFoldersFragment folders = showTab(MusicFoldersFragment.class);
        // Name sort chosen while folder_name_asc is active flips to descending, so Tones now
        // precedes Ambient, and the choice is written to preferences.
        folders.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_name));
        assertEquals(List.of("Tones", "Ambient"), titles(folders));
        assertEquals("folder_name_desc", pref("pref_sorting_folders_tab"));

        AlbumsTabFragment albums = showTab(AlbumsTabFragment.class);
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_mode_list));
        assertTrue(list(albums).getLayoutManager().getClass() == LinearLayoutManager.class);
        assertEquals("album_list", pref("pref_view_mode_albums_tab"));

        // The statics are set back to their defaults before a new MainActivity is built, so the
        // asserted values can only come from preferences.
        AppState.folderSortOrder = "folder_name_asc";
        AppState.albumGridViewType = "album_grid";
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        assertEquals("folder_name_desc", AppState.folderSortOrder);
        assertEquals("album_list", AppState.albumGridViewType);
    }

    /** The active sort again flips its direction; another key starts from its own default. */
    @Test
    public void sortKeysFlipTheirDirectionPerTab() throws Exception {
        AlbumsTabFragment albums = showTab(AlbumsTabFragment.class);
        // Date released starts descending when first chosen; Weather before Pure Tones shows
        // Weather is the later release. Choosing it again gives ascending.
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_date_released));
        assertEquals("album_date_released_desc", AppState.albumSortOrder);
        assertEquals(List.of("Weather", "Pure Tones"), titles(albums));
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_date_released));
        assertEquals("album_date_released_asc", AppState.albumSortOrder);
        assertEquals(List.of("Pure Tones", "Weather"), titles(albums));
        // A different key starts at its own default, ascending for author.
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_author));
        assertEquals("author_name_asc", pref("pref_sorting_albums_tab"));

        // The Videos tab keeps its own order: date added starts descending there, and the music
        // folders order stays folder_name_asc.
        VideoFoldersFragment videos = showTab(VideoFoldersFragment.class);
        videos.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_date_added));
        assertEquals("folder_date_added_desc", pref("pref_sorting_videos_tab"));
        assertEquals("folder_name_asc", AppState.folderSortOrder);

        // Name sort flips playlist_name_asc to descending, reversing the three system playlists.
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_sort_name));
        assertEquals("playlist_name_desc", pref("pref_sorting_playlists_tab"));
        assertEquals(List.of("VibePlayer Queue", "VibePlayer Last Added", "VibePlayer Favorites"), titles(playlists));
    }

    // ---------- job 3: search filters the shown tab ----------

    @Test
    public void searchFiltersTheShownTab() throws Exception {
        AuthorsFragment authors = showTab(AuthorsFragment.class);
        // The filter matches any part of a title regardless of case: sine finds The Sine Waves,
        // and an empty filter brings both authors back.
        authors.applyFilter("sine");
        assertEquals(List.of("The Sine Waves"), titles(authors));
        authors.applyFilter("");
        assertEquals(2, titles(authors).size());

        GenresFragment genres = showTab(GenresFragment.class);
        // Upper-case ELEC still matches Electronic.
        genres.applyFilter("ELEC");
        assertEquals(List.of("Electronic"), titles(genres));
    }

    // ---------- job 4: opening an item starts the detail screen ----------

    @Test
    public void openingAnItemStartsTheDetailScreenWithItsExtras() throws Exception {
        // expected[i] is the target_tab extra for the tab at the same index in tabs.
        String[] expected = {"album", "author", "genre", "folder", "videos", "playlist"};
        Class<?>[] tabs = {AlbumsTabFragment.class, AuthorsFragment.class, GenresFragment.class,
                MusicFoldersFragment.class, VideoFoldersFragment.class, PlaylistsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            Fragment tab = showTab(tabs[i].asSubclass(Fragment.class));
            String title = titles(tab).get(0);
            // Clicking a row's root opens that item; the intent carries id or path and title
            // joined by a pipe, plus the row's position.
            click(row(tab, 0), R.id.linearlayout_root);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(expected[i], intent.getStringExtra("target_tab"));
            String[] data = intent.getStringExtra("extra_data").split("\\|");
            // expected[i] is only the failure message here; the row's title is compared with the
            // second field of extra_data.
            assertEquals(expected[i], title, data[1]);
            assertEquals(0, intent.getIntExtra("position", -1));
        }
        // folder tabs send the folder's path, the others the id
        VideoFoldersFragment videos = showTab(VideoFoldersFragment.class);
        click(row(videos, 0), R.id.linearlayout_root);
        // For a folder the first field is its full path inside this test's media copy.
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("extra_data").split("\\|")[0];
        assertEquals(new File(media, "Videos").getPath(), path);
        // the Last Added playlist opens the newest tracks
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        // Row 1 is Last Added in the ascending playlist order, and it opens with its own
        // target_tab instead of playlist.
        click(row(playlists, 1), R.id.linearlayout_root);
        assertEquals("last_added", shadowOf(activity).getNextStartedActivity().getStringExtra("target_tab"));
    }

    // ---------- job 6: album, author, genre and folder actions ----------

    @Test
    public void authorAddsItsTracksToAPlaylist() throws Exception {
        AuthorsFragment authors = showTab(AuthorsFragment.class);
        // Row 1 is The Sine Waves; its add-to-playlist button opens a chooser of playlists.
        click(row(authors, 1), R.id.imagebutton_expanding_menu_playlist_add);
        ListView choices = dialog().getListView();
        int favorites = -1;
        for (int i = 0; i < choices.getAdapter().getCount(); i++) {
            // The chooser index of Favorites is found by its text; with several matches the last
            // one wins.
            if (String.valueOf(choices.getAdapter().getItem(i)).contains("Favorites")) favorites = i;
        }
        // performItemClick gets the row view, its position and an id, all set to the same index
        // here.
        choices.performItemClick(choices.getChildAt(favorites), favorites, favorites);
        settle();
        long id = AppState.library.findPlaylistByName("VibePlayer Favorites").getId();
        // The playlist's members table must now hold two audio ids, the tracks of that author.
        assertEquals(2, column(MediaStore.Audio.Playlists.Members.getContentUri("external", id),
                MediaStore.Audio.Playlists.Members.AUDIO_ID).size());
    }

    @Test
    public void renameWritesTheNewNameToTheStore() throws Exception {
        GenresFragment genres = showTab(GenresFragment.class);
        // Row 1 is Electronic; renaming it to Noise writes the genres table, and the row keeps its
        // place because Noise still sorts after Ambient.
        click(row(genres, 1), R.id.imagebutton_expanding_menu_edit);
        answer("Noise");
        assertTrue(column(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI, MediaStore.Audio.Genres.NAME).contains("Noise"));
        assertEquals("Noise", titles(genres).get(1));

        AlbumsTabFragment albums = showTab(AlbumsTabFragment.class);
        // Albums switch to the list view before row 1, Weather, has its edit button clicked.
        albums.onOptionsItemSelected(new RoboMenuItem(R.id.action_view_mode_list));
        click(row(albums, 1), R.id.imagebutton_expanding_menu_edit);
        answer("Storm");
        // Renaming an album rewrites the album column of its audio rows: Storm appears and Weather
        // is gone.
        assertTrue(column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM).contains("Storm"));
        assertFalse(column(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.ALBUM).contains("Weather"));
    }

    @Test
    public void deleteTakesTheFolderOffTheTab() throws Exception {
        MusicFoldersFragment folders = showTab(MusicFoldersFragment.class);
        // Row 1 is Tones; confirming the dialog leaves only Ambient in the tab.
        click(row(folders, 1), R.id.imagebutton_expanding_menu_delete);
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(List.of("Ambient"), titles(folders));
    }

    @Test
    public void videoFolderDetailsShowItsPathAndFileCount() throws Exception {
        VideoFoldersFragment videos = showTab(VideoFoldersFragment.class);
        click(row(videos, 0), R.id.imagebutton_expanding_menu_details);
        String message = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.contains(new File(media, "Videos").getPath()));
        // The folder holds one file; the label is checked through the string resource and then as
        // a literal, so that resource must read Files.
        assertTrue(message, message.contains(activity.getString(R.string.dialogue_files_count) + ": 1"));
        // the label that video folders and image albums share counts files, not images
        assertTrue(message, message.contains("Files: 1"));
    }

    // ---------- job 7: playlists ----------

    private static final Uri PLAYLISTS = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

    @Test
    public void playlistNewRenameDelete() throws Exception {
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        // With system playlists on top, a new playlist is listed after the three of them, at index
        // 3, whatever its name.
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
        answer("Road trip");
        assertTrue(column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).contains("Road trip"));
        // the system playlists stay on top
        assertEquals("Road trip", titles(playlists).get(3));
        // Rename and delete both act on row 3; after the rename the store holds only the new name.
        click(row(playlists, 3), R.id.imagebutton_expanding_menu_rename);
        answer("Long drive");
        assertTrue(column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).contains("Long drive"));
        assertFalse(column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).contains("Road trip"));

        click(row(playlists, 3), R.id.imagebutton_expanding_menu_delete);
        dialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).contains("Long drive"));
        // Deleting brings the tab back to the three system playlists.
        assertEquals(3, titles(playlists).size());
    }

    @Test
    public void playlistEditOpensThePlaylistEditor() throws Exception {
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        click(row(playlists, 0), R.id.imagebutton_expanding_menu_edit);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlaylistManagerActivity.class.getName(), intent.getComponent().getClassName());
        // extra_data is the playlist id and its shown name joined by a pipe, for the first
        // playlist in both the library and the tab.
        assertEquals(AppState.library.getPlaylistsList().get(0).getId() + "|" + titles(playlists).get(0),
                intent.getStringExtra("extra_data"));
    }

    @Test
    public void autoPlaylistsOnTopIsOneSettingForTheToggleAndTheSort() throws Exception {
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
        answer("A list");
        assertEquals("A list", titles(playlists).get(3));
        RoboMenuItem toggle = new RoboMenuItem(R.id.action_auto_playlists_on_top);
        toggle.setCheckable(true);
        // The item arrives checked, meaning the option is on; selecting it turns it off and stores
        // false.
        toggle.setChecked(true);
        playlists.onOptionsItemSelected(toggle);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("pref_auto_playlists_on_top_enabled", true));
        // With system playlists no longer on top, A list sorts first by name.
        assertEquals("A list", titles(playlists).get(0));
    }

    // ---------- rules ----------

    /** Favorites, Last Added and Queue can be neither renamed nor deleted: no dialog opens and the store keeps them. */
    @Test
    public void systemPlaylistsAreProtected() throws Exception {
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        // The latest dialog is kept so an identity check can show that none of the three clicks
        // opened a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        click(row(playlists, 0), R.id.imagebutton_expanding_menu_rename);
        click(row(playlists, 1), R.id.imagebutton_expanding_menu_delete);
        click(row(playlists, 2), R.id.imagebutton_expanding_menu_delete);
        assertTrue(ShadowDialog.getLatestDialog() == before);
        // The store still holds exactly the three system playlists.
        assertEquals(3, column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).size());
    }

    /** A new or renamed playlist is refused when empty, unchanged, or taken by another (ignoring case). */
    @Test
    public void playlistNamesAreRefusedWhereTheCodeRefusesThem() throws Exception {
        PlaylistsFragment playlists = showTab(PlaylistsFragment.class);
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
        // Blank input counts as empty, and a name equal to a system playlist when case is ignored
        // is taken, so neither creates a playlist.
        answer("   ");
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
        answer("vibeplayer favorites");
        assertEquals(3, column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).size());

        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
        answer("Mix");
        playlists.onOptionsItemSelected(new RoboMenuItem(R.id.action_new_playlist));
        answer("Other");
        // Mix's row index is read once; refused renames change nothing, so the index stays valid.
        int mix = titles(playlists).indexOf("Mix");
        // Empty, unchanged, and taken when case is ignored: each of these renames is refused.
        for (String refused : new String[] {"", "Mix", "OTHER"}) {
            click(row(playlists, mix), R.id.imagebutton_expanding_menu_rename);
            answer(refused);
        }
        // column sorts by name, so this list checks both which playlists exist and their order.
        assertEquals(List.of("Mix", "Other", "VibePlayer Favorites", "VibePlayer Last Added", "VibePlayer Queue"),
                column(PLAYLISTS, MediaStore.Audio.Playlists.NAME));
        // a change of case alone is a rename
        click(row(playlists, mix), R.id.imagebutton_expanding_menu_rename);
        // MIX differs from Mix only in case and is accepted, and the library lookup by lower-case
        // mix still finds it.
        answer("MIX");
        assertTrue(column(PLAYLISTS, MediaStore.Audio.Playlists.NAME).contains("MIX"));
        assertNotNull(AppState.library.findPlaylistByName("mix"));
    }
}
