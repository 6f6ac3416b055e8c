/*
 * Hosts a playlist-editing fragment under a toolbar with an Up arrow, a search menu and a player
 * control bar. Text from the search menu reaches the fragment's filter through
 * forwardPlaylistName. The confirm action adds the fragment's selection and then closes the
 * screen. Playback is stopped on create, stop and destroy, and AppState.isShuffling is true from
 * onCreate until onDestroy. Player receivers are registered in onResume and unregistered in
 * onPause, and both controllers are released on destroy.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.vibeplayerfree.R;

import unnamed.AppState;
import unnamed.PlayerController;
import unnamed.PlaylistManagerFragment;
import unnamed.SearchMenuHandler;
import unnamed.ThemeSettings;
import unnamed.VibrationHelper;

public class PlaylistManagerActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private Vibrator vibrator;
    /**
     * Created in onCreate and used by onResume and onPause, so those callbacks depend on onCreate
     * having run. releaseControllers sets it back to null.
     */
    private PlayerController playerController;
    /**
     * Built only once the options menu exists, so it can still be null when releaseControllers
     * runs, which checks for that.
     */
    private SearchMenuHandler menuController;

    /**
     * Drops the toolbar reference and releases the search handler before the player controller.
     * Any exception is swallowed so that onDestroy carries on to finish.
     */
    private void releaseControllers() {
        try {
            toolbar = null;

            if (menuController != null) {
                menuController.release();
                menuController = null;
            }

            if (playerController != null) {
                playerController.release();
                playerController = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Looks the fragment up by its container id on each call, so the filter goes to whichever
     * fragment onCreate's transaction placed there.
     */
    private void forwardPlaylistName(String playlistName) {
        final PlaylistManagerFragment fragment = (PlaylistManagerFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment_playlist_manager);
        fragment.applyFilter(playlistName);
    }

    private void initPlayerControls(PlayerControlView playerControlView) {
        playerController = new PlayerController(this, playerControlView, findViewById(R.id.fragment_playlist_manager),
                new PlayerController.PlayerCallback() {
                    @Override
                    public void onControlsTap() {
                    }
                });
        playerController.attachPlayer(true);
    }

    private void initMenuController(Menu menu) {
        menuController = new SearchMenuHandler(this, menu, new SearchMenuHandler.SearchListener() {
            @Override
            public void onSearchExpanded() {
            }

            @Override
            public void onSearchCollapsed() {
            }

            @Override
            public void search(String searchText) {
                // Every search text the handler reports becomes the fragment's filter. Expanding
                // and collapsing the search need no action here.
                forwardPlaylistName(searchText);
            }
        });
    }

    private void setupToolbarWithUp() {
        toolbar = findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false);
        setSupportActionBar(toolbar);

        // getSupportActionBar can return null, so the Up arrow is enabled only when the toolbar
        // actually became the action bar.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.playerService == null) {
            AppState.restartApp(this);
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace leaves a single playlist fragment in the container. The commit is scheduled
        // rather than run at once, so it takes effect after setContentView below has inflated the
        // container.
        transaction.replace(R.id.fragment_playlist_manager, new PlaylistManagerFragment());
        transaction.commit();
        setContentView(R.layout.activity_playlist_manager);
        setupToolbarWithUp();
        // Kept so that onDestroy can cancel any vibration still running.
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        PlayerControlView playerControlView = findViewById(R.id.playercontrolview);
        initPlayerControls(playerControlView);
        ThemeSettings.applyThemeToAll(getResources(), getWindow(),
            (AppBarLayout) findViewById(R.id.appbarlayout),
            toolbar, null, null, playerControlView);
        PlaybackService playerService = AppState.playerService;
        if (playerService != null) {
            // Any playback running when this screen opens is stopped. The null check covers the
            // case where no service exists.
            playerService.stopPlayback();
        }
        // Stays true for the life of this screen and is cleared again in onDestroy.
        AppState.isShuffling = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions_playlistmanager, menu);
        ThemeSettings.tintToolbarIcons(menu);
        initMenuController(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppState.isShuffling = false;
        PlaybackService playerService = AppState.playerService;
        if (playerService != null) {
            playerService.stopPlayback();
            VibrationHelper.stop();
        }
        // Cancels through the system Vibrator even when no service exists. VibrationHelper.stop
        // only runs when a service exists.
        vibrator.cancel();
        releaseControllers();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final PlaylistManagerFragment fragment = (PlaylistManagerFragment) getSupportFragmentManager()
            .findFragmentById(R.id.fragment_playlist_manager);

        int itemId = item.getItemId();

        if (itemId == R.id.action_clear_playlist) {
            // Clearing closes the fragment's action mode and confirms it with a snackbar, and the
            // screen stays open.
            fragment.closeActionMode();
            ThemeSettings.makeSnackbar(findViewById(R.id.fragment_playlist_manager), R.string.playlist_manager_tracks_cleared,
                0).show();
            return true;
        }

        if (itemId == R.id.action_confirm) {
            // The selection is added before finish so that the fragment still exists while it is
            // read.
            fragment.addSelectedToPlaylist();
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so receivers are only active while the screen
        // is in the foreground.
        playerController.unregisterReceivers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controls are refreshed before receivers are registered, so the view shows current
        // state before broadcasts start arriving.
        playerController.refresh(this, true);
        playerController.registerReceivers(this);
    }

    @Override
    protected void onStop() {
        // The service can be gone by stop time, as onDestroy's path also checks.
        if (AppState.playerService != null) AppState.playerService.stopPlayback();
        // Once the screen is hidden it is finished, so it does not stay in the back stack.
        finish();
        super.onStop();
    }
}
