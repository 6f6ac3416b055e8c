/*
 * Shows the tracks of one album, author, genre, folder, playlist, video folder or the recently
 * added list, picked by the "target_tab" and "extra_data" intent extras, and lets the user play,
 * sort, filter, rename, edit, delete and add them to lists. onCreate reads the extras, loads and
 * sorts the list from AppState.library, then builds the adapter, recycler view and player
 * controls, plus either the header or a toolbar depending on AppState.autoPlay. Item taps, header
 * buttons, menu items and the selection action mode all call back into private methods that change
 * the shared tracks list and refresh the adapter. Playback goes through AppState.playerService,
 * which is handed the whole list as its queue on the first play. Sort choices are kept per tab,
 * both in AppState fields and in shared preferences.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.material.appbar.AppBarLayout;
import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

import com.evrorex.vibeplayerfree.a.ActionModeController;
import com.evrorex.vibeplayerfree.activity.MakerActivity;
import unnamed.AppState;
import unnamed.BrowserHeader;
import com.evrorex.vibeplayerfree.a.FormatChecker;
import unnamed.MediaActionDialogs;
import unnamed.PlayerController;
import unnamed.SearchMenuHandler;
import unnamed.SelectionController;
import unnamed.ThemeSettings;
import unnamed.Track;
import unnamed.TrackAdapter;
import unnamed.VibrationHelper;

public class BrowserActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private MenuItem repeatItem;
    /**
     * The list shown by the adapter and sent to the player as its queue; loadTracks, filterTracks
     * and reloadTracks replace it with a new list rather than changing it in place.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private EmptyViewRecyclerView recyclerView;
    private TrackAdapter adapter;
    /**
     * True once the current tracks list has been handed to the player as its queue; filtering,
     * reloading and resuming clear it so the next play sends the list again.
     */
    private boolean queueSent = false;
    /**
     * Orientation captured at the end of onCreate; back and up compare it with the current one to
     * tell whether the configuration changed since.
     */
    private int orientation;
    /**
     * Current sort key such as "track_name_asc"; it stays empty until a sort is applied, and while
     * it is empty no sort menu item gets checked.
     */
    private String sortOrder = "";

    private String targetTab, extraData, coverArtPath;
    private int position;
    private boolean transitionEnabled = false;
    /**
     * Set once data shown here has changed; from then on, back and up call finish() instead of the
     * reverse shared-element transition.
     */
    private boolean transitionHandled = false;

    private SearchMenuHandler menuHelper;
    private PlayerController playerControls;
    private BrowserHeader headerView;
    private ActionModeController selectionBar;
    private SelectionController recyclerHelper;

    /**
     * Chooses the extra menu for the tab, then checks the sort item that matches sortOrder;
     * "playlist" and unknown tabs get no extra menu, and an empty or unknown sortOrder returns
     * without checking anything.
     */
    private void inflateBrowserMenu(MenuInflater inflater, Menu menu) {
        int mode;

        switch (targetTab) {
            case "album":
                mode = 0;
                break;
            case "author":
                mode = 1;
                break;
            case "genre":
                mode = 2;
                break;
            case "folder":
                mode = 3;
                break;
            case "last_added":
                mode = 4;
                break;
            case "videos":
                mode = 5;
                break;
            default:
                mode = -1;
        }

        // Genre, folder and last_added share the genre menu; only the album menu carries the track
        // numbering toggle, whose check state mirrors AppState.placeholderTrackNumbers.
        switch (mode) {
            case 0:
                inflater.inflate(R.menu.menu_browser_album_fragment, menu);
                if (AppState.placeholderTrackNumbers) {
                    menu.findItem(R.id.action_track_numbering).setChecked(true);
                }
                break;
            case 1:
                inflater.inflate(R.menu.menu_browser_author_fragment, menu);
                break;
            case 2:
            case 3:
            case 4:
                inflater.inflate(R.menu.menu_browser_genre_fragment, menu);
                break;
            case 5:
                inflater.inflate(R.menu.menu_browser_videos_fragment, menu);
                break;
        }

        // mode is reused here: the sort key is first mapped to a code whose ascending and
        // descending variants sit next to each other, then each pair is mapped to one menu item
        // id, e.g. "track_number_desc" gives 3, which checks action_sort_track_number.
        switch (sortOrder) {
            case "album_name_asc":
                mode = 4;
                break;
            case "album_name_desc":
                mode = 5;
                break;
            case "author_name_asc":
                mode = 6;
                break;
            case "author_name_desc":
                mode = 7;
                break;
            case "track_date_added_asc":
                mode = 8;
                break;
            case "track_date_added_desc":
                mode = 9;
                break;
            case "track_date_released_asc":
                mode = 10;
                break;
            case "track_date_released_desc":
                mode = 11;
                break;
            case "track_name_asc":
                mode = 0;
                break;
            case "track_name_desc":
                mode = 1;
                break;
            case "track_number_asc":
                mode = 2;
                break;
            case "track_number_desc":
                mode = 3;
                break;
            default:
                mode = -1;
        }

        switch (mode) {
            case 0:
            case 1:
                mode = R.id.action_sort_name;
                break;
            case 2:
            case 3:
                mode = R.id.action_sort_track_number;
                break;
            case 4:
            case 5:
                mode = R.id.action_sort_album;
                break;
            case 6:
            case 7:
                mode = R.id.action_sort_author;
                break;
            case 8:
            case 9:
                mode = R.id.action_sort_date_added;
                break;
            case 10:
            case 11:
                mode = R.id.action_sort_date_released;
                break;
            default:
                return;
        }
        menu.findItem(mode).setChecked(true);
    }

    /**
     * The adapter receives the tracks list loaded by loadTracks, so this must run after it and
     * before setupRecyclerView.
     */
    private void setupAdapter() {
        adapter = new TrackAdapter(tracks, getSortCategory());
        adapter.notifyDataSetChanged();
        adapter.setOnItemActionListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onItemAction(View view, String action, int position) {
                // Routes row actions by their string; any action not listed here, including a
                // plain tap, plays the track at that position.
                switch (action) {
                    case "edit":
                        showEditOptions(position);
                        break;
                    case "delete":
                        deleteTrack(position);
                        break;
                    case "selection":
                        // The action mode is created on the first selected row, so selectionBar is
                        // never null when toggleItem runs.
                        if (selectionBar == null) {
                            startSelectionMode();
                        }
                        selectionBar.toggleSelection(position);
                        break;
                    case "favorites":
                        addToFavorites("VibePlayer Favorites", position);
                        break;
                    default:
                        playTrack(position);
                        break;
                }
            }
        });
    }

    private void setupHeader() {
        // When the intent gave no cover art path, the library picks one from the loaded tracks.
        if (coverArtPath == null) {
            coverArtPath = AppState.library.getAlbumArtUri(tracks);
        }
        headerView = new BrowserHeader(this, transitionEnabled, targetTab, coverArtPath, extraData, position, tracks.size(), new BrowserHeader.PlayAllListener() {
            @Override
            public void onPlayAll() {
                // Play-all starts at index 0 only when the list is not empty, which keeps
                // playTrack from running against an empty queue.
                if (tracks.size() > 0) {
                    playTrack(0);
                }
            }
        }, new BrowserHeader.FilterListener() {
            @Override
            public void onFilter(String query) {
                filterTracks(query);
            }
        });
    }

    private void startSelectionMode() {
        // Playlist and video lists use the playlist action menu; all other tabs use the track one.
        int menuRes = targetTab.equals("playlist") || targetTab.equals("videos") ? R.menu.menu_cab_playlist : R.menu.menu_cab_track;
        selectionBar = new ActionModeController(this, tracks, adapter.getTracks(), menuRes, new ActionModeController.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_delete:
                        deleteSelectedTracks();
                        return true;
                    case R.id.action_playlist_add:
                        addToPlaylist();
                        return true;
                    case R.id.action_favorites_add:
                        addAllToList("VibePlayer Favorites");
                        // Favorites and queue additions end the action mode right away, whereas
                        // delete and playlist add end it from their own completion callbacks.
                        mode.finish();
                        return true;
                    case R.id.action_queue_add:
                        addAllToList("VibePlayer Queue");
                        mode.finish();
                        return true;
                    case R.id.action_clear:
                        mode.finish();
                        ThemeSettings.makeSnackbar(findViewById(R.id.coordinatorlayout), R.string.playlist_manager_tracks_cleared, 0).show();
                        return true;
                }
                return false;
            }

            @Override
            public void onDestroy() {
                // Clears the row selection and drops the controller, so isSelectionActive turns
                // false and the next selected row builds a fresh action mode.
                adapter.clearSelection();
                selectionBar = null;
            }
        });
    }

    private void setupPlayerControls(PlayerControlView view) {
        playerControls = new PlayerController(this, view, findViewById(R.id.coordinatorlayout), new PlayerController.PlayerCallback() {
            @Override
            public void onControlsTap() {
                // While rows are being selected, tapping the player bar does not leave for the
                // now-playing screen.
                if (!isSelectionActive()) {
                    openNowPlaying();
                }
            }
        });
        playerControls.attachPlayer(true);
    }

    private void setupRecyclerView() {
        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setEmptyView(findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The selection controller is given back to the adapter so the two can work together on
        // row selection.
        recyclerHelper = new SelectionController(recyclerView, adapter, getResources());
        adapter.setController(recyclerHelper);
    }

    private void setupMenuHelper(Menu menu) {
        menuHelper = new SearchMenuHandler(this, menu, new SearchMenuHandler.SearchListener() {
            @Override
            public void search(String query) {
                filterTracks(query);
            }

            @Override
            public void onSearchExpanded() {
            }

            @Override
            public void onSearchCollapsed() {
            }
        });
    }

    /**
     * Used only in the simple layout; in the header layout the toolbar comes from BrowserHeader
     * instead.
     */
    private void setupToolbar() {
        toolbar = findViewById(R.id.toolbar);
        ThemeSettings.styleToolbar(toolbar, false, false);
        setSupportActionBar(toolbar);
        VibrationHelper.updateRepeatIcon(getResources(), toolbar.getMenu().findItem(R.id.action_repeat));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    /**
     * Called after a rename or delete; it raises the AppState flags and, when a shared-element
     * transition opened this screen, stops back and up from playing it in reverse.
     */
    private void markDataChanged() {
        AppState.playbackStarted = true;
        AppState.scanInProgress = true;
        if (transitionEnabled) {
            transitionHandled = true;
        }
    }

    /**
     * In the videos tab, unless AppState.videoListeningMode is set, the video player opens instead of
     * queueing. Otherwise the list is queued only once, e.g. tapping rows 2 and then 5 sets the
     * queue on the first tap and afterwards only moves the queue position.
     */
    private void playTrack(int position) {
        if (targetTab.equals("videos") && !AppState.videoListeningMode) {
            openVideo(position);
            return;
        }
        if (!queueSent) {
            AppState.playerService.setPlaylist(tracks);
            queueSent = true;
        }
        AppState.playerService.setCurrentIndex(position);
        AppState.playerService.loadCurrentTrack();
    }

    /**
     * Missing extras leave null strings, position 0 and transition off.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        targetTab = intent.getStringExtra("target_tab");
        extraData = intent.getStringExtra("extra_data");
        coverArtPath = intent.getStringExtra("cover_art_path");
        position = intent.getIntExtra("position", 0);
        transitionEnabled = intent.getBooleanExtra("transition", false);
    }

    private void editTrackInfo(int position) {
        Track currentTrack = tracks.get(position);
        MediaActionDialogs.showRenameTrack(this, findViewById(R.id.coordinatorlayout), currentTrack, new MediaActionDialogs.RenameListener() {
            @Override
            public void onRenamed() {
                // After the rename, refreshes the row; if the renamed track has the same id as the
                // playing one, the player controls are refreshed too.
                adapter.notifyItemChanged(position);
                if (AppState.playerService.getCurrentTrack() != null && tracks.get(position).getId() == AppState.playerService.getCurrentTrack().getId()) {
                    playerControls.refreshIfShown(BrowserActivity.this);
                }
                markDataChanged();
            }
        });
    }

    /**
     * Stores the chosen order in the AppState field for the tab; each tab uses the same field that
     * loadTracks reads back for it, so album pairs with browserAlbumSortOrder and videos with
     * browserVideosSortOrder. Playlist and unknown tabs store nothing.
     */
    private void saveSortOrder(String order) {
        int mode;

        switch (targetTab) {
            case "album":
                mode = 0;
                break;
            case "author":
                mode = 1;
                break;
            case "genre":
                mode = 2;
                break;
            case "folder":
                mode = 3;
                break;
            case "last_added":
                mode = 4;
                break;
            case "videos":
                mode = 5;
                break;
            default:
                mode = -1;
        }

        switch (mode) {
            case 0:
                AppState.browserAlbumSortOrder = order;
                break;
            case 1:
                AppState.artistTrackSortOrder = order;
                break;
            case 2:
                AppState.browserGenreSortOrder = order;
                break;
            case 3:
                AppState.browserFolderSortOrder = order;
                break;
            case 4:
                AppState.trackDateSortOrder = order;
                break;
            case 5:
                AppState.browserVideosSortOrder = order;
                break;
        }
    }

    /**
     * When AppState.hasVibrator is set, a dialog offers the track editor or rename; otherwise
     * the rename dialog opens directly.
     */
    private void showEditOptions(final int position) {
        if (AppState.hasVibrator) {
            ArrayList<String> options = new ArrayList();
            options.add(getString(R.string.tabs_vibration_creation_option));
            options.add(getString(R.string.tabs_rename_option));

            final CharSequence[] items = options.toArray(new String[0]);
            AlertDialog.Builder builder = new AlertDialog.Builder(this, ThemeSettings.alertDialogStyle);
            builder.setTitle(R.string.tabs_edit_title);
            builder.setItems(items, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    // The chosen option is told apart by comparing its label with the rename
                    // string, so any other entry opens the track editor.
                    if (items[item].toString().equals(getString(R.string.tabs_rename_option))) {
                        editTrackInfo(position);
                    } else {
                        openTrackEditor(position);
                    }
                }
            });
            builder.show();
        } else {
            editTrackInfo(position);
        }
    }

    /**
     * Video lists use the library's video sort; every other tab uses the track sort.
     */
    private void sortByDateAdded(boolean isVideos, boolean isAscending) {
        if (isVideos) {
            AppState.library.sortVideosByDateAdded(tracks, isAscending);
        } else {
            AppState.library.sortTracksByDateAdded(tracks, isAscending);
        }
    }

    private void sortByTrackName(boolean isVideos, boolean isAscending) {
        if (isVideos) {
            AppState.library.sortVideosByName(tracks, isAscending);
        } else {
            AppState.library.sortTracksByTitle(tracks, isAscending);
        }
    }

    private void openNowPlaying() {
        Intent intent = new Intent(this, NowPlayingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // Request code 1 is the one onActivityResult reacts to.
        startActivityForResult(intent, 1);
    }

    private void openPlaylistPicker() {
        // Playback is paused before the picker opens, and the current extra_data is passed on to
        // it.
        AppState.playerService.pause();
        Intent intent = new Intent(this, PlaylistManagerActivity.class);
        intent.putExtra("extra_data", getIntent().getStringExtra("extra_data"));
        startActivityForResult(intent, 1);
    }

    private void openSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        // This activity finishes once settings are opened, so returning from settings does not
        // come back to it.
        finish();
    }

    private void openTrackEditor(int position) {
        Track track = tracks.get(position);
        // Formats FormatChecker rejects only get a snackbar; playback is left running and no
        // editor opens.
        if (!FormatChecker.isSupported(track.getPath())) {
            ThemeSettings.makeSnackbar(findViewById(R.id.coordinatorlayout), R.string.tabs_vibration_format_not_supported, 0).show();
            return;
        }
        AppState.playerService.pause();
        Intent intent = new Intent(this, MakerActivity.class);
        intent.putExtra("target_tab", targetTab.equals("videos") ? "video" : "audio");
        // The editor receives "id|path", together with "video" or "audio" as its target_tab
        // depending on this tab.
        intent.putExtra("data", track.getId() + "|" + track.getPath());
        startActivity(intent);
    }

    private void openVideo(int position) {
        AppState.playerService.pause();
        Track track = tracks.get(position);
        Intent intent = new Intent(this, VideoPlayerActivity.class);
        // The extra is "id|path|kind", where kind is "audio" when getMediaTypeCode returns -10 and
        // "video" otherwise.
        intent.putExtra("extra_data", track.getId() + "|" + track.getPath() + "|" + (track.getGenreId() == -10 ? "audio" : "video"));
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    /**
     * Runs on every pause: ends any selection mode and clears AppState.isShuffling.
     */
    private void resetState() {
        finishSelection();
        AppState.isShuffling = false;
    }

    /**
     * Wraps the single track in a one-element list so the shared add-to-list dialog can take it.
     */
    private void addToFavorites(String listName, int trackIndex) {
        ArrayList playlist = new ArrayList();
        playlist.add(tracks.get(trackIndex));

        MediaActionDialogs.addTracksToNamedPlaylist(this, findViewById(R.id.coordinatorlayout), listName, playlist, new MediaActionDialogs.PlaylistAddListener() {
            @Override
            public void onPlaylistAdded(String listName) {
                AppState.listNeedsRefresh = true;
            }
        });
    }

    private void addToPlaylist() {
        // Only the rows selected in the adapter are added; after a successful add the selection
        // mode ends.
        final ArrayList playlist = AppState.library.getCheckedTracks(adapter.getTracks());

        MediaActionDialogs.showAddToPlaylistDialog(this, findViewById(R.id.coordinatorlayout), playlist, new MediaActionDialogs.PlaylistAddListener() {
            @Override
            public void onPlaylistAdded(String selectedList) {
                AppState.listNeedsRefresh = true;
                finishSelection();
            }
        });
    }

    private void addAllToList(String listName) {
        final ArrayList playlist = AppState.library.getCheckedTracks(adapter.getTracks());

        MediaActionDialogs.addTracksToNamedPlaylist(this, findViewById(R.id.coordinatorlayout), listName, playlist, new MediaActionDialogs.PlaylistAddListener() {
            @Override
            public void onPlaylistAdded(String listName) {
                AppState.listNeedsRefresh = true;
            }
        });
    }

    /**
     * The track leaves the local list and the adapter as soon as deletion starts; the adapter
     * refresh, changed-data flags and header count update happen only when the delete reports zero
     * failures.
     */
    private void deleteTrack(final int position) {
        final Track track = tracks.get(position);
        boolean isAudio = !targetTab.equals("videos");
        MediaActionDialogs.confirmDeleteTrack(this, findViewById(R.id.coordinatorlayout), track, isAudio, new MediaActionDialogs.DeleteListener() {
            @Override
            public void onDeleteStart() {
                tracks.remove(track);
                adapter.removeTrack(track);
            }

            @Override
            public void onDeleteFinish(int failures) {
                if (failures == 0) {
                    adapter.notifyDataSetChanged();
                    markDataChanged();
                    if (AppState.autoPlay) {
                        // The header exists only in the autoPlay layout, so the count is updated
                        // just there.
                        headerView.updateTrackCount(0, tracks.size());
                    }
                }
            }
        });
    }

    /**
     * Unlike the single delete, the list is refreshed and the selection ends whatever the failure
     * count.
     */
    private void deleteSelectedTracks() {
        final ArrayList<Track> toDelete = AppState.library.getCheckedTracks(adapter.getTracks());
        boolean isAudio = !targetTab.equals("videos");
        MediaActionDialogs.confirmDeleteTrackList(this, findViewById(R.id.coordinatorlayout), toDelete, isAudio, new MediaActionDialogs.DeleteListener() {
            @Override
            public void onDeleteStart() {
                for (Track track : toDelete) {
                    tracks.remove(track);
                    adapter.removeTrack(track);
                }
            }

            @Override
            public void onDeleteFinish(int failures) {
                adapter.notifyDataSetChanged();
                markDataChanged();
                if (AppState.autoPlay) {
                    headerView.updateTrackCount(0, tracks.size());
                }
                finishSelection();
            }
        });
    }

    /**
     * Nulls every field and releases each helper that was built; any exception is swallowed so
     * onDestroy still reaches finish().
     */
    private void releaseViews() {
        try {
            toolbar = null;
            repeatItem = null;
            tracks = null;
            recyclerView = null;
            adapter = null;
            targetTab = null;
            extraData = null;
            coverArtPath = null;
            sortOrder = null;

            if (menuHelper != null) {
                menuHelper.release();
                menuHelper = null;
            }
            if (playerControls != null) {
                playerControls.release();
                playerControls = null;
            }
            if (headerView != null) {
                headerView.release();
                headerView = null;
            }
            if (selectionBar != null) {
                selectionBar.release();
                selectionBar = null;
            }
            if (recyclerHelper != null) {
                recyclerHelper.release();
                recyclerHelper = null;
            }
        } catch (Exception e) {
            // Ignored
        }
    }

    /**
     * Picks the adapter's category code in this order: album with AppState.placeholderTrackNumbers gives
     * 1, videos gives 3, extra data naming the favorites list gives 2, anything else 0; e.g. an
     * album tab with the flag off falls through to the favorites test.
     */
    private int getSortCategory() {
        if (targetTab.equals("album") && AppState.placeholderTrackNumbers) {
            return 1;
        }
        if (targetTab.equals("videos")) {
            return 3;
        }
        if (extraData.contains("VibePlayer Favorites")) {
            return 2;
        }
        return 0;
    }

    private void toggleAudioOnly(MenuItem item) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        // The new value is the inverse of the item's current check state; it is applied to
        // AppState, to the item and to preferences.
        AppState.videoListeningMode = !item.isChecked();
        item.setChecked(AppState.videoListeningMode);
        editor.putBoolean("pref_video_listening_mode_enabled", AppState.videoListeningMode);
        editor.apply();
    }

    /**
     * Records the order so the menu can check it and applySort can spot a repeated choice, then
     * sorts with the track or video sorter.
     */
    private void setSortMode(String order, boolean isAudioTab) {
        sortOrder = order;
        if (isAudioTab) {
            AppState.library.sortTracksByKey(tracks, order);
        } else {
            AppState.library.sortVideosByKey(tracks, order);
        }
    }

    /**
     * Works out the direction, saves it in sortOrder, in AppState and in preferences under a key
     * built from the tab, then sorts the list and shows which direction was applied.
     */
    private void applySort(MenuItem item, String tabKey, String orderPrefix, String defaultDirection) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        item.setChecked(true);

        // Selecting the active sort again flips its direction
        String direction = defaultDirection;
        // Example: with sortOrder "track_name_asc", choosing name again gives "track_name_desc";
        // choosing date added instead uses its default, giving "track_date_added_desc".
        if (sortOrder.startsWith(orderPrefix)) {
            direction = sortOrder.equals(orderPrefix + "asc") ? "desc" : "asc";
        }

        boolean isAscending = direction.equals("asc");
        sortOrder = orderPrefix + direction;
        saveSortOrder(orderPrefix + direction);
        // e.g. the album tab is saved under "pref_sorting_browser_album_tab".
        editor.putString("pref_sorting_browser_" + tabKey + "_tab", orderPrefix + direction);
        editor.apply();

        switch (orderPrefix) {
            case "album_name_":
                AppState.library.sortTracksByAlbum(tracks, isAscending);
                break;
            case "author_name_":
                AppState.library.sortTracksByArtist(tracks, isAscending);
                break;
            case "track_date_added_":
                sortByDateAdded(targetTab.equals("videos"), isAscending);
                break;
            case "track_date_released_":
                AppState.library.sortTracksByYear(tracks, isAscending);
                break;
            case "track_name_":
                sortByTrackName(targetTab.equals("videos"), isAscending);
                break;
            case "track_number_":
                AppState.library.sortTracksByTrackNumber(tracks, isAscending);
                break;
        }

        adapter.notifyDataSetChanged();
        ThemeSettings.makeSnackbar(findViewById(R.id.coordinatorlayout),
                isAscending ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, 0).show();
    }

    private void loadTracks() {
        // The part of extra_data before the first "|" is the id, e.g. "42|name" gives "42"; it is
        // parsed as a long except for folder and video tabs, which use it as a path string.
        String listId = extraData.split("\\|")[0];
        switch (targetTab) {
            case "album":
                tracks = AppState.library.getTracksByAlbum(Long.parseLong(listId));
                setSortMode(AppState.browserAlbumSortOrder, true);
                return;
            case "author":
                tracks = AppState.library.getTracksByArtist(Long.parseLong(listId));
                setSortMode(AppState.artistTrackSortOrder, true);
                return;
            case "genre":
                tracks = AppState.library.getTracksByGenre(Long.parseLong(listId));
                setSortMode(AppState.browserGenreSortOrder, true);
                return;
            case "folder":
                tracks = AppState.library.getTracksInFolder(listId, true);
                setSortMode(AppState.browserFolderSortOrder, true);
                return;
            case "last_added":
                tracks = AppState.library.getRecentTracks();
                setSortMode(AppState.trackDateSortOrder, true);
                return;
            case "videos":
                tracks = AppState.library.getTracksInFolder(listId, false);
                setSortMode(AppState.browserVideosSortOrder, false);
                return;
            // Playlists keep the library's order: no sort is applied, so sortOrder stays empty.
            case "playlist":
                tracks = AppState.library.getPlaylistTracks(Long.parseLong(listId));
                return;
            default:
                return;
        }
    }

    /**
     * Flips the flag from the item's current state, saves it, and switches the adapter between
     * view types 1 and 0 before redrawing every row.
     */
    private void toggleTrackNumbering(MenuItem item) {
        AppState.placeholderTrackNumbers = !item.isChecked();
        item.setChecked(AppState.placeholderTrackNumbers);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("pref_placeholder_track_number_enabled", AppState.placeholderTrackNumbers);
        editor.apply();
        adapter.setViewType(AppState.placeholderTrackNumbers ? 1 : 0);
        adapter.notifyDataSetChanged();
    }

    public boolean isSelectionActive() {
        return selectionBar != null;
    }

    /**
     * Re-reads the playlist through the adapter and clears queueSent, so the next play queues
     * the new contents.
     */
    public void reloadTracks() {
        String listId = extraData.split("\\|")[0];
        tracks = adapter.reloadPlaylist(Long.parseLong(listId));
        adapter.notifyDataSetChanged();
        if (AppState.autoPlay) {
            headerView.updateTrackCount(1, tracks.size());
        }
        queueSent = false;
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Compared with the orientation from onCreate: the reverse transition runs only when it is
        // enabled, no data has changed and the orientation is the same.
        boolean configChanged = orientation != getResources().getConfiguration().orientation;
        if (transitionEnabled && !transitionHandled && !configChanged) {
            supportFinishAfterTransition();
        } else {
            finish();
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on results for request code 1, in the playlist tab, and when
        // AppState.playlistsChanged is set.
        if (requestCode != 1 || !targetTab.equals("playlist") || !AppState.playlistsChanged) {
            return;
        }
        AppState.playlistsChanged = false;
        // The search is cleared in whichever widget owns it, the header or the toolbar search,
        // before the list is reloaded.
        if (AppState.autoPlay) {
            headerView.resetSearch();
        } else {
            menuHelper.collapseSearch();
        }
        reloadTracks();
        if (transitionEnabled) {
            AppState.playbackStarted = true;
            transitionHandled = true;
        }
    }

    @Override
    public void onBackPressed() {
        boolean configChanged = orientation != getResources().getConfiguration().orientation;
        // Default back handling runs only when no changed-data transition is pending and the
        // orientation is unchanged; every other case calls finish().
        if (!transitionEnabled || !transitionHandled) {
            if (!configChanged) {
                super.onBackPressed();
                return;
            }
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a running player service the app restarts.
        if (AppState.playerService == null) {
            AppState.restartApp(this);
        }

        // AppState.autoPlay picks the layout with the header or the simple one, and the same flag
        // later decides between setupHeader and setupToolbar.
        setContentView(AppState.autoPlay ? R.layout.activity_browser_header : R.layout.activity_browser_simple);
        // The order matters: extras are needed to load tracks, and the loaded tracks are needed to
        // build the adapter.
        readIntentExtras();
        loadTracks();
        setupAdapter();

        // Cleared here so only playlist changes made after this screen opened trigger a reload in
        // onActivityResult.
        AppState.playlistsChanged = false;

        final PlayerControlView playerView = findViewById(R.id.playercontrolview);
        setupPlayerControls(playerView);
        setupRecyclerView();

        if (AppState.autoPlay) {
            setupHeader();
        } else {
            setupToolbar();
        }

        // The themed toolbar comes from the header in the autoPlay layout and from setupToolbar
        // otherwise.
        ThemeSettings.applyThemeToPlayer(getResources(), getWindow(),
                (AppBarLayout) findViewById(R.id.appbarlayout), AppState.autoPlay ? headerView.getToolbar() : toolbar, playerView, AppState.autoPlay);
        orientation = getResources().getConfiguration().orientation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseViews();
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Playlists use their own base action menu; tab-specific items are added on top of it.
        int menuRes = targetTab.equals("playlist") ? R.menu.menu_actions_playlist_browser : R.menu.menu_actions;
        inflater.inflate(menuRes, menu);
        inflateBrowserMenu(inflater, menu);

        // The repeat item is kept so onResume can refresh its icon.
        repeatItem = menu.findItem(R.id.action_repeat);
        VibrationHelper.updateRepeatIcon(getResources(), repeatItem);
        ThemeSettings.tintToolbarIcons(menu);

        if (targetTab.equals("videos")) {
            menu.findItem(R.id.action_audio_only).setChecked(AppState.videoListeningMode);
        }

        // Search is wired to the header in the autoPlay layout, otherwise to a SearchMenuHandler
        // on this menu.
        if (AppState.autoPlay) {
            headerView.setupMenu(menu);
        } else {
            setupMenuHelper(menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_audio_only:
                toggleAudioOnly(item);
                return true;
            case R.id.action_repeat:
                VibrationHelper.toggleRepeat(getResources(), item);
                return true;
            case R.id.action_settings:
                openSettings();
                return true;
            // Date sorts start descending on first choice; every other sort starts ascending.
            case R.id.action_sort_album:
                applySort(item, targetTab, "album_name_", "asc");
                return true;
            case R.id.action_sort_author:
                applySort(item, targetTab, "author_name_", "asc");
                return true;
            case R.id.action_sort_date_added:
                applySort(item, targetTab, "track_date_added_", "desc");
                return true;
            case R.id.action_sort_date_released:
                applySort(item, targetTab, "track_date_released_", "desc");
                return true;
            case R.id.action_sort_name:
                applySort(item, targetTab, "track_name_", "asc");
                return true;
            case R.id.action_sort_track_number:
                applySort(item, targetTab, "track_number_", "asc");
                return true;
            case R.id.action_playlist_add:
                openPlaylistPicker();
                return true;
            case R.id.action_track_numbering:
                toggleTrackNumbering(item);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resetState();
        // Receivers unregistered here are registered again in onResume, so the two calls stay
        // paired.
        if (!AppState.autoPlay || AppState.selectedTab == 0) {
            overridePendingTransition(0, 0);
        }
        playerControls.unregisterReceivers(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears queueSent so the first play after returning sends the list to the player again.
        queueSent = false;
        VibrationHelper.updateRepeatIcon(getResources(), repeatItem);
        playerControls.refresh(this, true);
        playerControls.registerReceivers(this);
    }

    public void finishSelection() {
        if (selectionBar != null) {
            selectionBar.finish();
        }
    }

    /**
     * The adapter returns the filtered list, which becomes tracks; the selection bar gets the same
     * list, and the next play queues only the filtered tracks.
     */
    public void filterTracks(String query) {
        tracks = adapter.filterTracks(query);
        if (tracks.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
        if (selectionBar != null) {
            selectionBar.setTracks(tracks);
        }
        queueSent = false;
    }
}
