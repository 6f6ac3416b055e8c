/*
 * Checks the gallery rules on top of GalleryFixture's app start: sort and view choices, the
 * one-time notice, album filtering, deleting, renaming, starting the maker and right-to-left
 * paging. Each test reaches its screen through the fixture's open helpers or openViewerAt, acts
 * through menu items, rows and the latest dialog, then settles and checks files on disk,
 * AppState's library and database, and the adapters. openViewerAt sorts a bucket's images with the
 * current date order, so the position it passes matches the position the album list would pass.
 */
package com.evrorex.vibeplayerfree.gallery;

import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.ImageAlbumsActivity;
import com.evrorex.vibeplayerfree.a.ImageFilesActivity;
import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.evrorex.vibeplayerfree.activity.MakerActivity;
import com.evrorex.vibeplayerfree.data.ImageThumbnail;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.Image;
import unnamed.ImageBucket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules that the gallery's jobs rest on. */
public class GalleryRulesTest extends GalleryFixture {

    @Test
    public void bucketSortKeysFlipAndTheChoicesAreReadBackOnTheNextStart() {
        ImageAlbumsActivity gallery = openGallery();
        // With the default name ascending order, Camera comes first.
        assertEquals("Camera", AppState.library.getImageBuckets().get(0).getDisplayName());

        // Choosing name sort again flips it to descending, which puts Drawings first.
        shadowOf(gallery).clickMenuItem(R.id.action_sort_name);
        assertEquals("album_name_desc", AppState.imageAlbumsSortOrder);
        assertEquals("Drawings", AppState.library.getImageBuckets().get(0).getDisplayName());
        // The first date-added choice gives descending order, a second one flips it to ascending.
        shadowOf(gallery).clickMenuItem(R.id.action_sort_date_added);
        assertEquals("album_date_added_desc", AppState.imageAlbumsSortOrder);
        shadowOf(gallery).clickMenuItem(R.id.action_sort_date_added);
        assertEquals("album_date_added_asc", AppState.imageAlbumsSortOrder);
        shadowOf(gallery).clickMenuItem(R.id.action_view_mode_list);
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        assertEquals(LinearLayoutManager.class, list.getLayoutManager().getClass());

        // The statics are put back to the defaults, so the values checked after the new start can
        // only come from what the choices stored.
        AppState.imageAlbumsSortOrder = "album_name_asc";
        AppState.imageAlbumsViewMode = "album_grid";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("album_date_added_asc", AppState.imageAlbumsSortOrder);
        assertEquals("album_list", AppState.imageAlbumsViewMode);
    }

    @Test
    public void theNoticeComesBackUntilItIsConfirmed() {
        openGallery(false);
        // Without confirmation the notice stays up; it is dismissed here to count as seen but not
        // confirmed.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        openGallery(true);
        // Only confirming stores gallery_alert_shown.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getBoolean("gallery_alert_shown", false));
        // Clears the record of earlier dialogs, so any dialog found next was opened by this third
        // visit.
        ShadowDialog.reset();
        openGallery(false);
        android.app.Dialog latest = ShadowDialog.getLatestDialog();
        assertTrue(latest == null || !latest.isShowing());
    }

