/*
 * Exercises the UI that drives PlaybackService under Robolectric: a PlayerControlView wired
 * through PlayerController, the now playing repeat button, the sleep timer dialog and the
 * equalizer screen. Device audio effects come from the shadows named in @Config. Time is moved by
 * idling the main looper for chosen spans, so track ends and timer deadlines fire without real
 * waiting. Setup starts a service through the PlaybackServiceTest helpers. Teardown resets
 * AppState and sets the sleep timer and effect fields back to their defaults one by one. The
 * equalizer tests start the whole app twice to check that saved settings reach a second service.
 */
package com.evrorex.vibeplayerfree.a;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.stubs.AudioEffectsStandIn;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import unnamed.AppState;
import unnamed.PlayerController;
import unnamed.SleepTimerDialog;
import unnamed.VibrationHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The screens that control the playback service: the player bar, the sleep timer dialog and the
 * equalizer (on a device's audio effects, the stand-in's).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AudioEffectsStandIn.DeviceEqualizer.class, AudioEffectsStandIn.DeviceBassBoost.class, AudioEffectsStandIn.DeviceVirtualizer.class})
public class PlaybackScreensTest {

    // The service from startService(); the equalizer tests read their services from startApp()
    // instead.
    private PlaybackService service;

    @Before
    public void startService() {
        // All players report the shared test duration with no preparation delay, so a track end
        // lands exactly DURATION_MS after play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(PlaybackServiceTest.DURATION_MS, 0));
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(RuntimeEnvironment.getApplication()));
        }
        // The service is started before any screen exists, so every controller built in a test
        // finds it.
        service = PlaybackServiceTest.startPlaybackService();
    }

    @After
    public void reset() {
        AppState.resetState();
        // These static fields hold timer and effect settings that tests here change, so each is
        // put back by hand.
        AppState.sleepTimerActive = false;
        AppState.equalizerEnabled = false;
        AppState.bassBoostEnabled = false;
        AppState.virtualizerEnabled = false;
        AppState.bassBoostStrength = 0;
        AppState.virtualizerStrength = 0;
        AppState.presetIndex = 0;
        // bandLevels is cleared rather than replaced, so any holder of the same list sees it
        // empty.
        AppState.bandLevels.clear();
    }

    private void advance(long ms) {
        // idleFor moves the looper clock forward by ms and runs every task due within it; with
        // DURATION_MS + 1 the track's end fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void thePlayerBarShowsTheTrackAndDrivesTheService() {
        // A bare AppCompatActivity hosts the bar, so only the bar and its controller take part.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlayerControlView bar = new PlayerControlView(activity);
        activity.setContentView(bar);
        PlayerController controller = new PlayerController(activity, bar, bar, () -> { });
        // The receivers are registered before playback starts, so the bar gets the first track's
        // broadcast.
        controller.registerReceivers(activity);
        controller.attachPlayer(false);

        // Three tracks starting at index 0; the titles and artists asserted are those
        // PlaybackServiceTest.tracks makes.
        PlaybackServiceTest.play(service, PlaybackServiceTest.tracks(3), 0);
        assertEquals("track1", ((TextView) bar.findViewById(R.id.textview_pc_track_title)).getText().toString());
        assertEquals("Artist 1", ((TextView) bar.findViewById(R.id.textview_pc_track_author)).getText().toString());

        bar.findViewById(R.id.exo_next_modified).performClick();
        // Only after idling does the bar show the next title, because the update reaches it by
        // broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("track2", ((TextView) bar.findViewById(R.id.textview_pc_track_title)).getText().toString());

        // The bar follows the track's end to the next one by the broadcasts alone.
        advance(PlaybackServiceTest.DURATION_MS + 1);
        assertEquals("track3", ((TextView) bar.findViewById(R.id.textview_pc_track_title)).getText().toString());

        bar.findViewById(R.id.exo_pause).performClick();
        // Pause is checked before any idle, so the click must act on the service at once.
        assertFalse(service.isPlaying());
        shadowOf(Looper.getMainLooper()).idle();
        bar.findViewById(R.id.exo_play).performClick();
        assertTrue(service.isPlaying());
        // From track3, the previous button goes to track2.
        bar.findViewById(R.id.exo_prev_modified).performClick();
        assertEquals("track2", service.getCurrentTrack().getTitle());
        // Unregistering keeps the receivers from outliving this test.
        controller.unregisterReceivers(activity);
    }

    /** Full controls on a bar without a favourite button take a favourite state. */
    @Test
    public void fullControlsWithoutAFavoriteButtonTakeAFavoriteState() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PlayerControlView bar = new PlayerControlView(activity);
        // With null as the fifth argument the bar has no favourite button; the test passes if
        // setFavorite(true) does not throw.
        new PlayerController(activity, bar, bar, () -> { }, null).setFavorite(true);
    }

    @Test
    public void theNowPlayingRepeatButtonCyclesRepeatOneShuffleAndNoRepeat() {
        // The service starts in repeat all, and so does the helper that the button cycles.
        ReflectionHelpers.setStaticField(VibrationHelper.class, "repeatMode", 0);
        ArrayList<unnamed.Track> list = PlaybackServiceTest.tracks(3);
        // Playback starts at index 2, the last track, so each mode is seen at the list's end.
        PlaybackServiceTest.play(service, list, 2);
        NowPlayingActivity nowPlaying = Robolectric.buildActivity(NowPlayingActivity.class).setup().get();
        android.view.View repeat = nowPlaying.findViewById(R.id.exo_repeat);

        // The first press gives repeat one: after the end the same track plays again rather than
        // stopping.
        repeat.performClick();
        advance(PlaybackServiceTest.DURATION_MS + 1);
        assertEquals("track3", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());

        // Shuffle: the next button visits each other track once, then comes back.
        repeat.performClick();
        java.util.Set<String> seen = new java.util.HashSet<>();
        // With three tracks, two presses of next should visit the two others in some order, and a
        // third press returns to track3.
        for (int i = 0; i < 2; i++) {
            nowPlaying.findViewById(R.id.exo_next_modified).performClick();
            seen.add(service.getCurrentTrack().getTitle());
        }
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("track1", "track2")), seen);
        nowPlaying.findViewById(R.id.exo_next_modified).performClick();
        assertEquals("track3", service.getCurrentTrack().getTitle());

        // No repeat: the last track ends paused.
        repeat.performClick();
        advance(PlaybackServiceTest.DURATION_MS + 1);
        assertEquals("track3", service.getCurrentTrack().getTitle());
        assertFalse(service.isPlaying());
    }

    // The same call shows the time picker when no timer runs and the countdown when one does, so
    // the latest dialog is whichever was opened.
    private AlertDialog openSleepTimer(Activity activity) {
        SleepTimerDialog.open(activity, activity.findViewById(android.R.id.content));
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void startSleepTimer(Activity activity, String minutes) {
        AlertDialog picker = openSleepTimer(activity);
        ((EditText) picker.findViewById(R.id.sleep_timer_picked_time)).setText(minutes);
        ((CheckBox) picker.findViewById(R.id.sleep_timer_finish_track)).setChecked(false);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theSleepTimerStopsPlaybackAtItsDeadlineOrIsCancelled() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        PlaybackServiceTest.play(service, PlaybackServiceTest.tracks(2), 0);

        startSleepTimer(activity, "1");
        // The picked minutes are saved under this key, so 1 is read back.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_sleep_timer_picked_time_minutes", 0));
        AlertDialog countdown = openSleepTimer(activity);
        advance(2_000);
        // A one-minute timer checked after 2 s has 60 - 2 = 58 s left, shown as "00:00:58", hence
        // the "00:00:5" prefix.
        assertTrue(((TextView) countdown.findViewById(R.id.sleep_timer_counter)).getText().toString().startsWith("00:00:5"));
        // The countdown's positive button cancels the timer, so playback continues past the old
        // deadline.
        countdown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AppState.sleepTimerActive);
        advance(61_000);
        assertTrue(service.isPlaying());

        startSleepTimer(activity, "1");
        // 61 s passes the 60 s deadline with a second's margin, so playback must have stopped.
        advance(61_000);
        assertFalse(service.isPlaying());
    }

    /** A start as the README's: the host, then the main screen, which reads the saved settings and binds a new service. */
    private static PlaybackService startApp() {
        AppHost.start(new File("stubs/media"));
        // The flag is committed before the main screen is created, so the screen reads it as set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("vibereminder1.0", true).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The main screen binds the new service and publishes it in AppState, so the test returns
        // that instance.
        return AppState.playerService;
    }

    private static EqualizerActivity openEqualizer() {
        EqualizerActivity activity = Robolectric.buildActivity(EqualizerActivity.class).setup().get();
        // Idling after setup lets work that the screen posts while opening finish before the test
        // reads its views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static SwitchCompat equalizerSwitch(EqualizerActivity activity) {
        // The on/off switch lives in the action view of a toolbar menu item, not in the screen's
        // layout.
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_equalizer_switch)
                .getActionView().findViewById(R.id.menu_switch_view);
    }

    /** Without the player's own effects the screen makes one of each, keeps it and releases it when it closes. */
    @Test
    public void withoutThePlayersEffectsTheScreenKeepsTheOnesItMadeAndReleasesThem() {
        startApp();
        // a player whose device made it no effects
        AppState.playerService = Robolectric.buildService(PlaybackService.class).get();
        org.robolectric.android.controller.ActivityController<EqualizerActivity> screen = Robolectric.buildActivity(EqualizerActivity.class).setup();
        EqualizerActivity activity = screen.get();
        equalizerSwitch(activity).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.togglebutton_bass_boost)).setChecked(true);
        ((ToggleButton) activity.findViewById(R.id.togglebutton_virtualizer)).setChecked(true);
        String[] fields = {"equalizer", "bassBoost", "virtualizer"};
        ArrayList<Object> made = new ArrayList<>();
        // The effect objects the screen made are read now, to check later that slider and preset
        // changes reuse them.
        for (String field : fields) made.add(ReflectionHelpers.getField(activity, field));
        ((SeekBar) activity.findViewById(0)).setProgress(2000);
        activity.findViewById(R.id.layout_preset_select).performClick();
        ((SeekBar) activity.findViewById(R.id.seekbar_bass_boost)).setProgress(700);
        ((SeekBar) activity.findViewById(R.id.seekbar_virtualizer)).setProgress(300);
        for (int i = 0; i < fields.length; i++) assertSame(made.get(i), ReflectionHelpers.getField(activity, fields[i]));

        screen.pause().stop().destroy();
        // After destroy each effect has been released, and a released AudioEffect throws
        // IllegalStateException on getEnabled.
        for (Object effect : made) assertThrows(IllegalStateException.class, ((android.media.audiofx.AudioEffect) effect)::getEnabled);
    }

    /** The equalizer screen acts on the service's effects, and a new start gives the new service's effects what it saved. */
    @Test
    public void theEqualizerScreenActsOnTheServiceEffectsAndANewStartRestoresThem() {
        PlaybackService first = startApp();
        EqualizerActivity activity = openEqualizer();
        assertEquals("Normal", ((TextView) activity.findViewById(R.id.textview_preset_select)).getText().toString());
        // A view with id 4 that is a SeekBar means the screen built a slider for a fifth band.
        assertTrue(activity.findViewById(4) instanceof SeekBar);
        equalizerSwitch(activity).setChecked(true);
        assertTrue(first.getEqualizer().getEnabled());
        assertFalse(first.getVirtualizer().getEnabled());

        activity.findViewById(R.id.layout_preset_select).performClick();
        AlertDialog presets = (AlertDialog) ShadowDialog.getLatestDialog();
        // The third preset in the list is chosen; the restart below expects it to read back as
        // "Jazz".
        presets.getListView().performItemClick(null, 2, 2);
        ((SeekBar) activity.findViewById(0)).setProgress(2000);
        // The level is read from the service's own equalizer, so the slider writes straight to the
        // effect the service holds.
        assertEquals(500, first.getEqualizer().getBandLevel((short) 0));
        ((ToggleButton) activity.findViewById(R.id.togglebutton_bass_boost)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.seekbar_bass_boost)).setProgress(700);
        assertTrue(first.getBassBoost().getEnabled());
        assertEquals(700, first.getBassBoost().getRoundedStrength());
        ((ToggleButton) activity.findViewById(R.id.togglebutton_virtualizer)).setChecked(true);
        ((SeekBar) activity.findViewById(R.id.seekbar_virtualizer)).setProgress(300);
        assertEquals(300, first.getVirtualizer().getRoundedStrength());

        // reset() clears AppState as teardown does, but shared preferences stay, so the next start
        // reads what was saved.
        reset();
        PlaybackService restored = startApp();
        // A new service instance proves the restored values came from saved settings and not from
        // the old effects.
        assertNotSame(first, restored);
        assertTrue(restored.getEqualizer().getEnabled());
        assertEquals(500, restored.getEqualizer().getBandLevel((short) 0));
        assertTrue(restored.getBassBoost().getEnabled());
        assertEquals(700, restored.getBassBoost().getRoundedStrength());
        assertTrue(restored.getVirtualizer().getEnabled());
        assertEquals(300, restored.getVirtualizer().getRoundedStrength());
        EqualizerActivity again = openEqualizer();
        assertEquals("Jazz", ((TextView) again.findViewById(R.id.textview_preset_select)).getText().toString());
        // The reopened screen shows both the saved preset name and the saved slider position.
        assertEquals(2000, ((SeekBar) again.findViewById(0)).getProgress());

        equalizerSwitch(again).setChecked(false);
        assertFalse(restored.getEqualizer().getEnabled());
        assertFalse(restored.getBassBoost().getEnabled());
        // The default passed to getBoolean is true, so false means the screen wrote the
        // switched-off state.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(again).getBoolean("pref_equalizer_enabled", true));
    }
}
