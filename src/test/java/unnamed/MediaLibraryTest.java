/*
 * Robolectric tests of MediaLibrary over the content store from MediaStoreProvider. Each test gets
 * a new temporary folder and default AppState values. It inserts audio rows with addTrack and then
 * calls refreshLibrary, which reads the AppState filter flags, folder lists and sort keys. The
 * helpers memberCount and storePlaylistCount query the store directly, so the tests check the
 * playlist rows the library wrote as well as its lists in memory. resetLibraryState and addTrack
 * are static and package-visible, and FolderSelectionTest reuses them.
 */
package unnamed;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evrorex.vibeplayerfree.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The rules the library jobs rest on: sort keys, system playlists, duplicates, the folder filter. */
@RunWith(RobolectricTestRunner.class)
public class MediaLibraryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private MediaLibrary library;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(tmp.newFolder("media"));
        resetLibraryState();
        // Holds the instance made by resetLibraryState; later changes to AppState flags in a test
        // still act on this same library.
        library = AppState.library;
    }

    /** The AppState values the scan reads, at their defaults; a fresh library. */
    static void resetLibraryState() {
        // AppState fields are static and outlive each test, so a new MediaLibrary drops the tracks
        // and playlists a previous test loaded.
        AppState.library = new MediaLibrary();
        AppState.folderFilterEnabled = false;
        AppState.folderFilterIncludes = true;
        AppState.includedFolders = null;
        AppState.excludedFolders = null;
        AppState.noDuplicatesInPlaylists = false;
        AppState.autoPlaylistsOnTop = true;
        AppState.loadImagesOnRefresh = false;
        // refreshLibrary applies these keys, so the first sort test expects titles in ascending
        // order straight after the scan.
        AppState.trackSortOrder = "track_name_asc";
        AppState.albumSortOrder = "album_name_asc";
        AppState.playlistSortOrder = "playlist_name_asc";
        AppState.folderSortOrder = "folder_name_asc";
        AppState.videosSortOrder = "folder_name_asc";
    }

    /** Adds an audio row to the stand-in store, as its scan would for a tagged file. */
    static long addTrack(Context context, String path, String title, String artist, String album, int year,
            long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Media.DATA, path);
        row.put(MediaStore.Audio.Media.TITLE, title);
        row.put(MediaStore.Audio.Media.ARTIST, artist);
        row.put(MediaStore.Audio.Media.ALBUM, album);
        row.put(MediaStore.Audio.Media.YEAR, year);
        row.put(MediaStore.Audio.Media.DATE_ADDED, dateAdded);
        row.put(MediaStore.Audio.Media.DURATION, 1000);
        row.put(MediaStore.Audio.Media.IS_MUSIC, 1);
        // insert returns the new row's Uri and parseId takes the id at its end; the tests pass
        // this id to playlists and favourites as the track id.
        return ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row));
    }

    private static List<String> titles(List<Track> tracks) {
        List<String> result = new ArrayList<>();
        // Reduces tracks to titles, so order can be compared with a plain list.
        for (Track track : tracks) result.add(track.getTitle());
        return result;
    }

    private int memberCount(long playlistId) {
        // Opens the member rows of one playlist on the "external" volume; try-with-resources
        // closes the cursor even if getCount throws.
        try (Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId), null, null, null, null)) {
            return c.getCount();
        }
    }

    private int storePlaylistCount(String name) {
        // Counts store rows whose name matches exactly, which shows whether a system playlist was
        // created more than once.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                null, "name=?", new String[] { name }, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eachSortKeyOrdersByItsFieldAndTheDescKeyReversesIt() {
        addTrack(context, "/m/Rock/b.mp3", "beta", "Zed", "Blue", 2001, 300);
        addTrack(context, "/m/Rock/a.mp3", "Alpha", "Amy", "Red", 1999, 100);
        addTrack(context, "/m/Jazz/c.mp3", "Gamma", "Max", "Green", 2005, 200);
        // Titles sorted ignoring case give Alpha, beta, Gamma; a case-sensitive order would put
        // "beta" after "Gamma".
        library.refreshLibrary(context);

        // the scan sorts by the saved keys; titles compare ignoring case
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma"), titles(library.getTracks()));
        library.sortTracksByKey(null, "track_name_desc");
        assertEquals(Arrays.asList("Gamma", "beta", "Alpha"), titles(library.getTracks()));
        // The years are Alpha 1999, beta 2001 and Gamma 2005; dates added are beta 300, Gamma 200
        // and Alpha 100, which gives the descending order below it.
        library.sortTracksByKey(null, "track_date_released_asc");
        assertEquals(Arrays.asList("Alpha", "beta", "Gamma"), titles(library.getTracks()));
        library.sortTracksByKey(null, "track_date_added_desc");
        assertEquals(Arrays.asList("beta", "Gamma", "Alpha"), titles(library.getTracks()));
        // Artists Amy, Max and Zed belong to Alpha, Gamma and beta.
        library.sortTracksByKey(null, "author_name_asc");
        assertEquals(Arrays.asList("Alpha", "Gamma", "beta"), titles(library.getTracks()));

        // Album names Red, Green and Blue sort descending to Red first; by year Red (1999) is
        // oldest and Green (2005) newest.
        library.sortAlbumsByKey(null, "album_name_desc");
        assertEquals("Red", library.getAlbums().get(0).getName());
        library.sortAlbumsByKey(null, "album_date_released_asc");
        assertEquals("Red", library.getAlbums().get(0).getName());
        library.sortAlbumsByKey(null, "album_date_released_desc");
        assertEquals("Green", library.getAlbums().get(0).getName());

        // sortFolders reads the order from AppState.folderSortOrder, so the key is set before each
        // call; "/m/Rock" sorts after "/m/Jazz".
        AppState.folderSortOrder = "folder_name_desc";
        library.sortFolders(true);
        assertEquals("/m/Rock", library.getFolders().get(0).getPath());
        AppState.folderSortOrder = "folder_name_asc";
        library.sortFolders(true);
        assertEquals("/m/Jazz", library.getFolders().get(0).getPath());
    }

    @Test
    public void systemPlaylistsAreCreatedOncePinnedAndRecognised() {
        // A user playlist written straight into the store before any scan.
        ContentValues row = new ContentValues();
        row.put(MediaStore.Audio.Playlists.NAME, "Alpha mix");
        context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, row);

        // Two scans in a row; the counts of one below show that the second scan finds the system
        // playlists instead of creating them again.
        library.refreshLibrary(context);
        library.refreshLibrary(context);

        assertEquals(1, storePlaylistCount("VibePlayer Favorites"));
        assertEquals(1, storePlaylistCount("VibePlayer Queue"));
        assertEquals(1, storePlaylistCount("VibePlayer Last Added"));
        Playlist favorites = library.findPlaylistByName("VibePlayer Favorites");
        assertTrue(favorites.isPinned());
        // The store name stays "VibePlayer Favorites" while the title shown is the app's localised
        // string.
        assertEquals(context.getString(com.evrorex.vibeplayerfree.R.string.playlist_favorites), favorites.getTitle());
        assertFalse(library.findPlaylistByName("Alpha mix").isPinned());

        // "auto playlists on top": pinned first only while the option is on
        library.sortPlaylistsByKey();
        assertTrue(library.getPlaylistsList().get(0).isPinned());
        assertTrue(library.getPlaylistsList().get(1).isPinned());
        assertTrue(library.getPlaylistsList().get(2).isPinned());
        AppState.autoPlaylistsOnTop = false;
        library.sortPlaylistsByKey();
        // Sorted by name only, "Alpha mix" comes before every "VibePlayer ..." name.
        assertEquals("Alpha mix", library.getPlaylistsList().get(0).getName());

        assertTrue(library.isSystemPlaylist("VibePlayer Queue"));
        assertTrue(library.isSystemPlaylist("VibePlayer Last Added"));
        assertFalse(library.isSystemPlaylist("Alpha mix"));
    }

    @Test
    public void duplicatesAreRefusedInFavoritesAndEverywhereWhenNoDuplicatesIsOn() {
        long id = addTrack(context, "/m/Rock/a.mp3", "Alpha", "Amy", "Red", 1999, 100);
        library.refreshLibrary(context);
        // The same track id twice in one call.
        ArrayList<Long> twice = new ArrayList<>(Arrays.asList(id, id));

        // Favorites refuses the repeat even with noDuplicatesInPlaylists off, so the store holds
        // one member.
        library.addTracksToPlaylist(context, "VibePlayer Favorites", twice);
        Playlist favorites = library.findPlaylistByName("VibePlayer Favorites");
        assertEquals(1, memberCount(favorites.getId()));
        assertTrue(library.isInFavorites(id));

        // "Mix" is not in the store beforehand, yet findPlaylistByName finds it afterwards, and
        // with the option off both copies are kept.
        library.addTracksToPlaylist(context, "Mix", twice);
        Playlist mix = library.findPlaylistByName("Mix");
        assertEquals(2, memberCount(mix.getId()));

        AppState.noDuplicatesInPlaylists = true;
        // With the option on, both ids are already in Mix, so nothing is added: still two rows in
        // the store and a track count of two.
        library.addTracksToPlaylist(context, "Mix", twice);
        assertEquals(2, memberCount(mix.getId()));
        assertEquals(2, mix.getTrackCount());

        // Removing the track also deletes its member row from the store, leaving zero.
        library.removeFromFavorites(context, id);
        assertFalse(library.isInFavorites(id));
        assertEquals(0, memberCount(favorites.getId()));
    }

    @Test
    public void folderFilterExcludesOrIncludesWholeFoldersInTheScan() {
        long keep = addTrack(context, "/m/Keep/k.mp3", "Keep", "A", "X", 2000, 1);
        long drop = addTrack(context, "/m/Drop/d.mp3", "Drop", "A", "X", 2000, 2);
        // Sub sits below Drop, and /m/Dropbox shares the text prefix "m/Drop" while being a
        // separate folder; the filter must take the first and spare the second.
        addTrack(context, "/m/Drop/Sub/s.mp3", "Sub", "A", "X", 2000, 3);
        addTrack(context, "/m/Dropbox/x.mp3", "Box", "A", "X", 2000, 4);
        library.refreshLibrary(context);
        // Mix gets one kept and one dropped track before filtering, so the playlist's own
        // filtering can be checked.
        library.addTracksToPlaylist(context, "Mix", new ArrayList<>(Arrays.asList(keep, drop)));

        // exclude mode: the folder and its subfolders leave the tracks, the folders and the playlists
        AppState.folderFilterEnabled = true;
        AppState.folderFilterIncludes = false;
        AppState.excludedFolders = "m/Drop";
        library.refreshLibrary(context);
        // Drop and Sub are gone and Dropbox stays, so the remaining titles in ascending order are
        // Box, Keep; Mix keeps only the id of "Keep".
        assertEquals(Arrays.asList("Box", "Keep"), titles(library.getTracks()));
        assertEquals(Arrays.asList(keep), library.findPlaylistByName("Mix").getTrackIds());
        // The two folders left are /m/Keep and /m/Dropbox.
        assertEquals(2, library.getFolders().size());
        // the folder picker still lists the excluded folders
        assertTrue(library.getSortedPaths().containsAll(Arrays.asList("/m/Drop", "/m/Drop/Sub", "/m/Keep")));

        // include mode reads the other list: only its folders stay
        AppState.folderFilterIncludes = true;
        AppState.includedFolders = "m/Drop";
        library.refreshLibrary(context);
        // Include mode keeps /m/Drop and /m/Drop/Sub only; /m/Dropbox does not count as inside
        // "m/Drop".
        assertEquals(Arrays.asList("Drop", "Sub"), titles(library.getTracks()));

        // filtering off: everything
        AppState.folderFilterEnabled = false;
        library.refreshLibrary(context);
        // All four tracks, whatever the folder lists hold.
        assertEquals(4, library.getTracks().size());
    }
}