    @Test
    public void filterKeepsTheBucketsWhoseNameHasTheText() {
        ImageAlbumsActivity gallery = openGallery();
        ((unnamed.ImageAlbumsFragment) gallery.getSupportFragmentManager().findFragmentById(R.id.fragment_images)).filterAlbums("DRAW");
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void deletingAnImageRemovesItsFileItsRowAndItsThumbnail() {
        openGallery();
        // The first stored thumbnail fixes the image to delete, so the test knows a thumbnail row
        // and file exist for it.
        ImageThumbnail thumbnail = AppState.database.loadAll(ImageThumbnail.class).get(0);
        Image image = AppState.library.findImageById(thumbnail.getId());
        ImageFullscreenActivity viewer = openViewerAt(image);

        shadowOf(viewer).clickMenuItem(R.id.action_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertFalse(new File(image.getPath()).exists());
        assertNull(AppState.library.findImageById(image.getId()));
        // The MediaStore row is queried by the image's id; no row may be left.
        try (Cursor row = viewer.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
                MediaStore.Images.Media._ID + "=" + image.getId(), null, null)) {
            assertEquals(0, row.getCount());
        }
        assertNull(AppState.database.load(ImageThumbnail.class, image.getId()));
        assertFalse(new File(thumbnail.getPath()).exists());
        // The image's bucket keeps one image after the delete.
        assertEquals(1, AppState.library.findImageBucketByName(image.getBucketId()).getImageCount());
    }

    @Test
    public void deletingAllImagesOfABucketRemovesTheBucket() {
        ImageAlbumsActivity gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        // Under the default name order, index 1 is Drawings.
        ImageBucket drawings = AppState.library.getImageBuckets().get(1);
        ArrayList<Image> images = AppState.library.getImagesInBucket(drawings.getBucketId());
        // The bucket's row is looked up only after switching to list mode and settling, so it is
        // laid out with its delete button.
        shadowOf(gallery).clickMenuItem(R.id.action_view_mode_list);
        settle();
        rowWithText(list, "Drawings").findViewById(R.id.imagebutton_expanding_menu_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        for (Image image : images) assertFalse(new File(image.getPath()).exists());
        // Removing every image of Drawings removes the bucket too, leaving one album in the
        // library and the list.
        assertEquals(1, AppState.library.getImageBuckets().size());
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void multiSelectDeleteRemovesTheSelectedImagesOnOk() {
        ImageFilesActivity album = openAlbum("Camera");
        RecyclerView list = album.findViewById(R.id.recyclerview);
        ArrayList<Image> shown = new ArrayList<>(AppState.library.getImagesInBucket(AppState.library.getImageBuckets().get(0).getBucketId()));
        // A long click on the first thumbnail starts multi-selection, and a plain click on the
        // second then adds to the selection instead of opening the viewer.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imageview_thumbnail).performLongClick();
        settle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview_thumbnail).performClick();
        settle();
        // the contextual bar's delete
        album.getWindow().getDecorView().findViewById(R.id.action_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        for (Image image : shown) assertFalse(new File(image.getPath()).exists());
        // Every image of the bucket was selected and deleted, so the album list ends up empty.
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void createVibrationOpensTheMakerWithTheImage() {
        Image image = AppState.library.getImagesInBucket(bucket("Camera")).get(0);
        ImageFullscreenActivity viewer = openViewerAt(image);

        shadowOf(viewer).clickMenuItem(R.id.action_create_haptic);
        // The viewer starts the maker for a result, so the intent is read from the for-result
        // queue.
        Intent maker = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(MakerActivity.class.getName(), maker.getComponent().getClassName());
        assertEquals("image", maker.getStringExtra("target_tab"));
        // The maker gets the image as its id and path joined by a bar.
        assertEquals(image.getId() + "|" + image.getPath(), maker.getStringExtra("data"));
    }

    @Test
    public void renameIsRefusedForAnEmptyOrUnchangedNameAndDoneOtherwise() {
        Image image = AppState.library.getImagesInBucket(bucket("Camera")).get(0);
        ImageFullscreenActivity viewer = openViewerAt(image);
        String title = image.getTitle();

        // A name of only spaces is refused, and so is the current title; both leave the title
        // unchanged.
        rename(viewer, "  ");
        assertEquals(title, image.getTitle());
        rename(viewer, title);
        assertEquals(title, image.getTitle());
        rename(viewer, "evening sky");
        assertEquals("evening sky", image.getTitle());
        // A real rename also sets the images-changed flag.
        assertTrue(AppState.imagesChanged);
    }

    @Test
    @Config(qualifiers = "ar-w360dp-h640dp-xhdpi")
    public void rightToLeftTheSlideshowGetsAndHandsBackPositionsOfTheUnreversedList() {
        ImageFullscreenActivity viewer = openViewer("Camera", 0);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        // Right to left the pager holds the list reversed: with the two Camera images, list
        // position 0 is pager item 2 − 1 − 0 = 1.
        assertEquals(1, pager.getCurrentItem());

        shadowOf(viewer).clickMenuItem(R.id.action_slideshow);
        Intent slideshow = shadowOf(viewer).getNextStartedActivityForResult().intent;
        // The slideshow is given the unreversed position 0, not the pager's item 1.
        assertEquals(0, slideshow.getIntExtra("position", -1));
        shadowOf(viewer).receiveResult(slideshow, 1, new Intent().putExtra("current_position", 1));
        // A returned current_position of 1 maps back to pager item 2 − 1 − 1 = 0.
        assertEquals(0, pager.getCurrentItem());
    }

    // ---- helpers ----

    String bucket(String title) {
        // The gallery is opened before the library's buckets are read, and a title with no bucket
        // fails the test.
        openGallery();
        for (ImageBucket bucket : AppState.library.getImageBuckets())
            if (bucket.getDisplayName().equals(title)) return bucket.getBucketId();
        throw new AssertionError("no bucket " + title);
    }

    /** The viewer as the album's list opens it on this image. */
    ImageFullscreenActivity openViewerAt(Image image) {
        ArrayList<Image> images = AppState.library.getImagesInBucket(image.getBucketId());
        // Sorted with the current date order so the index matches the album list; an image not in
        // its bucket gives -1.
        AppState.library.sortImagesByKey(images, AppState.imageDateSortOrder);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageFullscreenActivity.class)
                .putExtra("album_id", image.getBucketId()).putExtra("position", images.indexOf(image));
        ImageFullscreenActivity viewer = (ImageFullscreenActivity) start(intent);
        settle();
        return viewer;
    }

    void rename(ImageFullscreenActivity viewer, String name) {
        shadowOf(viewer).clickMenuItem(R.id.action_rename);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText field = findEditText(dialog.getWindow().getDecorView());
        field.setText(name);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
    }

    /**
     * Depth-first search that returns the first EditText in the dialog's tree, or null when there
     * is none.
     */
    static EditText findEditText(android.view.View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        return null;
    }
}
