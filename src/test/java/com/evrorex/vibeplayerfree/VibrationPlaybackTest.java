/*
 * Checks that a track whose sidecar ".vibe" file holds a pattern drives the device vibrator while
 * the bound playback service plays it. setUp starts a local pattern server, puts its address in a
 * system property and copies a sample tone into a temporary media folder. It then binds the
 * service, idling the main looper so the binding lands before AppState is pointed at it, and
 * records the "action" extra of each buffering broadcast. Each test writes a pattern, plays the
 * single track and polls the shadow vibrator until its last pattern matches.
 */
package com.evrorex.vibeplayerfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.Vibrator;

import android.view.MotionEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evrorex.vibeplayerfree.a.PlaybackService;
import com.evrorex.vibeplayerfree.activity.MakerActivity;
import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.stubs.PatternServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowVibrator;

import unnamed.AppState;
import unnamed.Track;

/**
 * Issue 4: a track's pattern vibrates in step with the music, through the pattern service (its
 * stand-in runs on a free localhost port, set through the app's setting).
 */
@RunWith(RobolectricTestRunner.class)
public class VibrationPlaybackTest {

    @Rule public TemporaryFolder folder = new TemporaryFolder();

    private PatternServer server;
    private PlaybackService service;
    private File song;
    private ShadowVibrator vibrator;
    private final List<String> snackbar = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the server take a free port, which address() then reports.
        server = PatternServer.start(0);
        System.setProperty("vibeplayer.pattern.service", server.address());
        File media = folder.newFolder("media");
        song = new File(media, "long_tone.mp3");
        Files.copy(new File("src/test/resources/media/long_tone.mp3").toPath(), song.toPath());
        AppHost.start(media);

