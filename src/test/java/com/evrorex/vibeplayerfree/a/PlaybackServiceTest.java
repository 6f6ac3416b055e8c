/*
 * Tests drive a PlaybackService the way the app, the system and the notification do, under
 * Robolectric's paused main looper. Three shadows send MediaController and TransportControls calls
 * straight to the callback that the service's MediaSession registers. Before each test, every
 * MediaPlayer source gets a fixed duration, and a fresh service is created and published in
 * AppState. Two lists then record the "action" extras of the service's local broadcasts. Tests
 * move time forward by idling the main looper, so delayed work such as a track's end or the sleep
 * timer runs only then, and AppState's static fields are reset afterwards.
 */
package com.evrorex.vibeplayerfree.a;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.evrorex.vibeplayerfree.run.AppHost;
import com.evrorex.vibeplayerfree.stubs.MediaStoreProvider;

import unnamed.AppState;
import unnamed.Track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The playback service's jobs, each as its callers reach it: a list played from a track, the
 * notification's and media buttons' transport, repeat and shuffle, auto-advance, audio focus and
 * the sleep timer's stop. MediaPlayer's media info, which a device's decoders would give, is set
 * here: every file lasts {@link #DURATION_MS}.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PlaybackServiceTest.DispatchingMediaSession.class, PlaybackServiceTest.DispatchingController.class,
        PlaybackServiceTest.DispatchingTransportControls.class})
public class PlaybackServiceTest {

    /**
     * What the platform's media session service does and Robolectric lacks: a session controller's
     * transport controls and media buttons reach the session's callback.
     */
    @Implements(MediaSession.class)
    public static class DispatchingMediaSession extends ShadowMediaSession {
        /**
         * Static, so both dispatch shadows reach it without a session reference; it holds the
         * callback of whichever session last called setCallback, and a controller call made before
         * any session sets one dereferences null.
         */
        static MediaSession.Callback callback;

