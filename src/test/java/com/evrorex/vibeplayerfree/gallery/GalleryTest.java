/*
 * Drives the image gallery end to end under Robolectric. Inherited helpers return the albums
 * screen, an album or the viewer, and each test acts on their views or menu. It then checks the
 * intent that was started, the dialog shown, the shared static AppState or a service's record.
 * Started activities are only recorded, so a test reads the next started intent and checks its
 * class and extras rather than following it. The two nested shadows replace the wallpaper and
 * print calls and keep what they receive in static fields. Those fields outlive a single test, so
 * each test that uses one first sets its field to null.
 */
package com.evrorex.vibeplayerfree.gallery;

import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.ImageAlbumsActivity;
import com.evrorex.vibeplayerfree.a.ImageFilesActivity;
import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.evrorex.vibeplayerfree.activity.ImageSlideshowActivity;
import com.evrorex.vibeplayerfree.data.ImageThumbnail;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import unnamed.AppState;
import unnamed.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's jobs, each from the app's start on the sample pictures. */
public class GalleryTest extends GalleryFixture {

    /**
     * The platform's wallpaper service, keeping the bitmap that is set. Robolectric's own shadow of
     * WallpaperManager names android.app.wallpaper.WallpaperDescription, a class of SDK 36 that SDK 35
     * lacks, so WallpaperManager can't load with it.
     */
    @Implements(WallpaperManager.class)
    public static class WallpaperService {
        /**
         * Last bitmap passed to setBitmap, static so the test can read it after the activity made
         * the call; it is reset to null before use because it survives between tests.
         */
        static Bitmap wallpaper;

