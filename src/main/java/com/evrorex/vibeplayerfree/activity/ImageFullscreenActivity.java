/*
 * Shows one album's images, optionally narrowed by a title filter, in a swipeable full-screen
 * pager, with per-image actions in the toolbar menu. onCreate builds the list from
 * AppState.library and sorts it. For right-to-left locales it then reverses the list, so every
 * pager position must be mapped back through the reversed flag when computing titles, start pages
 * and menu state. The bars hide themselves after three seconds unless the user has already toggled
 * them. Haptic playback reads the stored data for an image and hands it to PlayHapticTask, which
 * reports back through updateProgress or showError; leaving the page, pausing or destroying stops
 * it. The slideshow and the haptic recorder are started for results with request codes 1 and 2,
 * which onActivityResult handles.
 */
package com.evrorex.vibeplayerfree.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.FileUtils;
import com.evrorex.vibeplayerfree.a.SettingsActivity;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import unnamed.AppState;
import unnamed.Image;
import unnamed.ImagePageView;
import unnamed.ImagePagerAdapter;
import unnamed.LocaleUtils;
import unnamed.MediaActionDialogs;
import unnamed.NetworkUtils;
import unnamed.PrintImageTask;
import unnamed.QueueManager;
import unnamed.SafeIntParser;
import unnamed.DefaultIntensities;
import unnamed.SegmentTask;
import unnamed.SetWallpaperTask;
import unnamed.StreamConfig;
import unnamed.ThemeSettings;

public class ImageFullscreenActivity extends AppCompatActivity {
    /**
     * Kept in a field so releaseResources can remove the pending auto-hide from the handler.
     */
    private Runnable hideRunnable;
    private Handler handler = new Handler();

    /**
     * The network task behind the current haptic playback; stopPlayback cancels it through this
     * reference.
     */
    private SegmentTask playTask;
    private QueueManager hapticPlayer;

    private ViewPager pager;
    private ImagePagerAdapter adapter;
    private ArrayList<Image> images;
    private Toolbar toolbar;

    /**
     * Stays null until onCreateOptionsMenu runs; updatePlayMenuItem returns early while it is
     * null.
     */
    private MenuItem playMenuItem;

    private Snackbar snackbar;

