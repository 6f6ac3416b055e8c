/*
 * Runs audio playback as a bound and started service, choosing for each track between ExoPlayer
 * and the platform MediaPlayer, and keeps a media session, a foreground notification and audio
 * focus in step with whichever player is active. A caller binds for the service, sets the playlist
 * and index, then loadCurrentTrack stops the old player, resolves the content uri, may start
 * background segment preparation, and prepares and starts the chosen player. Notification actions
 * arrive as intents and go through the session's transport controls to its callback, which pauses,
 * resumes, restarts or skips. A ForwardingPlayer proxy shows either player to a control view, and
 * MediaPlayer changes reach that view's listeners as synthesized events. Flags such as prepared,
 * pendingSeek, startPending, seekOnReady and restartPending record which delayed start, seek or
 * restart is due when ExoPlayer next reports ready.
 */
package com.evrorex.vibeplayerfree.a;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.media.session.MediaButtonReceiver;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.evrorex.vibeplayerfree.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.AppState;
import unnamed.AudioFocusHelper;
import com.evrorex.vibeplayerfree.a.FileUtils;
import com.evrorex.vibeplayerfree.a.FormatChecker;
import unnamed.NetworkUtils;
import unnamed.QueueManager;
import unnamed.SafeIntParser;
import unnamed.DefaultIntensities;
import unnamed.SegmentTask;
import unnamed.StreamConfig;
import unnamed.Track;
import unnamed.PositionListener;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ForwardingPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.mp3.Mp3Extractor;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.FlagSet;
import com.google.android.exoplayer2.util.Util;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.media.app.NotificationCompat.MediaStyle;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PlaybackService extends Service {
	
	/**
	 * Posts the delayed start built in scheduleDelayedStart; cancelPendingTasks removes it.
	 */
	private Handler playDelayHandler = new Handler();
	/**
	 * Non-null only while a sleep timer is posted; with sleepTimerRunnable it tells
	 * scheduleSleepTimer that one is already pending.
	 */
	private Handler sleepTimerHandler;
	/**
	 * Posts the runnable that resumes play 3 seconds after a segmented seek reaches the ready
	 * state.
	 */
	private Handler hideDelayHandler = new Handler();
	/**
	 * Background segment preparation started by loadCurrentTrack; cancelled in cancelPendingTasks.
	 */
	private SegmentTask processTask;
	/**
	 * Indexed by currentIndex; loads, skips and hasNextTrack read it, so it must be set before any
	 * of them runs.
	 */
	private ArrayList<Track> playlist;
	/**
	 * Large icon of the notification; falls back to defaultArt when no album art decodes.
	 */
	private Bitmap albumArt;
	private Bitmap defaultArt;
	private boolean shuffleMode = false;
	/**
	 * Repeat-all: while true, hasNextTrack is always true, so the end of the last track wraps to
	 * the first.
	 */
	private boolean repeatEnabled = true;
	/**
	 * Set by the delayed start once ExoPlayer is prepared; the next ready state hides buffering,
	 * moves the queue to seekIndex and plays.
	 */
	private boolean startPending = false;
	/**
	 * Set by a segmented seek or resume; the next ready state schedules the 3-second delayed
	 * resume.
	 */
	private boolean seekOnReady = false;
	/**
	 * Repeat-one: at the end of a track both completion paths reload the same track instead of
	 * skipping.
	 */
	private boolean repeatCurrent = false;
	/**
	 * True only when loadAlbumArt decoded real art; session metadata carries art only then.
	 */
	private boolean hasAlbumArt = false;
	/**
	 * Set when loadCurrentTrack starts segment preparation; while true, seeks and resumes jump to
	 * the start of a segment and wait for a ready state, and prepareExoSource picks index seeking.
	 */
	private boolean pendingSeek = false;
	/**
	 * Derived from the genre id; it gates the favorite action, the notification refresh and which
	 * buffering message a seek shows.
	 */
	private boolean isPlayable = true;
	/**
	 * Set only by a focus loss that paused playback, so a focus gain resumes only those pauses and
	 * not ones the user made.
	 */
	private boolean resumeOnFocus = false;
	/**
	 * Set when a segmented track ends with no next track; the next play or pause command then
	 * restarts it from the first segment.
	 */
	private boolean restartPending = false;
	/**
	 * Gate for the session callbacks: they ignore commands until a player has been started, and
	 * stopPlayback clears it again.
	 */
	private boolean prepared = false;
	/**
	 * Chosen per track in loadCurrentTrack; starts true to match the ExoPlayer built in onCreate.
	 */
	private boolean useExoPlayer = true;
	private MediaSessionCompat mediaSession;
	private NotificationManager notificationManager;
	private MediaControllerCompat.TransportControls transportControls;
	private AudioFocusHelper audioFocusHelper;
	private int currentIndex;
	/**
	 * Segment index to resume from; -1 when no segment has been saved.
	 */
	private int seekIndex = -1;
	/**
	 * Built lazily by getPlayerProxy around the ExoPlayer made in onCreate.
	 */
	private Player playerProxy;
	/**
	 * Listeners added through the proxy; the synthesized MediaPlayer events go to them.
	 * Copy-on-write lets removeListener remove entries while it iterates.
	 */
	private CopyOnWriteArrayList<Player.Listener> playerListeners;
	private PositionListener visualizerCallback;
	private ExoPlayer exoPlayer;
	/**
	 * Created on the first MediaPlayer track and reused afterwards.
	 */
	private MediaPlayer mediaPlayer;
	/**
	 * Built by prepareExoSource; startExoPlayback and the delayed start hand it to ExoPlayer.
	 */
	private MediaSource mediaSource;
	private Uri currentUri;
	private Track currentTrack;
	private Runnable sleepTimerRunnable;
	private Runnable delayedPlayRunnable;
	private Runnable delayedHideRunnable;
	/**
	 * Track ids in shuffled play order; resetShuffleState empties it and the next shuffled skip
	 * rebuilds it from the playlist.
	 */
	private ArrayList<Long> shuffleOrder = new ArrayList<>();
	/**
	 * Position in shuffleOrder of the track now playing.
	 */
	private int shuffleIndex = 0;
	private QueueManager queueManager;
	/**
	 * Effects bound to ExoPlayer's audio session and rebuilt on every session change; any of them
	 * stays null if building it throws.
	 */
	private Equalizer eqEngine = null;
	private BassBoost bbEngine = null;
	private Virtualizer vzEngine = null;
	private boolean visualizerListenerSet = false;
	// What a MediaPlayer state change means to the player's listeners (the control view updates on these).
	private static final Player.Events MEDIA_PLAYER_EVENTS = new Player.Events(new FlagSet.Builder().addAll(Player.EVENT_PLAYBACK_STATE_CHANGED,
			Player.EVENT_PLAY_WHEN_READY_CHANGED, Player.EVENT_IS_PLAYING_CHANGED, Player.EVENT_TIMELINE_CHANGED).build());
	
	/**
	 * Returned from onBind so a client in the same process can call the service's methods
	 * directly.
	 */
	public class PlaybackBinder extends Binder {
		public PlaybackService getService() {
			return PlaybackService.this;
		}
	}
	
	private final IBinder binder = new PlaybackBinder();
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		currentIndex = 0;

		// An exception from the session or player setup is swallowed, so the listener list, queue
		// and focus handling below are still set up.
		try {
			createMediaSession();
			createExoPlayer(false,false);
		} catch (Exception ignored){
		}

		// Listener list and segment queue
		playerListeners = new CopyOnWriteArrayList<>();
        queueManager = new QueueManager(getApplicationContext(),1);
    
		// Default album art
		defaultArt = BitmapFactory.decodeResource(getResources(), R.drawable.coverart);
		
		// Init notification bar manager
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Init audio focus handling
		AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		
		if (audioManager != null) {
			// Focus changes pause the player, and a later gain can resume it.
			audioFocusHelper = new AudioFocusHelper(audioManager, new AudioFocusHelper.FocusListener() {
				@Override
				public void onFocusGained() {
					
					// Playback resumes on focus gain only if it was paused by a focus loss, is
					// paused past its start and resumeOnFocusGain is set.
					if(AppState.resumeOnFocusGain && exoPlayer != null && resumeOnFocus && prepared && hasPlayedPastStart()) {
						try {
							resumePlayback();
						} catch (Exception ignored) {}
					}
				}
				
				@Override
				public void onFocusLost() {
					
					// Only a player that is playing is paused here, which is what lets
					// resumeOnFocus mark pauses caused by focus loss alone.
					if (exoPlayer != null && isPlaying()) {
						pausePlayback(false);
						// This flag is set after the pause, because pausePlayback clears it.
						resumeOnFocus = true;
					}
				}
			});
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		// Notification buttons, the notification's delete intent and media buttons all arrive
		// here; START_NOT_STICKY keeps the system from recreating the service after it is killed
		// unless it is started again.
		handleIntentAction(intent);
		return Service.START_NOT_STICKY;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		
		// stopForeground(true) also removes the notification, and the segment queue is emptied.
		stopForeground(true);
		queueManager.reset();

		// Returning false means onRebind is not called. The players stay for the notification's
		// actions and a later binding; onDestroy releases them.
		return false;
	}
	
	@Override
	public void onDestroy() {
		
		if (exoPlayer != null) {
			exoPlayer.release();
			exoPlayer = null;
		}
		
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}

		// The session's effects go with the players.
		if (eqEngine != null) eqEngine.release();
		if (bbEngine != null) bbEngine.release();
		if (vzEngine != null) vzEngine.release();
		stopForeground(true);
		
		// If cancelling all notifications or abandoning focus throws, only the playback
		// notification under its id is cancelled.
		try
		{
			notificationManager.cancelAll();
			audioFocusHelper.abandonFocus();
		} catch (Throwable ignored)
		{
			notificationManager.cancel(111333777);
		}
		
		if (mediaSession != null) {
			mediaSession.setActive(false);
			mediaSession.release();
		}
	}

	public void setPlaylist(ArrayList<Track> playlist) {

		// Keeps the caller's list object, so later changes the caller makes to it are seen here.
		this.playlist = playlist;
	}

	/**
	 * While the flag is set, each getContentPosition call on the proxy pushes the polled position
	 * to this callback.
	 */
	public void setVisualizerListener(PositionListener callback) {

		visualizerListenerSet = true;
		visualizerCallback = callback;
	}

	public void clearVisualizer() {

		visualizerListenerSet = false;
		visualizerCallback = null;
	}

    /**
     * Loads the given data into the segment queue and posts the 3-second delayed start with
     * whatever mediaSource was last prepared.
     */
    public void playFromPath(String pathArray) {

        queueManager.load(pathArray);
        scheduleDelayedStart();
    }

    /**
     * Every track change ends here: next, previous, repeat and reload all set currentIndex first
     * and then call this.
     */
    public void loadCurrentTrack() {

        // Update track state and whether it is stored as audio
        currentTrack = playlist.get(currentIndex);
        // isPlayable is false below -1 and trackAudio false below -10; for example -5 gives
        // isPlayable false but still an audio uri, while -20 gives both false and a video uri.
        isPlayable = (currentTrack.getGenreId() >= -1L);
        boolean trackAudio = (currentTrack.getGenreId() >= -10L);

        // With the sleep timer on, stop now or schedule the stop within this track
        if (AppState.sleepTimerActive) {

            long currentTime = System.currentTimeMillis();

            // Once the end time has passed, playback stops and the timer is cleared before
            // anything is loaded.
            if (currentTime > AppState.sleepTimerEndTime) {

                stopPlayback();
                cancelSleepTimer();
                return;

            } else if ((currentTime + currentTrack.getDuration()) > AppState.sleepTimerEndTime && !AppState.sleepTimerFinishLastTrack) {

                // The track would outlast the timer and finishing it is not wanted, so the stop is
                // posted for the time left; for example with 60000 ms left and a 200000 ms track
                // the stop comes after 60000 ms. An already posted timer is kept.
                scheduleSleepTimer(AppState.sleepTimerEndTime - currentTime);
            }
        }

        // Reset state flags
        resumeOnFocus = false;
        // Clearing these flags and runnables first keeps a delayed start, seek resume or segment
        // task of the previous track from acting on this one.
        restartPending = false;
        cancelPendingTasks();
        pendingSeek = false;
        queueManager.reset();

        // Stop the current player
        if (useExoPlayer) {

            // The player stopped here is the one of the previous track, since useExoPlayer is only
            // reassigned for the new track below.
            exoPlayer.stop();
        } else {

            mediaPlayer.stop();
            // reset returns the MediaPlayer to its idle state, which setDataSource in
            // startLocalPlayback requires.
            mediaPlayer.reset();
        }
        broadcastBuffering("hide");

        // Update album art
        seekIndex = -1;
        hasAlbumArt = loadAlbumArt(currentTrack.getAlbumId());

        // Update the audio uri
        currentUri = ContentUris
                .withAppendedId(trackAudio ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        currentTrack.getId());

        // Scrobbling apps get a playing broadcast for the new track before it starts.
        if (AppState.scrobbleEnabled) {

            broadcastPlayState(true);
        }

        // Choose between ExoPlayer and MediaPlayer
        useExoPlayer = FormatChecker.requiresExoPlayer(currentTrack.getPath());

        // Check for segmented stream data
        if (useExoPlayer) {

            // Segment data comes from a pattern file looked up for the track's path; with no file
            // or an empty one, the track plays as a plain source.
            String pattern = "";
            String intensities = "";
            String patternPath = FileUtils.findPatternFile(currentTrack.getPath());

            if (patternPath != null) {
                pattern = FileUtils.readText(patternPath);
            }

            // Queue the stream segments for playback
            if (!AppState.imagesDeleted && pattern != null && !pattern.isEmpty()) {

                try {

                    // The pattern is semicolon-separated with at least three fields. Field 0 is
                    // the name and field 2 the press and release times. With fewer fields the index
                    // access throws, and the catch below skips segment handling.
                    String[] fields = pattern.split(";");
                    String times = fields[2];

                    // A fourth field gives the delay
                    if (fields.length == 4) {

                        // A delay of 0 leaves the times as read.
                        int delay = SafeIntParser.parseOrZero(fields[3]);

                        if (delay != 0) {

                            times = queueManager.shiftTimes(fields[2], delay);
                        }

                        // A fifth field gives the delay and the fourth the intensities
                    } else if (fields.length == 5) {

                        int delay = SafeIntParser.parseOrZero(fields[4]);

                        if (delay != 0) {

                            times = queueManager.shiftTimes(fields[2], delay);
                        }

                        intensities = fields[3];
                    }
                    if (intensities.isEmpty()) {

                        // Without intensities, each press gets the default one; a press is two of the
                        // comma-separated times. For example, 10 times give 5 intensities.
                        intensities = DefaultIntensities.forPresses(times.split(",").length / 2);
                    }

                    // Report an error when offline
                    if (times != null && !times.isEmpty()) {

                        if (NetworkUtils.isNetworkAvailable(this)) {

                            // Prepare the segments in the background
                            pendingSeek = true;
                            broadcastBuffering("process");
                            processTask = new SegmentTask(getApplicationContext(), 0);
                            processTask.execute(new String[]{StreamConfig.getBaseAddress(), times, intensities});

                        } else {

                            // Offline, pendingSeek stays false, so the track starts at once as a
                            // plain source.
                            pendingSeek = false;
                            broadcastBuffering("error");
                        }
                    }

                } catch (Exception ignored) {
                }
            }
        }

        try {

            if (useExoPlayer) {

                prepareExoSource(currentUri);

				// Wait while segments are being processed
				if (!pendingSeek) {

					startExoPlayback();
				}

            } else {

                // Update player state and notifications
                startLocalPlayback();
            }

            // Update metadata and broadcast playback state
            updateMediaMetadata();
            broadcastPlayerControl("update");

        } catch (Exception e) {

            // Any exception in the start path only shows a short toast; flags set above keep their
            // values.
            Toast.makeText(getApplicationContext(), "File not found or cannot be played.", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Decides what follows a failed start: a missing file stops and asks the UI to rescan;
	 * otherwise it skips forward when there is more than one track and a next one, and stops if
	 * not. ExoPlayer errors and failed MediaPlayer starts both come here.
	 */
	private void handlePlaybackError(boolean rescanRequired) {
		
		AppState.trialExpired = true;
		
		// A missing file needs a library rescan
		if (rescanRequired) {
			
			stopPlayback();
			broadcastBuffering("rescan");
		} else if (playlist.size() > 1 && hasNextTrack()) {
			
			skipToNext();
		} else {
			
			stopPlayback();
		}
	}
	
	/**
	 * Clearing pendingSeek before startExoPlayback makes the track play as a plain source, so
	 * later seeks and pauses use plain positions instead of segments.
	 */
	public void handleLoadError() {
		
		pendingSeek = false;
		broadcastBuffering("error");
		startExoPlayback();
	}

	/**
	 * After this, prepared is false, so session callbacks ignore play and skip until a new track
	 * starts.
	 */
	public void stopPlayback() {
		
		audioFocusHelper.abandonFocus();
		resumeOnFocus = false;
		prepared = false;

		queueManager.reset();
		cancelPendingTasks();
		
		if (useExoPlayer) {
			
			exoPlayer.stop();
		} else {
			
			// The MediaPlayer is only stopped here; loadCurrentTrack resets it before it is given
			// a new source.
			mediaPlayer.stop();
		}
		
		if (AppState.scrobbleEnabled) {
			
			broadcastPlayState(false);
		}
		
		stopForeground(true);
		mediaSession.setActive(false);
		
		// The hide action also records in AppState that the controls are hidden.
		broadcastPlayerControl("hide");
		broadcastBuffering("hide");
	}
	
	/**
	 * Pauses what is playing, as the player's pause does; other screens call it before they take
	 * over the audio or the vibrator.
	 */
	public void pause() {
		
		if (isPlaying()) {
			
			pausePlayback(true);
		}
	}
	
	/**
	 * Stops the current track and forgets it, before its file is deleted.
	 */
	public void clearCurrentTrack() {
		
		stopPlayback();
		// With currentTrack null, resumeIfReady and toggleFavorite do nothing.
		currentTrack = null;
	}
	
	/**
	 * Each mode setter maps to setQueueFlags(repeat, shuffle, repeatOne) and so also empties the
	 * shuffle order.
	 */
	public void resetQueueFlags() {
		
		setQueueFlags(false, false, false);
	}
	
	public void setRepeatOneMode() {
		
		setQueueFlags(false, false, true);
	}
	
	public void setRepeatAllMode() {
		
		setQueueFlags(true, false, false);
	}
	
	public void setShuffleMode() {
		
		setQueueFlags(false, true, false);
	}
	
	public void setShuffleAndRepeat() {
		
		setQueueFlags(true, true, false);
	}
	
	public void setCurrentIndex(int index) {
		
		// The shuffle order is emptied, so the next shuffled skip rebuilds it with the current
		// track first.
		currentIndex = index;
		resetShuffleState();
	}
	
	/**
	 * Refreshes the notification without changing playback: while playing it shows the pause
	 * action through startForeground, otherwise the play action through notify. Nothing happens
	 * before a playable track has started.
	 */
	public void resumeIfReady() {
		
		if (currentTrack != null && isPlayable) {
			
			if (startPending || prepared) {
				
				updateNotification(isPlaying() ? PlayState.PAUSE : PlayState.PLAY, !isPlaying());
			}
		}
	}
	
	/**
	 * Launches the main activity in a fresh task and then ends the process; the proxy calls it
	 * when adding a listener to ExoPlayer throws.
	 */
	private void restartApp() {
		
		Intent startApp = new Intent(this, MainActivity.class);
		startApp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(startApp);
		Runtime.getRuntime().exit(0);
	}
	
	public Player getPlayerProxy() {
		
		if (playerProxy == null) {
			
			createPlayerProxy();
		}
		
		return playerProxy;
	}
	
	public void clearQueueCache() {
		
		queueManager.reset();
	}
	
	public void createPlayerProxy() {
		
		// Overrides below answer from MediaPlayer when useExoPlayer is false; methods not
		// overridden still read the wrapped ExoPlayer.
		playerProxy = new ForwardingPlayer(exoPlayer) {
			
			@Override
			public void addListener(Player.Listener listener) {
				
				try {
					
					// Listeners go both to ExoPlayer and to playerListeners, so they hear
					// ExoPlayer's own events and the synthesized MediaPlayer ones; addIfAbsent
					// keeps a listener from getting each synthesized event twice.
					exoPlayer.addListener(listener);
					playerListeners.addIfAbsent(listener);
				} catch (Exception e) {
					
					restartApp();
				}
			}
			
			@Override
			public void removeListener(Player.Listener listener) {
				
				try {
					
					for (Player.Listener pl : playerListeners) {
						
						if (pl.equals(listener)) {
							
							playerListeners.remove(pl);
						}
					}
				} catch (Exception ignored) {}
				
				exoPlayer.removeListener(listener);
			}
			
			@Override
			public int getRepeatMode() {
				
				return exoPlayer.getRepeatMode();
			}
			
			@Override
			public boolean getPlayWhenReady() {
				
				if (useExoPlayer) {
					
					return exoPlayer.getPlayWhenReady();
				} else {
					
					// For MediaPlayer, play-when-ready is simply whether it is playing.
					return (mediaPlayer != null && mediaPlayer.isPlaying());
				}
			}
			
			@Override
			public PlaybackParameters getPlaybackParameters() {
				
				return exoPlayer.getPlaybackParameters();
			}
			
			@Override
			public int getCurrentMediaItemIndex() {
				
				return exoPlayer.getCurrentMediaItemIndex();
			}
			
			@Override
			public long getBufferedPosition() {
				
				// Buffered positions report 0 for both players.
				return 0;
			}
			
			@Override
			public int getCurrentPeriodIndex() {
				
				return exoPlayer.getCurrentPeriodIndex();
			}
			
			@Override
			public int getNextMediaItemIndex() {
				
				return exoPlayer.getNextMediaItemIndex();
			}
			
			@Override
			public int getPreviousMediaItemIndex() {
				
				return exoPlayer.getPreviousMediaItemIndex();
			}
			
			@Override
			public boolean getShuffleModeEnabled() {
				
				return exoPlayer.getShuffleModeEnabled();
			}
			
			@Override
			public boolean isLoading() {
				
				return exoPlayer.isLoading();
			}
			
			@Override
			public boolean isPlayingAd() {
				
				return exoPlayer.isPlayingAd();
			}
			
			@Override
			public long getContentBufferedPosition() {
				
				return 0;
			}
			
			@Override
			public int getPlaybackSuppressionReason() {
				
				return exoPlayer.getPlaybackSuppressionReason();
			}
			
			@Override
			public int getCurrentAdGroupIndex() {
				
				return exoPlayer.getCurrentAdGroupIndex();
			}
			
			@Override
			public int getCurrentAdIndexInAdGroup() {
				
				return exoPlayer.getCurrentAdIndexInAdGroup();
			}
			
			@Override
			public Looper getApplicationLooper() {
				
				return exoPlayer.getApplicationLooper();
			}
			
			@Override
			public int getPlaybackState() {
				
				if (useExoPlayer) {
					
					return exoPlayer.getPlaybackState();
				} else {
					
					// MediaPlayer is reported as ready whether it is playing, paused or not
					// started.
					return Player.STATE_READY;
				}
			}
			
			@Override
			public Tracks getCurrentTracks() {
				
				return exoPlayer.getCurrentTracks();
			}
			
			@Override
			public Timeline getCurrentTimeline() {
				
				// With ExoPlayer, the real timeline is used only while AppState marks the service
				// as connected; otherwise an empty timeline with no windows or periods is returned
				// instead of null.
				Timeline timeline = null;
				
				if (useExoPlayer) {
					
					if (AppState.serviceConnected && AppState.playerService != null && exoPlayer != null)
					{
						timeline = exoPlayer.getCurrentTimeline();
					}
					
					if (timeline == null) {
						
						timeline = new Timeline() {
							@Override
							public int getWindowCount() {
								return 0;
							}
							
							@Override
							public int getPeriodCount() {
								return 0;
							}
							
							@Override
							public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionProjectionUs) {
								return null;
							}
							
							@Override
							public Object getUidOfPeriod(int periodIndex) {
								return null;
							}
							
							@Override
							public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
								return null;
							}
							
							@Override
							public int getIndexOfPeriod(Object uid) {
								return 0;
							}
						};
					}
				} else {
					
					// Single-entry timeline for MediaPlayer, durations in microseconds
					timeline = new Timeline() {
						@Override
						public int getWindowCount() {
							return 1;
						}
						
						@Override
						public int getPeriodCount() {
							return 1;
						}
						
						@Override
						public Timeline.Window getWindow(int windowIndex, Timeline.Window window, long defaultPositionMs) {
							
							// Timeline times are in microseconds while MediaPlayer reports
							// milliseconds. For example, 180000 ms becomes 180000000 µs. The window
							// start times are unset.
							window.set(null, null, null, C.TIME_UNSET, C.TIME_UNSET, 0L, true, false, null, 0L,
									(mediaPlayer != null ? mediaPlayer.getDuration() * 1000L : 0L), 0, 0, 0L);
							return window;
						}
						
						@Override
						public Object getUidOfPeriod(int periodIndex) {
							return null;
						}
						
						@Override
						public Timeline.Period getPeriod(int periodIndex, Timeline.Period period, boolean setIds) {
							
							// A null MediaPlayer gives a zero duration to both the period and the
							// window.
							period.set(null, null, 0, (mediaPlayer != null ? mediaPlayer.getDuration() * 1000L : 0L), 0L);
							return period;
						}
						
						@Override
						public int getIndexOfPeriod(Object uid) {
							return 0;
						}
					};
				}
				
				return timeline;
			}
			
			@Override
			public void setPlayWhenReady(boolean playWhenReady) {
				
				// A pending restart takes precedence over play or pause, so after a segmented
				// track ended with no next track, either command starts it again from the first
				// segment.
				if (restartPending) {
					
					restartPending = false;
					restartPlaybackFromStart();
				} else if (playWhenReady) {
					
					resumePlayback();
				} else {
					
					pausePlayback(true);
				}
			}
			
			// The control view plays, pauses and seeks through these; they take the same path as setPlayWhenReady.
			@Override
			public void play() {
				setPlayWhenReady(true);
			}
			
			@Override
			public void pause() {
				setPlayWhenReady(false);
			}
			
			@Override
			public boolean isCommandAvailable(int command) {
				// With MediaPlayer every command is reported available; with ExoPlayer the wrapped
				// player decides.
				return !useExoPlayer || super.isCommandAvailable(command);
			}
			
			@Override
			public void stop() {
				
				stopPlayback();
			}
			
			@Override
			public PlaybackException getPlayerError() {
				
				// No error is shown through the proxy; ExoPlayer errors go to handlePlaybackError
				// instead.
				return null;
			}
			
			@Override
			public boolean hasPrevious() {
				
				// Previous and next are reported absent whatever the playlist holds; skipping goes
				// through skipToNext and skipToPrevious.
				return false;
			}
			
			@Override
			public boolean hasNext() {
				
				return false;
			}
			
			@Override
			public void seekTo(int windowIndex, long positionMs) {
				
				// The window index is ignored; only the position goes to seekToPosition, which
				// takes care of focus and segments.
				seekToPosition(positionMs);
			}
			
			@Override
			public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
				
				exoPlayer.setShuffleModeEnabled(shuffleModeEnabled);
			}
			
			@Override
			public long getCurrentPosition() {
				
				// Returns 0 while play-when-ready is off, so a paused position comes only from
				// getContentPosition.
				if (AppState.serviceConnected && AppState.playerService != null && getPlayWhenReady())
				{
					if (useExoPlayer) {
						return exoPlayer.getCurrentPosition();
					} else {
						return (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
					}
				}

                return 0;
			}
			
			@Override
			public long getContentPosition() {

				// Each call also forwards the position to the visualizer, so the visualizer
				// updates as often as this is polled.
				if (AppState.serviceConnected && AppState.playerService != null) {

					if (useExoPlayer) {

						if (visualizerListenerSet && visualizerCallback != null) {

							updateVisualizer((int) exoPlayer.getContentPosition());
						}

						return exoPlayer.getContentPosition();
					} else {

						if (visualizerListenerSet && visualizerCallback != null) {

							updateVisualizer(mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
						}

						return (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
					}
				}
				return 0;
			}
			
			@Override
			public long getDuration() {
				
				if (AppState.serviceConnected && AppState.playerService != null) {
					
					if (useExoPlayer) {
						
						return exoPlayer.getDuration();
					} else {
						
						return (mediaPlayer != null ? mediaPlayer.getDuration() : 0);
					}
				}

                return 0;
			}
			
			@Override
			public void setRepeatMode(int repeatMode) {
				
				exoPlayer.setRepeatMode(repeatMode);
			}
		};
	}
	
	/**
	 * True when the active player is not playing and sits past 1 ms; focus gain and the session's
	 * pause callback use it to tell a paused track from one not started or rewound to 0.
	 */
	private boolean hasPlayedPastStart() {
		
		if (useExoPlayer) {
			
			return (!exoPlayer.isPlaying() && exoPlayer.getCurrentPosition() > 1);
		} else {
			
			return (!isPlaying() && mediaPlayer != null && mediaPlayer.getCurrentPosition() > 1);
		}
	}
	
	/**
	 * Steps shuffleIndex through shuffleOrder, wrapping both ways, and returns the playlist index
	 * of the first id still in the playlist, or -1. Ids no longer found are dropped and the index
	 * is adjusted so the next step reaches the entry that moved into the freed slot.
	 */
	private int findNextShuffledIndex(boolean forward) {
		
		int targetIndex = -1;
		
		if (shuffleOrder.size() < 1) {
			
			rebuildShuffleOrder();
		}
		
		try {
			
			while (shuffleOrder.size() > 0 && targetIndex == -1) {
				
				if (forward) {
					// With 4 ids, index 3 moves to 0.
					shuffleIndex = (shuffleIndex + 1) % shuffleOrder.size();
				} else {
					
					// Going back from 0 wraps to the last entry: with 4 ids, 0 becomes 4 and the
					// decrement below makes it 3.
					if ((shuffleIndex - 1) < 0) {
						
						shuffleIndex = shuffleOrder.size();
					}
					
					shuffleIndex--;
				}
				
				long targetId = shuffleOrder.get(shuffleIndex);
				targetIndex = AppState.library.indexOfTrack(playlist, targetId);
				
				// Drop ids that are no longer in the playlist
				if (targetIndex == -1) {
					
					// Forward, if the dropped id was not last, the decrement lets the next +1 land
					// on the id that moved into this slot; if it was last, repeat wraps to -1 so
					// the next step reaches 0, and without repeat the skip ends with -1. Backward,
					// the next decrement already reaches the previous id.
					shuffleOrder.remove(shuffleIndex);
					
					if (forward) {
						
						if (shuffleIndex < shuffleOrder.size()) {
							
							shuffleIndex--;
						} else {
							
							if (repeatEnabled) {
								
								shuffleIndex = -1;
							} else {
								
								shuffleIndex = shuffleOrder.size() - 1;
								return -1;
							}
						}
					}
				}
			}
		} catch (Exception ignored) {}
		
		return targetIndex;
	}
	
	private void rebuildShuffleOrder() {

		resetShuffleState();
		shuffleOrder = AppState.library.getTrackIds(playlist);

		if (shuffleOrder.size() > 1) {
			
			// Move current track to the start of an array and shuffle the rest
			if (currentTrack != null) {
				
				final long targetId = currentTrack.getId();
				
				// The current id is taken out by value and put back at 0 after the shuffle, so
				// with shuffleIndex at 0 the next forward step always reaches a different track.
				shuffleOrder.remove(Long.valueOf(targetId));
				Collections.shuffle(shuffleOrder);
				shuffleOrder.add(0, targetId);
				
			} else {
				
				Collections.shuffle(shuffleOrder);
			}
		}
	}
	
	private void resetShuffleState() {
		
		shuffleIndex = 0;
		shuffleOrder.clear();
	}
	
	private void setQueueFlags(boolean repeat, boolean shuffle, boolean repeatOne) {

		repeatEnabled = repeat;
		shuffleMode = shuffle;
		repeatCurrent = repeatOne;
		
		// Any change of mode drops the shuffle order, and it is rebuilt on the next shuffled skip.
		resetShuffleState();
	}
	
	private void startExoPlayback() {
		
		// Play-when-ready is set before prepare so ExoPlayer starts by itself once ready; prepared
		// is set at once so session commands work while it buffers.
		audioFocusHelper.requestFocus();
		exoPlayer.setPlayWhenReady(true);
		prepared = true;
		exoPlayer.setMediaSource(mediaSource);
		exoPlayer.prepare();
		updatePlaybackState(PlayState.PAUSE);
		updateNotification(PlayState.PAUSE, false);

		broadcastPlayerControl("show");
	}
	
	/**
	 * Prepares synchronously, then takes focus and starts. The UI is updated as if playing even
	 * when this failed, and the failure is handled last so its stop or skip overrides that.
	 */
	private void startLocalPlayback() {
		
		boolean startError = false;
		
		if (mediaPlayer == null) {
			
			createMediaPlayer();
		}
		
		try {
			
			mediaPlayer.setDataSource(getApplicationContext(), currentUri);
			mediaPlayer.prepare();
			
			audioFocusHelper.requestFocus();
			mediaPlayer.start();
		} catch (Exception e) {
			
			startError = true;
		}
		
		notifyListenersPlaying(true);
		
		prepared = true;
		notifyListenersReady();
		updatePlaybackState(PlayState.PAUSE);
		updateNotification(PlayState.PAUSE, false);

		broadcastPlayerControl("show");
		
		if (startError) {
			
			boolean rescanRequired = false;
			
			if (currentTrack != null) {
				
				File checkFile = new File(currentTrack.getPath());
				
				// A missing file asks for a rescan; any other start failure skips or stops.
				rescanRequired = (!checkFile.exists());
			}
			
			handlePlaybackError(rescanRequired);
		}
	}
	
	private void pausePlayback(boolean abandonFocus) {
		
		if (abandonFocus) {
			
			// The focus-loss path passes false, keeping the focus request so that a later gain can
			// resume playback.
			audioFocusHelper.abandonFocus();
		}
		
		resumeOnFocus = false;
		queueManager.reset();
        // The current segment is recorded while the player still holds its position, so
        // resumePlayback can resume from that segment. It stays -1 when not in segmented playback.
        seekIndex = pendingSeek ? queueManager.segmentAt(exoPlayer.getCurrentPosition()) : -1;
		
		if (useExoPlayer) {
			
			exoPlayer.setPlayWhenReady(false);
		} else {
			
			mediaPlayer.pause();
			notifyListenersPlaying(false);
		}
		
		updatePlaybackState(PlayState.PLAY);
		// On API 21 and above this posts with notify and leaves the foreground state while keeping
		// the notification; below 21 it calls startForeground.
		updateNotification(PlayState.PLAY, (Build.VERSION.SDK_INT >= 21 ? true : false));
	}
	
	private void resumePlayback() {
		
		audioFocusHelper.requestFocus();
		resumeOnFocus = false;
		
		if (useExoPlayer) {
			
			// Segmented playback resumes from the start of the saved segment
			if (pendingSeek) {
				
				broadcastBuffering(isPlayable ? "seek" : "show");
				
				seekOnReady = true;
				// For example, seekIndex 3 seeks to 15000 ms; play is not set here, because the
				// ready state with seekOnReady set schedules the delayed resume.
				long seekPos = (seekIndex * 5000);
				
				exoPlayer.seekTo(seekPos);
				
			} else {
				
				exoPlayer.setPlayWhenReady(true);
			}
		} else {
			
			mediaPlayer.start();
			notifyListenersPlaying(true);
		}
		
		updatePlaybackState(PlayState.PAUSE);
		updateNotification(PlayState.PAUSE, false);
	}
	
	/**
	 * Rebuilds the source and posts the delayed start with seekIndex 0, which the ready handler
	 * passes on to the queue.
	 */
	private void restartPlaybackFromStart() {
		
		resumeOnFocus = false;
		queueManager.reset();
		seekIndex = 0;
		prepareExoSource(currentUri);
		scheduleDelayedStart();
	}
	
	public boolean isPlaying() {
		
		if (useExoPlayer) {
			
			return exoPlayer.isPlaying();
		}

		return (mediaPlayer != null && mediaPlayer.isPlaying());
	}
	
	private void handleIntentAction(Intent intent) {
		
		if (intent == null || intent.getAction() == null) {
			
			return;
		}
		
		// Notification actions go through the transport controls, so they reach the session
		// callback and its prepared check just as media buttons do.
		switch (intent.getAction()) {
			case "com.evrorex.vibeplayerfree.ACTION_PLAY":
				transportControls.play();
				break;
			case "com.evrorex.vibeplayerfree.ACTION_PAUSE":
				transportControls.pause();
				break;
			case "com.evrorex.vibeplayerfree.ACTION_NEXT":
				transportControls.skipToNext();
				break;
			case "com.evrorex.vibeplayerfree.ACTION_PREVIOUS":
				transportControls.skipToPrevious();
				break;
			case "com.evrorex.vibeplayerfree.ACTION_STOP":
				// stopPlayback runs directly; the transport stop then reaches onStop, which leaves
				// the foreground and deactivates the session once more.
				stopPlayback();
				transportControls.stop();
				break;
			case "com.evrorex.vibeplayerfree.FAVORITES":
				toggleFavorite();
				break;
			case Intent.ACTION_MEDIA_BUTTON:
				MediaButtonReceiver.handleIntent(mediaSession, intent);
				break;
		}
	}
	
	/**
	 * Adds the track to or removes it from the favorites list, rebuilds the notification so its
	 * favorite icon flips, and tells the UI the new state as favorites_true or favorites_false.
	 */
	private void toggleFavorite() {
		
		if (currentTrack != null) {
			
			final long trackId = currentTrack.getId();
			final boolean isFavorite = AppState.library.isInFavorites(trackId);
			
			ArrayList<Long> trackIds = new ArrayList<>();
			trackIds.add(trackId);
			
			if (isFavorite) {
				
				AppState.library.removeFromFavorites(this, trackId);
			} else {
				
				AppState.library.addTracksToPlaylist(this, "VibePlayer Favorites", trackIds);
			}
			
			updateNotification(isPlaying() ? PlayState.PAUSE : PlayState.PLAY, !isPlaying());
			broadcastPlayerControl("favorites_" + !isFavorite);
		}
	}
	
	/**
	 * Repeat-all always has a next track; shuffle has one until the shuffle position reaches the
	 * last id; plain order has one until the last index. For example with 5 tracks at index 4, 4 +
	 * 1 < 5 is false.
	 */
	private boolean hasNextTrack() {
		
		if (repeatEnabled) {
			
			return true;
		} else if (shuffleMode) {
			
			if (shuffleOrder.size() < 1) {
				
				// Rebuilding resets shuffleIndex to 0, so a fresh order always has a next id when
				// it holds two or more.
				rebuildShuffleOrder();
			}
			
			return (shuffleIndex + 1 < shuffleOrder.size());
		}
		
		return (currentIndex + 1 < playlist.size());
	}
	
	public void skipToNext() {
		
		if (playlist.size() > 0) {
			
			if (shuffleMode) {
				
				int shuffledIndex = findNextShuffledIndex(true);
				// A -1 from the shuffle search leaves the current track as it is.
				if (shuffledIndex == -1) return;
				currentIndex = shuffledIndex;
			} else {
				
				// Plain order wraps: with 5 tracks, index 4 becomes 0.
				currentIndex = (currentIndex + 1) % playlist.size();
			}
			
			if (currentIndex != -1) {
				
				loadCurrentTrack();
			}
		}
	}
	
	public void skipToPrevious() {
		
		if (playlist.size() > 0) {
			
			if (shuffleMode) {
				
				int shuffledIndex = findNextShuffledIndex(false);
				if (shuffledIndex == -1) return;
				currentIndex = shuffledIndex;
			} else {
				
				// From index 0 it wraps to the last track: with 5 tracks, 0 becomes 5 and then 4;
				// otherwise it moves back one.
				int nextIndex = (currentIndex - 1) < 0 ? playlist.size() : currentIndex;
				currentIndex = (nextIndex - 1);
			}
			
			if (currentIndex != -1) {
				
				loadCurrentTrack();
			}
		}
	}
	
	/**
	 * Intents with different actions are distinct pending intents; the cancel button and the
	 * delete intent use the same stop action and code 4, so they share one.
	 */
	private PendingIntent buildServicePendingIntent(String action, int requestCode) {
		
		Intent intent = new Intent(this, PlaybackService.class);
		intent.setAction(action);
		return PendingIntent.getService(this, requestCode, intent, PendingIntent.FLAG_IMMUTABLE);
	}
	
	private PendingIntent buildContentPendingIntent() {
		
		// Launches the main activity as the launcher would, which brings its existing task
		// forward.
		Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}
	
	/**
	 * Indices follow the order updateNotification adds actions: favorite first when enabled, then
	 * previous, play/pause and next. With favorite, 1, 2, 3 are previous, play/pause and next, and
	 * 0, 2, 3 swap previous for favorite; without it, 0, 1, 2 are the same three.
	 */
	private int[] buildCompactActionIndices(boolean favoriteEnabled, boolean repeatEnabled) {
		
		if (favoriteEnabled && repeatEnabled) {
			
			return new int[]{0, 2, 3};
		} else if (favoriteEnabled) {
			
			return new int[]{1, 2, 3};
		} else {
			
			return new int[]{0, 1, 2};
		}
	}
	
	private NotificationCompat.Action buildFavoriteAction() {
		
		// A filled icon marks a track already in the favorites.
		final boolean favorite = (currentTrack != null && AppState.library.isInFavorites(currentTrack.getId()));
		
		return new NotificationCompat.Action(favorite ? R.drawable.ic_favorite_small :
				R.drawable.ic_favorite_border_small,
				"", buildServicePendingIntent(
				"com.evrorex.vibeplayerfree.FAVORITES", 5));
	}
	
	private NotificationCompat.Action buildPreviousAction() {
		
		return new NotificationCompat.Action(R.drawable.exo_icon_previous, "", buildServicePendingIntent(
				"com.evrorex.vibeplayerfree.ACTION_PREVIOUS", 3));
	}
	
	private NotificationCompat.Action buildPlayPauseAction(PlayState playEnabled) {
		
		// PLAY gives the play icon with the play intent; PAUSE gives the pause icon with the pause
		// intent.
		boolean showPlay = (playEnabled == PlayState.PLAY);
		
		return new NotificationCompat.Action(showPlay ? R.drawable.exo_icon_play :
				R.drawable.exo_icon_pause,
				"", showPlay ? buildServicePendingIntent(
				"com.evrorex.vibeplayerfree.ACTION_PLAY", 0) : buildServicePendingIntent(
				"com.evrorex.vibeplayerfree.ACTION_PAUSE", 1));
	}
	
	private NotificationCompat.Action buildNextAction() {
		
		return new NotificationCompat.Action(R.drawable.exo_icon_next, "", buildServicePendingIntent(
				"com.evrorex.vibeplayerfree.ACTION_NEXT", 2));
	}
	
	/**
	 * Names the action the controls offer, not the current state: PLAY means paused with play
	 * offered and PAUSE means playing with pause offered; updatePlaybackState maps them to paused
	 * and playing.
	 */
	public enum PlayState {
		
		PLAY,
		PAUSE,
	}
	
	/**
	 * Each effect getter returns an object that is released and replaced on every ExoPlayer
	 * session change, and it may be null.
	 */
	public BassBoost getBassBoost() {
		
		return bbEngine;
	}
	
	public Virtualizer getVirtualizer() {
		
		return vzEngine;
	}
	
	public Equalizer getEqualizer() {
		
		return eqEngine;
	}

	public Track getCurrentTrack() {
		
		return currentTrack;
	}

	public long getPlaybackPosition() {
		
		if (useExoPlayer) {
			
			return exoPlayer.getCurrentPosition();
		} else {
			
			return (mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0);
		}
	}

	/**
	 * Loads synchronously through the image loader from the MediaStore album art uri for the id;
	 * any failure or null result puts defaultArt in albumArt and returns false.
	 */
	private boolean loadAlbumArt(long albumId) {

		try {

			Bitmap decodedBitmap = ImageLoader.getInstance().loadImageSync("content://media/external/audio/albumart/" + albumId);

			if (decodedBitmap != null) {
				
				albumArt = decodedBitmap;
				
				return true;
			}

		} catch (Exception e) {

			// Continue to default album art
		}

		albumArt = defaultArt;
		
		return false;
	}

	private void scheduleDelayedStart() {
		
		// Start playback only after 3 seconds so it can be cancelled
		broadcastBuffering("show");
		delayedPlayRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				audioFocusHelper.requestFocus();
				
				startPending = true;
				
				// Play stays off while preparing; the ready state with startPending set turns it
				// on after moving the queue to seekIndex.
				exoPlayer.setPlayWhenReady(false);
				exoPlayer.setMediaSource(mediaSource);
				exoPlayer.prepare();
				
				updatePlaybackState(PlayState.PAUSE);
				updateNotification(PlayState.PAUSE, false);
			}
		};
		
		playDelayHandler.postDelayed(delayedPlayRunnable, 3000);
	}

	private void createMediaPlayer() {
		
		mediaPlayer = new MediaPlayer();
		
		// API 21 and above take audio attributes; older releases take the music stream type.
		if (Build.VERSION.SDK_INT >= 21) {
			
			mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_MEDIA)
					.setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
					.build());
		} else {
			
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
		
		// Start keeping the device awake while it is playing.
		mediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
		
		// Mirrors the ExoPlayer end handling: repeat-one reloads, then next if any, else the
		// controls switch to the play action.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				
				if (repeatCurrent) {
					
					reloadCurrentTrack();
				} else {
					
					if (hasNextTrack()) {
						
						skipToNext();
					} else {
						
						notifyListenersPlaying(false);
						
						updatePlaybackState(PlayState.PLAY);
						updateNotification(PlayState.PLAY, (Build.VERSION.SDK_INT >= 21 ? true : false));
					}
				}
			}
		});
		
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
	}
	
	public void seekToPosition(long position) {
		
		audioFocusHelper.requestFocus();
		resumeOnFocus = false;
		restartPending = false;
		
		if (useExoPlayer) {
			
			// Segmented playback seeks to the start of the matching segment
			if (pendingSeek) {
				
				broadcastBuffering(isPlayable ? "seek" : "show");
				
				queueManager.reset();
				
				exoPlayer.setPlayWhenReady(false);
				
				seekOnReady = true;
				// For example, a position inside segment 3 sets seekIndex to 3 and seeks to 15000
				// ms; play stays off until the ready state plus the 3-second delay.
				seekIndex = queueManager.segmentAt(position);
				position = (seekIndex * 5000);
			} else {
				
				exoPlayer.setPlayWhenReady(true);
			}
			
			exoPlayer.seekTo(position);
		} else {
			
			// A MediaPlayer seek takes int milliseconds and restarts playing, so seeking while
			// paused also resumes.
			mediaPlayer.seekTo((int) position);
			mediaPlayer.start();
			
			notifyListenersPlaying(true);
		}
	}
	
	public void scheduleSleepTimer(long delayMs) {
		
		// A timer that is already posted is kept; a new one is ignored until cancelSleepTimer
		// clears both fields.
		if (sleepTimerHandler != null && sleepTimerRunnable != null) {
			
			return;
		}
		
		sleepTimerHandler = new Handler();
		
		sleepTimerRunnable = new Runnable() {
			
			@Override
			public void run() {
				
				// Only stop if the timer is still enabled
				if (AppState.sleepTimerActive) {
					
					stopPlayback();
					cancelSleepTimer();
				}
			}
		};
		
		sleepTimerHandler.postDelayed(sleepTimerRunnable, delayMs);
	}
	
	public void cancelSleepTimer() {
		
		// Also clears the timer in AppState, so loadCurrentTrack and the UI see it as off.
		AppState.sleepTimerActive = false;
		AppState.sleepTimerStartTime = 0L;
		AppState.sleepTimerEndTime = 0L;
		
		if (sleepTimerHandler != null && sleepTimerRunnable != null) {
			
			sleepTimerHandler.removeCallbacks(sleepTimerRunnable);
		}
		
		sleepTimerRunnable = null;
		sleepTimerHandler = null;
	}
	
	private void cancelPendingTasks() {
		
		// With these cleared, a ready state that arrives afterwards no longer starts a delayed
		// play or resume.
		startPending = false;
		seekOnReady = false;
		
		playDelayHandler.removeCallbacks(delayedPlayRunnable);
		hideDelayHandler.removeCallbacks(delayedHideRunnable);
		
		if (processTask != null) {
			
			processTask.cancel(true);
		}
	}

    private void reloadCurrentTrack() {
        // An empty playlist leaves the track as it is.
        if (playlist.size() > 0) {
            loadCurrentTrack();
        }
    }

	private void createExoPlayer(boolean listeningMode, boolean dynamicMode) {

	    // With listeningMode a DefaultLoadControl is set explicitly; otherwise the builder's own
	    // default applies.
	    DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
	    ExoPlayer.Builder builder;

        // Builder setup, optionally with the extra component
        if (listeningMode) {

            builder = new ExoPlayer.Builder(this);
            builder.setTrackSelector(trackSelector);
            builder.setLoadControl(new DefaultLoadControl());
        } else {

            builder = new ExoPlayer.Builder(this);
            builder.setTrackSelector(trackSelector);
        }

        exoPlayer = builder.build();

        exoPlayer.addListener(new Player.Listener() {

            @Override
            public void onTracksChanged(Tracks tracks) {
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {
            }

            @Override
            public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
            }

            @Override
            public void onPlayerError(PlaybackException error) {

                // The cause is turned into text; a cause that mentions a missing file asks for a
                // rescan.
                handlePlaybackError(String.valueOf(error.getCause()).contains("FileNotFoundException"));
            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            }

            @Override
            public void onIsLoadingChanged(boolean isLoading) {
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {

                // 3: ready, 4: ended
                if (playbackState == Player.STATE_READY && seekOnReady) {

                    seekOnReady = false;
                    // After a segmented seek, resuming waits 3 more seconds past ready, then hides
                    // buffering, moves the queue to seekIndex and plays; cancelPendingTasks can
                    // still cancel it.
                    delayedHideRunnable = new Runnable() {

                        @Override
                        public void run() {
                            broadcastBuffering("hide");
                            queueManager.seekToSegment(seekIndex);
                            exoPlayer.setPlayWhenReady(true);
                        }
                    };

                    hideDelayHandler.postDelayed(delayedHideRunnable, 3000);
                } else if (playbackState == Player.STATE_READY && startPending) {

                    startPending = false;

                    // Delayed start is ready to play
                    broadcastBuffering("hide");
                    broadcastPlayerControl("show");
                    queueManager.seekToSegment(seekIndex);
                    exoPlayer.setPlayWhenReady(true);
                } else {

                    if (playbackState == Player.STATE_ENDED) {

                        // Reset the segment queue
                        queueManager.reset();

                        // Repeat the current track
                        if (repeatCurrent) {

                            reloadCurrentTrack();
                        } else if (hasNextTrack()) {

                            skipToNext();
                        } else {

                            exoPlayer.setPlayWhenReady(false);
                            // Rewinding to 0 makes hasPlayedPastStart false, so the session's
                            // pause callback pauses instead of resuming.
                            exoPlayer.seekTo(0L);

                            // Segmented playback restarts from the beginning on the next play
                            if (pendingSeek) {

                                restartPending = true;
                            }

                            updatePlaybackState(PlayState.PLAY);
                            updateNotification(PlayState.PLAY, (Build.VERSION.SDK_INT >= 21 ? true : false));
                        }
                    }

                    // Every state in this branch returns here, plain ready included; only the two
                    // flagged ready cases go on to set prepared.
                    return;
                }

                prepared = true;
            }
        });

        // Attach audio effects to each new audio session
        Player.Listener effectsListener = new Player.Listener() {

            @Override
            public void onAudioSessionIdChanged(int audioSessionId) {

                try {

                    // The old effects are released before new ones are built on the new session at
                    // priority 1000.
                    if (eqEngine != null) {

                        eqEngine.release();
                    }

                    if (bbEngine != null) {

                        bbEngine.release();
                    }

                    if (vzEngine != null) {

                        vzEngine.release();
                    }

                    eqEngine = null;
                    bbEngine = null;
                    vzEngine = null;

                    eqEngine = new Equalizer(1000, audioSessionId);
                    bbEngine = new BassBoost(1000, audioSessionId);
                    vzEngine = new Virtualizer(1000, audioSessionId);

                    // Bass boost and virtualizer are turned on only when the equalizer is enabled
                    // as well; otherwise all three are off.
                    if (AppState.equalizerEnabled) {

                        // Set enabled state
                        eqEngine.setEnabled(true);

                        // Apply the saved band levels
                        if (AppState.bandLevels.get(0).intValue() != -1) {

                            for (short i = 0; i < eqEngine.getNumberOfBands(); i++) {

                                int currentLevel = AppState.bandLevels.get(i).intValue();
                                // For example, a range minimum of -1500 and a saved 900 set the
                                // band to -600.
                                short rangeValue = eqEngine.getBandLevelRange()[0];

                                // Saved levels are offsets from the lowest band level
                                eqEngine.setBandLevel(i, (short) (currentLevel + rangeValue));
                            }
                        }

                        // Set enabled state
                        if (AppState.bassBoostEnabled) {

                            bbEngine.setEnabled(true);
                            bbEngine.setStrength((short) AppState.bassBoostStrength);
                        }

                        if (AppState.virtualizerEnabled) {

                            vzEngine.setEnabled(true);
                            vzEngine.setStrength((short) AppState.virtualizerStrength);
                        }
                    } else {

                        eqEngine.setEnabled(false);
                        bbEngine.setEnabled(false);
                        vzEngine.setEnabled(false);
                    }
                } catch (Exception e) {
            	}
            }
        };
        exoPlayer.addListener(effectsListener);
        // The player holds its audio session from the start, so the effects attach to it now.
        effectsListener.onAudioSessionIdChanged(exoPlayer.getAudioSessionId());
	}
	
	private void prepareExoSource(Uri playUri) {
		
		DefaultExtractorsFactory factory = new DefaultExtractorsFactory();
		// pendingSeek must be set before this runs, because it picks the MP3 seeking flag.
		factory.setMp3ExtractorFlags((pendingSeek) ? Mp3Extractor.FLAG_ENABLE_INDEX_SEEKING : Mp3Extractor.FLAG_ENABLE_CONSTANT_BITRATE_SEEKING);
		
		// Progressive source for the track uri
		DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "vibeplayer"));
		// The source is only built here; startExoPlayback or the delayed start sets it on the
		// player.
		mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, factory).createMediaSource(MediaItem.fromUri(playUri));
	}
	
	/**
	 * Sends the common music play-state broadcast with the track's details; the position is always
	 * 0 and nothing is sent without a current track.
	 */
	private void broadcastPlayState(boolean playing) {
		
		if (currentTrack != null) {
			
			Intent broadcastMetaIntent = new Intent("com.android.music.playstatechanged");
			broadcastMetaIntent.putExtra("app-name", "VibePlayer");
			broadcastMetaIntent.putExtra("app-package", "com.evrorex.vibeplayerfree");
			broadcastMetaIntent.putExtra("state", 0);
			broadcastMetaIntent.putExtra("playing", playing);
			broadcastMetaIntent.putExtra("track", currentTrack.getTitle());
			broadcastMetaIntent.putExtra("album", currentTrack.getAlbum());
			broadcastMetaIntent.putExtra("artist", currentTrack.getArtist());
			broadcastMetaIntent.putExtra("songid", currentTrack.getId());
			broadcastMetaIntent.putExtra("albumid", currentTrack.getAlbumId());
			broadcastMetaIntent.putExtra("duration", currentTrack.getDuration());
			broadcastMetaIntent.putExtra("track-no", currentTrack.getTrackNumber());
			broadcastMetaIntent.putExtra("track-number", currentTrack.getTrackNumber());
			broadcastMetaIntent.putExtra("position", 0);
			
			sendBroadcast(broadcastMetaIntent);
		}
	}
	
	private void broadcastPlayerControl(String broadcast) {
		
		// Show and hide also record in AppState whether the controls are shown; other actions,
		// such as update or favorites_, are only broadcast.
		if (broadcast.equals("show")) {
			
			AppState.playerControlsShown = true;
			AppState.trialExpired = false;
		} else if (broadcast.equals("hide")) {
			
			AppState.playerControlsShown = false;
		}
		
		Intent broadcastIntent = new Intent("MEDIA_PLAYER_CONTROL");
		broadcastIntent.putExtra("action", broadcast);
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
	}
	
	private void broadcastBuffering(String broadcast) {
		
		Intent broadcastIntent = new Intent("SNACKBAR_BUFFERING");
		broadcastIntent.putExtra("action", broadcast);
		// Sent through the local broadcast manager, so only receivers in this process get it.
		LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(broadcastIntent);
	}
	
	private void createMediaSession() {
		
		mediaSession = new MediaSessionCompat(getApplicationContext(), "VibePlayer");
		// The transport controls come from the session's own controller, so handleIntentAction's
		// calls land in the callback below.
		transportControls = mediaSession.getController().getTransportControls();
		
		mediaSession.setCallback(new MediaSessionCompat.Callback() {
			@Override
			public void onPause() {
				super.onPause();
				
				if (!prepared) {
					
					return;
				}
				
				// Acts as a toggle: a pending restart restarts, a paused track past its start
				// resumes, and anything else pauses.
				if (restartPending) {
					
					restartPending = false;
					restartPlaybackFromStart();
				} else if (hasPlayedPastStart()) {
					
					resumePlayback();
				} else {
					
					pausePlayback(true);
				}
			}
			
			@Override
			public void onPlay() {
				super.onPlay();
				
				if (!prepared) {
					
					return;
				}
				
				// Also a toggle: a pending restart restarts, a playing track pauses, and anything
				// else resumes.
				if (restartPending) {
					
					restartPending = false;
					restartPlaybackFromStart();
				} else if (isPlaying()) {
					
					pausePlayback(true);
				} else {
					
					resumePlayback();
				}
			}
			
			@Override
			public void onSkipToNext() {
				super.onSkipToNext();
				
				if (!prepared) {
					
					return;
				}
				
				skipToNext();
			}
			
			@Override
			public void onSkipToPrevious() {
				super.onSkipToPrevious();
				
				if (!prepared) {
					
					return;
				}
				
				skipToPrevious();
			}
			
			@Override
			public void onStop() {
				
				// Leaves the foreground and deactivates the session without stopping the player;
				// the stop intent calls stopPlayback before this.
				stopForeground(true);
				mediaSession.setActive(false);
			}
		});
	}
	
	private void createNotificationChannel() {
		
		NotificationManager notificationManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		
		String channelId = "media_playback_channel";
		CharSequence channelName = "Media playback";
		String channelDescription = "Media playback controls";
		int channelImportance = NotificationManager.IMPORTANCE_LOW;
		
		// Creating a channel that already exists only updates its name and description, which is
		// why updateNotification can call this each time.
		NotificationChannel channel = new NotificationChannel(channelId, channelName, channelImportance);
		channel.setDescription(channelDescription);
		channel.setShowBadge(false);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		
		if (notificationManager != null) {
			
			notificationManager.createNotificationChannel(channel);
		}
	}
	
	private void updateMediaMetadata() {
		
		mediaSession.setMetadata(new MediaMetadataCompat.Builder().putString(MediaMetadataCompat.METADATA_KEY_TITLE, currentTrack.getTitle()).putString(
				MediaMetadataCompat.METADATA_KEY_ARTIST, currentTrack.getArtist()).putString(MediaMetadataCompat.METADATA_KEY_ALBUM,
				currentTrack.getAlbum()).putBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART,
				(!AppState.hideSessionArt && hasAlbumArt ? albumArt : null)).build());
	}
	
	private void updatePlaybackState(PlayState playEnabled) {
		
		PlaybackStateCompat.Builder state = new PlaybackStateCompat.Builder();
		
		if (playEnabled == PlayState.PLAY) {
			
			state.setActions(PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
					PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP
					| PlaybackStateCompat.ACTION_PLAY_PAUSE);
			// The position is reported unknown at speed 0, so controllers do not project progress
			// from the session.
			state.setState(PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
		} else {
			
			state.setActions(PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
					PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS | PlaybackStateCompat.ACTION_STOP
					| PlaybackStateCompat.ACTION_PLAY_PAUSE);
			state.setState(PlaybackStateCompat.STATE_PLAYING, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
		}
		
		mediaSession.setPlaybackState(state.build());
	}
	
	private void updateNotification(PlayState playEnabled, boolean update) {
		
		final boolean favoriteEnabled = (isPlayable && AppState.favoriteInNotification);
		// This local repeatEnabled reads AppState.repeatOne and only picks the compact indices; it
		// is not the field.
		final boolean repeatEnabled = (isPlayable && AppState.repeatOne);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			
			createNotificationChannel();
		}
		
		final int[] compactIndices = buildCompactActionIndices(favoriteEnabled, repeatEnabled);
		
		if (mediaSession == null) {
			
			createMediaSession();
		}
		
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, "media_playback_channel");
		notificationBuilder.setShowWhen(false);
		
		MediaStyle mediaStyle = new MediaStyle();
		mediaStyle.setMediaSession(mediaSession.getSessionToken());
		mediaStyle.setShowActionsInCompactView(compactIndices);
		mediaStyle.setShowCancelButton(true);
		mediaStyle.setCancelButtonIntent(buildServicePendingIntent("com.evrorex.vibeplayerfree.ACTION_STOP", 4));
		
		notificationBuilder.setStyle(mediaStyle);
		notificationBuilder.setColor(ContextCompat.getColor(getApplicationContext(), R.color.notificationBackground));
		notificationBuilder.setLargeIcon(albumArt);
		notificationBuilder.setSmallIcon(R.drawable.ic_app_logo);
		notificationBuilder.setContentTitle(currentTrack.getTitle());
		notificationBuilder.setContentText(currentTrack.getArtist());
		notificationBuilder.setContentIntent(buildContentPendingIntent());
		notificationBuilder.setDeleteIntent(buildServicePendingIntent("com.evrorex.vibeplayerfree.ACTION_STOP", 4));
		
		if (favoriteEnabled) {
			
			notificationBuilder.addAction(buildFavoriteAction());
		}
		
		notificationBuilder.addAction(buildPreviousAction());
		notificationBuilder.addAction(buildPlayPauseAction(playEnabled));
		
		notificationBuilder.addAction(buildNextAction());
		
		// true posts with notify and leaves the foreground state while keeping the notification;
		// false calls startForeground with the same id, which replaces it.
		if (update) {
			
			notificationManager.notify(111333777, notificationBuilder.build());
			stopForeground(false);
		} else {
			
			startForeground(111333777, notificationBuilder.build());
		}
		
		mediaSession.setActive(true);
	}
	
	private void updateVisualizer(int currentMs) {
		
		try {
			
			// An exception thrown by the callback is ignored.
			visualizerCallback.onPositionChanged(currentMs);
		} catch (Exception ignored) {}
	}
	
	private void notifyListenersPlaying(boolean enabled) {
		
		// Each listener is told the state is ready and handed the proxy with the fixed event set,
		// so it reads play state and timeline back from the proxy.
		for (Player.Listener eventListener : playerListeners) {
			
			eventListener.onPlaybackStateChanged(Player.STATE_READY);
			eventListener.onEvents(playerProxy, MEDIA_PLAYER_EVENTS);
		}
	}
	
	private void notifyListenersReady() {
		
		for (Player.Listener eventListener : playerListeners) {
			
			// A timeline change with a null timeline comes first, so listeners read the
			// single-window MediaPlayer timeline back from the proxy.
			eventListener.onTimelineChanged(null, Player.TIMELINE_CHANGE_REASON_SOURCE_UPDATE);
			eventListener.onPlaybackStateChanged(Player.STATE_READY);
			eventListener.onEvents(playerProxy, MEDIA_PLAYER_EVENTS);
		}
	}
}