        /**
         * Records the bitmap and returns 1, a non-zero wallpaper id, without touching any real
         * wallpaper.
         */
        @Implementation
        protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
            wallpaper = bitmap;
            return 1;
        }
    }

    /** The platform's print service (Robolectric has none), keeping the name of the job it is given. */
    @Implements(PrintManager.class)
    public static class PrintService {
        /**
         * Job name of the last print call, null until one happens; the test compares it with the
         * shown image's id.
         */
        static String jobName;

        @Implementation
        protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
            jobName = printJobName;
            // No PrintJob is built, so the caller gets null back; the test needs only the name.
            return null;
        }
    }

    @Test
    public void albumsListTheBucketsWithCountAndOpenOne() {
        ImageAlbumsActivity gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        // The sample pictures fall into two buckets, so the albums list has two rows.
        assertEquals(2, list.getAdapter().getItemCount());
        View camera = rowWithText(list, "Camera");
        assertTrue(hasText(camera, "2 images"));

        // The click goes to the Camera row's thumbnail view; the resulting intent is then read
        // from the shadow rather than launched.
        camera.findViewById(R.id.imageview_thumbnail).performClick();
        Intent album = shadowOf(gallery).getNextStartedActivity();
        assertEquals(ImageFilesActivity.class.getName(), album.getComponent().getClassName());
        // extra_data holds the bucket id and the album name joined by a pipe; split takes a regex,
        // so the pipe is escaped, giving [id, name].
        String[] data = album.getStringExtra("extra_data").split("\\|");
        assertEquals("Camera", data[1]);
        // The id from the intent must resolve in the library to the same two Camera images.
        assertEquals(2, AppState.library.getImagesInBucket(data[0]).size());
    }

    @Test
    public void albumImagesOpenTheViewerAtTheTappedImage() {
        ImageFilesActivity album = openAlbum("Camera");
        RecyclerView list = album.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row 1 is the second image, and its position must reach the viewer unchanged.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview_thumbnail).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageFullscreenActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));

        // the details of the list view show the size with its unit, as the library formatted it
        shadowOf(album).clickMenuItem(R.id.action_view_mode_list);
        // Switching to list view rebuilds the rows, so pending work is run before row 1's details
        // button is looked up.
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imagebutton_expanding_menu_details).performClick();
        // Accepts a number with dots or commas and a word unit, for example Size: 1.5 MB; the line
        // itself is the failure message.
        assertTrue(sizeLine(), sizeLine().matches("Size: [0-9.,]+ [A-Za-z]+"));
    }

    @Test
    public void viewerPagesFromTheTappedImageAndATapTogglesTheBars() {
        ImageFullscreenActivity viewer = openViewer("Camera", 1);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View toolbar = viewer.findViewById(R.id.toolbar_images_fullscreen);
        // The title counts from one: position 1 of two images reads 2 / 2.
        assertEquals("2 / 2", ((Toolbar) toolbar).getTitle().toString());

        // Two taps on the pager's first child hide and then show the toolbar again.
        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());

        shadowOf(viewer).clickMenuItem(R.id.action_details);
        // The viewer's details dialog must match the same size pattern as the album list.
        assertTrue(sizeLine(), sizeLine().matches("Size: [0-9.,]+ [A-Za-z]+"));
    }

    /** The size line of the details dialog that is showing. */
    private static String sizeLine() {
        // Reads the message of the latest dialog, which the details action has to have shown.
        String message = ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
        // Returns the first line starting with Size, or the whole message when there is none, so a
        // failed match shows what the dialog said.
        for (String line : message.split("\n")) if (line.startsWith("Size")) return line;
        return message;
    }

    @Test
    @Config(shadows = WallpaperService.class)
    public void setAsWallpaperSetsTheShownImage() {
        // Cleared first because the static field keeps any bitmap set by an earlier test.
        WallpaperService.wallpaper = null;
        ImageFullscreenActivity viewer = openViewer("Camera", 1);
        shadowOf(viewer).clickMenuItem(R.id.action_set_wallpaper);
        // Pending work is run before the shadow's record and the confirmation text are checked.
        settle();
        assertNotNull(WallpaperService.wallpaper);
        // The wallpaper-set string must appear somewhere in the viewer's window.
        assertTrue(hasText(viewer.getWindow().getDecorView(), viewer.getString(R.string.image_wallpaper_set)));
    }

    @Test
    @Config(shadows = PrintService.class)
    public void printHandsTheShownImageToThePrintService() {
        // Cleared first because the static field keeps the job name of any earlier test.
        PrintService.jobName = null;
        ImageFullscreenActivity viewer = openViewer("Camera", 1);
        shadowOf(viewer).clickMenuItem(R.id.action_print);
        settle();
        // Expected job name: the id, as text, of the image at position 1 of the album named by the
        // album_id extra.
        String id = String.valueOf(AppState.library.getImagesInBucket(viewer.getIntent().getStringExtra("album_id")).get(1).getId());
        assertEquals(id, PrintService.jobName);
    }

    @Test
    public void slideshowAdvancesAndHandsBackItsPosition() {
        ImageFullscreenActivity viewer = openViewer("Camera", 0);
        shadowOf(viewer).clickMenuItem(R.id.action_slideshow);
        // The slideshow is started for a result, so its intent is taken from the for-result record
        // and used to build the slideshow activity directly.
        Intent start = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ImageSlideshowActivity slideshow = Robolectric.buildActivity(ImageSlideshowActivity.class, start).setup().get();
        ViewPager pager = slideshow.findViewById(R.id.viewPager);
        // After 100 ms the slideshow still shows the first image, and after 4 s more it shows the
        // second, so one step takes more than 100 ms and at most 4100 ms.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(4000, TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());

        // Going back ends the slideshow with result code 1 (Activity.RESULT_FIRST_USER) and the
        // position it reached, 1, in current_position.
        slideshow.onBackPressed();
        assertEquals(1, shadowOf(slideshow).getResultCode());
        assertEquals(1, shadowOf(slideshow).getResultIntent().getIntExtra("current_position", -1));
    }

    @Test
    public void thumbnailsAreMadeForTheCoversAndReadBackOnTheNextStart() {
        openGallery();
        // Opening the gallery and running pending work leaves one saved thumbnail per album cover:
        // two albums, two rows, each naming a file that exists.
        settle();
        List<ImageThumbnail> saved = AppState.database.loadAll(ImageThumbnail.class);
        assertEquals(2, saved.size());
        for (ImageThumbnail thumbnail : saved) assertTrue(new File(thumbnail.getPath()).isFile());

        // A new library loads the images as a next start would, and each image must carry the
        // thumbnail path saved for its id.
        AppState.library = new MediaLibrary();
        AppState.library.loadImages(RuntimeEnvironment.getApplication());
        for (ImageThumbnail thumbnail : saved)
            assertEquals(thumbnail.getPath(), AppState.library.findImageById(thumbnail.getId()).getThumbnailPath());
    }
}
