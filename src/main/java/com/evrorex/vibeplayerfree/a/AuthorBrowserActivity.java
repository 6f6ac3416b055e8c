/*
 * An activity that browses a two-tab list of tracks and albums, with a toolbar, search and repeat
 * actions, and a player control bar. onCreate builds the toolbar, then the tabs and pager, then
 * the player control, and then applies the theme. The options menu and its search controller are
 * only built later, in onCreateOptionsMenu. The untranslated names in tabTitles are the shared
 * key: the adapter's current position indexes into them to choose which fragment type to cast and
 * call for queries, refreshes and query closing. Lifecycle callbacks keep the repeat icon and
 * player control up to date, and onDestroy drops all view references.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.evrorex.vibeplayerfree.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import unnamed.AlbumsTabFragment;
import unnamed.AppState;
import unnamed.LocaleUtils;
import unnamed.MainPagerAdapter;
import unnamed.PlayerController;
import unnamed.SearchMenuHandler;
import unnamed.ThemeSettings;
import unnamed.TrackListFragment;
import unnamed.VibrationHelper;

public class AuthorBrowserActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private TabLayout tabLayout;
    private BrowserViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private PlayerController playerControl;
    private SearchMenuHandler actionsMenu;
    private MenuItem repeatItem;
    /**
     * Holds the fixed keys "Tracks" and "Albums" in display order. The switches below match on
     * these keys, never on the localized tab text.
     */
    private List<String> tabTitles;


    /*
    Initializes the tabs.
     */
    private void initTabs() {
        tabLayout = findViewById(R.id.tablayout_browser);
        // Arrays.asList gives a fixed-size list backed by the array, so reversing it in place
        // works, but adding or removing would throw.
        String[] titles = "Tracks|Albums".split("\\|");
        tabTitles = Arrays.asList(titles);

        boolean isRtl = LocaleUtils.isRtl();
        // addTabs must run before the adapter is built. In RTL it reverses tabTitles in place, so
        // the adapter gets the same order, for example ["Albums", "Tracks"].
        addTabs(isRtl);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        viewPager = findViewById(R.id.viewpager);

        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        // Swiping the pager moves the tab selection; the selected-tab listener below handles the
        // opposite direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        // Runs after addTabs, so every tab view already exists in the strip when the click
        // listeners are attached.
        hookTabClicks();

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving any tab collapses the search menu. Only leaving the tab whose localized
                // text is the tracks name also calls finishTrackSelection.
                if (actionsMenu != null) actionsMenu.collapseSearch();
                if (tab != null) {
                    if (tab.getText().equals(getString(R.string.tracks_tab_name))) {
                        finishTrackSelection();
                    }
                }
            }
        });

        if (isRtl) {
            viewPager.reverseDirection();
            // After the RTL reversal the first logical tab is last, so the pager starts at index
            // size - 1 = 1, which holds "Tracks".
            viewPager.setCurrentItem(tabTitles.size() - 1);
        }
    }


    private void releaseViews() {
        // Any exception while releasing the controllers is swallowed, so onDestroy always
        // continues.
        try {
            repeatItem = null;
            toolbar = null;
            tabLayout = null;
            viewPager = null;
            pagerAdapter = null;

            // actionsMenu stays null if the options menu was never created, hence the check before
            // releasing it.
            if (actionsMenu != null) {
                actionsMenu.release();
                actionsMenu = null;
            }
            if (playerControl != null) {
                playerControl.release();
                playerControl = null;
            }
        } catch (Exception ignored) {
        }
    }


    /*
    Gets called when the user submits his query.
     */
    private void applyQuery(String query) {
        // Titles that match neither case fall through, and the query is then ignored.
        int tabIndex = pagerAdapter.getCurrentPosition();
        switch (tabTitles.get(tabIndex)) {
            case "Tracks":
                ((TrackListFragment) pagerAdapter.getFragment(viewPager, tabIndex))
                        .filterTracks(query)
                ;
                break;
            case "Albums":
                ((AlbumsTabFragment) pagerAdapter.getFragment(viewPager, tabIndex))
                        .filterAlbums(query)
                ;
                break;
        }
    }


    private void hookTabClicks() {
        // Relies on the TabLayout's first child being a LinearLayout strip with one child view per
        // tab.
        LinearLayout tabStrip = ((LinearLayout) tabLayout.getChildAt(0));
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setTabHeaderTap(true);
                }
            });
        }
    }


    private void refreshAlbums() {
        int tabIndex = pagerAdapter.getCurrentPosition();
        // Any failure, such as a missing fragment or a failed cast, is ignored and nothing is
        // refreshed.
        try {
            if (tabTitles.get(tabIndex).equals("Albums")) {
                ((AlbumsTabFragment) pagerAdapter.getFragment(viewPager, tabIndex))
                        .refreshAdapter()
                ;
            }
        } catch (Exception e) {
        }
    }


    private void initPlayerControl(PlayerControlView playerControlView) {
        playerControl = new PlayerController(this, playerControlView, viewPager, new PlayerController.PlayerCallback() {
            @Override
            public void onControlsTap() {
                int tabIndex = pagerAdapter.getCurrentPosition();
                // if it's the tracks tab, and means the query text view is visible
                boolean selectionActive = (tabTitles.get(tabIndex).equals("Tracks")) ? ((TrackListFragment)
                        pagerAdapter.getFragment(viewPager, tabIndex)).isActionModeActive() : false;

                // If the query layout is not visible, and the user clicked the player
                if (!selectionActive) {
                    openNowPlaying();
                }
            }
        });
        playerControl.attachPlayer(true);
    }


    private void initActionsMenu(final Menu menu) {
        actionsMenu = new SearchMenuHandler(this, menu, new SearchMenuHandler.SearchListener() {
            @Override
            public void search(String query) {
                applyQuery(query);
            }

            @Override
            public void onSearchExpanded() {
            }

            @Override
            public void onSearchCollapsed() {
            }
        });
    }


    private void initToolbar() {
        toolbar = findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(
                    R.drawable.ic_arrow_back
            );
        }
    }


    private void addTabs(boolean isRtl) {
        if (isRtl) {
            Collections.reverse(tabTitles);
            // The layout direction is forced to LTR, so the already reversed list shows right to
            // left without the TabLayout mirroring it a second time.
            tabLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        for (String tabTitle : tabTitles) {
            switch (tabTitle) {
                case "Tracks":
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.tracks_tab_name));
                    break;
                case "Albums":
                    tabLayout.addTab(tabLayout.newTab().setText(R.string.albums_tab_name));
                    break;
            }
        }
    }


    private void openNowPlaying() {
        Intent intent = new Intent(this, NowPlayingActivity.class);
        // The now-playing activity starts with no transition animation.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }


    private void finishTrackSelection() {
        int tabIndex = pagerAdapter.getCurrentPosition();
        if (tabTitles.get(tabIndex).equals("Tracks")) {
            ((TrackListFragment) pagerAdapter.getFragment(viewPager, tabIndex))
                    .finishActionMode()
            ;
            // The shared AppState.queryActive flag is cleared together with closing the query, so
            // the two stay in step.
            AppState.isShuffling = false;
        }
    }


    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }


    /*
    Collapse the menu
     */
    public void collapseActionsMenu() {
        // actionsMenu is only set once onCreateOptionsMenu has run, so this must not be called
        // before the menu exists.
        actionsMenu.collapseSearch();
    }


    public void stopPlayerControl() {
        playerControl.refresh(this, false);
    }


    /**
     * Page 0 reloads the Albums tab and page 1 the Tracks tab, each found by its title, so that
     * RTL's reversed order finds them too. Any other index does nothing.
     */
    public void showTabPage(int pageIndex) {
        switch (pageIndex) {
            case 0:
                ((AlbumsTabFragment) pagerAdapter.getFragment(viewPager, tabTitles.indexOf("Albums")))
                        .refreshAdapter()
                ;
                break;
            case 1:
                ((TrackListFragment) pagerAdapter.getFragment(viewPager, tabTitles.indexOf("Tracks")))
                        .refreshList()
                ;
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // AppState is set up once and reused by later activities while its instance remains set.
        if (AppState.database == null) AppState.initDatabase(this);
        setContentView(R.layout.activity_browser_author_albums_simple);

        initToolbar();
        // initTabs assigns viewPager, and initPlayerControl passes it to the controller, so this
        // order is required.
        initTabs();
        PlayerControlView playerControlView = findViewById(R.id.playercontrolview);
        initPlayerControl(playerControlView);
        ThemeSettings.applyThemeToAll(
                getResources(),
                getWindow(),
                findViewById(R.id.appbarlayout),
                toolbar,
                tabLayout,
                null,
                playerControlView
        );
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_actions, menu);
        repeatItem = menu.findItem(R.id.action_repeat);
        // Sets the repeat icon from the current repeat state as soon as the menu item exists.
        VibrationHelper.updateRepeatIcon(getResources(), repeatItem);
        ThemeSettings.tintToolbarIcons(menu);
        initActionsMenu(menu);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
        finish();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks.
        final int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                // The settings activity replaces this one rather than stacking above it.
                finish();
                return true;
            case R.id.action_repeat:
                // Toggles the repeat mode and updates this item's icon through the helper; the
                // event is consumed by returning true.
                VibrationHelper.toggleRepeat(
                        getResources(),
                        item
                );
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onPause() {
        super.onPause();
        // When the Tracks tab is current, pausing closes its query and clears the shared query
        // flag.
        finishTrackSelection();
        playerControl.unregisterReceivers(this);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the repeat icon on every resume, so it shows the current repeat state.
        VibrationHelper.updateRepeatIcon(
                getResources(),
                repeatItem
        );
        playerControl.refresh(this, true);
        playerControl.registerReceivers(this);
    }


    @Override
    public void overridePendingTransition(int enterAnim, int exitAnim) {
        super.overridePendingTransition(enterAnim, exitAnim);
        // Every transition override also refreshes the albums page if it is current, updates the
        // repeat icon, and updates the player control with false instead of true.
        refreshAlbums();
        VibrationHelper.updateRepeatIcon(getResources(), repeatItem);
        playerControl.refresh(this, false);
    }

}
