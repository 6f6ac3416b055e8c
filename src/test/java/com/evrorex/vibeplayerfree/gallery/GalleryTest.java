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
import androidx.viewpager.widget.ViewPager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.abmia;
import com.evrorex.vibeplayerfree.a.abmif;
import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.evrorex.vibeplayerfree.activity.ImageSlideshowActivity;
import com.evrorex.vibeplayerfree.data.ImageThumbnail;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.Image;
import unnamed.MediaLibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's jobs, each from the app's start on the sample pictures. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GalleryTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    File pictures;
    MainActivity main;

    @Before
    public void startApp() throws IOException {
        File media = tmp.newFolder("media");
        pictures = new File(media, "Pictures");
        copy(new File("stubs/media/Pictures"), pictures);
        freshProcess();
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("vibereminder1.0", true).commit();
        AppHost.start(media);
        ShadowEnvironment.addExternalDir(media.getPath());
        shadowOf((AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(Context.APP_OPS_SERVICE))
                .setMode("android:manage_external_storage", android.os.Process.myUid(),
                        RuntimeEnvironment.getApplication().getPackageName(), AppOpsManager.MODE_ALLOWED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    @Test
    public void albumsListTheBucketsWithCountAndOpenOne() {
        abmia gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());
        View camera = rowWithText(list, "Camera");
        assertTrue(hasText(camera, "2 images"));

        camera.findViewById(R.id.imageview_thumbnail).performClick();
        Intent album = shadowOf(gallery).getNextStartedActivity();
        assertEquals(abmif.class.getName(), album.getComponent().getClassName());
        String[] data = album.getStringExtra("extra_data").split("\\|");
        assertEquals("Camera", data[1]);
        assertEquals(2, AppState.library.getImagesInBucket(data[0]).size());
    }

    @Test
    public void albumImagesOpenTheViewerAtTheTappedImage() {
        abmif album = openAlbum("Camera");
        RecyclerView list = album.findViewById(R.id.recyclerview);
        assertEquals(2, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imageview_thumbnail).performClick();
        Intent viewer = shadowOf(album).getNextStartedActivity();
        assertEquals(ImageFullscreenActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("position", -1));
    }

    @Test
    public void viewerPagesFromTheTappedImageAndATapTogglesTheBars() {
        ImageFullscreenActivity viewer = openViewer("Camera", 1);
        ViewPager pager = viewer.findViewById(R.id.viewPager);
        assertEquals(1, pager.getCurrentItem());
        View toolbar = viewer.findViewById(R.id.toolbar_images_fullscreen);
        assertEquals("2 / 2", ((androidx.appcompat.widget.Toolbar) toolbar).getTitle().toString());

        pager.getChildAt(0).performClick();
        assertEquals(View.GONE, toolbar.getVisibility());
        pager.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, toolbar.getVisibility());
    }

    @Test
    public void slideshowAdvancesAndHandsBackItsPosition() {
        ImageFullscreenActivity viewer = openViewer("Camera", 0);
        shadowOf(viewer).clickMenuItem(R.id.action_slideshow);
        Intent start = shadowOf(viewer).getNextStartedActivityForResult().intent;
        ImageSlideshowActivity slideshow = Robolectric.buildActivity(ImageSlideshowActivity.class, start).setup().get();
        ViewPager pager = slideshow.findViewById(R.id.viewPager);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(0, pager.getCurrentItem());
        ShadowLooper.idleMainLooper(4000, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, pager.getCurrentItem());

        slideshow.onBackPressed();
        assertEquals(1, shadowOf(slideshow).getResultCode());
        assertEquals(1, shadowOf(slideshow).getResultIntent().getIntExtra("current_position", -1));
    }

    @Test
    public void thumbnailsAreMadeForTheCoversAndReadBackOnTheNextStart() {
        openGallery();
        settle();
        java.util.List<ImageThumbnail> saved = AppState.database.loadAll(ImageThumbnail.class);
        assertEquals(2, saved.size());
        for (ImageThumbnail thumbnail : saved) assertTrue(new File(thumbnail.getPath()).isFile());

        AppState.library = new MediaLibrary();
        AppState.library.loadImages(RuntimeEnvironment.getApplication());
        for (ImageThumbnail thumbnail : saved)
            assertEquals(thumbnail.getPath(), AppState.library.findImageById(thumbnail.getId()).getThumbnailPath());
    }

    // ---- the app's way to each screen ----

    abmia openGallery() {
        shadowOf(main).clickMenuItem(R.id.action_gallery);
        abmia gallery = (abmia) start(shadowOf(main).getNextStartedActivity());
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        if (notice != null && notice.isShowing()) notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        return gallery;
    }

    abmif openAlbum(String title) {
        abmia gallery = openGallery();
        RecyclerView list = gallery.findViewById(R.id.recyclerview);
        rowWithText(list, title).findViewById(R.id.imageview_thumbnail).performClick();
        abmif album = (abmif) start(shadowOf(gallery).getNextStartedActivity());
        settle();
        return album;
    }

    ImageFullscreenActivity openViewer(String album, int position) {
        abmif images = openAlbum(album);
        RecyclerView list = images.findViewById(R.id.recyclerview);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.imageview_thumbnail).performClick();
        ImageFullscreenActivity viewer = (ImageFullscreenActivity) start(shadowOf(images).getNextStartedActivity());
        settle();
        return viewer;
    }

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
        AppState.albumNameSortOrder = "album_name_asc";
        AppState.thumbnailSize = "album_grid";
        AppState.compactGridViewType = "album_grid_fit_compact";
        AppState.multiSelectionMode = "multi_selection";
        AppState.imageDateSortOrder = "image_date_added_desc";
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    static void settle() {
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
            for (String name : from.list()) copy(new File(from, name), new File(to, name));
        } else {
            Files.copy(from.toPath(), to.toPath());
        }
    }

    static View rowWithText(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) if (hasText(list.getChildAt(i), text)) return list.getChildAt(i);
        throw new AssertionError("no row shows " + text);
    }

    static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }
}
