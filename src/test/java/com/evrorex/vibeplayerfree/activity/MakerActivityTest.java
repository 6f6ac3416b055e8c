/*
 * Runs the pattern maker on a copied tone, or on one sample picture, and checks the pattern file
 * it writes beside the media as the path plus ".vibe". The test expects these semicolon-separated
 * fields: the track duration in field 1, press and release times in field 2, one intensity per
 * press in field 3 and the delay in field 4. Touches and clicks go to the maker's views, and time
 * is moved on through idle, which advances the main looper in 50 ms steps with short real sleeps
 * so the player can keep up. Menu actions go straight to onOptionsItemSelected with the toolbar's
 * menu items. A test can find that saving needs storage access and is held back until the grant
 * arrives.
 */
package com.evrorex.vibeplayerfree.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.getkeepsafe.taptargetview.TapTargetView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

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

import unnamed.AppState;
import unnamed.Track;

/** Issue 10: the maker records a pattern against a track and saves it where the player finds it. */
@RunWith(RobolectricTestRunner.class)
public class MakerActivityTest {

    /**
     * Every test gets its own media and sdcard folders, so a .vibe file from one test is never
     * seen by another.
     */
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private File song;
    private MakerActivity maker;

    @Before
    public void setUp() throws Exception {
        File media = folder.newFolder("media");
        song = new File(media, "long_tone.mp3");
        // The tone is copied into the temporary folder so the maker writes its pattern there, not
        // into the resources.
        Files.copy(new File("src/test/resources/media/long_tone.mp3").toPath(), song.toPath());
        AppHost.start(media);
        org.robolectric.shadows.ShadowEnvironment.addExternalDir(folder.newFolder("sdcard").getPath());
        Application app = RuntimeEnvironment.getApplication();
        // The library is refreshed only after AppHost.start points it at the temporary folder, so
        // the copied tone is the only track.
        AppState.library.refreshLibrary(app);
        // The maker restarts the app without the playback service
        AppState.playerService = new com.evrorex.vibeplayerfree.a.PlaybackService();
        // Normal mode is set explicitly, because the advanced-mode test leaves the static switched
        // on.
        AppState.creationKitAdvancedMode = false;
        android.preference.PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("pref_creation_kit_normal_first_launch_enabled", false).apply();

        Track track = null;
        // The track is matched by path; if none matches, track stays null and building the intent
        // throws.
        for (Track t : AppState.library.getTracks()) if (t.getPath().equals(song.getPath())) track = t;
        Intent intent = new Intent(app, MakerActivity.class)
                .putExtra("target_tab", "audio")
                .putExtra("data", track.getId() + "|" + track.getPath());
        maker = Robolectric.buildActivity(MakerActivity.class, intent).setup().get();
    }

    @Test
    public void recordsPressAndReleaseTimesWhileTheTrackPlays() throws Exception {
        // Recording is disabled until playback runs; two seconds of play enables it.
        assertTrue(!maker.findViewById(R.id.button_record).isEnabled());
        click(R.id.button_play);
        idle(2000);
        assertTrue(maker.findViewById(R.id.button_record).isEnabled());
        hold(R.id.button_record, 500);
        idle(1000);
        hold(R.id.button_record, 300);
        click(R.id.button_play);
        idle(1000);
        click(R.id.button_save);

        String[] fields = savedPattern();
        // Field 1 must equal the duration of the one track in the library.
        assertEquals(String.valueOf(AppState.library.getTracks().get(0).getDuration()), fields[1]);
        String[] times = fields[2].split(",");
        // Two holds give four times, a press and a release each. With a 500 ms hold, 1000 ms of
        // idle and a 300 ms hold, the gaps are 500, 500 + 1000 = 1500 and 300 ms, each allowed 100
        // ms of slack for the player thread.
        assertEquals(4, times.length);
        assertEquals(500, Long.parseLong(times[1]) - Long.parseLong(times[0]), 100);
        assertEquals(1500, Long.parseLong(times[2]) - Long.parseLong(times[0]), 100);
        assertEquals(300, Long.parseLong(times[3]) - Long.parseLong(times[2]), 100);
        // In normal mode each of the two presses is stored at the main amplitude, and field 4
        // stays 0 when no delay was set.
        assertEquals(AppState.mainAmplitude + "," + AppState.mainAmplitude, fields[3]);
        assertEquals("0", fields[4]);
    }

