/*
 * Lets the user record a vibration pattern for a piece of media by pressing buttons while it plays
 * or is shown. The launching intent picks audio, video or image mode. Audio and video run a
 * player, and its current position timestamps each press. Image mode times presses on the system
 * clock, counting from the moment play was tapped. Each press adds a start and end time to
 * pressTimes and one level to intensityLevels, and save passes both lists to a VibrationWriter
 * built from the path, label and duration read from the intent.
 */
package com.evrorex.vibeplayerfree.activity;

import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppState;
import unnamed.DialogInputHelper;
import unnamed.DialogQueue;
import unnamed.ImageOptionsFactory;
import unnamed.Image;
import unnamed.SafeIntParser;
import unnamed.ThemeSettings;
import unnamed.Track;
import unnamed.VibrationWriter;

public class MakerActivity extends AppCompatActivity {

    /**
     * Root layout view; it anchors every snackbar and is handed to the VibrationWriter, so it must
     * be looked up after one of the setup methods has called setContentView.
     */
    private View rootView;
    private Toolbar toolbar;
    private Button playButton;
    private Button resetButton;
    private Button saveButton;
    private Button recordButton;
    private Button recordStrongButton;
    private Button recordModerateButton;
    private Button recordWeakButton;

    /**
     * Created fresh in preparePlayer and passed into the player builder; cleared together with
     * player in releasePlayer.
     */
    private DefaultTrackSelector trackSelector;
    /**
     * Null in image mode, because only setupControls builds a player; the audio/video handlers are
     * the only ones that touch it.
     */
    private SimpleExoPlayer player;
    private VibrationWriter exporter;

    /**
     * Holds pairs of times, one start and one end per press, so its size is always twice that of
     * intensityLevels when a press is recorded through the touch handlers. Milliseconds of player
     * position in audio/video mode, or milliseconds since imageStartTime in image mode.
     */
    private ArrayList<Long> pressTimes = new ArrayList<>();
    /**
     * One entry per completed press, in the same order as the pairs in pressTimes; index i matches
     * pressTimes[2i] and pressTimes[2i+1].
     */
    private ArrayList<Integer> intensityLevels = new ArrayList<>();

    /**
     * Player position captured on ACTION_DOWN, read back on ACTION_UP to form the start of the
     * pair.
     */
    private long pressStartPosition = 0;
    /**
     * elapsedRealtime taken when play is tapped in image mode; every image-mode time is measured
     * from here.
     */
    private long imageStartTime = 0;
    /**
     * Image-mode counterpart of pressStartPosition: the press start, measured as an offset from
     * imageStartTime.
     */
    private long pressStartOffset = 0;

    /**
     * Second field of the intent's "data" extra; the part after its last slash becomes the start
     * of trackLabel in image and video mode.
     */
    private String mediaPath = "";
    private String trackLabel;
    private long mediaDuration = 0;

    private boolean imagePlaying = false;
    private boolean isImageMode = false;
    /**
     * Set by resetRecording so that the next tap on play clears both lists. Reset, save and end of
     * playback therefore discard a recording only on the next play, while a plain pause keeps
     * adding to it.
     */
    private boolean needsReset = false;
    /**
     * Shared by all three intensity buttons so that a second button pressed while one is down is
     * ignored.
     */
    private boolean buttonHeld = false;

    /**
     * True only while neither mode's first-launch preference has been cleared, which selects the
     * general intro text.
     */
    private boolean firstLaunch;
    private boolean showHelpOnResume;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (AppState.playerService == null) {
            // Execution carries on after this call, so the rest of onCreate still runs.
            AppState.restartApp(this);
        }

        parseIntent();
        setupToolbar();
        updateButtonVisibility();

        rootView = findViewById(R.id.activity_maker);
        exporter = new VibrationWriter(mediaPath, trackLabel, mediaDuration, rootView);
        // Depends on isImageMode, which parseIntent has already set, to choose which first-launch
        // preference controls the tips.
        loadFirstLaunchFlags();

