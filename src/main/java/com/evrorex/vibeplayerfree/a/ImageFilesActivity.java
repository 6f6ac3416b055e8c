/*
 * Lists the images of one album, named by the "extra_data" intent extra, hosted in
 * ImageFilesFragment. Toolbar search text filters the fragment, other screens can query or refresh
 * its rows through the public methods, and a compact control bar opens the full player NowPlayingActivity unless
 * the fragment is in action mode. On pause, the fragment's action mode is ended and the shared
 * shuffle flag is cleared before receivers are unregistered. Controllers are released in
 * onDestroy.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.vibeplayerfree.R;

import unnamed.AppState;
import unnamed.ImageFilesFragment;
import unnamed.PlayerController;
import unnamed.SearchMenuHandler;
import unnamed.ThemeSettings;

public class ImageFilesActivity extends AppCompatActivity {
    private PlayerController playbackController;

    private Toolbar toolbar;
    private SearchMenuHandler menuController;

    /**
     * Both controllers are checked for null since the search handler exists only once the options
     * menu has been built. Release failures are swallowed.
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

    /**
     * Requires onCreateOptionsMenu to have run, because menuController is assigned only there.
     */
    public void refreshMenu() {
        menuController.collapseSearch();
    }
    // 向ImageFilesFragment发送过滤器查询
    private void setFragmentQuery(String query) {
        ((ImageFilesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images)).setFilter(query);
    }

    // 向 ImageFilesFragment 查询指定位置的项目
    public boolean handleFragmentAction(int position) {
        // Asks the fragment whether its list currently has a view holder bound at this position.
        // The answer comes from the fragment, not from this activity.
        return ((ImageFilesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images)).hasViewHolderAt(position);
    }

    // 按 id 和位置刷新项目
    public void setFragmentItem(long id, int position) {
        ((ImageFilesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images)).refreshItemById(id, position);
    }

    // 初始化播放控制器
    private void initPlayerControls(PlayerControlView controlView) {
        playbackController = new PlayerController(this, controlView, findViewById(R.id.fragment_images), new PlayerController.PlayerCallback() {
            @Override
            public void onControlsTap() {
                // 检查碎片是否处于动作模式
                ImageFilesFragment fragment = (ImageFilesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images);
                // 仅在动作模式未激活时，才调用 openPlayer()
                if (!(fragment != null && fragment.isActionModeActive())) {
                    // A missing fragment counts as not being in action mode, so the player still
                    // opens.
                    openPlayer();
                }
            }
        });
        playbackController.attachPlayer(true);
    }

    // 构建 SearchMenuHandler，处理搜索事件
    private void initMenuController(Menu menu) {
        menuController = new SearchMenuHandler(this, menu, new SearchMenuHandler.SearchListener() {
            @Override
            public void onSearchExpanded() {
                // 不需要在此处使用
            }

            @Override
            public void search(String query) {
                setFragmentQuery(query);
            }

            @Override
            public void onSearchCollapsed() {
                // 不需要在此处使用
            }
        });
    }

    private void setupToolbarWithTitle(String title) {
        toolbar = findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false); // 设置 Toolbar 样式
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); // 在工具栏上显示主页/返回按钮
        }
    }

    private void openPlayer() {
        // The player opens with request code 1, as in the album screen.
        Intent intent = new Intent(this, NowPlayingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);        // 使用 Intent 标志禁用转场动画
        startActivityForResult(intent, 1);
    }

    // 结束片段的操作模式
    private void endFragmentActionMode() {
        ImageFilesFragment fragment = (ImageFilesFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_images);
        if (fragment != null) {
            fragment.finishActionMode();
        }
        // Also clears the shared shuffle flag, so leaving the foreground always resets it whatever
        // the action-mode state.
        AppState.isShuffling = false;
    }

    // 向上导航时关闭当前 Activity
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
        // The extra must be a "|"-separated string with at least two fields, and the second
        // becomes the toolbar title: "a|My album" gives "My album". A missing extra, or one
        // without "|", fails here.
        String[] albumInfo = getIntent().getStringExtra("extra_data").split("\\|");
        String title = albumInfo[1];
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added to the container that every fragment lookup in this class uses, so those casts
        // depend on this type.
        transaction.replace(R.id.fragment_images, new ImageFilesFragment());
        transaction.commit();
        setContentView(R.layout.activity_images);
        setupToolbarWithTitle(title);
        PlayerControlView playerControlView = findViewById(R.id.playercontrolview);
        initPlayerControls(playerControlView);
        ThemeSettings.applyThemeToAll(getResources(), getWindow(), (AppBarLayout) findViewById(R.id.appbarlayout),
                toolbar, null, null, playerControlView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_images_actions, menu);
        ThemeSettings.tintToolbarIcons(menu);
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
            // As in the album screen, opening settings finishes this screen.
            startActivity(new Intent(this, SettingsActivity.class));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Action mode is ended first, then the receivers are dropped. onResume refreshes the
        // controller before registering them again.
        endFragmentActionMode();
        playbackController.unregisterReceivers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        playbackController.refresh(this, true);
        playbackController.registerReceivers(this);
    }
}
