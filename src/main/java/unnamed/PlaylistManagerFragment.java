/*
 * Edits one playlist's contents. onCreate reads the playlist ID and name from the activity intent
 * and builds a list: the playlist's own tracks first, marked selected, then library tracks sorted
 * by title. It then opens an action mode that tracks selection. Rows can be dragged to reorder,
 * tapped to toggle selection or previewed through the player service. addSelectedToPlaylist writes
 * the checked tracks back as the playlist's new contents, and applyFilter replaces the list held
 * here and in the action mode with the adapter's filtered list.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.ActionModeController;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

// Fragment for managing playlist contents - add/remove/reorder tracks
public class PlaylistManagerFragment extends Fragment {
    /**
     * Holds copies made by copyTracks, so marking rows selected leaves the library's own Track
     * objects alone.
     */
    private ArrayList<Track> tracks = new ArrayList<>();
    private EmptyViewRecyclerView recyclerView;
    private TrackAdapter adapter;
    private ActionModeController actionMode;
    private String playlistName;
    private long playlistId;
    /**
     * Number of tracks the playlist held when loaded; those tracks are the first entries of
     * tracks.
     */
    private int trackCount = 0;
    /**
     * True once the player service holds this fragment's current list; see playTrack.
     */
    private boolean saved = false;

    // Creates a copy of each track
    private ArrayList<Track> copyTracks(ArrayList<Track> source) {
        ArrayList<Track> copies = new ArrayList<>(source.size());
        // The copies come from Track's copy constructor, so selection flags set here stay on the
        // copies.
        for (Track track : source) {
            Track copy = new Track(track);
            copies.add(copy);
        }
        return copies;
    }

    private void loadTracks() {
        tracks = new ArrayList<>();
        // Collects the playlist's track IDs so library tracks already in the playlist can be
        // recognised.
        HashSet existingIds = new HashSet();
        // Apart from the favorites playlist, library tracks already in the playlist are listed a
        // second time only while duplicates in playlists are allowed.
        boolean showNonPlaylistTracks = !playlistName.equals("VibePlayer Favorites") && !AppState.noDuplicatesInPlaylists;
        ArrayList<Track> playlistTracks = copyTracks(AppState.library.getPlaylistTracks(playlistId));
        // Counted here so selectFirst can later mark exactly these leading rows, e.g. a playlist
        // of 3 tracks gives trackCount 3.
        trackCount = playlistTracks.size();
        for (Track track : playlistTracks) {
            existingIds.add(track.getId());
            track.setSelected(true);
            tracks.add(track);
        }
        ArrayList<Track> allTracks = copyTracks(AppState.library.getTracks());
        AppState.library.sortTracksByTitle(allTracks, true);
        for (Track track : allTracks) {
            // Tracks with a genre ID below -1 are always left out. Any other track is skipped only
            // when it is already in the playlist and repeats are not shown. With playlist [A, B]
            // and library [A, B, C], the list becomes A, B, A, B, C when repeats are shown and A,
            // B, C when they are not.
            if (track.getGenreId() < -1L || !showNonPlaylistTracks && existingIds.contains(track.getId()))
                continue;
            tracks.add(track);
        }
    }

    /**
     * Drops references once the fragment is destroyed and releases the action mode; any exception
     * is swallowed.
     */
    private void releaseResources() {
        try {
            tracks = null;
            recyclerView = null;
            adapter = null;
            playlistName = null;
            if (actionMode != null) {
                actionMode.release();
                actionMode = null;
            }
        } catch (Exception e) {
        }
    }

    private void startActionMode() {
        // The action mode shares the adapter's track list, so toggling selection in either
        // one changes both.
        actionMode = new ActionModeController(getContext(), tracks, adapter.getTracks(), R.menu.menu_cab_playlistmanager, new ActionModeController.Callback() {
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The clear item only ends the action mode and shows a snackbar, returning true as
                // handled; any other item returns false.
                if (item.getItemId() == R.id.action_clear) {
                    mode.finish();
                    ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.fragment_playlist_manager), R.string.playlist_manager_tracks_cleared, Snackbar.LENGTH_LONG).show();
                    return true;
                }
                return false;
            }

            @Override
            public void onDestroy() {
                // When the action mode ends, selection is cleared and the field reset, so the next
                // row tap starts a new one.
                adapter.clearSelection();
                actionMode = null;
            }
        });
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new TabTouchCallback() {
            @Override
            public void onSwiped(int position) {
            }

            @Override
            public void onMove(int fromPos, int toPos) {
                // A drag is applied as adjacent swaps so the rows in between shift by one. Moving
                // 1 to 3 swaps 1 with 2, then 2 with 3, leaving the dragged track at 3 and the
                // former 2 and 3 at 1 and 2.
                if (fromPos < toPos) {
                    for (int i = fromPos; i < toPos; ++i) {
                        Collections.swap(tracks, i, i + 1);
                    }
                } else {
                    for (int i = fromPos; i > toPos; --i) {
                        Collections.swap(tracks, i, i - 1);
                    }
                }
                // Reports only the move, so the row animates instead of the whole list redrawing.
                adapter.notifyItemMoved(fromPos, toPos);
            }
        });
        adapter.setItemTouchHelper(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void playTrack(int position) {
        // The list is handed to the player once; later plays only move the index until a filter or
        // onResume clears this flag.
        if (!saved) {
            AppState.playerService.setPlaylist(tracks);
            saved = true;
        }
        // The position indexes the list last passed to setPlaylist, which is why applyFilter
        // clears saved.
        AppState.playerService.setCurrentIndex(position);
        AppState.playerService.loadCurrentTrack();
    }

    @Override
    public void onResume() {
        // Forces the next preview to hand the list to the player again.
        saved = false;
        super.onResume();
    }

    // Finishes the action mode if one is active
    public void closeActionMode() {
        if (actionMode != null)
            actionMode.finish();
    }

    public void applyFilter(String filter) {
        // The adapter's filtered list becomes tracks, so later previews and the action mode refer
        // to the filtered rows.
        tracks = adapter.filterItems(filter);
        // Scrolls to the top only when something matched.
        if (tracks.size() > 0)
            recyclerView.scrollToPosition(0);
        if (actionMode != null)
            actionMode.setTracks(tracks);
        saved = false;
    }

    // Saves the selected tracks to the playlist
    public void addSelectedToPlaylist() {
        // Reads the checked tracks from the adapter's list and replaces the playlist's contents
        // with their IDs. It then raises two flags so other screens reload their lists and
        // playlists.
        ArrayList<Long> ids = AppState.library.getCheckedTrackIds(adapter.getTracks());
        AppState.library.replacePlaylistTracks(getContext(), ids, playlistId, playlistName);
        AppState.listNeedsRefresh = true;
        AppState.playlistsChanged = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getActivity().getIntent();
        // extra_data holds the ID and name separated by "|", e.g. "12|Road Trip" gives ID 12 and
        // name "Road Trip". A non-numeric ID makes parseLong throw, and the name is cut off at a
        // second "|".
        String[] parts = intent.getStringExtra("extra_data").split("\\|");
        playlistId = Long.parseLong(parts[0]);
        playlistName = parts[1];
        loadTracks();
        // Needs a connected player service. The list is handed over here, but saved stays false,
        // so the first preview hands it over again.
        AppState.playerService.setPlaylist(tracks);
        adapter = new TrackAdapter(tracks);
        adapter.notifyDataSetChanged();
        adapter.setItemClickListener(new TrackAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The preview image plays the row. Tapping the row toggles its selection, starting
                // a new action mode first if the previous one has ended.
                switch (view.getId()) {
                    case R.id.imageview_preview:
                        playTrack(position);
                        break;
                    case R.id.linearlayout_root:
                        if (actionMode == null)
                            startActionMode();
                        actionMode.toggleSelection(position);
                        break;
                }
            }
        });
        // The action mode starts at once with the playlist's own rows selected; trackCount is
        // passed because those rows come first.
        startActionMode();
        actionMode.selectFirst(trackCount);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared, container, false);
        // Needs the adapter built in onCreate, which the fragment lifecycle runs before
        // onCreateView.
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        // References are dropped only after the superclass has finished its own teardown.
        super.onDestroy();
        releaseResources();
    }
}
