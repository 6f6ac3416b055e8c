/*
 * Shows the library's albums in a RecyclerView as a normal grid, a compact grid or a list, and
 * lets the user sort, filter, add to a playlist, rename, delete and open them. onCreate builds the
 * adapter before onCreateView builds the RecyclerView, because setupRecyclerView attaches that
 * adapter and gives it a SelectionController. View mode and sort order are kept in static AppState
 * fields and also written to default SharedPreferences, and the options menu reads them back to
 * check its items. Row actions arrive from the adapter listener or a popup menu as a position that
 * indexes into albums.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.BrowserActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.evrorex.vibeplayerfree.a.AuthorBrowserActivity;

import java.util.ArrayList;

public class AlbumsTabFragment extends Fragment {

    private AlbumAdapter adapter;
    private EmptyViewRecyclerView recyclerView;
    private int spacing;
    /**
     * Starts as the library's own list. filterAlbums replaces it with the adapter's filter result,
     * which deleteAlbum tells apart by reference.
     */
    private ArrayList<Album> albums = new ArrayList<>();
    /**
     * Created in setupRecyclerView once the adapter is attached, and released in releaseResources.
     */
    private SelectionController layoutHelper;
    /**
     * Created in onCreate and used for thumbnail loading and for the shared-element launch of the
     * detail screen.
     */
    private ThumbnailTransition artLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These flags are cleared here and in onPause, so onResume only acts on values set by
        // other code after this fragment was created or last paused.
        AppState.playbackStarted = false;
        AppState.albumGridColumnsChanged = false;
        // The list must be fetched before setupAdapter, because the adapter is built over this
        // exact list.
        albums = AppState.library.getAlbums();
        setupAdapter();
        artLoader = new ThumbnailTransition();
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(layout);
        return layout;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_album_fragment, menu);
        // Both directions of a sort map to one item, because re-selecting that item flips the
        // direction. An unrecognised key leaves no sort item checked.
        switch (AppState.albumSortOrder) {
            case "album_name_asc":
            case "album_name_desc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "author_name_asc":
            case "author_name_desc":
                menu.findItem(R.id.action_sort_author).setChecked(true);
                break;
            case "album_date_added_asc":
            case "album_date_added_desc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
            case "album_date_released_asc":
            case "album_date_released_desc":
                menu.findItem(R.id.action_sort_date_released).setChecked(true);
                break;
        }
        // Checks the item for the stored view mode so the menu matches the layout built in
        // setupRecyclerView.
        switch (AppState.albumGridViewType) {
            case "album_grid":
                menu.findItem(R.id.action_view_mode_grid_normal).setChecked(true);
                break;
            case "album_grid_compact":
                menu.findItem(R.id.action_view_mode_grid_compact).setChecked(true);
                break;
            case "album_list":
                menu.findItem(R.id.action_view_mode_list).setChecked(true);
                break;
        }
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Name and author sorts start ascending and date sorts start descending. setSortOrder
        // ignores this default when that sort type is already active.
        switch (item.getItemId()) {
            case R.id.action_view_mode_grid_normal:
                setViewMode(item, "album_grid");
                return true;
            case R.id.action_view_mode_grid_compact:
                setViewMode(item, "album_grid_compact");
                return true;
            case R.id.action_view_mode_list:
                setViewMode(item, "album_list");
                return true;
            case R.id.action_sort_name:
                setSortOrder(item, "album_name_", "asc");
                return true;
            case R.id.action_sort_author:
                setSortOrder(item, "author_name_", "asc");
                return true;
            case R.id.action_sort_date_released:
                setSortOrder(item, "album_date_released_", "desc");
                return true;
            case R.id.action_sort_date_added:
                setSortOrder(item, "album_date_added_", "desc");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        AppState.playbackStarted = false;
        AppState.albumGridColumnsChanged = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds the grid with the column count for the current orientation, chosen from the
        // portrait or landscape setting.
        if (AppState.albumGridColumnsChanged)
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),
                    getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                    ? AppState.gridColumnsPortrait
                    : AppState.gridColumnsLandscape));
        // The activity's action menu is refreshed first, then the adapter is called.
        if (AppState.playbackStarted) {
            if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).refreshActionMenu();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released with the fragment, not its view: onCreateView builds a new view on the adapter
        // that onCreate made.
        releaseResources();
    }

    public void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

    public void beginSelection() {
        // Passes the adapter and a fixed 0 to the thumbnail loader.
        artLoader.loadThumbnail(getContext(), adapter, 0);
    }

    public void filterAlbums(String query) {
        // Later positions from the adapter index into this result, not into the full library list.
        // The scroll to the top is skipped when the result is empty.
        albums = adapter.filter(query);
        if (albums.size() > 0)
            recyclerView.scrollToPosition(0);
    }

    /**
     * Grid modes get the same spacing on all four sides. List mode gets zero padding.
     */
    private void applyPadding(boolean grid) {
        recyclerView.setPadding(
                grid ? spacing : 0,
                grid ? spacing : 0,
                grid ? spacing : 0,
                grid ? spacing : 0);
    }

    private void setupAdapter() {
        adapter = new AlbumAdapter(albums);
        adapter.setViewTypeFromKey(AppState.albumGridViewType);
        adapter.notifyDataSetChanged();
        // Row actions are dispatched by string key: "playlist", "rename", "delete" and "popup" are
        // handled, and any other key opens the album's detail screen.
        adapter.setOnAlbumActionListener(new AlbumAdapter.OnAlbumActionListener() {
            @Override
            public void onItemAction(View view, String action, int position) {
                switch (action) {
                    case "playlist":
                        addToPlaylist(position);
                        break;
                    case "rename":
                        renameAlbum(position);
                        break;
                    case "delete":
                        deleteAlbum(position);
                        break;
                    case "popup":
                        showPopupMenu(view, position);
                        break;
                    default:
                        openAlbumDetail(view, position);
                        break;
                }
            }
        });
    }

    private void setupRecyclerView(View layout) {
        recyclerView = (EmptyViewRecyclerView) layout.findViewById(R.id.recyclerview);
        // "album_grid" matches both "album_grid" and "album_grid_compact", so both grid modes get
        // a GridLayoutManager. "album_list" gets a LinearLayoutManager.
        recyclerView.setLayoutManager(AppState.albumGridViewType.contains("album_grid")
                ? new GridLayoutManager(getActivity().getApplicationContext(),
                getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? AppState.gridColumnsPortrait
                        : AppState.gridColumnsLandscape)
                : new LinearLayoutManager(getActivity().getApplicationContext()));
        // The empty view comes from the same inflated layout as the list.
        recyclerView.setEmptyView(layout.findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        // spacing must be set before applyPadding runs on the next line, because applyPadding
        // reads this field.
        spacing = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        // "_grid" is found in both grid keys but not in "album_list". For example,
        // "album_grid_compact" gets padding and "album_list" gets none.
        applyPadding(AppState.albumGridViewType.contains("_grid"));
        recyclerView.setAdapter(adapter);
        // The controller is built after setAdapter, and the adapter then gets a reference back to
        // it.
        layoutHelper = new SelectionController(recyclerView, adapter, getResources());
        adapter.setController(layoutHelper);
    }

    private void releaseResources() {
        // Each field is nulled and each helper is released. Any exception during teardown is
        // swallowed so that onDestroy still completes.
        try {
            albums = null;
            recyclerView = null;
            adapter = null;
            if (layoutHelper != null) {
                layoutHelper.release();
                layoutHelper = null;
            }
            if (artLoader != null) {
                artLoader.release();
                artLoader = null;
            }
        } catch (Exception ignored) { }
    }

    /**
     * The choice is saved to AppState and to preferences before the view is changed, so a
     * recreated fragment and its menu start in the same mode.
     */
    private void setViewMode(MenuItem menuItem, String viewMode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        boolean isGrid = viewMode.contains("_grid");
        menuItem.setChecked(true);
        AppState.albumGridViewType = viewMode;
        editor.putString("pref_view_mode_albums_tab", viewMode);
        editor.apply();
        applyPadding(isGrid);
        // The adapter's view type is set before the new layout manager is attached, so rows are
        // laid out for the new mode.
        adapter.setViewTypeFromKey(viewMode);
        recyclerView.setLayoutManager(isGrid
                ? new GridLayoutManager(getActivity().getApplicationContext(),
                        getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                                ? AppState.gridColumnsPortrait
                                : AppState.gridColumnsLandscape)
                : new LinearLayoutManager(getActivity().getApplicationContext()));
        adapter.notifyDataSetChanged();
    }

    /**
     * Example: when the current order is "album_name_asc" and name is chosen again, the prefix
     * matches and direction becomes "desc". When the current order is "album_name_asc" and date
     * added is chosen, the default "desc" is kept.
     */
    private void setSortOrder(MenuItem menuItem, String sortType, String direction) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        menuItem.setChecked(true);
        // Choosing the active sort again flips its direction
        if (AppState.albumSortOrder.startsWith(sortType))
            direction = AppState.albumSortOrder.equals(sortType + "asc") ? "desc" : "asc";
        // The combined key, such as "author_name_desc", is the value that onCreateOptionsMenu
        // matches on.
        boolean ascending = direction.equals("asc");
        AppState.albumSortOrder = sortType + direction;
        editor.putString("pref_sorting_albums_tab", sortType + direction);
        editor.apply();
        // The library is sorted, not the local albums field. A null first argument is passed to
        // every sort method.
        switch (sortType) {
            case "album_name_":
                AppState.library.sortAlbumsByName(null, ascending);
                break;
            case "author_name_":
                AppState.library.sortAlbumsByArtist(null, ascending);
                break;
            case "album_date_released_":
                AppState.library.sortAlbumsByYear(null, ascending);
                break;
            case "album_date_added_":
                AppState.library.sortAlbumsByDateAdded(null, ascending);
                break;
        }
        adapter.notifyDataSetChanged();
        // The snackbar text reports the direction that was actually applied after any flip.
        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager),
                ascending ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, Snackbar.LENGTH_LONG).show();
    }

    private void showPopupMenu(View view, final int position) {
        // The popup is themed through a ContextThemeWrapper that uses the configured popup style.
        Context context = new ContextThemeWrapper(getActivity(), ThemeSettings.itemPopupMenuStyle);
        PopupMenu popup = new PopupMenu(context, view, Gravity.END);
        popup.inflate(R.menu.menu_album_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_playlist_add:
                        addToPlaylist(position);
                        break;
                    case R.id.action_rename:
                        renameAlbum(position);
                        break;
                    case R.id.action_delete:
                        deleteAlbum(position);
                        break;
                }
                // Returns true for every item, including ids not handled above.
                return true;
            }
        });
        popup.show();
    }

    private void addToPlaylist(final int position) {
        // The tracks are looked up by the id of the album at this position in the current,
        // possibly filtered, list.
        ArrayList<Track> tracks = AppState.library.getTracksByAlbum(albums.get(position).getId());
        MediaActionDialogs.showAddToPlaylistDialog(getContext(), getActivity().findViewById(R.id.viewpager), tracks,
                new MediaActionDialogs.PlaylistAddListener() {
            @Override
            public void onPlaylistAdded(String playlistName) {
                if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
            }
        });
    }

    private void renameAlbum(final int position) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
        dialog.setTitle(R.string.tabs_rename_title);

        // The input is pre-filled with the album's current name.
        final EditText input = DialogInputHelper.createEditTextView(getActivity(), dialog, 0, albums.get(position).getName(), null);
        ThemeSettings.styleEditText(input);
        dialog.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                View view;
                int messageId;
                // The album is read again at click time by position, so it reflects the list as it
                // is when OK is pressed.
                Album album = albums.get(position);
                String oldName = album.getName();
                // Checks run in order: empty, unchanged, already used for the same artist, then
                // rename. For example, "  Blue " trims to "Blue" and, if the album is already
                // named Blue, shows the same-name message.
                String newName = input.getText().toString().trim();

                if (newName.equals("")) {
                    view = getActivity().findViewById(R.id.viewpager);
                    messageId = R.string.tabs_invalid_name;
                } else if (newName.equals(oldName)) {
                    view = getActivity().findViewById(R.id.viewpager);
                    messageId = R.string.tabs_rename_same_name;
                } else if (AppState.library.findAlbumByArtistAndName(newName, album.getArtist()) != null) {
                    view = getActivity().findViewById(R.id.viewpager);
                    messageId = R.string.album_exists;
                } else {
                    // On success, the method shows the new name in quotes and returns early, which
                    // skips the shared failure snackbar at the end.
                    if (AppState.library.renameAlbumForTracks(getContext(), albums.get(position).getId(), newName)) {
                        ThemeSettings.makeSnackbarWithText(getActivity().findViewById(R.id.viewpager),
                                getString(R.string.tabs_album_rename_renamed) + " \"" + newName + "\"", Snackbar.LENGTH_LONG).show();
                        adapter.notifyItemChanged(position);
                        return;
                    }
                    view = getActivity().findViewById(R.id.viewpager);
                    // Android 10 (Q) and later get a different failure message from older
                    // releases.
                    messageId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                            ? R.string.android_failed_rename
                            : R.string.album_failed_rename;
                }

                ThemeSettings.makeSnackbar(view, messageId, Snackbar.LENGTH_LONG).show();
            }
        });
        dialog.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }

    private void deleteAlbum(final int position) {
        ArrayList<Track> tracks = AppState.library.getTracksByAlbum(albums.get(position).getId());
        MediaActionDialogs.confirmDeleteTrackList(getContext(), getActivity().findViewById(R.id.viewpager), tracks, true,
                new MediaActionDialogs.DeleteListener() {
                    @Override
                    public void onDeleteStart() {
                        // The album is removed from the local list only when that list is a
                        // separate one, such as a filter result. The library's own list is
                        // compared by reference and left untouched here.
                        Album album = albums.get(position);
                        if(albums != AppState.library.getAlbums())
                            albums.remove(album);
                    }
                    @Override
                    public void onDeleteFinish(int deletedCount) {
                        // After deletion, the adapter is called and MainActivity preloads the
                        // neighbouring tabs.
                        adapter.notifyDataSetChanged();
                        if (getActivity() instanceof MainActivity) ((MainActivity) getActivity()).preloadAdjacentTabs();
                        if (getActivity() instanceof AuthorBrowserActivity) ((AuthorBrowserActivity) getActivity()).showTabPage(1);
                    }
                });
    }

    private void openAlbumDetail(View view, int position) {
        Album album = albums.get(position);
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("target_tab", "album");
        // Id, name and artist are joined with "|"; for example, id 12, "Blue" and "Band" give
        // "12|Blue|Band".
        intent.putExtra("extra_data", album.getId() + "|" + album.getName() + "|" + album.getArtist());
        intent.putExtra("position", position);

        // The cover URI is built from the album id. It is passed as an extra only when autoPlay is
        // set, but it always goes to the transition.
        String coverArtPath = "content://media/external/audio/albumart/" + album.getId();
        if (AppState.autoPlay)
            intent.putExtra("cover_art_path", coverArtPath);

        // The last two flags tell the transition whether the album has songs and that the source
        // tab is "album".
        artLoader.startActivityWithTransition(getActivity(), intent,
                (LinearLayout) view.findViewById(R.id.linearlayout_thumbnail),
                (ImageView) view.findViewById(R.id.imageview_thumbnail),
                coverArtPath, position, album.getTrackCount() > 0, "album");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only grid modes depend on orientation, so list mode keeps its LinearLayoutManager. The
        // column count comes from the new configuration, not from the current resources.
        if (AppState.albumGridViewType.contains("_grid"))
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT
                            ? AppState.gridColumnsPortrait
                            : AppState.gridColumnsLandscape));
        super.onConfigurationChanged(newConfig);
    }
}
