/*
 * Holds the app's process-wide state in static fields that other classes read and write directly.
 * These cover service and playback flags, the in-memory MediaLibrary, change flags that tell
 * screens to reload, sort orders, view modes, column counts, audio effect and sleep timer
 * settings, and the greenDAO session. initDatabase must run before anything uses the database
 * field. resetState clears the playback and library part but leaves preferences alone. restartApp
 * relaunches the main activity and ends the process, so the new process starts from the defaults
 * written here.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import com.evrorex.vibeplayerfree.a.PlaybackService;
import com.evrorex.vibeplayerfree.data.DaoMaster;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;

// Global mutable state holder
public class AppState {
    /**
     * resetState sets this back to false, along with playerService, playbackStarted,
     * listNeedsRefresh, selectionCount and isShuffling.
     */
    public static boolean serviceConnected = false;
    /**
     * resetState replaces this with a fresh instance, so code that kept a reference to the old
     * library sees the cleared one instead.
     */
    public static MediaLibrary library = new MediaLibrary();
    public static PlaybackService playerService = null;
    public static boolean playbackStarted = false;
    public static boolean scanInProgress = false;
    /**
     * One screen raises these change flags so that another knows to reload;
     * PlaylistManagerFragment, for example, sets listNeedsRefresh and playlistsChanged after
     * saving a playlist.
     */
    public static boolean albumGridColumnsChanged = false;
    public static boolean listNeedsRefresh = false;
    public static boolean playlistsChanged = false;
    public static boolean imagesChanged = false;
    public static boolean imagesDeleted = false;
    public static String includedFolders;
    public static boolean themeChanged = false;
    public static int selectedTab;
    public static int selectionCount = 0;
    public static boolean isShuffling = false;
    /**
     * Null until initDatabase has run.
     */
    public static com.evrorex.vibeplayerfree.data.DaoSession database;
    public static String encodedToken = "M05VTXhPU0VNTmFEY1E3UnJNbjN0Q2ZsdCtLeU9HWjZZeUlFSUFid0lVM3FhVERTTgo=";
    public static String excludedFolders;
    /**
     * This field has no initializer of its own; the chained assignment on the next line sets it to
     * FALSE, since static initializers run top to bottom.
     */
    public static Boolean compactControlsExpanded;
    public static Boolean playerControlsShown = compactControlsExpanded = Boolean.FALSE;
    /**
     * Each sort order is a key string naming subject, field and direction, e.g. "track_name_asc";
     * the date-added lists default to descending, newest first.
     */
    public static String trackSortOrder = "track_name_asc";
    public static String albumSortOrder = "album_name_asc";
    public static String folderSortOrder = "folder_name_asc";
    public static String playlistSortOrder = "playlist_name_asc";
    public static String videosSortOrder = "folder_name_asc";
    public static String browserAlbumSortOrder = "track_number_asc";
    public static String artistTrackSortOrder = "track_name_asc";
    public static String browserGenreSortOrder = "track_name_asc";
    public static String browserFolderSortOrder = "track_name_asc";
    public static String browserVideosSortOrder = "track_name_asc";
    public static String trackDateSortOrder = "track_date_added_desc";
    public static String artistAlbumSortOrder = "album_name_asc";
    public static String albumArtistSortOrder = "album_name_asc";
    public static String imageAlbumsSortOrder = "album_name_asc";
    public static String imageDateSortOrder = "image_date_added_desc";
    public static String albumGridViewType = "album_grid";
    public static String defaultPosition = "album_grid";
    public static String iconAlpha = "album_grid";
    public static String imageAlbumsViewMode = "album_grid";
    public static String imageFilesViewMode = "album_grid_fit_compact";
    public static String imageFilesLongTapAction = "multi_selection";
    /**
     * Column counts per orientation; every pair defaults to 3 in portrait and 4 in landscape.
     */
    public static int gridColumnsPortrait = 3;
    public static int gridColumnsLandscape = 4;
    public static int listColumnsPortrait = 3;
    public static int listColumnsLandscape = 4;
    public static int folderColumnsPortrait = 3;
    public static int folderColumnsLandscape = 4;
    public static boolean resumeEnabled = true;
    public static boolean videoThumbnails = false;
    public static boolean videoListeningMode = false;
    public static boolean albumColorsBackgroundEnabled = true;
    /**
     * Starts empty; nothing here fills it.
     */
    public static ArrayList<Integer> bandLevels = new ArrayList<>();
    public static Boolean equalizerEnabled = Boolean.FALSE;
    public static int presetIndex = 0;
    public static Boolean bassBoostEnabled = Boolean.FALSE;
    public static int bassBoostStrength = 0;
    public static Boolean virtualizerEnabled = Boolean.FALSE;
    public static int virtualizerStrength = 0;
    public static boolean resumeOnPlug = false;
    public static boolean autoPlay = true;
    public static boolean scrobbleEnabled = false;
    public static boolean notificationVisible = false;
    public static boolean lockScreenControls = false;
    public static boolean favoriteInNotification = true;
    public static boolean repeatOne = false;
    public static boolean wideLayout = false;
    public static boolean resumeOnFocusGain = false;
    public static boolean hideSessionArt = false;
    public static boolean placeholderTrackNumbers = true;
    public static int displayWidth = 0;
    public static boolean sleepTimerActive = false;
    public static long sleepTimerEndTime = 0;
    public static boolean sleepTimerFinishLastTrack = true;
    public static int sleepTimerMinutes = 0;
    public static boolean folderFilterEnabled = false;
    public static boolean folderFilterIncludes = true;
    public static boolean noDuplicatesInPlaylists = false;
    public static boolean autoPlaylistsOnTop = true;
    public static boolean offlineMode = false;
    public static boolean quickSearchEnabled = true;
    public static boolean proxyEnabled = false;
    public static boolean loadImagesOnRefresh = false;
    public static boolean trialExpired = false;
    public static boolean creationKitAdvancedMode = false;
    public static long sleepTimerStartTime;
    public static int mainAmplitude = -1;
    public static int strongAmplitude = 255;
    public static int moderateAmplitude = 150;
    public static int weakAmplitude = 80;
    /**
     * ArtistAdapter uses this as both width and height of the album art target size, so thumbnails
     * load at 150 by 150 pixels by default.
     */
    public static int thumbnailSizeLarge = 150;
    public static int thumbnailDecodeMargin = 30;
    public static boolean dialogVisible = false;
    public static boolean hasVibrator = true;
    public static int versionCode = 29;

    /**
     * Clears the current library before dropping it, so any screen still holding the old instance
     * sees it emptied rather than stale. Preferences, sort orders and the database session are
     * untouched.
     */
    public static void resetState() {
        serviceConnected = false;
        library.clearAll();
        playerService = null;
        library = new MediaLibrary();
        playbackStarted = false;
        listNeedsRefresh = false;
        selectionCount = 0;
        isShuffling = false;
    }

    public static void initDatabase(Context context) {
        String dbName = "vibeplayer";
        // Opens or creates a database named "vibeplayer" through the DaoMaster helper; the session
        // built from the writable database is what later data access goes through.
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(context, dbName);
        Database sqliteDb = helper.getWritableDb();
        DaoMaster daoMaster = new DaoMaster(sqliteDb);
        database = daoMaster.newSession();
    }

    // Relaunches the main activity and exits the process
    public static void restartApp(Context context) {
        try {
            Intent i = new Intent(context, MainActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK drops the
            // existing task's activities so the main activity starts alone.
            context.startActivity(i);

            // Ending the process right after the start request makes the relaunch run in a fresh
            // process, so every static field here returns to its initializer. Any exception from
            // either step is swallowed and the app keeps running.
            Runtime.getRuntime().exit(0);
        } catch (Exception e) {
        }
    }

    /**
     * Does the same relaunch as restartApp but keeps the process alive, so every static value,
     * including library and playerService, carries into the new task; failures are swallowed.
     */
    public static void relaunchApp(Context context) {
        try {
            Intent intent = new Intent(context, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    public static void launchMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        // CLEAR_TOP with SINGLE_TOP finishes activities above an existing MainActivity and hands
        // it the intent instead of creating a new copy. Unlike the two methods above, exceptions
        // from startActivity reach the caller.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }
}