        /**
         * Only stores the callback; the handler is dropped, so every dispatched call runs
         * synchronously on the caller's thread instead of being posted.
         */
        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler handler) {
            callback = sessionCallback;
        }
    }

    @Implements(MediaController.class)
    public static class DispatchingController extends ShadowMediaController {
        /** The session's own handling first, then the platform's: a media key to its transport call. */
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent event) {
            // The key is wrapped in an ACTION_MEDIA_BUTTON intent as the platform would deliver
            // it; a true result ends dispatch so the same key is not also mapped below.
            MediaSession.Callback callback = DispatchingMediaSession.callback;
            if (callback.onMediaButtonEvent(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, event))) return true;
            // Only these five key codes are translated and reported as handled; any other code
            // returns false and reaches no callback method.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY: callback.onPlay(); return true;
                case KeyEvent.KEYCODE_MEDIA_PAUSE: callback.onPause(); return true;
                case KeyEvent.KEYCODE_MEDIA_NEXT: callback.onSkipToNext(); return true;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS: callback.onSkipToPrevious(); return true;
                case KeyEvent.KEYCODE_MEDIA_STOP: callback.onStop(); return true;
                default: return false;
            }
        }
    }

    // Named by string because TransportControls is a nested class; each method forwards one
    // control to the captured session callback with no arguments.
    @Implements(className = "android.media.session.MediaController$TransportControls")
    public static class DispatchingTransportControls {
        @Implementation
        protected void play() {
            DispatchingMediaSession.callback.onPlay();
        }

        @Implementation
        protected void pause() {
            DispatchingMediaSession.callback.onPause();
        }

        @Implementation
        protected void skipToNext() {
            DispatchingMediaSession.callback.onSkipToNext();
        }

        @Implementation
        protected void skipToPrevious() {
            DispatchingMediaSession.callback.onSkipToPrevious();
        }

        @Implementation
        protected void stop() {
            DispatchingMediaSession.callback.onStop();
        }
    }

    // Two minutes; tests advance DURATION_MS + 1 so the looper clock passes a track's end by one
    // millisecond.
    static final int DURATION_MS = 120_000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private PlaybackService service;
    // Filled by the receivers registered in startService; tests check either membership or the
    // last entry, the most recent broadcast.
    final List<String> controls = new ArrayList<>();
    final List<String> buffering = new ArrayList<>();

    @Before
    public void startService() {
        app = RuntimeEnvironment.getApplication();
        // MediaInfo's second argument is the preparation delay, so every prepare completes at zero
        // delay on the next looper pass.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION_MS, 0));
        service = startPlaybackService();
        // Receivers are registered after the service is created, so broadcasts sent during
        // onCreate are not recorded.
        record(app, "MEDIA_PLAYER_CONTROL", controls);
        record(app, "SNACKBAR_BUFFERING", buffering);
    }

    @After
    public void reset() {
        // AppState's fields are static and survive into the next test in the same JVM; the
        // sleep-timer and focus flags that tests set directly are cleared here as well.
        AppState.resetState();
        AppState.sleepTimerActive = false;
        AppState.resumeOnFocusGain = false;
    }

    /** As the main screen does when it binds the service. */
    static PlaybackService startPlaybackService() {
        // create() runs onCreate only; no onStartCommand or onBind happens, so the test supplies
        // the binding state by hand.
        PlaybackService service = Robolectric.buildService(PlaybackService.class).create().get();
        AppState.playerService = service;
        AppState.serviceConnected = true;
        return service;
    }

    static void record(Context context, String action, final List<String> into) {
        // Each matching broadcast appends its "action" string extra; a broadcast without that
        // extra appends null.
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                into.add(intent.getStringExtra("action"));
            }
        }, new IntentFilter(action));
    }

    /** A track the platform's MediaPlayer plays (FormatChecker sends .mid files to it). */
    static Track midiTrack(long id, String title) {
        // Duration matches DURATION_MS so the track's metadata agrees with what the shadowed
        // MediaPlayer reports.
        return new Track(id, title, 1, "Artist " + id, 1, "Album", 7, 0, 2020, DURATION_MS, "/sdcard/Music/" + title + ".mid", 0L);
    }

    static ArrayList<Track> tracks(int count) {
        ArrayList<Track> list = new ArrayList<>();
        // Ids and titles count from 1, so index i in the list holds "track" + (i + 1); tracks(3)
        // at index 1 is "track2".
        for (int i = 1; i <= count; i++) list.add(midiTrack(i, "track" + i));
        return list;
    }

    static void play(PlaybackService service, ArrayList<Track> list, int index) {
        // The list must be set before the index and both before loading, since loadCurrentTrack
        // reads the current index of the current list.
        service.setPlaylist(list);
        service.setCurrentIndex(index);
        service.loadCurrentTrack();
        // Runs the posted prepare and start callbacks so playing state and notification are in
        // place before assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification notification() {
        // The notification most recently passed to startForeground, rebuilt whenever track or play
        // state changes.
        return shadowOf(service).getLastForegroundNotification();
    }

    /** Android sends a notification action's PendingIntent to the service. */
    private void tapAction(Notification notification, String action) {
        // The action is found by its intent's action string, and the PendingIntent's saved intent
        // is fed to onStartCommand as the system would on a tap.
        for (Notification.Action a : notification.actions) {
            Intent intent = shadowOf(a.actionIntent).getSavedIntent();
            if (action.equals(intent.getAction())) {
                service.onStartCommand(intent, 0, 1);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // A missing action fails the test rather than passing silently.
        throw new AssertionError("no notification action " + action);
    }

    private void advance(long ms) {
        // idleFor moves the looper clock forward and runs every task that falls due inside that
        // window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void playsTheListFromTheTappedTrack() {
        // Starting at index 1 checks that playback begins at the tapped track, not the list's
        // head.
        play(service, tracks(3), 1);

        assertEquals("track2", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());
        Notification notification = notification();
        assertEquals("media_playback_channel", notification.getChannelId());
        assertEquals("track2", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Artist 2", notification.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(controls.contains("show"));
        assertTrue(controls.contains("update"));

        // An mp3 goes to ExoPlayer; its notification follows the same way.
        ArrayList<Track> mp3 = new ArrayList<>();
        // The .mp3 path sends this track down the ExoPlayer route instead of MediaPlayer.
        mp3.add(new Track(9, "song", 1, "Singer", 1, "Album", 7, 0, 2020, DURATION_MS, "/sdcard/Music/song.mp3", 0L));
        play(service, mp3, 0);
        assertEquals("song", notification().extras.getString(Notification.EXTRA_TITLE));
    }

    /** The sample folder's tracks as the library reads them from the MediaStore stand-in. */
    static ArrayList<Track> sampleTracks(Context context, String folder) {
        // The library is refreshed from the sample folder, filtered by the "/folder/" path segment
        // and sorted by path so list order does not depend on query order.
        MediaStoreProvider.install(new File("stubs/media"));
        AppState.library.refreshLibrary(context);
        ArrayList<Track> list = new ArrayList<>();
        for (Track track : AppState.library.getTracks()) if (track.getPath().contains("/" + folder + "/")) list.add(track);
        list.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        return list;
    }

    @Test
    public void twoSampleTracksPlayOneAfterTheOther() throws InterruptedException {
        // Real decoding runs on other threads, so the loop below alternates 2 ms of wall time with
        // 10 ms of looper time, for at most 3000 rounds, until the current track is no longer the
        // first.
        AppHost.installAudioDecoders();
        ArrayList<Track> list = sampleTracks(app, "Tones");
        service.resetQueueFlags();
        play(service, list, 0);
        assertEquals(list.get(0).getTitle(), notification().extras.getString(Notification.EXTRA_TITLE));

        // Compares by identity: the loop ends as soon as getCurrentTrack returns any other Track
        // object.
        for (int i = 0; i < 3000 && service.getCurrentTrack() == list.get(0); i++) {
            Thread.sleep(2);
            advance(10);
        }
        assertEquals(list.get(1), service.getCurrentTrack());
        assertEquals(list.get(1).getTitle(), notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void theNotificationFavouriteAddsAndRemovesTheTrack() {
        ArrayList<Track> list = sampleTracks(app, "Tones");
        play(service, list, 0);
        long id = list.get(0).getId();

        // Each tap toggles the favourite, and the last recorded control reports the new state as
        // "favorites_true" or "favorites_false".
        tapAction(notification(), "com.evrorex.vibeplayerfree.FAVORITES");
        assertTrue(AppState.library.isInFavorites(id));
        assertEquals("favorites_true", controls.get(controls.size() - 1));
        tapAction(notification(), "com.evrorex.vibeplayerfree.FAVORITES");
        assertFalse(AppState.library.isInFavorites(id));
        assertEquals("favorites_false", controls.get(controls.size() - 1));
    }

    @Test
    public void aFileThatCannotBePlayedAsksForARescan() {
        // The exception is keyed on the content URI for id 1, the id of tracks(1)'s only track, so
        // the test relies on the service opening tracks by their MediaStore id.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app,
                android.content.ContentUris.withAppendedId(android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, 1)),
                new IOException("gone"));
        play(service, tracks(1), 0);

        assertFalse(service.isPlaying());
        // Failure leaves playback stopped, asks the UI for a rescan and hides the mini-player
        // controls.
        assertTrue(buffering.contains("rescan"));
        assertTrue(controls.contains("hide"));
    }

    /**
     * A file that ExoPlayer can't read fails on the player's own thread (onPlayerError), not in
     * loadCurrentTrack's try, so the service moves on to the next track of the list.
     */
    @Test
    public void aFileThatCannotBePlayedIsSkippedToTheNext() throws Exception {
        // The tones are copied into a temporary root and an empty .mp3 is added; after the path
        // sort it is list.get(0) only if "00_broken.mp3" sorts before every copied tone's name.
        File folder = tmp.newFolder("Tones");
        for (File tone : new File("stubs/media/Music/Tones").listFiles()) Files.copy(tone.toPath(), new File(folder, tone.getName()).toPath());
        assertTrue(new File(folder, "00_broken.mp3").createNewFile());
        MediaStoreProvider.install(tmp.getRoot());
        AppState.library.refreshLibrary(app);
        ArrayList<Track> list = new ArrayList<>(AppState.library.getTracks());
        list.sort((a, b) -> a.getPath().compareTo(b.getPath()));
        AppHost.installAudioDecoders();
        play(service, list, 0);

        for (int i = 0; i < 3000 && service.getCurrentTrack() == list.get(0); i++) {
            Thread.sleep(2);
            advance(10);
        }
        assertEquals(list.get(1), service.getCurrentTrack());
        assertEquals(list.get(1).getTitle(), notification().extras.getString(Notification.EXTRA_TITLE));
        // Stops the player so its decoding threads do not keep running after the test.
        service.stopPlayback();
    }

    @Test
    public void notificationActionsAndMediaButtonsDriveTheService() {
        play(service, tracks(3), 0);

        tapAction(notification(), "com.evrorex.vibeplayerfree.ACTION_PAUSE");
        assertFalse(service.isPlaying());
        // The posted notification is fetched from NotificationManager by the service's
        // notification id while it still shows the paused state.
        Notification paused = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(111333777);
        // The main screen unbinds; the started service still takes the notification's actions.
        service.onUnbind(new Intent(app, PlaybackService.class));
        // The paused notification carries a PLAY action, and the unbound service must still act on
        // it.
        tapAction(paused, "com.evrorex.vibeplayerfree.ACTION_PLAY");
        assertTrue(service.isPlaying());

        tapAction(notification(), "com.evrorex.vibeplayerfree.ACTION_NEXT");
        assertEquals("track2", service.getCurrentTrack().getTitle());
        tapAction(notification(), "com.evrorex.vibeplayerfree.ACTION_PREVIOUS");
        assertEquals("track1", service.getCurrentTrack().getTitle());

        // A media key delivered as a start command goes through the session's media-button
        // handling and the DispatchingController mapping to skipToNext.
        Intent mediaButton = new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        service.onStartCommand(mediaButton, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("track2", service.getCurrentTrack().getTitle());

        // Swiping the notification away sends its delete intent (the same as the style's cancel button).
        Intent stop = shadowOf(notification().deleteIntent).getSavedIntent();
        assertEquals("com.evrorex.vibeplayerfree.ACTION_STOP", stop.getAction());
        service.onStartCommand(stop, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(service.isPlaying());
        assertEquals("hide", controls.get(controls.size() - 1));
    }

    @Test
    public void thePlayerProxyPlaysPausesAndSeeks() {
        play(service, tracks(2), 0);
        // ExoPlayer's Player interface over the service's current player, so its standard play,
        // pause and seek calls reach whichever engine is active.
        com.google.android.exoplayer2.Player player = service.getPlayerProxy();

        player.pause();
        assertFalse(service.isPlaying());
        player.play();
        assertTrue(service.isPlaying());
        // Seeks to 30 s in media item 0; the idle lets the seek complete before the position is
        // read.
        player.seekTo(0, 30_000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(30_000, player.getContentPosition());
        assertEquals(DURATION_MS, player.getDuration());
        assertTrue(player.isCommandAvailable(com.google.android.exoplayer2.Player.COMMAND_SEEK_IN_CURRENT_MEDIA_ITEM));
    }

    @Test
    public void endOfATrackPlaysTheNextAndRepeatOneReplaysIt() {
        play(service, tracks(2), 0);

        // One millisecond past the end fires the completion, which loads and starts the next
        // track.
        advance(DURATION_MS + 1);
        assertEquals("track2", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());

        // With repeat-one set, the same end-of-track event reloads track2 instead of moving on.
        service.setRepeatOneMode();
        advance(DURATION_MS + 1);
        assertEquals("track2", service.getCurrentTrack().getTitle());
        assertTrue(service.isPlaying());
    }

    @Test
    public void withoutRepeatTheLastTrackEndsPaused() {
        // Queue flags are reset so neither repeat nor shuffle is on; starting at the last index,
        // completion has no next track and playback ends paused on track2.
        service.resetQueueFlags();
        play(service, tracks(2), 1);

        advance(DURATION_MS + 1);
        assertEquals("track2", service.getCurrentTrack().getTitle());
        assertFalse(service.isPlaying());
    }

    @Test
    public void shuffleVisitsEveryOtherTrackOnceBeforeComingBack() {
        ArrayList<Track> list = tracks(5);
        // A fresh library keeps tracks and favourites left by earlier tests out of the shuffle.
        AppState.library = new unnamed.MediaLibrary();
        service.setShuffleAndRepeat();
        // Index 2 is "track3", the starting track that the shuffle must leave out until every
        // other track has played.
        play(service, list, 2);

        java.util.Set<String> seen = new java.util.HashSet<>();
        for (int i = 0; i < 4; i++) {
            service.skipToNext();
            seen.add(service.getCurrentTrack().getTitle());
        }
        // Four skips cover the four other tracks with no repeats; the fifth, with repeat on,
        // returns to the start.
        assertEquals(4, seen.size());
        assertFalse(seen.contains("track3"));
        service.skipToNext();
        assertEquals("track3", service.getCurrentTrack().getTitle());
    }

    @Test
    public void aShuffleStepThatFindsNothingKeepsTheCurrentTrack() {
        ArrayList<Track> list = tracks(3);
        service.setShuffleMode();
        play(service, list, 0);
        service.skipToNext();
        Track playing = service.getCurrentTrack();

        // The one track still ahead in the shuffle order left the list, and repeat is off.
        list.set(list.get(1) == playing ? 2 : 1, midiTrack(99, "other"));
        service.skipToNext();
        // Reloading after the empty shuffle step still finds the same track current, proving the
        // step left the index unchanged.
        service.loadCurrentTrack();
        assertEquals(playing.getTitle(), service.getCurrentTrack().getTitle());
    }

    @Test
    public void focusLossPausesAndGainResumesWhenSet() {
        AppState.resumeOnFocusGain = true;
        play(service, tracks(1), 0);
        advance(5_000);
        // The listener comes from the focus request made when playback started; the 5 s advance
        // lets that start happen first.
        AudioManager.OnAudioFocusChangeListener focus =
                shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener;

        // A transient loss pauses, and with resumeOnFocusGain set the later gain restarts
        // playback.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.isPlaying());

        AppState.resumeOnFocusGain = false;
        // With resumeOnFocusGain cleared, the gain after a loss leaves playback paused.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(service.isPlaying());
    }

    @Test
    public void aPassedSleepDeadlineStopsBeforeTheNextTrack() {
        play(service, tracks(2), 0);
        // The deadline is already past and finish-last-track is on, so the end of track1 stops
        // playback instead of loading track2 and clears the timer flag.
        AppState.sleepTimerActive = true;
        AppState.sleepTimerFinishLastTrack = true;
        AppState.sleepTimerEndTime = System.currentTimeMillis() - 1;

        advance(DURATION_MS + 1);
        assertFalse(service.isPlaying());
        assertFalse(AppState.sleepTimerActive);
    }

    @Test
    public void aSleepDeadlineInsideTheTrackStopsThereUnlessTheTrackIsToBeFinished() {
        AppState.sleepTimerActive = true;
        AppState.sleepTimerFinishLastTrack = false;
        // The deadline falls 10 s into a two-minute track; without finish-last-track, advancing
        // 10001 ms stops playback mid-track.
        AppState.sleepTimerEndTime = System.currentTimeMillis() + 10_000;
        play(service, tracks(2), 0);
        advance(10_001);
        assertFalse(service.isPlaying());

        AppState.sleepTimerActive = true;
        // With finish-last-track on, the same deadline inside the track leaves it playing, since
        // the stop waits for the track's end.
        AppState.sleepTimerFinishLastTrack = true;
        AppState.sleepTimerEndTime = System.currentTimeMillis() + 10_000;
        play(service, tracks(2), 0);
        advance(10_001);
        assertTrue(service.isPlaying());
    }
}