    @Test
    public void advancedModeRecordsOneIntensityPerPress() throws Exception {
        select(R.id.action_advanced_mode);
        assertEquals(View.GONE, maker.findViewById(R.id.button_record).getVisibility());
        assertEquals(View.VISIBLE, maker.findViewById(R.id.linearlayout_record_intensity_buttons).getVisibility());

        click(R.id.button_play);
        idle(1000);
        hold(R.id.button_record_strong, 200);
        // A second button pressed while one is held records nothing
        touch(R.id.button_record_moderate, MotionEvent.ACTION_DOWN);
        touch(R.id.button_record_weak, MotionEvent.ACTION_DOWN);
        idle(200);
        touch(R.id.button_record_weak, MotionEvent.ACTION_UP);
        touch(R.id.button_record_moderate, MotionEvent.ACTION_UP);
        hold(R.id.button_record_weak, 200);
        click(R.id.button_save);

        String[] fields = savedPattern();
        assertEquals(6, fields[2].split(",").length);
        assertEquals(AppState.strongAmplitude + "," + AppState.moderateAmplitude + "," + AppState.weakAmplitude, fields[3]);
    }

    @Test
    public void delaySetOnTheSavedPatternIsReadBackAndASecondSaveReplacesIt() throws Exception {
        click(R.id.button_play);
        idle(1000);
        hold(R.id.button_record, 400);
        click(R.id.button_save);
        String[] saved = savedPattern();

        select(R.id.action_delay);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText("250");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        String[] delayed = savedPattern();
        // Setting the delay rewrites only field 4 (250); the times and intensities are kept.
        assertEquals(saved[2], delayed[2]);
        assertEquals(saved[3], delayed[3]);
        assertEquals("250", delayed[4]);

        click(R.id.button_play);
        idle(500);
        hold(R.id.button_record, 100);
        click(R.id.button_save);
        String[] replaced = savedPattern();
        // A second save with one hold replaces the file: two times, and the delay back to 0.
        assertEquals(2, replaced[2].split(",").length);
        assertEquals("0", replaced[4]);
    }

    @Test
    public void aDelaySetOnTheWriterBeforeAnyPatternSavesNothing() {
        // the maker's own menu offers the delay only once a pattern file exists, so the writer is asked directly
        new unnamed.VibrationWriter(song.getPath(), "long_tone.mp3;0", 0, maker.findViewById(R.id.activity_maker))
                .setRepeatCount(maker, 250);
        assertTrue(!new File(song.getPath() + ".vibe").exists());
    }

    @Test
    public void anImageIsTimedByTheClock() throws Exception {
        File picture = new File(song.getParentFile(), "sky.jpg");
        Files.copy(new File("stubs/media/Pictures/Camera/sky.jpg").toPath(), picture.toPath());
        Application app = RuntimeEnvironment.getApplication();
        // The app is restarted on the tone's folder after the picture is copied in, and the images
        // are loaded, so the picture gets a library id.
        AppHost.start(song.getParentFile());
        AppState.library.loadImages(app);
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(
                com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(app));
        unnamed.Image image = null;
        for (unnamed.Image i : AppState.library.getImages()) if (i.getPath().equals(picture.getPath())) image = i;
        maker = Robolectric.buildActivity(MakerActivity.class, new Intent(app, MakerActivity.class)
                .putExtra("target_tab", "image")
                .putExtra("data", image.getId() + "|" + image.getPath())).setup().get();

        click(R.id.button_play);
        idle(1000);
        hold(R.id.button_record, 400);
        click(R.id.button_save);

        String pattern = new String(Files.readAllBytes(new File(picture.getPath() + ".vibe").toPath()), StandardCharsets.UTF_8);
        String[] times = pattern.split(";")[2].split(",");
        // The picture has no playback position, so times come from the clock; the 1000 ms of idle
        // before the press puts the first time at 1000 or later.
        assertTrue(Long.parseLong(times[0]) >= 1000);
        // The hold is exactly 400 ms with no slack, because the looper clock moves in exact 50 ms
        // steps while the button is held.
        assertEquals(400, Long.parseLong(times[1]) - Long.parseLong(times[0]));
    }

