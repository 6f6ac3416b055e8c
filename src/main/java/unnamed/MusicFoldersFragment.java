/*
 * Shows the library's folders in a RecyclerView and routes row actions to opening a folder, adding
 * its tracks to a playlist, deleting them or a popup menu. onCreate builds the adapter from
 * AppState.library.getFolders(), and onCreateView later attaches it, so view setup depends on that
 * lifecycle order. The folders field starts as the list returned by the library and is replaced by
 * the adapter's filtered list in filterFolders. Every position-based handler indexes into
 * whichever list is current. Sort choices are stored in AppState.folderSortOrder and in shared
 * preferences, and the library reorders its own folders.
 */
package unnamed;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.BrowserActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.a.FileUtils;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import java.util.ArrayList;

public class MusicFoldersFragment extends Fragment {

    /**
     * Replaced in onCreate with the list returned by AppState.library.getFolders() and later by
     * filterFolders. Positions reported by the adapter index into this list.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    private EmptyViewRecyclerView recyclerView;
    private MusicFolderAdapter adapter;
    /**
     * Created in setupRecyclerView and registered back on the adapter as its menu controller.
     */
    private SelectionController selectionController;
    /**
     * Created in onCreate. It drives the shared-element launch into the folder view and the
     * thumbnail reloads.
     */
    private ThumbnailTransition transitionHelper;
    
    // Opens the track list of the folder at the given position
    private void openFolder(View v, int pos) {
        Folder folder = folders.get(pos);
        String folderPath = folder.getPath();
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("target_tab", "folder");
        // Packs three fields separated by "|": the path, the name and the parent path, e.g.
        // "/sdcard/Music|Music|/sdcard".
        intent.putExtra("extra_data", folderPath + "|" + folder.getName() + "|" + FileUtils.parentPath(folderPath));
        intent.putExtra("position", pos);
        String artPath = folder.getArtPath();
        // The cover art path goes into the intent only while AppState.autoPlay is set. It is
        // passed to startActivityWithTransition either way.
        if (AppState.autoPlay) intent.putExtra("cover_art_path", artPath);
        // The clicked row's thumbnail container and image view are the shared elements. The
        // boolean is false for a folder whose item count is 0.
        transitionHelper.startActivityWithTransition(getActivity(), intent,
                v.findViewById(R.id.linearlayout_thumbnail), v.findViewById(R.id.imageview_thumbnail),
                artPath, pos, folder.getItemCount() > 0, "folder");
    }

    // Add to Playlist action
    private void addToPlaylist(int pos) {
        Folder folder = folders.get(pos);
        // The folder's tracks are gathered from the library by path and passed to the shared
        // playlist dialog, which is anchored on the activity's view pager.
        ArrayList<Track> tracks = AppState.library.getTracksInFolder(folder.getPath(), true);
        MediaActionDialogs.showAddToPlaylistDialog(getContext(),
                getActivity().findViewById(R.id.viewpager),
                tracks,
                new MediaActionDialogs.PlaylistAddListener() {
                    // After a successful add, the activity preloads the tabs next to this one.
                    @Override
                    public void onPlaylistAdded(String playlistTitle) {
                        ((MainActivity) getActivity()).preloadAdjacentTabs();
                    }
                });
    }

    // Delete inline
    private void deleteFolder(int pos) {
            // pos is captured here and used again in onDeleteStart, so the folders list must not
            // change between opening the dialog and the start of the deletion.
            Folder folder = folders.get(pos);
            ArrayList<Track> tracks = AppState.library.getTracksInFolder(folder.getPath(), true);
            // The listener keeps the displayed list and the adapter in step with the deletion.
            MediaActionDialogs.confirmDeleteTrackList(getContext(),
                    getActivity().findViewById(R.id.viewpager),
                    tracks,
                    true,
                    new MediaActionDialogs.DeleteListener() {
                        @Override
                        public void onDeleteStart() {
                            // Looks the folder up again by position when the deletion starts.
                            Folder folder = folders.get(pos);

                            // The identity check means the row is removed here only when folders
                            // is a filtered list. When folders is the library's own list, it is
                            // left untouched here.
                            if (folders != AppState.library.getFolders()) {
                                folders.remove(folder);
                            }
                        }
                        @Override
                        public void onDeleteFinish(int count) {
                            // The whole list is rebound once the deletion has finished.
                            adapter.notifyDataSetChanged();
                            ((MainActivity) getActivity()).preloadAdjacentTabs();
                        }
                    });

    }