        ThemeSettings.applyThemeToAll(getResources(), getWindow(),
                null, toolbar, null, null, null);
        ThemeSettings.styleButtons(false, playButton, resetButton, saveButton);
        ThemeSettings.styleButtons(true, recordButton);
        ThemeSettings.styleButtons(true, recordStrongButton, recordModerateButton, recordWeakButton);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions_maker, menu);
        // The delay action is hidden in image mode, matching showUsageTips, which also skips its
        // tip there.
        if (isImageMode) {
            menu.findItem(R.id.action_delay).setVisible(false);
        }
        updateAdvancedMenuItem(menu);
        ThemeSettings.tintToolbarIcons(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released before clearViews nulls the reference; clearViews alone would
        // drop it without calling release.
        releasePlayer();
        clearViews();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_hide:
                findViewById(R.id.toolbar).setVisibility(View.GONE);
                return true;
            case R.id.action_help:
                showUsageTips(true);
                return true;
            case R.id.action_advanced_mode:
                toggleAdvancedMode(item);
                return true;
            case R.id.action_delay:
                onDelayAction();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results go only to the exporter, which presumably asked for them while
        // saving.
        exporter.onPermissionResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set by loadFirstLaunchFlags; showIntroTips clears it so the intro runs at most once per
        // activity instance.
        if (showHelpOnResume) {
            showIntroTips();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Shown on every start and left up until another snackbar replaces it.
        ThemeSettings.makeSnackbar(rootView, R.string.maker_small_notice_text, Snackbar.LENGTH_INDEFINITE).show();
    }

    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
        }
    }

    /**
     * The "data" extra has the form "id|path". For "42|/music/song.mp3" the id is 42, mediaPath is
     * "/music/song.mp3", and target_tab then picks which setup method gets the id. Any other tab
     * value sets no layout.
     */
    private void parseIntent() {
        Intent intent = getIntent();
        String target = intent.getStringExtra("target_tab");
        String data = intent.getStringExtra("data");

        String[] parts = data.split("\\|");
        long id = Long.parseLong(parts[0]);
        mediaPath = parts[1];

        switch (target) {
            case "audio": setupAudio(id); break;
            case "video": setupVideo(id); break;
            case "image": setupImage(id); break;
        }
    }

    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false);
        setSupportActionBar(toolbar);
        toolbar.inflateMenu(R.menu.menu_actions_maker);

        if (getSupportActionBar() != null) {
            // Enables the up arrow; tapping it is handled by onSupportNavigateUp, which finishes
            // the activity.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void setupImage(long imageId) {
        isImageMode = true;
        setContentView(R.layout.activity_maker_image);

        Image img = AppState.library.findImageById(imageId);
        // The label is the file name plus ";" plus the image display name. For mediaPath
        // "/pics/a.jpg" it starts "a.jpg;".
        trackLabel = mediaPath.substring(mediaPath.lastIndexOf("/") + 1) + ";" + img.getDisplayName();

        ImageView view = findViewById(R.id.imageview_image);
        // Loaded synchronously on the calling thread from the image's MediaStore content URI,
        // using memory-only options.
        Bitmap bmp = ImageLoader.getInstance().loadImageSync(
                "content://media/external/images/media/" + img.getImageId(),
                ImageOptionsFactory.createMemoryOnlyOptions());
        view.setImageBitmap(bmp);

        playButton = findViewById(R.id.button_play);
        saveButton = findViewById(R.id.button_save);
        resetButton = findViewById(R.id.button_reset);
        recordButton = findViewById(R.id.button_record);
        recordStrongButton = findViewById(R.id.button_record_strong);
        recordModerateButton = findViewById(R.id.button_record_moderate);
        recordWeakButton = findViewById(R.id.button_record_weak);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the hold flag here means a press that was still down when the session
                // toggled cannot block the next intensity press.
                buttonHeld = false;

                View anchor;
                int messageId;

                // Stopping only disables the record buttons and keeps the lists, so save after
                // stop still exports what was pressed.
                if (imagePlaying) {
                    recordButton.setEnabled(false);
                    recordStrongButton.setEnabled(false);
                    recordModerateButton.setEnabled(false);
                    recordWeakButton.setEnabled(false);
                    imagePlaying = false;
                    playButton.setText(R.string.maker_play_btn);
                    anchor = rootView;
                    messageId = R.string.maker_paused_image_text;
                } else {
                    // Starting clears both lists and restarts the clock, so each image session
                    // records from zero.
                    pressTimes = new ArrayList<>();
                    intensityLevels = new ArrayList<>();
                    imageStartTime = SystemClock.elapsedRealtime();
                    recordButton.setEnabled(true);
                    recordStrongButton.setEnabled(true);
                    recordModerateButton.setEnabled(true);
                    recordWeakButton.setEnabled(true);
                    imagePlaying = true;
                    playButton.setText(R.string.maker_stop_btn);
                    anchor = rootView;
                    messageId = R.string.maker_started_image_text;
                }

                ThemeSettings.makeSnackbar(anchor, messageId, Snackbar.LENGTH_INDEFINITE).show();
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The single record button passes AppState.mainAmplitude as the level stored
                // for each press.
                return handleImageRecordTouch(event, AppState.mainAmplitude);
            }
        });

        recordStrongButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleImageIntensityTouch(v, event, AppState.strongAmplitude);
            }
        });

        recordModerateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleImageIntensityTouch(v, event, AppState.moderateAmplitude);
            }
        });

        recordWeakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleImageIntensityTouch(v, event, AppState.weakAmplitude);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike audio/video reset, this clears the lists at once rather than on the next
                // play.
                pressTimes = new ArrayList<>();
                intensityLevels = new ArrayList<>();
                recordButton.setEnabled(false);
                recordStrongButton.setEnabled(false);
                recordModerateButton.setEnabled(false);
                recordWeakButton.setEnabled(false);
                playButton.setText(R.string.maker_play_btn);
                imagePlaying = false;
                buttonHeld = false;
                ThemeSettings.makeSnackbar(rootView, R.string.maker_reset_text, Snackbar.LENGTH_INDEFINITE).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordButton.setEnabled(false);
                recordStrongButton.setEnabled(false);
                recordModerateButton.setEnabled(false);
                recordWeakButton.setEnabled(false);
                playButton.setText(R.string.maker_play_btn);
                imagePlaying = false;
                buttonHeld = false;
                // The final flag is false for images and true in setupControls; the writer
                // receives the lists as they stand.
                exporter.updatePattern(MakerActivity.this, pressTimes, intensityLevels, false);
            }
        });
    }

    private void setupAudio(long trackId) {
        setContentView(R.layout.activity_maker);
        Track track = AppState.library.findTrackById(trackId);
        Uri contentUri;

        // A genre id of -50 (audio of a video file) switches to the video content URI and a
        // file-name label; any other value uses the audio URI and a "title-album-artist;duration"
        // label. For title "Song", album "A", artist "B" and 7000 ms that label is "Song-A-B;7000".
        if (track.getGenreId() == -50) {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            trackLabel = mediaPath.substring(mediaPath.lastIndexOf("/") + 1) + ";" + track.getDuration();
        } else {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            trackLabel = track.getTitle() + "-" + track.getAlbum() + "-" + track.getArtist() + ";" + track.getDuration();
        }

        // The exporter receives the duration here and in setupVideo.
        mediaDuration = track.getDuration();
        setupControls(contentUri, trackId);
    }

    private void setupControls(Uri contentUri, long itemId) {
        // Both flags are false, so the builder is used without the setLoadControl branch. The id
        // is appended to the chosen collection URI to address the item.
        preparePlayer(ContentUris.withAppendedId(contentUri, itemId), false, false);

        playButton = findViewById(R.id.button_play);
        saveButton = findViewById(R.id.button_save);
        resetButton = findViewById(R.id.button_reset);
        recordButton = findViewById(R.id.button_record);
        recordStrongButton = findViewById(R.id.button_record_strong);
        recordModerateButton = findViewById(R.id.button_record_moderate);
        recordWeakButton = findViewById(R.id.button_record_weak);

        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonHeld = false;
                try {
                    int statusTextId;
                    // Pause disables the record buttons but leaves the lists and needsReset
                    // untouched, so resuming keeps adding to the same recording.
                    if (player.isPlaying()) {
                        try {
                            recordButton.setEnabled(false);
                            recordStrongButton.setEnabled(false);
                            recordModerateButton.setEnabled(false);
                            recordWeakButton.setEnabled(false);
                            player.setPlayWhenReady(false);
                            playButton.setText(R.string.maker_play_btn);
                        } catch (Exception e) {
                        }
                        statusTextId = R.string.maker_paused_text;
                    } else {
                        // Only a prior resetRecording (reset, save or playback end) causes the
                        // lists to be replaced here.
                        if (needsReset) {
                            pressTimes = new ArrayList<>();
                            intensityLevels = new ArrayList<>();
                            needsReset = false;
                        }
                        recordButton.setEnabled(true);
                        recordStrongButton.setEnabled(true);
                        recordModerateButton.setEnabled(true);
                        recordWeakButton.setEnabled(true);
                        player.setPlayWhenReady(true);
                        playButton.setText(R.string.maker_pause_btn);
                        statusTextId = R.string.maker_started_text;
                    }

                    ThemeSettings.makeSnackbar(rootView, statusTextId, Snackbar.LENGTH_INDEFINITE).show();
                } catch (Exception e) {
                }
            }
        });

        recordButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // As in image mode, AppState.mainAmplitude becomes the level recorded for
                // each press of the single button.
                return handleRecordTouch(event, AppState.mainAmplitude);
            }
        });

        recordStrongButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleIntensityTouch(v, event, AppState.strongAmplitude);
            }
        });

        recordModerateButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleIntensityTouch(v, event, AppState.moderateAmplitude);
            }
        });

        recordWeakButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return handleIntensityTouch(v, event, AppState.weakAmplitude);
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRecording();
                ThemeSettings.makeSnackbar(rootView, R.string.maker_reset_text, Snackbar.LENGTH_INDEFINITE).show();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetRecording does not empty the lists; it only sets needsReset, so the full
                // recording is still passed to updatePattern here.
                resetRecording();
                exporter.updatePattern(MakerActivity.this, pressTimes, intensityLevels, true);
            }
        });
    }

    private void setupVideo(long videoId) {
        setContentView(R.layout.activity_maker_video);
        Track track = AppState.library.findVideoById(videoId);
        Uri contentUri;

        // The inverse of setupAudio's check: a genre id of -10 selects the audio URI, and anything
        // else selects the video URI.
        if (track.getGenreId() == -10) {
            contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else {
            contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        }

        mediaDuration = track.getDuration();
        trackLabel = mediaPath.substring(mediaPath.lastIndexOf("/") + 1) + ";" + track.getDuration();

        SurfaceView surface = findViewById(R.id.surfaceview);
        // The callback uses player, which setupControls creates later in this method; it depends
        // on the surface being created only after that.
        surface.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                player.setVideoSurfaceHolder(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Detaches the surface so the player stops rendering into a surface that is being
                // destroyed.
                player.setVideoSurfaceHolder(null);
            }
        });

        setupControls(contentUri, videoId);
    }

    private void preparePlayer(Uri uri, boolean useDefaultLoadControl, boolean advancedStats) {
        trackSelector = new DefaultTrackSelector(this);

        if (useDefaultLoadControl) {
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
            builder.setTrackSelector(trackSelector);
            builder.setLoadControl(new DefaultLoadControl());
            player = builder.build();
        } else {
            SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(this);
            builder.setTrackSelector(trackSelector);
            player = builder.build();
        }

        // The user-agent string is built from the fixed name "vibeplayer".
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "vibeplayer"));

        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(MediaItem.fromUri(uri));

        // Only the end of playback is handled, so a playback error gives no feedback here.
        player.addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int playbackState) {
                // 4: playback reached the end
                if (playbackState == Player.STATE_ENDED) {
                    // Ending playback rewinds to 0 and flags the lists for clearing on the next
                    // play, the same path as the reset button.
                    resetRecording();
                }
            }
        });

        // prepare only loads the media; nothing plays until the play button sets playWhenReady to
        // true.
        player.setMediaSource(mediaSource);
        player.prepare();
    }

    /**
     * The tips are queued in on-screen order: play; then either the three intensity buttons or the
     * single record button; then reset and save; then delay (not in image mode) and the
     * advanced-mode item. animate is passed to every target, and DialogQueue shows them one after
     * another.
     */
    private void showUsageTips(boolean animate) {
        List<TapTarget> targets = new ArrayList<>();
        int helpTextResId = isImageMode ? R.string.maker_usage_image_text_1 : R.string.maker_usage_text_1;

        TapTarget playTarget = TapTarget.forView(findViewById(R.id.button_play), getString(helpTextResId));
        playTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
        playTarget.transparentTarget(true);
        playTarget.cancelable(animate);
        targets.add(playTarget);

        View targetView;
        int textResId;

        // AppState.creationKitAdvancedMode is the flag that toggleAdvancedMode sets, so the tips follow
        // whichever set of record buttons updateButtonVisibility is showing.
        if (AppState.creationKitAdvancedMode) {
            TapTarget strongTarget = TapTarget.forView(findViewById(R.id.button_record_strong), getString(R.string.maker_usage_text_7));
            strongTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
            strongTarget.transparentTarget(true);
            strongTarget.cancelable(animate);
            targets.add(strongTarget);

            TapTarget moderateTarget = TapTarget.forView(findViewById(R.id.button_record_moderate), getString(R.string.maker_usage_text_8));
            moderateTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
            moderateTarget.transparentTarget(true);
            moderateTarget.cancelable(animate);
            targets.add(moderateTarget);

            targetView = findViewById(R.id.button_record_weak);
            textResId = R.string.maker_usage_text_9;
        } else {
            targetView = findViewById(R.id.button_record);
            textResId = isImageMode ? R.string.maker_usage_image_text_2 : R.string.maker_usage_text_2;
        }

        TapTarget recordTarget = TapTarget.forView(targetView, getString(textResId));
        recordTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
        recordTarget.transparentTarget(true);
        recordTarget.cancelable(animate);
        targets.add(recordTarget);

        TapTarget resetTarget = TapTarget.forView(findViewById(R.id.button_reset),
                getString(isImageMode ? R.string.maker_usage_image_text_3 : R.string.maker_usage_text_3));
        resetTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
        resetTarget.transparentTarget(true);
        resetTarget.cancelable(animate);
        targets.add(resetTarget);

        TapTarget saveTarget = TapTarget.forView(findViewById(R.id.button_save),
                getString(isImageMode ? R.string.maker_usage_image_text_4 : R.string.maker_usage_text_4));
        saveTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
        saveTarget.transparentTarget(true);
        saveTarget.cancelable(animate);
        targets.add(saveTarget);

        if (!isImageMode) {
            TapTarget delayTarget = TapTarget.forToolbarMenuItem(toolbar, R.id.action_delay, getString(R.string.maker_usage_text_5));
            delayTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
            delayTarget.transparentTarget(true);
            delayTarget.cancelable(animate);
            targets.add(delayTarget);
        }

        // Matches updateAdvancedMenuItem, which hides that menu item below API 26, so no tip
        // points at a hidden item.
        if (!AppState.creationKitAdvancedMode && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TapTarget advancedModeTarget = TapTarget.forToolbarOverflow(toolbar, getString(R.string.maker_usage_text_6));
            advancedModeTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
            advancedModeTarget.transparentTarget(true);
            advancedModeTarget.cancelable(animate);
            targets.add(advancedModeTarget);
        }

        DialogQueue queue = new DialogQueue(this);
        queue.enqueueAll(targets);
        queue.start();
    }

    private void showIntroTips() {
        try {
            // Cleared first so a later resume never repeats the intro, even if showing it throws
            // below.
            showHelpOnResume = false;
            int introText = firstLaunch ? R.string.maker_usage_general_intro :
                    (isImageMode ? R.string.maker_usage_images_intro : R.string.maker_usage_audio_video_intro);

            // Only the current mode's preference is cleared. For example, a first audio session
            // clears the normal flag; a later image session still sees its own flag as true and
            // shows the images intro, because firstLaunch is now false.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            if (isImageMode) {
                editor.putBoolean("pref_creation_kit_images_first_launch_enabled", false);
            } else {
                editor.putBoolean("pref_creation_kit_normal_first_launch_enabled", false);
            }
            editor.apply();

            TapTarget helpTarget = TapTarget.forToolbarMenuItem(toolbar, R.id.action_help, getString(introText));
            helpTarget.outerCircleColorInt(ThemeSettings.showCaseBackgroundColor);
            helpTarget.transparentTarget(true);
            helpTarget.cancelable(false);

            // onTargetClick chains into the full tip sequence, without animation.
            TapTargetView.showFor(this, helpTarget, new TapTargetView.Listener() {
                @Override
                public void onTargetClick(TapTargetView view) {
                    super.onTargetClick(view);
                    showUsageTips(false);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Leaves pressTimes and intensityLevels intact; the play handler clears them later because
     * needsReset is set. In image mode player is null, so this throws at the first player call and
     * the catch ends it.
     */
    private void resetRecording() {
        try {
            recordButton.setEnabled(false);
            recordStrongButton.setEnabled(false);
            recordModerateButton.setEnabled(false);
            recordWeakButton.setEnabled(false);
            player.setPlayWhenReady(false);
            player.seekTo(0);
            playButton.setText(R.string.maker_play_btn);
            needsReset = true;
            buttonHeld = false;
        } catch (Exception e) {
        }
    }

    private void showDelayDialog(String defaultDelay) {
        // A stored value of "0", which is also what an unreadable value becomes in onDelayAction,
        // shows an empty field with only the hint instead of a 0.
        final String initialValue = defaultDelay.equals("0") ? null : defaultDelay;

        AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.dialog_creation_kit_delay_title);

        final EditText input = DialogInputHelper.createEditTextView(this, builder,
                1, initialValue, getString(R.string.dialog_creation_kit_delay_hint));
        ThemeSettings.styleEditText(input);

        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Non-numeric or empty input parses to null and only shows a snackbar; nothing is
                // passed to the exporter.
                Integer parsed = SafeIntParser.parseOrNull(input.getText().toString());
                if (parsed != null) {
                    exporter.setRepeatCount(MakerActivity.this, parsed);
                } else {
                    ThemeSettings.makeSnackbar(rootView, R.string.dialog_creation_kit_delay_invalid_value, Snackbar.LENGTH_LONG).show();
                }
            }
        });

        builder.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Nulls only the references; the player is expected to be released already, so onDestroy calls
     * releasePlayer first.
     */
    private void clearViews() {
        try {
            playButton = null;
            saveButton = null;
            resetButton = null;
            pressTimes = null;
            intensityLevels = null;
            player = null;
            trackSelector = null;
            mediaPath = null;
            trackLabel = null;
            toolbar = null;
            recordButton = null;
            recordStrongButton = null;
            recordModerateButton = null;
            recordWeakButton = null;
            rootView = null;

            if (exporter != null) {
                exporter.clear();
                exporter = null;
            }
        } catch (Exception e) {
        }
    }

    private void toggleAdvancedMode(MenuItem item) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        // The menu item's checked state is the source of truth: the new value is its inverse, and
        // it goes into AppState, the preference and the visible buttons together.
        boolean newState = !item.isChecked();
        AppState.creationKitAdvancedMode = newState;
        item.setChecked(newState);
        editor.putBoolean("pref_creation_kit_advanced_mode_enabled", AppState.creationKitAdvancedMode);
        editor.apply();
        updateButtonVisibility();
    }

    private void updateAdvancedMenuItem(Menu menu) {
        int sdkInt = Build.VERSION.SDK_INT;
        MenuItem advancedItem = menu.findItem(R.id.action_advanced_mode);
        if (sdkInt < 26) {
            advancedItem.setVisible(false);
        } else {
            // On API 26 and above the check mark mirrors the current flag each time the menu is
            // created.
            advancedItem.setChecked(AppState.creationKitAdvancedMode);
        }
    }

    // Only one intensity button may be held at a time; the tag marks the button that started the press.
    private boolean handleIntensityTouch(View v, MotionEvent event, int intensityLevel) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!buttonHeld) {
                buttonHeld = true;
                pressStartPosition = player.getCurrentPosition();
                v.setTag("p");
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getTag() == null) return true;

            // Example: holding a strong button from position 1200 to 1500 ms appends 1200 and 1500
            // to pressTimes and the level passed in to intensityLevels. A release on a button
            // without the tag, such as a second button pressed while the first was held, records
            // nothing.
            pressTimes.add(pressStartPosition);
            pressTimes.add(player.getCurrentPosition());
            intensityLevels.add(intensityLevel);
            v.setTag(null);
            buttonHeld = false;
        }
        return true;
    }

    /**
     * Image-mode twin of handleIntensityTouch: the same hold and tag rules, but times are
     * elapsedRealtime minus imageStartTime.
     */
    private boolean handleImageIntensityTouch(View v, MotionEvent event, int intensityLevel) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (!buttonHeld) {
                buttonHeld = true;
                // Example: play was tapped at elapsedRealtime 10000 and the press starts at 12500,
                // so the offset is 2500; a release at 13100 then appends 2500 and 3100.
                pressStartOffset = SystemClock.elapsedRealtime() - imageStartTime;
                v.setTag("p");
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            if (v.getTag() == null) return true;

            pressTimes.add(pressStartOffset);
            pressTimes.add(SystemClock.elapsedRealtime() - imageStartTime);
            intensityLevels.add(intensityLevel);
            v.setTag(null);
            buttonHeld = false;
        }
        return true;
    }

    /**
     * No hold guard: each ACTION_DOWN (action 0) overwrites the start, and each ACTION_UP (action
     * 1) appends a pair and a level. Returning true consumes the event, so the button's own click
     * handling never runs.
     */
    private boolean handleRecordTouch(MotionEvent event, int intensityLevel) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressStartPosition = player.getCurrentPosition();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            pressTimes.add(pressStartPosition);
            pressTimes.add(player.getCurrentPosition());
            intensityLevels.add(intensityLevel);
        }
        return true;
    }

    /**
     * Same as handleRecordTouch, with times taken from the clock relative to imageStartTime
     * instead of from the player.
     */
    private boolean handleImageRecordTouch(MotionEvent event, int intensityLevel) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressStartOffset = SystemClock.elapsedRealtime() - imageStartTime;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            pressTimes.add(pressStartOffset);
            pressTimes.add(SystemClock.elapsedRealtime() - imageStartTime);
            intensityLevels.add(intensityLevel);
        }
        return true;
    }

    private void onDelayAction() {
        // A null result means no stored vibration file, so the dialog is not shown; otherwise the
        // text goes through parseOrZero, which turns unreadable content into 0.
        String delayStr = exporter.loadFromFile();
        if (delayStr != null) {
            showDelayDialog(String.valueOf(SafeIntParser.parseOrZero(delayStr)));
        } else {
            ThemeSettings.makeSnackbar(rootView, R.string.dialog_creation_kit_missing_vibration_file, Snackbar.LENGTH_LONG).show();
        }
    }

    private void updateButtonVisibility() {
        // The flag shows either the row of three intensity buttons or the single record button,
        // never both.
        findViewById(R.id.linearlayout_record_intensity_buttons).setVisibility(AppState.creationKitAdvancedMode ? View.VISIBLE : View.GONE);
        findViewById(R.id.button_record).setVisibility(AppState.creationKitAdvancedMode ? View.GONE : View.VISIBLE);
    }

    private void loadFirstLaunchFlags() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Both preferences default to true, so a fresh install counts as a first launch in both
        // modes until showIntroTips clears one.
        boolean normalFirst = prefs.getBoolean("pref_creation_kit_normal_first_launch_enabled", true);
        boolean imageFirst = prefs.getBoolean("pref_creation_kit_images_first_launch_enabled", true);

        firstLaunch = normalFirst && imageFirst;
        showHelpOnResume = isImageMode ? imageFirst : normalFirst;
    }
}
