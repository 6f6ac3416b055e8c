/*
 * Robolectric tests that drive the folder selection screen against the content store that
 * MediaStoreProvider installs over a temporary folder. setUp seeds one track in /m/Keep and one in
 * /m/Drop, switches the folder filter on in exclude mode, scans the library and sets a playback
 * service. open then builds the activity, and row lays out its list so rows can be clicked. Each
 * test checks the folder list the screen writes to the default SharedPreferences, AppState and the
 * activity result, and the second test also checks the dialogs it shows.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.FolderSelectionActivity;
import com.evrorex.vibeplayerfree.a.PlaybackService;
import com.evrorex.vibeplayerfree.stubs.MediaStoreProvider;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The folder filter screen (FolderSelectionActivity with FolderSelectionFragment) and its missing-folders dialog. */
@RunWith(RobolectricTestRunner.class)
public class FolderSelectionTest {
    /**
     * Gives each test a new directory, deleted afterwards, so rows inserted into the content store
     * do not carry over from one test to the next.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MediaStoreProvider.install(tmp.newFolder("media"));
        // Must come before the scan: it replaces AppState.library and puts the filter flags and
        // folder lists back to their defaults, which the two lines after the inserts then change.
        MediaLibraryTest.resetLibraryState();
        MediaLibraryTest.addTrack(context, "/m/Keep/k.mp3", "Keep", "A", "X", 2000, 1);
        MediaLibraryTest.addTrack(context, "/m/Drop/d.mp3", "Drop", "A", "X", 2000, 2);
        // exclude mode, filtering on
        AppState.folderFilterEnabled = true;
        AppState.folderFilterIncludes = false;
        // Scans with excludedFolders still null from resetLibraryState, so both seeded tracks are
        // loaded.
        AppState.library.refreshLibrary(context);
        // the screen restarts the app when no service is bound
        AppState.playerService = new PlaybackService();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean("pref_directory_filtering_startup_message_enabled", false).apply();
    }

    private FolderSelectionActivity open() {
        // setup() takes the activity through create, start and resume, so its toolbar menu and
        // folder list exist before a test touches them.
        ActivityController<FolderSelectionActivity> controller = Robolectric.buildActivity(FolderSelectionActivity.class).setup();
        return controller.get();
    }

    private static View row(FolderSelectionActivity activity, int position, int id) {
        RecyclerView list = activity.findViewById(R.id.recyclerview_folder_selection);
        // Robolectric does not lay views out by itself; without this measure and layout the
        // RecyclerView binds no holders and findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void confirmedFolderIsSavedAndLeftOutOfTheNextScan() {
        FolderSelectionActivity activity = open();
        // the tree starts at "/": open "m", then tick "Drop" (children sorted as the library paths are)
        row(activity, 0, R.id.linearlayout_root).performClick();
        // After "m" opens, row 0 is "Drop", because it sorts ahead of "Keep"; ticking it makes the
        // title count one folder.
        row(activity, 0, R.id.linearlayout_selection).performClick();
        assertEquals("1 " + context.getString(R.string.folder_selected),
                activity.getSupportActionBar().getTitle().toString());

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        // Runs the confirm item as if it had been tapped in the toolbar.
        toolbar.getMenu().performIdentifierAction(R.id.action_confirm, 0);

        // Folders are saved as paths without the leading slash, so "/m/Drop" is stored as
        // "m/Drop".
        assertEquals("m/Drop", prefs.getString("pref_directory_filtering_excluded", null));
        assertEquals("m/Drop", AppState.excludedFolders);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());

        // A new scan reads AppState.excludedFolders, so only /m/Keep/k.mp3 remains, with the title
        // "Keep".
        AppState.library.refreshLibrary(context);
        assertEquals(1, AppState.library.getTracks().size());
        assertEquals("Keep", AppState.library.getTracks().get(0).getTitle());
    }

    @Test
    public void missingFoldersAreOfferedForCleaningOrSilenced() {
        // Two folders joined by "|"; "gone/away" holds no track in the store, so opening the
        // screen brings up the missing-folders dialog.
        prefs.edit().putString("pref_directory_filtering_excluded", "m/Drop|gone/away").apply();
        FolderSelectionActivity activity = open();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button removes the missing entry and keeps the one that exists, so "m/Drop"
        // is left and the screen finishes with RESULT_OK.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper, so the click's results are stored before the
        // assertions read them.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("m/Drop", prefs.getString("pref_directory_filtering_excluded", null));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // "hide messages" keeps the selection and turns the dialog off for later visits
        prefs.edit().putString("pref_directory_filtering_excluded", "gone/away").apply();
        // Clears the remembered dialog, so the next getLatestDialog sees only what the next open
        // shows.
        ShadowDialog.reset();
        open();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The default given to getBoolean is true, so this passes only if the neutral button
        // actually wrote false.
        assertFalse(prefs.getBoolean("pref_directory_filtering_missing_messages_enabled", true));
        assertEquals("gone/away", prefs.getString("pref_directory_filtering_excluded", null));
        ShadowDialog.reset();
        open();
        // With the message off, the missing "gone/away" entry no longer opens any dialog.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
