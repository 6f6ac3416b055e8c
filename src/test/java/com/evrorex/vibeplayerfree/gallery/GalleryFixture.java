/*
 * Base for the gallery tests. Before each test the app is started on a temporary copy of the
 * sample pictures, with process-wide statics reset, the first-run flag set, the media folder added
 * as external storage and all-files access allowed. Then the main screen is built. The open
 * helpers reach each gallery screen the way a user would: they click the real menu item or
 * thumbnail, take the intent it starts and build that activity from it. settle lets the main
 * looper and any background work finish between steps. The fixed screen qualifiers give the rows a
 * known layout, so rowWithText and findViewHolderForAdapterPosition find rows that have been laid
 * out.
 */
package com.evrorex.vibeplayerfree.gallery;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.ImageAlbumsActivity;
import com.evrorex.vibeplayerfree.a.ImageFilesActivity;
import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.stubs.MediaScannerStandIn;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import unnamed.AppState;

import static org.robolectric.Shadows.shadowOf;

/** The app started on a copy of the sample pictures, and the app's own way to each gallery screen. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = MediaScannerStandIn.class)
public abstract class GalleryFixture {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The copied Pictures folder under the temporary media folder; tests delete and rename files
     * here, never in the samples.
     */
    File pictures;
    MainActivity main;

    @Before
    public void startApp() throws IOException {
        File media = tmp.newFolder("media");
        pictures = new File(media, "Pictures");
        copy(new File("stubs/media/Pictures"), pictures);
        // Statics are reset before anything reads them, so no library, database or sort choice
        // from an earlier test reaches this app start.
        freshProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("vibereminder1.0", true).commit();
        AppHost.start(media);
        ShadowEnvironment.addExternalDir(media.getPath());
        // All-files access is allowed for this app's uid and package, so the gallery can read and
        // delete the copied files.
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:manage_external_storage", android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    // ---- the app's way to each screen ----

    ImageAlbumsActivity openGallery() {
        // Confirms the notice, then settles so the album list is filled before it is used.
        ImageAlbumsActivity gallery = openGallery(true);
        settle();
        return gallery;
    }

    /** The gallery as the main screen's menu opens it; its notice is confirmed or left open. */
    ImageAlbumsActivity openGallery(boolean confirmNotice) {
        shadowOf(main).clickMenuItem(R.id.action_gallery);
        ImageAlbumsActivity gallery = (ImageAlbumsActivity) start(shadowOf(main).getNextStartedActivity());
        // The latest dialog may be null or one left from earlier, so it is clicked only when it is
        // showing and confirmation was asked for.
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        if (confirmNotice && notice != null && notice.isShowing()) notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return gallery;
    }

    ImageFilesActivity openAlbum(String title) {
        ImageAlbumsActivity gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        // The album's row is found by its exact title among the attached rows; its thumbnail is
        // the part that opens the album.
        rowWithText(list, title).findViewById(R.id.imageview_thumbnail).performClick();
        // The album screen is built from the intent the gallery started, so any extras it carries
        // reach the activity.
        ImageFilesActivity album = (ImageFilesActivity) start(shadowOf(gallery).getNextStartedActivity());
        settle();
        return album;
    }

    ImageFullscreenActivity openViewer(String album, int position) {
        ImageFilesActivity images = openAlbum(album);
        RecyclerView list = images.findViewById(R.id.recyclerview);
        // Opens the viewer from the thumbnail at this adapter position; that row must be laid out,
        // or the holder is null.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview_thumbnail).performClick();
        ImageFullscreenActivity viewer = (ImageFullscreenActivity) start(shadowOf(images).getNextStartedActivity());
        settle();
        return viewer;
    }

    /**
     * Builds whatever activity the intent names, by class name, and runs it through setup; an
     * unknown class fails the test.
     */
    static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    // ---- fixture ----

    /** Static state of an earlier test's process goes, as in a new process. */
    static void freshProcess() {
        AppState.resetState();
        AppState.database = null;
        // These gallery choices are set to fixed starting values because tests change them and
        // check the stored ones being read back.
        AppState.imageAlbumsSortOrder = "album_name_asc";
        AppState.imageAlbumsViewMode = "album_grid";
        AppState.imageFilesViewMode = "album_grid_fit_compact";
        AppState.imageFilesLongTapAction = "multi_selection";
        AppState.imageDateSortOrder = "image_date_added_desc";
        // The image loader is a process-wide singleton; destroying it lets a later init start on
        // this test's application.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    static void settle() {
        // Twenty rounds of idling the main looper with 50 ms of real sleep, about one second, give
        // background threads time to post their results; the final idle runs what the last sleep
        // let in.
        for (int i = 0; i < 20; i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            // Copies directories recursively; list() is only called on a directory here, so it
            // does not return null.
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    static View rowWithText(RecyclerView list, String text) {
        // Only the list's attached children are searched, so a row that is scrolled off or not yet
        // laid out is not found.
        for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    static boolean hasText(View view, String text) {
        // The match is on the whole text, exactly: "Camera" does not match "Camera 2".
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