    @Test
    public void helpTourAndHiddenToolbar() {
        select(R.id.action_help);
        idle(100);
        // The help tour is shown as a TapTargetView somewhere in the window's view tree.
        assertNotNull(findTapTarget(maker.getWindow().getDecorView()));

        select(R.id.action_hide);
        assertEquals(View.GONE, maker.findViewById(R.id.toolbar).getVisibility());
    }

    @Test
    public void withoutStorageAccessSaveAsksForItAndSavesOnTheGrant() {
        // Access is turned off before saving; the save must then write nothing and open the system
        // screen for all-files access instead.
        storageAccess(android.app.AppOpsManager.MODE_IGNORED);
        click(R.id.button_play);
        idle(1000);
        hold(R.id.button_record, 200);
        click(R.id.button_save);
        assertTrue(!new File(song.getPath() + ".vibe").exists());
        assertEquals(android.provider.Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(maker).getNextStartedActivity().getAction());

        storageAccess(android.app.AppOpsManager.MODE_ALLOWED);
        // With access allowed again, the permission result (request code 10, granted) makes the
        // maker finish the save it held back.
        maker.onRequestPermissionsResult(10, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});
        assertTrue(new File(song.getPath() + ".vibe").exists());
    }

    /** The "all files access" that saving beside the media needs (AppOps 92, MANAGE_EXTERNAL_STORAGE). */
    private void storageAccess(int mode) {
        Application app = RuntimeEnvironment.getApplication();
        // Sets the mode for this app's uid and package only.
        shadowOf((android.app.AppOpsManager) app.getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(92, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private String[] savedPattern() throws Exception {
        // Reads the whole pattern file as UTF-8 and splits it on semicolons; it throws if the
        // maker wrote nothing.
        return new String(Files.readAllBytes(new File(song.getPath() + ".vibe").toPath()), StandardCharsets.UTF_8).split(";");
    }

    private void click(int id) {
        maker.findViewById(id).performClick();
        // The short idle lets the click's posts and the player react before the next step.
        idle(10);
    }

    private void hold(int id, long ms) {
        touch(id, MotionEvent.ACTION_DOWN);
        // The time between the down and the up events is the press length the maker records.
        idle(ms);
        touch(id, MotionEvent.ACTION_UP);
    }

    private void touch(int id, int action) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime, which the looper's idle advances,
        // so event times follow the test's clock; the touch lands at (1, 1) inside the view.
        maker.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0));
    }

    private void select(int id) {
        // The item comes from the toolbar's own menu, so an id not in that menu gives null.
        maker.onOptionsItemSelected(((Toolbar) maker.findViewById(R.id.toolbar)).getMenu().findItem(id));
    }

    /** Moves the clock on in small steps, giving the player's thread time to follow it. */
    private void idle(long ms) {
        // Whole 50 ms steps and a remainder: 120 ms runs as 50, 50 and 20. Each step also sleeps 5
        // ms of real time.
        for (long step = 0; step < ms; step += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, ms - step)));
            // An interrupt becomes an unchecked exception so the helpers need no throws clause.
            try { Thread.sleep(5); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /**
     * Depth-first search that returns the first EditText met, or null when the tree has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TapTargetView findTapTarget(View view) {
        if (view instanceof TapTargetView) return (TapTargetView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TapTargetView found = findTapTarget(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
