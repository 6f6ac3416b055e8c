/*
 * Binds a player control view to the shared player service in AppState and keeps its track title,
 * artist, cover art, favorite icon and button states current. The constructor used fixes the mode:
 * the compact one puts swipe gestures on the whole view, and the extended one wires favorite,
 * playlist and restart buttons and swipes on the cover art, with useExtendedControls recording
 * which. Updates arrive as local broadcasts on "MEDIA_PLAYER_CONTROL" and "SNACKBAR_BUFFERING"
 * once registerReceivers is called, and unregisterReceivers removes both. attachPlayer hands the
 * service's player to the view, and release drops view references and detaches it.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.DefaultTimeBar;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class PlayerController {
    private PlayerControlView controlView;
    private PlayerCallback controlsListener;
    private PlayerControlsListener actionListener;
    /**
     * Set by each constructor after binding. The receivers read it to choose between compact and
     * extended refresh, and to ignore favorite actions in compact mode.
     */
    private boolean useExtendedControls;

    private Snackbar snackbar;
    private ImageButton playButton;
    private View anchorView;
    private ImageButton previousButton;
    private ImageButton nextButton;
    private LinearLayout seekbarLayout;
    private DefaultTimeBar timeBar;
    private TextView titleView;
    private TextView authorView;
    private ImageView coverArtView;
    private ImageButton favoriteButton;
    private ImageButton playlistButton;
    private ImageButton restartButton;
    /**
     * Kept so refreshFullInfo can recycle the previous cover before loading a new one, and can
     * reuse it for the background when the art has not changed.
     */
    private Bitmap coverBitmap;
    /**
     * lastPortrait and lastArtUri record which art URI and orientation coverBitmap was loaded
     * for.
     */
    private boolean lastPortrait = true;
    private String lastArtUri = "";

    /**
     * Compact mode: the whole control view gets swipe handling, and no action listener is set, so
     * favoriteButton and actionListener stay null.
     */
    public PlayerController(Context context, PlayerControlView view, View anchor, PlayerCallback callback) {
        bindViews(view, anchor, callback);
        setupTouch(context, view);
        useExtendedControls = false;
    }

    /**
     * Extended mode: the "update" and "hide" broadcasts call the listener without a null check, so
     * a non-null listener is expected here.
     */
    public PlayerController(Context context, PlayerControlView view, View anchor, PlayerCallback callback, PlayerControlsListener listener) {
        bindViews(view, anchor, callback);
        setupFullControls(context, view, listener);
        useExtendedControls = true;
    }

    /**
     * Reads the "action" extra. Intents without it are ignored, and actions not listed fall
     * through the switch with no effect.
     */
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getStringExtra("action");
            if (action == null) return;
            switch (action) {
                case "update":
                    // Extended mode redraws the full info, including favorite state and
                    // background. Compact mode only sets the text and a thumbnail-sized cover.
                    if (useExtendedControls) {
                        refreshFullInfo(context);
                    } else {
                        updateTrackInfo(context);
                    }
                    break;
                case "show":
                    controlView.show();
                    break;
                case "favorites_true":
                    if (useExtendedControls) setFavorite(true);
                    break;
                case "favorites_false":
                    if (useExtendedControls) setFavorite(false);
                    break;
                case "hide":
                    // In extended mode hiding is handed to the listener instead of the control
                    // view.
                    if (useExtendedControls) {
                        actionListener.onControlsHide();
                    } else {
                        controlView.hide();
                    }
                    break;
            }
        }
    };

    private BroadcastReceiver snackbarReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // status.equals is called on the extra directly, so every intent sent to this receiver
            // must carry "action".
            String status = intent.getStringExtra("action");
            if (status.equals("hide")) {
                dismissSnackbar();
            } else {
                handleSnackbarMessage(context, status);
            }
        }
    };

    /**
     * Maps a status string to a string resource and shows it in a snackbar anchored at anchorView.
     * Statuses other than the five listed map to -1.
     */
    private void handleSnackbarMessage(Context context, String status) {
        int msgRes;
        switch (status) {
            case "show":
                msgRes = R.string.player_buffering;
                break;
            case "seek":
                msgRes = R.string.player_audio_seeking;
                break;
            case "process":
                msgRes = R.string.player_processing;
                break;
            case "error":
                msgRes = R.string.player_error;
                break;
            case "rescan":
                msgRes = R.string.player_database_error;
                break;
            default:
                msgRes = -1;
                break;
        }

        // The play button and seekbar stay disabled while a message other than an error is shown
        if (status.equals("error")) {
            playButton.setEnabled(true);
            timeBar.setEnabled(true);
            // An error uses a timed snackbar that goes away by itself. Every other status stays
            // until a "hide" broadcast or a refresh dismisses it.
            snackbar = ThemeSettings.makeSnackbar(anchorView, msgRes, Snackbar.LENGTH_LONG);
        } else {
            playButton.setEnabled(false);
            timeBar.setEnabled(false);
            snackbar = ThemeSettings.makeSnackbar(anchorView, msgRes, Snackbar.LENGTH_INDEFINITE);
        }
        // Each call replaces the snackbar field, so dismissSnackbar and refresh can only dismiss
        // the latest one.
        snackbar.show();
    }

    /**
     * The previous button and seekbar follow compactControlsExpanded, which the compact swipes set.
     * Whether controlView is shown follows the separate AppState.playerControlsShown flag.
     */
    private void updateButtonVisibility() {
        int visibility = AppState.compactControlsExpanded ?
                View.VISIBLE : View.GONE;
        previousButton.setVisibility(visibility);
        seekbarLayout.setVisibility(visibility);

        if (AppState.playerControlsShown) {
            controlView.show();
        } else {
            controlView.hide();
        }
    }

    private void dismissSnackbar() {
        // The controls are re-enabled even when no snackbar is showing, so a "hide" broadcast
        // always restores input.
        playButton.setEnabled(true);
        timeBar.setEnabled(true);
        // Dismiss only if it is still shown
        if (snackbar != null && snackbar.isShown()) {
            snackbar.dismiss();
        }
    }

    private void bindViews(PlayerControlView view, View anchor, PlayerCallback callback) {
        controlView = view;
        anchorView = anchor;
        controlsListener = callback;
        previousButton = view.findViewById(R.id.exo_prev_modified);
        nextButton = view.findViewById(R.id.exo_next_modified);
        seekbarLayout = view.findViewById(R.id.layout_seekbar);
        timeBar = view.findViewById(R.id.exo_progress);
        playButton = view.findViewById(R.id.exo_play);
        titleView = controlView.findViewById(R.id.textview_pc_track_title);
        authorView = controlView.findViewById(R.id.textview_pc_track_author);
        coverArtView = view.findViewById(R.id.imageview_pc_track_cover_art);
        // Previous and next clicks call the player service directly, so AppState.playerService
        // must be set before they are tapped.
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.playerService.skipToPrevious();
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppState.playerService.skipToNext();
            }
        });
    }

    /**
     * Compact mode: swiping up hides the previous button and seekbar, and swiping down shows them.
     * The choice is stored in AppState.compactControlsExpanded, so updateButtonVisibility keeps it on
     * later refreshes.
     */
    private void setupTouch(Context context, PlayerControlView view) {
        view.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSingleTap() {
                controlsListener.onControlsTap();
            }

            @Override
            public void onSwipeUp() {
                // Hides both views at once. The stored flag makes updateButtonVisibility repeat
                // this state on later refreshes.
                previousButton.setVisibility(View.GONE);
                seekbarLayout.setVisibility(View.GONE);
                AppState.compactControlsExpanded = false;
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeDown() {
                previousButton.setVisibility(View.VISIBLE);
                seekbarLayout.setVisibility(View.VISIBLE);
                AppState.compactControlsExpanded = true;
            }
        });
    }

    private void setupFullControls(Context context, PlayerControlView view, PlayerControlsListener listener) {
        actionListener = listener;
        // The favorite, playlist and restart buttons are not present in every layout
        favoriteButton = view.findViewById(R.id.imagebutton_favorite_add);
        if (favoriteButton != null) {
            // The playlist and restart buttons are looked up only when the favorite button exists,
            // and are expected to exist with it.
            playlistButton = view.findViewById(R.id.imagebutton_playlist_add);
            restartButton = view.findViewById(R.id.exo_restart);
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onFavoriteClick();
                }
            });
            playlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onPlaylistAdd();
                }
            });
            restartButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppState.playerService.loadCurrentTrack();
                }
            });
        }
        // Extended mode takes gestures on the cover art only: a left swipe goes to the next track,
        // a right swipe goes to the previous one, and a tap is forwarded if a callback is still
        // set.
        coverArtView.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSingleTap() {
                if (controlsListener != null) controlsListener.onControlsTap();
            }

            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeLeft() {
                AppState.playerService.skipToNext();
            }

            @Override
            public void onSwipeRight() {
                AppState.playerService.skipToPrevious();
            }

            @Override
            public void onSwipeDown() {

            }
        });
    }

    /**
     * Compact refresh. It loads the cover synchronously on the calling thread, as a square of
     * AppState.thumbnailSizeLarge, on every call. It expects a current track, and the public
     * refresh methods check for one first.
     */
    private void updateTrackInfo(Context context) {
        Track track = AppState.playerService.getCurrentTrack();
        titleView.setText(track.getTitle());
        authorView.setText(track.getArtist());
        coverArtView.setImageDrawable(new BitmapDrawable(
                context.getResources(), ImageLoader.getInstance().loadImageSync(
                PlaceholderImages.albumArtUri(track, AppState.videoThumbnails), new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge))));
    }

    /**
     * Extended refresh. It sends "reset" to the listener first and the artist name last, so the
     * listener sees a reset before the new status.
     */
    private void refreshFullInfo(Context context) {
        Track track = AppState.playerService.getCurrentTrack();
        actionListener.onStatus("reset");
        LinearLayout rootLayout = controlView.findViewById(R.id.playercontrolview_root);
        titleView.setText(track.getTitle());
        authorView.setText(track.getArtist());
        // The favorite state is only applied in portrait orientation
        boolean isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        if (isPortrait) {
            setFavorite(AppState.library.isInFavorites(track.getId()));
        }
        // The URI depends on AppState.videoThumbnails as well as the track, so changing that
        // setting also counts as a change of art below.
        String imageUri = PlaceholderImages.albumArtUri(track, AppState.videoThumbnails);
        // Art is reloaded only when the URI or the orientation has changed. Otherwise the existing
        // coverBitmap and drawable stay in use.
        boolean sameTrack = lastArtUri.equals(imageUri) && lastPortrait == isPortrait;
        if (!sameTrack) {
            lastArtUri = imageUri;
            lastPortrait = isPortrait;
            // The previous bitmap is recycled before the replacement drawable is set on
            // coverArtView at the end of this block.
            if (coverBitmap != null) coverBitmap.recycle();
            // Uses AppState.displayWidth when positive, otherwise the screen width. A
            // 1080-pixel-wide screen loads 1080×1080.
            int artSize = AppState.displayWidth > 0 ? AppState.displayWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
            // Memory-only options are used. The load can return null, and the background check
            // below falls back to the theme color in that case.
            coverBitmap = ImageLoader.getInstance().loadImageSync(imageUri, new ImageSize(artSize, artSize), ImageOptionsFactory.createMemoryOnlyOptions());
            coverArtView.setImageDrawable(new BitmapDrawable(context.getResources(), coverBitmap));
        }
        // Cover art dynamic background
        if (coverBitmap != null && AppState.albumColorsBackgroundEnabled) {
            rootLayout.setBackground(new CoverBackgroundDrawable(coverBitmap).toDrawable());
        } else {
            rootLayout.setBackgroundColor(ThemeSettings.playerControlFullBackgroundColor);
        }
        actionListener.onStatus(track.getArtist());
    }

    /**
     * Nulls every view and listener reference and detaches the player from the control view,
     * swallowing any exception raised along the way. The receivers are not unregistered here.
     */
    public void release() {
        try {
            anchorView = null;
            controlsListener = null;
            actionListener = null;
            snackbar = null;
            timeBar = null;
            nextButton = null;
            seekbarLayout = null;
            if (controlView != null) {
                controlView.setPlayer(null);
                controlView = null;
            }
            if (playButton != null) {
                playButton.setImageDrawable(null);
                playButton = null;
            }
            if (previousButton != null) {
                previousButton.setImageDrawable(null);
                previousButton = null;
            }
            if (coverArtView != null) {
                coverArtView.setImageDrawable(null);
                coverArtView = null;
            }
            if (favoriteButton != null) {
                favoriteButton.setImageDrawable(null);
                favoriteButton = null;
            }
            if (playlistButton != null) {
                playlistButton.setImageDrawable(null);
                playlistButton = null;
            }
            if (restartButton != null) {
                restartButton.setImageDrawable(null);
                restartButton = null;
            }
            titleView = null;
            authorView = null;
            coverBitmap = null;
        } catch (Exception ignored) {
        }
    }

    public void refresh(final Context context, boolean dismissSnackbar) {
        // Skips the track update when the views are released, the service is unset or no track is
        // loaded. The snackbar check below runs in every case.
        if (controlView != null && AppState.playerService != null && AppState.playerService.getCurrentTrack() != null) {
            updateTrackInfo(context);
            updateButtonVisibility();
        }
        // Calls snackbar.dismiss directly, so the enabled state of the play button and seekbar is
        // not changed here.
        if (dismissSnackbar && snackbar != null && snackbar.isShown()) snackbar.dismiss();
    }

    public void refreshIfShown(final Context context) {
        // Refreshes only the text and cover, and only while the control view is visible. Button
        // visibility is left as it is.
        if (controlView != null && controlView.isVisible() && AppState.playerService.getCurrentTrack() != null) {
            updateTrackInfo(context);
        }
    }

    public void refreshFull(Context context) {
        // Extended-mode counterpart of refresh. It runs the full refresh whenever the views are
        // bound and a track is loaded.
        if (controlView != null && AppState.playerService.getCurrentTrack() != null) {
            refreshFullInfo(context);
        }
    }

    /**
     * Both receivers use the app's local broadcast manager, so only broadcasts sent through it
     * within the app reach them.
     */
    public void registerReceivers(Context context) {
        // Player controls
        LocalBroadcastManager.getInstance(context).registerReceiver((controlReceiver),
                new IntentFilter("MEDIA_PLAYER_CONTROL"));
        // Buffering
        LocalBroadcastManager.getInstance(context).registerReceiver((snackbarReceiver),
                new IntentFilter("SNACKBAR_BUFFERING"));
    }

    public void attachPlayer(boolean hideControls) {
        // Reads the player proxy from AppState.playerService, which must be set before this call.
        controlView.setPlayer(AppState.playerService.getPlayerProxy());
        // A timeout of 0 keeps the controls from hiding on their own. Only hide() or a "hide"
        // broadcast hides them.
        controlView.setShowTimeoutMs(0);
        if (hideControls) {
            controlView.hide();
        }
    }

    public void unregisterReceivers(Context context) {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(controlReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(snackbarReceiver);
    }

    /**
     * Does nothing without favoriteButton, bound only in extended mode on a layout that has it.
     */
    public void setFavorite(boolean isFavorite) {
        if (favoriteButton == null) return;
        // Filled icon for a favorite, outline icon otherwise. The drawable is tinted for the theme
        // before it is set.
        int iconId = isFavorite ? R.drawable.ic_favorite_small : R.drawable.ic_favorite_border_small;
        Drawable favoriteIcon = ResourcesCompat.getDrawable(favoriteButton.getResources(),
                iconId, null);
        ThemeSettings.tintOptionsIcon(favoriteIcon);
        favoriteButton.setImageDrawable(favoriteIcon);
    }

    /**
     * Called only for single taps on the controls or on the cover art.
     */
    public interface PlayerCallback {
        void onControlsTap();
    }

    /**
     * On each extended refresh, onStatus receives "reset" and then the artist name.
     */
    public interface PlayerControlsListener {
        void onStatus(String status);

        void onFavoriteClick();

        void onPlaylistAdd();

        void onControlsHide();
    }
}