    private String albumId, filter;
    private int startPosition;
    /**
     * barsToggled becomes true on the first toggleImmersive call, which turns the delayed
     * auto-hide into a no-op. pageScrolling is set when a page is selected and cleared once
     * scrolling goes idle, so the zoom reset runs once per page change.
     */
    private boolean barsToggled = false, pageScrolling = false, reversed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the shared player service is missing, the app is restarted through
        // AppState.restartApp; the rest of onCreate still runs.
        if (AppState.playerService == null) AppState.restartApp(this);
        hapticPlayer = new QueueManager(getApplicationContext(), 1);
        Intent startIntent = getIntent();
        albumId = startIntent.getStringExtra("album_id");
        startPosition = startIntent.getIntExtra("position", 0);
        filter = startIntent.getStringExtra("filter");
        reversed = LocaleUtils.isRtl();
        // Filtering comes before sorting, so sortImages only orders the images that match the
        // filter.
        images = filter != null ? filterImages(filter, AppState.library.getImagesInBucket(albumId)) : AppState.library.getImagesInBucket(albumId);
        AppState.library.sortImagesByKey(images, AppState.imageDateSortOrder);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_image_fullscreen);
        setupToolbar();
        pager = findViewById(R.id.viewPager);
        // The list is reversed after sorting, so pager indexes count from the other end. With 10
        // images and startPosition 2, the pager opens at index 10 - 2 - 1 = 7.
        if (reversed) Collections.reverse(images);
        adapter = new ImagePagerAdapter(this, images);
        pager.setAdapter(adapter);
        pager.setCurrentItem(reversed ? images.size() - startPosition - 1 : startPosition);
        // Keeps up to four pages on each side of the current one alive, so nearby swipes don't
        // reload images.
        pager.setOffscreenPageLimit(4);
        addPageListener();
        scheduleAutoHide();
        // A missing file at the starting image opens the non-cancelable dialog whose only button
        // closes the activity.
        if (isMissingFile(reversed ? images.size() - startPosition - 1 : startPosition)) showMissingDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops haptic playback whenever the screen leaves the foreground, so vibration does not
        // continue behind other screens.
        stopPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopPlayback();
        // Drops references and removes the pending auto-hide callback after playback is stopped,
        // which needs hapticPlayer still set.
        releaseResources();
        finish();
    }

    // Hides the bars after a delay unless the user has already toggled them
    private void scheduleAutoHide() {
        // On the first run the toolbar is still visible, so toggleImmersive hides it. Any
        // exception thrown while toggling is swallowed.
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!barsToggled) toggleImmersive();
                } catch (Exception e) {
                }
            }
        };
        handler.postDelayed(hideRunnable, 3000);
    }

    private void addPageListener() {
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int position) {
                // Marks a page change so that the next idle scroll state resets zoom on the pages.
                pageScrolling = true;
                if (isMissingFile(position)) showMissingDialog();
                updatePlayMenuItem(position);
                // The title counts from 1 in visual order. With reversed set and 10 images, pager
                // position 7 shows as 10 - 7 = 3.
                updateTitle(reversed ? images.size() - position : 1 + position);
                // AppState.isShuffling is set by startPlayback and cleared by stopPlayback, so
                // turning the page only stops playback while haptics are active.
                if (AppState.isShuffling) {
                    stopPlayback();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Once the pager settles, reset the zoom of pages that were left zoomed in
                if (i == ViewPager.SCROLL_STATE_IDLE && pageScrolling) {
                    for (int j = 0; j < pager.getChildCount(); j++) {
                        // Assumes every child of the pager is an ImagePageView; a null child is
                        // skipped.
                        ImagePageView page = (ImagePageView) pager.getChildAt(j);
                        if (page != null) {
                            if (page.isZoomed()) page.resetZoom();
                        }
                    }
                    pageScrolling = false;
                }
            }
        });
    }

    private void releaseResources() {
        try {
            // Clears every reference after destroy. Any exception raised along the way is ignored.
            playTask = null;
            pager = null;
            adapter = null;
            images = null;
            toolbar = null;
            albumId = null;
            filter = null;
            snackbar = null;
            hapticPlayer = null;
            playMenuItem = null;
            handler.removeCallbacks(hideRunnable);
        } catch (Exception e) {
        }
    }

    /**
     * Returns true both when the file does not exist and when the lookup throws, for example on an
     * out-of-range index, so any failure counts as missing.
     */
    private boolean isMissingFile(int position) {
        try {
            Image image = images.get(position);
            return !new File(image.getPath()).exists();
        } catch (Exception e) {
        }
        return true;
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar_images_fullscreen);
        ThemeSettings.styleToolbar(toolbar, false, false);
        // Sets the one-based start number over the total, e.g. "3 / 10" for startPosition 2 with
        // ten images.
        updateTitle(startPosition + 1);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The play item is shown only when FileUtils.findPatternFile finds a haptic file for the
     * image path. The lookup still runs before the menu exists, but its result is applied only
     * once both toolbar and playMenuItem are set.
     */
    private void updatePlayMenuItem(int position) {
        boolean hapticFileExists = true;
        Image image = images.get(position);
        String hapticFilePath = FileUtils.findPatternFile(image.getPath());
        if (hapticFilePath == null) hapticFileExists = false;
        if (toolbar == null || playMenuItem == null) return;
        playMenuItem.setVisible(hapticFileExists);
    }

    private void showStatus(String status) {
        // Stays -1 for any status other than "process" or "error"; only those two are passed in.
        int message = -1;
        switch (status) {
            case "process":
                message = R.string.player_processing;
                break;
            case "error":
                message = R.string.player_error;
        }
        // An error shows a long snackbar. "process" shows an indefinite one that is kept in the
        // field until updateProgress dismisses it.
        snackbar = status.equals("error")
                ? ThemeSettings.makeSnackbar(findViewById(R.id.viewPager), message, Snackbar.LENGTH_LONG)
                : ThemeSettings.makeSnackbar(findViewById(R.id.viewPager), message, Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * Called with the haptic code the task produced. It dismisses the processing snackbar, loads
     * the code into hapticPlayer and plays it from the start. The snackbar must already have been
     * created by showStatus("process").
     */
    public void updateProgress(String progress) {
        snackbar.dismiss();
        hapticPlayer.load(progress);
        hapticPlayer.seekToSegment(0);
    }

    public void showError() {
        // Error path for the playback task; shows the long error snackbar.
        showStatus("error");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    public void toggleImmersive() {
        barsToggled = true;
        int uiFlags;
        // Derives the new state from the toolbar's current visibility, so each call flips the bars
        // between shown and hidden.
        boolean showBars = !toolbar.isShown();
        toolbar.setVisibility(showBars ? View.VISIBLE : View.GONE);
        findViewById(R.id.toolbar_shadow).setVisibility(showBars ? View.VISIBLE : View.GONE);
        if (Build.VERSION.SDK_INT < 19)
            getWindow().getDecorView().setSystemUiVisibility(showBars ? View.SYSTEM_UI_FLAG_VISIBLE : 8);
        else {
            // On API 19 and up, hiding uses sticky immersive mode with the navigation bar hidden.
            // Showing sets only LAYOUT_STABLE, which clears those hide flags.
            uiFlags = showBars
                    ? View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    : View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            getWindow().getDecorView().setSystemUiVisibility(uiFlags);
        }
    }

    private void startPlayback(int position) {
        // Flags haptic playback as active, pauses the music service and stops any earlier haptic
        // before starting a new one.
        AppState.isShuffling = true;
        AppState.playerService.pause();
        hapticPlayer.reset();

        Image image = images.get(position);
        String hapticFilePath = FileUtils.findPatternFile(image.getPath());
        // When no haptic file is found the data is "", which falls through to the "vibration not
        // found" snackbar.
        String hapticData = hapticFilePath != null ? FileUtils.readText(hapticFilePath) : "";

        if (!(hapticData == null || hapticData.isEmpty())) {
            try {
                // Stored data is ";"-separated: name;...;code[;envelope;length]
                String[] hapticDataArray = hapticData.split(";");
                String hapticName = hapticDataArray[0];
                String hapticCode = hapticDataArray[2];
                String hapticEnvelope = "";
                // With five fields, field 4 is a length. A nonzero value rescales the code through
                // scaleHaptic, and field 3 becomes the envelope.
                if (hapticDataArray.length == 5) {
                    int envelopeLength = SafeIntParser.parseOrZero(hapticDataArray[4]);
                    if (envelopeLength != 0) hapticCode = hapticPlayer.shiftTimes(hapticDataArray[2], envelopeLength);
                    hapticEnvelope = hapticDataArray[3];
                }
                // Without a stored envelope, one is built from half the number of code values. The
                // code "100,50,200,50" has 4 values, so buildPattern(2) is called.
                if (hapticEnvelope.isEmpty()) hapticEnvelope = DefaultIntensities.forPresses(hapticCode.split(",").length / 2);
                if (!(hapticCode == null || hapticCode.isEmpty())) {
                    // Playback needs the network service, so when no network is available the
                    // error snackbar is shown instead.
                    if (NetworkUtils.isNetworkAvailable(this)) {
                        showStatus("process");
                        playTask = new SegmentTask(this, 2);
                        // The task gets the service URL, the code and the envelope, and reports
                        // back through updateProgress or showError.
                        playTask.execute(StreamConfig.getBaseAddress(), hapticCode, hapticEnvelope);
                    } else {
                        showStatus("error");
                    }
                }
            } catch (Exception e) {
            }
        } else ThemeSettings.makeSnackbar(findViewById((R.id.viewPager)), R.string.tracks_delete_vibration_not_found, Snackbar.LENGTH_LONG).show();
    }

    private void stopPlayback() {
        try {
            if (playTask != null) playTask.cancel(true);
            hapticPlayer.reset();
            // Clears the flag so later page changes no longer trigger stopPlayback.
            AppState.isShuffling = false;
        } catch (Exception e) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                // Request 1 comes back from the slideshow. The pager jumps without animation to
                // the position it returned (an index of the unreversed list), and hidden bars are
                // shown again.
                int shownPosition = data.getIntExtra("current_position", 0);
                pager.setCurrentItem(reversed ? images.size() - shownPosition - 1 : shownPosition, false);
                if (toolbar.isShown()) break;
                toggleImmersive();
                break;
            case 2:
                // Request 2 comes back from the haptic recorder. The play item is checked again,
                // since a haptic file may now exist for this image.
                updatePlayMenuItem(adapter.getCurrentPosition());
                if (toolbar.isShown()) break;
                toggleImmersive();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_actions_image_fullscreen, menu);
        playMenuItem = menu.findItem(R.id.action_play_haptic);
        // Uses the same index mapping as onCreate, so the item reflects the image the pager opened
        // on.
        updatePlayMenuItem(reversed ? images.size() - startPosition - 1 : startPosition);
        // Printing is hidden below API 19, and creating a haptic is hidden unless
        // AppState.hasVibrator is set.
        if (Build.VERSION.SDK_INT < 19) menu.findItem(R.id.action_print).setVisible(false);
        if (!AppState.hasVibrator) menu.findItem(R.id.action_create_haptic).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_details:
                showDetails(adapter.getCurrentPosition());
                break;
            case R.id.action_rename:
                renameImage(adapter.getCurrentPosition());
                break;
            case R.id.action_print:
                printImage(adapter.getCurrentPosition());
                break;
            case R.id.action_set_wallpaper:
                setWallpaper();
                break;
            case R.id.action_slideshow:
                startSlideshow(adapter.getCurrentPosition());
                break;
            case R.id.action_delete:
                confirmDelete(adapter.getCurrentPosition());
                break;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                // Opening settings replaces this screen rather than stacking on top of it.
                finish();
                break;
            case R.id.action_play_haptic:
                startPlayback(adapter.getCurrentPosition());
                break;
            case R.id.action_create_haptic:
                createHaptic(adapter.getCurrentPosition());
                break;
            default:
                // Unhandled items go to the superclass. The up arrow is handled separately in
                // onSupportNavigateUp.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    private void renameImage(int position) {
        Image image = images.get(position);
        // A successful rename refreshes the adapter so the new title shows, and sets
        // AppState.imagesChanged to true.
        MediaActionDialogs.showRenameImage(this, findViewById(R.id.viewPager), image, new MediaActionDialogs.RenameListener() {
            @Override
            public void onRenamed() {
                adapter.notifyDataSetChanged();
                AppState.imagesChanged = true;
            }
        });
    }

    /**
     * Case-insensitive substring match on the title into a new list; an empty filter keeps every
     * image.
     */
    private ArrayList<Image> filterImages(String filter, ArrayList<Image> list) {
        ArrayList<Image> filteredList = new ArrayList<>();
        String search = filter.toLowerCase();
        for (Image card : list) if (card.getTitle().toLowerCase().contains(search)) filteredList.add(card);
        return filteredList;
    }

    private void printImage(int position) {
        Image image = images.get(position);
        PrintImageTask task = new PrintImageTask(this);
        // The target is a MediaStore content URI built from the image's media id.
        task.execute("content://media/external/images/media/" + image.getId());
    }

    private void updateTitle(int position) {
        // Right-to-left titles use a backslash separator instead of a slash.
        String separator = reversed ? " \\ " : " / ";
        String title = LocaleUtils.formatInt(position) + separator + LocaleUtils.formatInt(images.size());
        toolbar.setTitle(title);
    }

    private void showDetails(int position) {
        Image image = images.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.action_details);
        String title = getString(R.string.dialogue_title) + ": " + image.getTitle();
        String dateAdded = getString(R.string.dialogue_date_added);
        String dateAddedText = dateAdded + ": " + DateFormat.getDateTimeInstance().format(new Date(image.getDateAdded()));
        String dateTaken = getString(R.string.dialogue_date_taken);
        String dateTakenText = dateTaken + ": " + DateFormat.getDateTimeInstance().format(new Date(image.getDateTaken()));
        String width = getString(R.string.dialogue_width) + ": " + image.getWidth();
        String height = getString(R.string.dialogue_height) + ": " + image.getHeight();
        String size = getString(R.string.dialogue_size) + ": " + image.getSizeFormatted();
        String path = getString(R.string.dialogue_path) + ": " + image.getPath();

        builder.setMessage(title + "\n\n" + dateAddedText + "\n\n" + dateTakenText + "\n\n" +
                width + "\n\n" + height + "\n\n" + size + "\n\n" + path);
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }

        });
        builder.show();
    }

    private void createHaptic(int position) {
        // The player service is prepared for recording before the recorder opens. The extra "data"
        // carries "mediaId|path", and the result comes back under request code 2.
        AppState.playerService.stopPlayback();
        Image image = images.get(position);
        Intent addHapticIntent = new Intent(this, MakerActivity.class);
        addHapticIntent.putExtra("target_tab", "image");
        addHapticIntent.putExtra("data", image.getId() + "|" + image.getPath());
        startActivityForResult(addHapticIntent, 2);
    }

    private void setWallpaper() {
        // Uses the adapter's current position directly rather than taking a position argument.
        Image image = images.get(adapter.getCurrentPosition());
        SetWallpaperTask task = new SetWallpaperTask(this);
        task.execute("content://media/external/images/media/" + image.getId());
    }

    private void confirmDelete(int position) {
        final Image image = images.get(position);
        MediaActionDialogs.confirmDeleteImage(this, findViewById(R.id.viewPager), image, new MediaActionDialogs.DeleteListener() {
            @Override
            public void onDeleteStart() {
                // Sets the AppState flags and drops the image from the local list, which the
                // adapter shares.
                AppState.imagesChanged = true;
                AppState.imagesDeleted = true;
                images.remove(image);
            }

            @Override
            public void onDeleteFinish(int resId) {
                // A zero resId refreshes the pager, closes the screen once no images are left, and
                // renumbers the title; any other value only rechecks the play item.
                if (resId == 0) {
                    adapter.notifyDataSetChanged();
                    if (images.size() < 1) finish();
                    updateTitle(reversed ? images.size() - adapter.getCurrentPosition() : 1 + adapter.getCurrentPosition());
                } else updatePlayMenuItem(position);
            }
        });
    }

    private void startSlideshow(int position) {
        Intent imageSlideshowIntent = new Intent(this, ImageSlideshowActivity.class);
        // Passes the same album id and filter so the slideshow rebuilds an identical sorted list,
        // which it never reverses: the adapter's current index is mapped back to that order.
        imageSlideshowIntent.putExtra("album_id", albumId);
        imageSlideshowIntent.putExtra("position", reversed ? images.size() - position - 1 : position);
        if (filter != null) imageSlideshowIntent.putExtra("filter", filter);
        startActivityForResult(imageSlideshowIntent, 1);
    }

    private void showMissingDialog() {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this, ThemeSettings.alertDialogStyle);
        dialog.setTitle(R.string.dialogue_missing_image_title);
        dialog.setMessage(R.string.player_database_error);
        // The dialog cannot be dismissed by touching outside it; its button is the only way out,
        // and it closes the activity.
        dialog.setCancelable(false);
        dialog.setPositiveButton(R.string.dialogue_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface di, int i) {
                finish();
            }
        });
        dialog.show();
    }
}
