/*
 * Album gallery screen. It hosts ImageAlbumsFragment, forwards search text from the toolbar search menu
 * to it, and shows a compact player control bar whose tap opens the full-screen player NowPlayingActivity. A
 * slowdown notice is shown on launch until the user confirms it once. PlayerController is created
 * in onCreate and SearchMenuHandler in onCreateOptionsMenu, and both are released in onDestroy.
 * Receivers follow onResume and onPause.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.vibeplayerfree.R;

import unnamed.ImageAlbumsFragment;
import unnamed.AppState;
import unnamed.DialogInputHelper;
import unnamed.PlayerController;
import unnamed.SearchMenuHandler;
import unnamed.ThemeSettings;

public class ImageAlbumsActivity extends AppCompatActivity {
    private SearchMenuHandler menuController;
    private PlayerController playbackController;
    private Toolbar toolbar;

    /**
     * Each controller is released only if it was created, since the menu controller exists only
     * after the options menu is built. Exceptions during release are swallowed.
     */
    private void releaseResources() {
        try {
            toolbar = null;
            if (menuController != null) {
                menuController.release();
                menuController = null;
            }
            if (playbackController != null) {
                playbackController.release();
                playbackController = null;
            }
        } catch (Exception e) {
            // 发生任何异常，直接忽略
        }
    }

    // 向 ImageAlbumsFragment 查询指定位置
    public boolean handleFragmentAction(int position) {
        // Looks the fragment up by container id on every call, so it reflects the ImageAlbumsFragment
        // currently attached. The cast assumes that container holds one.
        return ((ImageAlbumsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images)).isPositionVisible(position);
    }

    private void initPlayerControls(PlayerControlView controlView) {
        // Unlike the full-screen player, only a tap callback is given, and it opens the full
        // player instead of toggling views.
        playbackController = new PlayerController(this, controlView, findViewById(R.id.fragment_images), new PlayerController.PlayerCallback() {
            @Override
            public void onControlsTap() {
                openPlayer();
            }
        });
        playbackController.attachPlayer(true);
    }

    /**
     * Each search text change is passed straight to ImageAlbumsFragment's filter. Expand and collapse
     * events are ignored.
     */
    private void applyFilter(String query) {
        ((ImageAlbumsFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images)).filterAlbums(query);
    }


    private void initMenuController(Menu menu) {
        menuController = new SearchMenuHandler(this, menu, new SearchMenuHandler.SearchListener() {
            @Override
            public void onSearchExpanded() {
            }

            @Override
            public void search(String query) {
                applyFilter(query);
            }

            @Override
            public void onSearchCollapsed() {
            }
        });
    }

    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false); // 设置 Toolbar 样式
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 在工具栏上显示主页/向上按钮
        }
    }

    private void showSlowdownWarning() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, ThemeSettings.alertDialogStyle);
        ThemeSettings.styleTextList(DialogInputHelper.createNewsDialogViews(
                this, dialogBuilder,
                R.string.dialogue_images_slowdown_title, R.string.dialogue_images_slowdown_message_1,
                R.string.dialogue_images_slowdown_message_2, R.string.dialogue_images_slowdown_message_3, true));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton(R.string.dialogue_got_it, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(ImageAlbumsActivity.this);
                SharedPreferences.Editor editor = defaultSharedPreferences.edit();
                // Setting this to true makes onCreate, which defaults the key to false, skip the
                // notice from now on.
                editor.putBoolean("gallery_alert_shown", true);
                editor.apply();
            }
        }).show();
    }

    private void openPlayer() {
        // Used by the control-bar tap. ImageFilesActivity opens the player the same way.
        Intent intent = new Intent(this, NowPlayingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        // 使用 Intent 的标志禁用转场动画
        startActivityForResult(intent, 1);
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
        transaction.replace(R.id.fragment_images, new ImageAlbumsFragment());
        transaction.commit();
        if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("gallery_alert_shown", false)) {
            showSlowdownWarning();
        }
        setContentView(R.layout.activity_images);
        setupToolbar();
        // The control bar view is handed to the PlayerController and is also themed with the rest
        // of the window below.
        PlayerControlView playerControlView = (PlayerControlView) findViewById(R.id.playercontrolview);
        initPlayerControls(playerControlView);
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), (AppBarLayout) findViewById(R.id.appbarlayout),
                toolbar, null, null, playerControlView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images_actions, menu);
        ThemeSettings.tintToolbarIcons(menu);
        // The search handler exists only from here on, so releaseResources must tolerate it being
        // null.
        initMenuController(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseResources();
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            // Opening settings also finishes this screen, so returning from settings does not come
            // back here.
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Receivers registered in onResume are dropped here, so they live only while the screen is
        // in front.
        playbackController.unregisterReceivers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The controller is refreshed from the current player state before its receivers start
        // listening again.
        playbackController.refresh(this, true);
        playbackController.registerReceivers(this);
    }
}
