/*
 * Shows the library's tracks in a list and turns row actions into playback, favorites, rename,
 * vibration editing or deletion through the shared AppState and MediaActionDialogs. The tracks
 * field starts as the library's own list and is swapped for the adapter's filtered result by
 * filterTracks, so positions from the adapter index whichever list is current. A long-press style
 * "selection" action lazily builds an ActionModeController whose menu runs bulk operations on the
 * library's checked tracks. Sorting rewrites the shared sort key and its preference, and the
 * listLoaded flag decides when the current list must be handed to the player again.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.evrorex.vibeplayerfree.a.AuthorBrowserActivity;
import com.evrorex.vibeplayerfree.a.ActionModeController;
import com.evrorex.vibeplayerfree.a.FormatChecker;
import com.evrorex.vibeplayerfree.activity.MakerActivity;

import java.util.ArrayList;

public class TrackListFragment extends Fragment {

    /**
     * Reference equality with AppState.library.getTracks() tells the delete callbacks whether this
     * is a filtered copy they may edit.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private TrackAdapter adapter;
    private EmptyViewRecyclerView recyclerView;
    private SelectionController menuController;
    /**
     * Non-null only while selection mode exists; its onDestroy callback sets it back to null,
     * which isActionModeActive and the "selection" branch rely on.
     */
    private ActionModeController actionModeController;
    /**
     * True once the current tracks list has been given to the player service; cleared whenever the
     * list or the visible screen may have changed.
     */
    private boolean listLoaded = false;

    /**
     * Wraps the single track in a one-element list so the same named-playlist call serves both
     * single and bulk adds.
     */
    private void addTrackTo(String listName, int position) {
        ArrayList<Track> trackList = new ArrayList<>();
        trackList.add(tracks.get(position));
        // The viewpager view is passed as the anchor for dialogs and snackbars, so the host
        // activity must contain that id.
        MediaActionDialogs.addTracksToNamedPlaylist(getContext(), getActivity().findViewById(R.id.viewpager),
                listName, trackList, new MediaActionDialogs.PlaylistAddListener() {
                    @Override
                    public void onPlaylistAdded(String listName) {
                        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
                    }
                });
    }

    /**
     * The selection comes from the checked tracks of the full library list, not from the possibly
     * filtered tracks field.
     */
    private void addAllToPlaylist() {
        ArrayList<Track> selectedTracks = AppState.library.getCheckedTracks(AppState.library.getTracks());
        MediaActionDialogs.showAddToPlaylistDialog(getContext(), getActivity().findViewById(R.id.viewpager),
                selectedTracks, new MediaActionDialogs.PlaylistAddListener() {
                    @Override
                    public void onPlaylistAdded(String listName) {
                        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
                        // Selection mode ends only when the listener reports an add, so it ends
                        // after the user has picked a playlist.
                        finishActionMode();
                    }
                });
    }

    /**
     * Unlike addAllToPlaylist this does not end selection mode; the callers in startActionMode
     * call actionMode.finish() right after it.
     */
    private void addAllToNamedList(String listName) {
        ArrayList<Track> selectedTracks = AppState.library.getCheckedTracks(AppState.library.getTracks());
        MediaActionDialogs.addTracksToNamedPlaylist(getContext(), getActivity().findViewById(R.id.viewpager),
                listName, selectedTracks, new MediaActionDialogs.PlaylistAddListener() {
                    @Override
                    public void onPlaylistAdded(String listName) {
                        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
                    }
                });
    }

    /**
     * The track is captured before the dialog, so the callbacks remove that object even if
     * positions shift meanwhile.
     */
    private void deleteTrack(int position) {
        Track track = tracks.get(position);
        MediaActionDialogs.confirmDeleteTrack(getContext(), getActivity().findViewById(R.id.viewpager),
                track, true, new MediaActionDialogs.DeleteListener() {
                    @Override
                    public void onDeleteStart() {
                        // Only a filtered list is edited here, never the database's own list
                        if (tracks != AppState.library.getTracks()) {
                            tracks.remove(track);
                        }
                    }

                    @Override
                    public void onDeleteFinish(int mode) {
                        // Only mode 0 refreshes the list and the host activity; other modes leave
                        // the views untouched.
                        if (mode == 0) {
                            adapter.notifyDataSetChanged();
                            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
                            if (getActivity() instanceof AuthorBrowserActivity) ((AuthorBrowserActivity) getActivity()).showTabPage(0);
                        }
                    }
                });
    }

    /**
     * Removes every checked library track from a filtered list, then refreshes and ends selection
     * mode whatever mode the finish reports.
     */
    private void deleteSelectedTracks() {
        ArrayList<Track> selectedTracks = AppState.library.getCheckedTracks(AppState.library.getTracks());
        MediaActionDialogs.confirmDeleteTrackList(getContext(), getActivity().findViewById(R.id.viewpager),
                selectedTracks, true, new MediaActionDialogs.DeleteListener() {
                    @Override
                    public void onDeleteStart() {
                        for (Track track : selectedTracks) {
                            if (tracks != AppState.library.getTracks()) {
                                tracks.remove(track);
                            }
                        }
                    }

                    @Override
                    public void onDeleteFinish(int mode) {
                        adapter.notifyDataSetChanged();
                        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
                        if (getActivity() instanceof AuthorBrowserActivity) ((AuthorBrowserActivity) getActivity()).showTabPage(0);
                        finishActionMode();
                    }
                });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_name:
                sortTracks(item, "track_name_", "asc");
                return true;
            case R.id.action_sort_author:
                sortTracks(item, "author_name_", "asc");
                return true;
            case R.id.action_sort_date_added:
                sortTracks(item, "track_date_added_", "desc");
                return true;
            case R.id.action_sort_date_released:
                sortTracks(item, "track_date_released_", "desc");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        // Cleared on the way out so onStart only refreshes when playback began while this fragment was
        // away.
        AppState.playbackStarted = false;
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (AppState.playbackStarted) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refreshActionMenu();
            adapter.notifyDataSetChanged();
        }
        listLoaded = false;
    }

    /**
     * Drops the fragment's references and releases both controllers; any exception is swallowed so
     * onDestroy still completes.
     */
    private void releaseResources() {
        try {
            tracks = null;
            recyclerView = null;
            adapter = null;
            if (actionModeController != null) {
                actionModeController.release();
                actionModeController = null;
            }
            if (menuController != null) {
                menuController.release();
                menuController = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The adapter produces the filtered list, which becomes the list that playback, deletion and
     * rename positions index.
     */
    public void filterTracks(String query) {
        tracks = adapter.filterTracks(query);
        if (tracks.size() > 0) {
            // An empty result is not scrolled, as there is no position 0 to scroll to.
            recyclerView.scrollToPosition(0);
        }
        if (actionModeController != null) {
            // The controller was built with the old list reference, so it is pointed at the new
            // one to keep selection positions aligned.
            actionModeController.setTracks(tracks);
        }
        listLoaded = false;
    }

    /**
     * Example: with trackSortOrder "track_name_asc", choosing name again makes order "desc",
     * stores "track_name_desc" and sorts titles descending; choosing author instead keeps the
     * passed "asc".
     */
    private void sortTracks(MenuItem item, String criteria, String order) {
        SharedPreferences.Editor editor = androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        item.setChecked(true);
        // Choosing the current criteria again flips its direction
        if (AppState.trackSortOrder.startsWith(criteria)) {
            order = AppState.trackSortOrder.equals(criteria + "asc") ? "desc" : "asc";
        }
        boolean isAscending = order.equals("asc");
        // The new key goes both to AppState and to the "pref_sorting_tracks_tab" preference, so
        // onCreateOptionsMenu can check the right item after a restart.
        AppState.trackSortOrder = criteria + order;
        editor.putString("pref_sorting_tracks_tab", criteria + order);
        editor.apply();
        // Sorting acts on the library's list; the adapter is refreshed below so the rows follow
        // the new order.
        switch (criteria) {
            case "track_name_":
                AppState.library.sortTracksByTitle(null, isAscending);
                break;
            case "track_date_added_":
                AppState.library.sortTracksByDateAdded(null, isAscending);
                break;
            case "author_name_":
                AppState.library.sortTracksByArtist(null, isAscending);
                break;
            case "track_date_released_":
                AppState.library.sortTracksByYear(null, isAscending);
                break;
        }
        adapter.notifyDataSetChanged();
        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager),
                isAscending ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc,
                Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_track_fragment, menu);
        switch (AppState.trackSortOrder) {
            case "track_name_asc":
            case "track_name_desc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "author_name_asc":
            case "author_name_desc":
                menu.findItem(R.id.action_sort_author).setChecked(true);
                break;
            case "track_date_added_asc":
            case "track_date_added_desc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
            case "track_date_released_desc":
            case "track_date_released_asc":
                menu.findItem(R.id.action_sort_date_released).setChecked(true);
                break;
            default:
                break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so onStart does not refresh for playback that began before this fragment
        // existed.
        AppState.playbackStarted = false;
        tracks = AppState.library.getTracks();
        adapter = new TrackAdapter(tracks, false, -1);
        adapter.notifyDataSetChanged();
        adapter.setOnItemActionListener(new TrackAdapter.OnTrackActionListener() {
            @Override
            public void onItemAction(View view, String action, int position) {
                // Any action string other than the four named ones plays the tapped track.
                switch (action) {
                    case "selection":
                        if (actionModeController == null) {
                            // startActionMode assigns actionModeController before returning, so
                            // the toggle below never runs on null.
                            startActionMode();
                        }
                        actionModeController.toggleSelection(position);
                        break;
                    case "favorites":
                        addTrackTo("VibePlayer Favorites", position);
                        break;
                    case "edit":
                        showEditOptions(position);
                        break;
                    case "delete":
                        deleteTrack(position);
                        break;
                    default:
                        playTrack(position);
                        break;
                }
            }
        });
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * The controller gets both the current list, for positions, and the full library list; which
     * tracks count as checked is read back from the library by the bulk actions.
     */
    private void startActionMode() {
        actionModeController = new ActionModeController(getContext(), tracks, AppState.library.getTracks(),
                R.menu.menu_cab_track, new ActionModeController.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem item) {
                switch (item.getItemId()) {
                    // Favorites and queue end selection mode right away, while playlist and delete
                    // end it from their dialog callbacks.
                    case R.id.action_favorites_add:
                        addAllToNamedList("VibePlayer Favorites");
                        actionMode.finish();
                        break;
                    case R.id.action_queue_add:
                        addAllToNamedList("VibePlayer Queue");
                        actionMode.finish();
                        break;
                    case R.id.action_playlist_add:
                        addAllToPlaylist();
                        break;
                    case R.id.action_delete:
                        deleteSelectedTracks();
                        break;
                    case R.id.action_clear:
                        actionMode.finish();
                        // The snackbar anchors on the viewpager, so this assumes the host activity
                        // has that view.
                        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager),
                                R.string.playlist_manager_tracks_cleared, Snackbar.LENGTH_LONG).show();
                        break;
                    default:
                        return false;
                }
                return true;
            }

            @Override
            public void onDestroy() {
                // Clearing the adapter's selection and nulling the field lets the next "selection"
                // action build a fresh controller.
                adapter.clearSelection();
                actionModeController = null;
            }
        });
        // The controller is activated only when MainActivity reports a pending flag; in any other
        // host it is created but not activated here.
        if (getActivity() instanceof MainActivity && ((MainActivity) getActivity()).consumePendingFlag()) {
            actionModeController.activate();
        }
    }

    public boolean isActionModeActive() {
        return actionModeController != null;
    }

    public void finishActionMode() {
        if (actionModeController != null) {
            actionModeController.finish();
        }
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        // The application context is used for the layout manager, so it holds no reference to the
        // activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        // Fixed size tells RecyclerView that item changes do not resize the list view itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The row menu controller wraps the same adapter and is detached in releaseResources.
        menuController = new SelectionController(recyclerView, adapter, getResources());
        adapter.setController(menuController);
    }

    /**
     * The position indexes the tracks list, which is why a changed list must be handed over again
     * before the index is set.
     */
    private void playTrack(int position) {
        // The current list is handed to the player only once until it changes
        if (!listLoaded) {
            AppState.playerService.setPlaylist(tracks);
            listLoaded = true;
        }
        // setCurrentIndex comes after setPlaylist so the index refers to the list just sent.
        AppState.playerService.setCurrentIndex(position);
        AppState.playerService.loadCurrentTrack();
    }

    /**
     * Lets the host activity redraw rows after changes made elsewhere, such as a new playing
     * track.
     */
    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    /**
     * The rename listener reuses the same position, so the list must not change while the dialog
     * is open.
     */
    private void renameTrack(int position) {
        Track track = tracks.get(position);
        MediaActionDialogs.showRenameTrack(getContext(), getActivity().findViewById(R.id.viewpager),
                track, new MediaActionDialogs.RenameListener() {
                    @Override
                    public void onRenamed() {
                        adapter.notifyItemChanged(position);
                        if (AppState.playerService.getCurrentTrack() != null) {
                            // Track ids are compared rather than objects, so a renamed track
                            // matches the playing one even if they are different instances.
                            if (tracks.get(position).getId() == AppState.playerService.getCurrentTrack().getId()) {
                                if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refreshPlayer();
                                if (getActivity() instanceof AuthorBrowserActivity) ((AuthorBrowserActivity) getActivity()).stopPlayerControl();
                            }
                        }
                    }
                });
    }

    /**
     * Options are matched by their label text, so the rename branch works whatever order the list
     * holds.
     */
    private void showEditOptions(int position) {
        // Without vibration support, the only edit option is renaming, so no chooser is shown.
        if (!AppState.hasVibrator) {
            renameTrack(position);
            return;
        }
        ArrayList<String> optionsList = new ArrayList<String>();
        optionsList.add(getString(R.string.tabs_vibration_creation_option));
        optionsList.add(getString(R.string.tabs_rename_option));
        final CharSequence[] items = optionsList.toArray(new String[0]);
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.tabs_edit_title);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Any choice other than rename opens the vibration editor.
                if (items[which].toString().equals(getString(R.string.tabs_rename_option))) {
                    renameTrack(position);
                } else {
                    openVibrationEditor(position);
                }
            }
        });
        builder.show();
    }

    /**
     * Unsupported formats only show a snackbar; otherwise playback is paused before the editor
     * opens.
     */
    private void openVibrationEditor(int position) {
        Track track = tracks.get(position);
        if (!FormatChecker.isSupported(track.getPath())) {
            ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager),
                    R.string.tabs_vibration_format_not_supported, Snackbar.LENGTH_LONG).show();
            return;
        }
        AppState.playerService.pause();
        Intent intent = new Intent(getContext(), MakerActivity.class);
        intent.putExtra("target_tab", "audio");
        // The editor receives id and path joined by a pipe, for example id 42 and "/music/a.mp3"
        // give "42|/music/a.mp3".
        intent.putExtra("data", track.getId() + "|" + track.getPath());
        startActivity(intent);
    }
}
