/*
 * Full-screen now-playing screen. It binds a PlayerController to the on-screen control panel and
 * cover art, feeds player status strings to a LyricsController, and offers favorite, playlist,
 * repeat, album-color and lyrics actions. Both controllers are built in onCreate and released in
 * onDestroy, while broadcast receivers are registered in onResume and unregistered in onPause.
 * Favorite changes go through the shared AppState library and player service, and they raise
 * AppState's refresh flags so list screens reload. If no player service exists on entry, the app
 * is restarted before the layout is built.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.res.Configuration;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import com.google.android.material.snackbar.Snackbar;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

import unnamed.AppState;
import unnamed.LyricsController;
import unnamed.MediaActionDialogs;
import unnamed.PlayerController;
import unnamed.ThemeSettings;
import unnamed.Track;
import unnamed.VibrationHelper;

public class NowPlayingActivity extends AppCompatActivity {
    private Toolbar toolbar;
    private PlayerController playbackController;
    private LyricsController lyricController;

    // 向上导航时关闭当前 Activity
    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    // 封装释放资源的逻辑，用于 onDestroy 和防止内存泄漏
    private void releaseControllers() {
        try {
            toolbar = null;
            if (playbackController != null) {
                playbackController.release();
                playbackController = null;
            }
            if (lyricController != null) {
                lyricController.release();
                lyricController = null;
            }
            // The service is shared app state, so it is reached through AppState and checked for
            // null rather than owned by this screen.
            if (AppState.playerService != null) {
                AppState.playerService.clearVisualizer();
            }
        } catch (Exception e) {
            // 发生任何异常，直接忽略
        }
    }

    // 初始化并配置底部的播放控制器面板
    private void initPlayerControls(PlayerControlView controlView) {
        // The tap callback reads toolbar, so setupToolbar must run before this. A status of
        // "reset" clears the lyrics, and any other string is passed through to the lyrics
        // controller.
        playbackController = new PlayerController(
                this,
                controlView,
                findViewById(R.id.layout_pc_track_cover_art),
                new PlayerController.PlayerCallback() {
                    @Override
                    public void onControlsTap() {
                        // 切换 Toolbar 的可见性：如果 GONE 则变 VISIBLE，反之变 GONE
                        toolbar.setVisibility((toolbar.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
                    }
                },
                new PlayerController.PlayerControlsListener() {

                    @Override
                    public void onPlaylistAdd() {
                        showPlaylistDialog();
                    }

                    @Override
                    // 关闭当前 Activity
                    public void onControlsHide() {
                        finish();
                    }

                    @Override
                    // 处理控制器状态更新（"reset" 或其他状态）
                    public void onStatus(String status) {
                        if (status.equals("reset")) {
                            lyricController.reset(); // 重置歌词
                        } else {
                            lyricController.handleStatus(status); // 将状态传递给歌词控制器
                        }
                    }

                    @Override
                    public void onFavoriteClick() {
                        toggleFavorite();
                    }
                });
        // Passes false here, while the album and image list screens pass true.
        playbackController.attachPlayer(false);
    }

    // 初始化重复播放按钮
    private void initRepeatButton(boolean isPortrait) {
        final ImageButton button = findViewById(R.id.exo_repeat);
        // The button's look is set from the current repeat mode first. Each tap then cycles the
        // mode and redraws the button through the same helper.
        VibrationHelper.updateRepeatButton(button, getResources());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VibrationHelper.cycleRepeatMode(button, getResources());
            }
        });
    }

    // 配置应用顶部 Toolbar（标题栏）
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false); // 设置 Toolbar 样式
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false); // 禁用默认标题
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);  // 启用返回按钮
        }
    }

    // 构建添加到最喜欢的的对话框
    private void addFavoriteWithDialog(Track track) {
        // Captured before the dialog opens. It is true for any genre id of -1 or more, and only
        // then is playback resumed once the favorites add succeeds.
        final boolean resumeAfterAdd = track.getGenreId() >= -1L;
        ArrayList<Track> arrayList = new ArrayList<>();
        arrayList.add(track);
        // This playlist name must match the literal checked in showPlaylistDialog, or adding
        // through the generic dialog will not light the favorite icon.
        MediaActionDialogs.addTracksToNamedPlaylist(this,
                findViewById(R.id.layout_pc_track_cover_art),
                "VibePlayer Favorites",
                arrayList,
                new MediaActionDialogs.PlaylistAddListener() {
                    @Override
                    public void onPlaylistAdded(String playlistName) {
                        playbackController.setFavorite(true);
                        if (resumeAfterAdd) {
                            PlaybackService playerService = AppState.playerService;
                            if (playerService != null) {
                                playerService.resumeIfReady();
                            }
                        }
                    }
                }
        );
    }

    // 启用对话框选择要添加到的播放列表
    private void showPlaylistDialog() {
        ArrayList<Track> arrayList = new ArrayList<>();
        // The dialog takes a list, so the current track goes in as its only entry.
        arrayList.add(AppState.playerService.getCurrentTrack());
        MediaActionDialogs.showAddToPlaylistDialog(this,
                findViewById(R.id.layout_pc_track_cover_art),
                arrayList,
                new MediaActionDialogs.PlaylistAddListener() {
                    @Override
                    public void onPlaylistAdded(String playlistName) {
                        // Any successful add marks AppState's lists stale. Only an add to the
                        // favorites playlist also sets the favorite icon and resumes the service.
                        AppState.listNeedsRefresh = true;
                        AppState.playlistsChanged = true;
                        if (playlistName.equals("VibePlayer Favorites")) {
                            playbackController.setFavorite(true);
                            AppState.playerService.resumeIfReady();
                        }
                    }
                }
        );
    }

    // 切换当前歌曲的收藏状态
    private void toggleFavorite() {
        Track currentTrack = AppState.playerService.getCurrentTrack();
        long trackId = currentTrack.getId();
        // Both flags are raised before branching, so either outcome makes list screens reload. The
        // library's favorite check decides whether this removes at once or opens the add dialog.
        AppState.listNeedsRefresh = true;
        AppState.playlistsChanged = true;
        if (AppState.library.isInFavorites(trackId)) {
            removeFavorite(trackId);
        } else {
            addFavoriteWithDialog(currentTrack);
        }
    }

    // 从最喜欢的中移除当前加载的歌曲
    private void removeFavorite(long trackId) {
        // Removal needs no dialog: the library entry goes, the icon is cleared and a snackbar
        // confirms, then the service resumes if present.
        AppState.library.removeFromFavorites(this, trackId);
        playbackController.setFavorite(false);
        ThemeSettings.makeSnackbar(
                findViewById(R.id.layout_pc_track_cover_art),
                R.string.tabs_favorites_track_removed,
                Snackbar.LENGTH_LONG
        ).show();
        PlaybackService playerService = AppState.playerService;
        if (playerService != null) {
            playerService.resumeIfReady();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (AppState.playerService == null) {
            AppState.restartApp(this);
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        setupToolbar();
        // Built before initPlayerControls because the status callback forwards straight to this
        // controller.
        lyricController = new LyricsController(findViewById(R.id.lyric_view));
        PlayerControlView playerControlView = findViewById(R.id.playercontrolview);
        initPlayerControls(playerControlView);
        initRepeatButton(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT);
        ThemeSettings.applyThemeNoWindowBackground(getResources(), getWindow(), null, toolbar, playerControlView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_actions_full, menu);
        ThemeSettings.tintToolbarIcons(menu);
        // The checked state mirrors the shared flag. The lyrics controller keeps the menu item so
        // it can update it when lyrics are toggled.
        menu.findItem(R.id.action_album_colors_background).setChecked(AppState.albumColorsBackgroundEnabled);
        lyricController.setMenuItem(menu.findItem(R.id.action_lyrics));
        lyricController.updateMenuItem();
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // finish is called only when the activity is not being recreated for a configuration
        // change. Controllers are released either way.
        if (!isChangingConfigurations()) {
            finish();
        }
        releaseControllers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = defaultSharedPreferences.edit();
        int itemId = item.getItemId();
        if (itemId == R.id.action_album_colors_background) {
            // One assignment flips the shared flag from the item's old state and applies it to the
            // item. The new value is then persisted so later launches keep it.
            item.setChecked(AppState.albumColorsBackgroundEnabled = !item.isChecked());
            editor.putBoolean("pref_album_colors_background_audio_full_enabled", AppState.albumColorsBackgroundEnabled);
            editor.apply();
            ThemeSettings.makeSnackbar(findViewById(R.id.layout_pc_track_cover_art), R.string.full_album_colors_background_message, Snackbar.LENGTH_LONG).show();
            return true;
        }
        // The lyrics item is not consumed here: after toggling, the call still falls through to
        // the parent handler.
        if (itemId == R.id.action_lyrics) {
            lyricController.toggleLyrics(this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with registerReceivers in onResume, so receivers are held only while this screen
        // is in the foreground.
        playbackController.unregisterReceivers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // finish only schedules closing, so the refresh and registration below still run, and
        // onPause later undoes the registration.
        if (!AppState.playerControlsShown) {
            finish();
        }
        playbackController.refreshFull(this);
        playbackController.registerReceivers(this);
    }
}