    private void showItemPopup(View anchor, final int pos) {
        // The wrapper applies the theme's popup style to the menu. Gravity.END aligns the menu
        // with the anchor's end edge.
        ContextThemeWrapper wrapper =
                new ContextThemeWrapper(getActivity(), ThemeSettings.itemPopupMenuStyle);
        PopupMenu popup = new PopupMenu(wrapper, anchor, Gravity.END);

        popup.inflate(R.menu.menu_folder_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_playlist_add:
                        addToPlaylist(pos);
                        return true;
                    case R.id.action_delete:
                        deleteFolder(pos);
                        return true;
                }
                // Items outside the two cases are also reported as handled.
                return true;
            }
        });
        popup.show();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void reloadArt() {
        transitionHelper.loadThumbnail(getContext(), adapter, 1);
    }

    public void filterFolders(String filter) {
        // The adapter returns the filtered list, which becomes the source for all later position
        // lookups.
        folders = adapter.filter(filter);
        // Scrolls back to the top only when something matched. An empty result leaves the scroll
        // position as it is.
        if (folders.size() > 0) recyclerView.scrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here and in onPause. onResume refreshes only if it has been set true since then.
        AppState.playbackStarted = false;
        // setupRecyclerView attaches the adapter built here, so onCreate must run before
        // onCreateView, which the fragment lifecycle guarantees.
        folders = AppState.library.getFolders();
        adapter = new MusicFolderAdapter(folders);
        adapter.notifyDataSetChanged();
        // Actions arrive as strings. Any value other than playlist, delete or popup opens the
        // folder.
        adapter.setClickListener(new MusicFolderAdapter.FolderClickListener() {
            @Override
            public void onFolderAction(View v, String action, int position) {
                switch (action) {
                    case "playlist":
                        addToPlaylist(position);
                        break;
                    case "delete":
                        deleteFolder(position);
                        break;
                    case "popup":
                        showItemPopup(v, position);
                        break;
                    default:
                        openFolder(v, position);
                }
            }
        });
        transitionHelper = new ThumbnailTransition();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected would not run for the
        // sort menu.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_folder_fragment, menu);

        // Maps the stored order to an index, so that the ascending and descending variants check
        // the same item. For example, folder_path_desc gives 3 and checks the path item. An
        // unknown string leaves sortId at -1, and no item is checked.
        int sortId = -1;
        switch (AppState.folderSortOrder) {
            case "folder_name_asc": sortId = 0; break;
            case "folder_name_desc": sortId = 1; break;
            case "folder_path_asc": sortId = 2; break;
            case "folder_path_desc": sortId = 3; break;
            case "folder_date_added_asc": sortId = 4; break;
            case "folder_date_added_desc": sortId = 5; break;
        }
        switch (sortId) {
            case 0: case 1:
                menu.findItem(R.id.action_sort_name).setChecked(true); break;
            case 2: case 3:
                menu.findItem(R.id.action_sort_path).setChecked(true); break;
            case 4: case 5:
                menu.findItem(R.id.action_sort_date_added).setChecked(true); break;
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void applySort(MenuItem item, String sort, String defaultOrder) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        item.setChecked(true);
        String order = defaultOrder;
        // Choosing the active sort key again flips its direction, while choosing another key
        // starts at defaultOrder. With folder_name_asc stored, tapping name gives desc. With
        // folder_path_desc stored, tapping name gives asc.
        if (AppState.folderSortOrder.startsWith(sort)) {
            order = AppState.folderSortOrder.equals(sort + "asc") ? "desc" : "asc";
        }
        boolean isAsc = order.equals("asc");
        // AppState and the pref_sorting_folders_tab preference are written with the same value, so
        // they agree after every tap.
        AppState.folderSortOrder = sort + order;
        editor.putString("pref_sorting_folders_tab", sort + order);
        editor.apply();
        switch (sort) {
            case "folder_name_":     AppState.library.sortFoldersByName(isAsc, true); break;
            case "folder_path_":     AppState.library.sortFoldersByPath(isAsc, true); break;
            case "folder_date_added_": AppState.library.sortFoldersByDate(isAsc, true); break;
        }
        // The whole list is refreshed, because any row may have moved.
        adapter.notifyDataSetChanged();
        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager),
                isAsc ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_name: applySort(item, "folder_name_", "asc"); return true;
            case R.id.action_sort_path: applySort(item, "folder_path_", "asc"); return true;
            // Date starts descending, while name and path start ascending.
            case R.id.action_sort_date_added: applySort(item, "folder_date_added_", "desc"); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(view);
        return view;
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        // Tells the RecyclerView that changes to its content do not change its own size.
        recyclerView.setHasFixedSize(true);
        // Uses the adapter created in onCreate.
        recyclerView.setAdapter(adapter);
        // Built after the adapter is attached, because it takes both the recycler view and the
        // adapter.
        selectionController = new SelectionController(recyclerView, adapter, getResources());
        adapter.setMenuController(selectionController);
    }

    private void releaseResources() {
        try {
            // Once this has run, refreshList, reloadArt and filterFolders must not be called,
            // because the fields they use are null. Any exception during release is swallowed.
            folders = null; recyclerView = null; adapter = null;
            if (selectionController != null) { selectionController.release(); selectionController = null; }
            if (transitionHelper != null) { transitionHelper.release(); transitionHelper = null; }
        } catch (Exception ignored) {}
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    @Override
    public void onPause() {
        AppState.playbackStarted = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.playbackStarted) {
            ((MainActivity) getActivity()).refreshActionMenu();
            // All rows are rebound after the activity's action menu has been refreshed.
            adapter.notifyDataSetChanged();
        }
    }
}