        Application app = RuntimeEnvironment.getApplication();
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
        app.bindService(new Intent(app, PlaybackService.class), new ServiceConnection() {
            @Override public void onServiceConnected(ComponentName name, IBinder binder) {
                service = ((PlaybackService.PlaybackBinder) binder).getService();
            }
            @Override public void onServiceDisconnected(ComponentName name) {}
        }, Context.BIND_AUTO_CREATE);
        // The bind callback runs only when the main looper idles; without this idle, service would
        // still be null on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        AppState.playerService = service;
        AppState.serviceConnected = true;
        AppState.library.refreshLibrary(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                snackbar.add(intent.getStringExtra("action"));
            }
        }, new IntentFilter("SNACKBAR_BUFFERING"));
    }

    @After
    public void tearDown() {
        // mainAmplitude is static app state that one test sets to 200; -1 restores it for the
        // tests after.
        AppState.mainAmplitude = -1;
        server.stop();
        System.clearProperty("vibeplayer.pattern.service");
    }

    @Test
    public void trackWithPatternVibratesInStepWithTheMusic() throws Exception {
        // Fields are split on ";" and the third holds start,end pairs in milliseconds; the first
        // pair 1000–1500 is expected as {1000, 500}, 500 being its length, at intensity 255, so
        // amplitudes {0, 1}.
        writePattern("Long Tone-Patterns-Test Tones;16200;1000,1500,6000,6400;255,80;0");
        play();
        awaitPattern(new long[]{1000, 500});

        assertTrue(snackbar.contains("process"));
        assertTrue(service.isPlaying());
        assertArrayEquals(new float[]{0f, 1f}, unnamed.VibrationTestSupport.lastAmplitudes(), 0.001f);
        // Five simulated seconds later the second pair 6000–6400 is expected, with length 400 and
        // intensity 80, i.e. amplitude 80/255 ≈ 0.31.
        idle(5000);
        assertArrayEquals(new long[]{1000, 400}, vibrator.getPattern());
        assertArrayEquals(new float[]{0f, 80 / 255f}, unnamed.VibrationTestSupport.lastAmplitudes(), 0.001f);
    }

    @Test
    public void seekMovesTheVibrationToTheSegmentOfThePosition() throws Exception {
        writePattern("Long Tone-Patterns-Test Tones;16200;1000,1500,11200,11900;255,255;0");
        play();
        awaitPattern(new long[]{1000, 500});

        // Snackbar entries from this index on come from the seek.
        int shown = snackbar.size();
        // 12300 lies past the start of the second pair 11200–11900, whose length 700 the next
        // expected pattern carries.
        service.seekToPosition(12300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(vibrator.isCancelled());
        assertEquals("seek", snackbar.get(shown));
        awaitPattern(new long[]{1200, 700});
        assertTrue(service.getPlaybackPosition() >= 10000 && service.getPlaybackPosition() < 15000);

        // Pausing stops it
        service.pause();
        // The cancel is checked without idling; the unchanged last pattern five seconds later
        // shows no new vibration began after the pause.
        assertTrue(vibrator.isCancelled());
        idle(5000);
        assertArrayEquals(new long[]{1200, 700}, vibrator.getPattern());
    }

    @Test
    public void patternWithoutIntensitiesVibratesAtTheMainAmplitudeOfTheSettings() throws Exception {
        // What the vibration settings keep for "Amplitude" (VibrationSettingsTest)
        AppState.mainAmplitude = 200;

        // With no intensity field the expected amplitude is mainAmplitude, 200/255 ≈ 0.78.
        writePattern("Long Tone-Patterns-Test Tones;16200;1000,1500;0");
        play();
        awaitPattern(new long[]{1000, 500});
        assertArrayEquals(new float[]{0f, 200 / 255f}, unnamed.VibrationTestSupport.lastAmplitudes(), 0.001f);
    }

    @Test
    public void patternRecordedInTheMakerVibratesWithTheTrack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // An external-storage dir is added before the maker activity starts; its data extra is
        // "id|path".
        ShadowEnvironment.addExternalDir(folder.newFolder("sdcard").getPath());
        Track track = AppState.library.findTrackById(songTrack().getId());
        MakerActivity maker = Robolectric.buildActivity(MakerActivity.class, new Intent(app, MakerActivity.class)
                .putExtra("target_tab", "audio")
                .putExtra("data", track.getId() + "|" + track.getPath())).setup().get();
        maker.findViewById(R.id.button_play).performClick();
        // the maker's ExoPlayer prepares on its own thread: the presses count once it plays
        for (int i = 0; i < 3000 && makerPosition(maker) == 0; i++) idleReal();
        // Three presses held 300 ms and spaced 700 ms apart, each giving a down and an up time, so
        // the saved third field has six times.
        idle(1000);
        for (int press = 0; press < 3; press++) {
            touch(maker.findViewById(R.id.button_record), MotionEvent.ACTION_DOWN);
            idle(300);
            touch(maker.findViewById(R.id.button_record), MotionEvent.ACTION_UP);
            idle(700);
        }
        maker.findViewById(R.id.button_save).performClick();
        // The maker's save lands in the same ".vibe" file beside the song that writePattern
        // writes.
        String[] times = new String(Files.readAllBytes(new File(song.getPath() + ".vibe").toPath()), StandardCharsets.UTF_8)
                .split(";")[2].split(",");
        assertEquals(6, times.length);

        // The first press, as the player was at when it was pressed and released
        long start = Long.parseLong(times[0]);
        play();
        // Expected is the first time followed by the differences between consecutive times,
        // alternating held and released lengths.
        awaitPattern(new long[]{start, Long.parseLong(times[1]) - start,
                Long.parseLong(times[2]) - Long.parseLong(times[1]), Long.parseLong(times[3]) - Long.parseLong(times[2]),
                Long.parseLong(times[4]) - Long.parseLong(times[3]), Long.parseLong(times[5]) - Long.parseLong(times[4])});
    }

    @Test
    public void storedDelayShiftsThePattern() throws Exception {
        // The fifth field, 250, shifts the first start from 1000 to 1250 while the length stays
        // 500.
        writePattern("Long Tone-Patterns-Test Tones;16200;1000,1500;255;250");
        play();
        awaitPattern(new long[]{1250, 500});
    }

    @Test
    public void withoutNetworkTheTrackPlaysWithoutVibrationAndTheErrorShows() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Empty capabilities on the active network make the device look offline.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        writePattern("Long Tone-Patterns-Test Tones;16200;1000,1500;255;0");
        play();
        // 100 steps let five simulated seconds pass, so a late vibration would show in the check
        // below.
        for (int i = 0; i < 100; i++) idleReal();

        assertTrue(snackbar.contains("error"));
        assertTrue(service.isPlaying());
        assertNeverVibrated();
    }

    @Test
    public void failedServicePlaysWithoutVibrationAndTheErrorShows() throws Exception {
        // Stopping the server before play makes the pattern request fail.
        server.stop();
        writePattern("Long Tone-Patterns-Test Tones;16200;1000,1500;255;0");
        play();
        // Waits up to 3000 steps for the error, then 100 more for any vibration that might still
        // follow.
        for (int i = 0; i < 3000 && !snackbar.contains("error"); i++) idleReal();
        for (int i = 0; i < 100; i++) idleReal();

        // The error entry must come straight after a "process" entry.
        assertEquals("process", snackbar.get(snackbar.indexOf("error") - 1));
        assertTrue(service.isPlaying());
        assertNeverVibrated();
    }

    private void writePattern(String pattern) throws Exception {
        Files.write(new File(song.getPath() + ".vibe").toPath(), pattern.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Returns the library track whose path equals the copied song, or null when the library has
     * none.
     */
    private Track songTrack() {
        for (Track t : AppState.library.getTracks()) if (t.getPath().equals(song.getPath())) return t;
        return null;
    }

    /**
     * Loading a one-track playlist at index 0 starts the song.
     */
    private void play() {
        ArrayList<Track> tracks = new ArrayList<>();
        tracks.add(songTrack());
        service.setPlaylist(tracks);
        service.setCurrentIndex(0);
        service.loadCurrentTrack();
    }

    /**
     * Polls up to 3000 steps, about 150 simulated seconds, then asserts so a timeout fails showing
     * both patterns.
     */
    private void awaitPattern(long[] pattern) throws Exception {
        for (int i = 0; i < 3000 && !Arrays.equals(pattern, vibrator.getPattern()); i++) idleReal();
        assertArrayEquals(pattern, vibrator.getPattern());
    }

    private static void touch(android.view.View view, int action) {
        long now = android.os.SystemClock.uptimeMillis();
        // A single-pointer event at (1, 1) with equal down and event times.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1f, 1f, 0));
    }

    /**
     * Reads the private "player" field by reflection; the loop above treats a position of 0 as not
     * yet playing.
     */
    private static long makerPosition(MakerActivity maker) throws Exception {
        java.lang.reflect.Field player = MakerActivity.class.getDeclaredField("player");
        player.setAccessible(true);
        return ((com.google.android.exoplayer2.Player) player.get(maker)).getCurrentPosition();
    }

    private void assertNeverVibrated() {
        // A null or empty last pattern both count as no vibration.
        assertTrue(vibrator.getPattern() == null || vibrator.getPattern().length == 0);
    }

    /** Lets the pattern request (a real thread) and the player's thread run while the clock moves on. */
    private void idleReal() throws Exception {
        Thread.sleep(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private void idle(long ms) throws Exception {
        // Steps of 50 ms, so idle(5000) runs idleReal 100 times.
        for (long step = 0; step < ms; step += 50) idleReal();
    }
}
