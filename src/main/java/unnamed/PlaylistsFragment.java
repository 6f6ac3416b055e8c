/*
 * Shows the library's playlists in an EmptyViewRecyclerView and turns each item gesture into a
 * dialog, a popup menu or a new activity. The playlists field is the list whose positions the
 * adapter reports, so every handler looks items up in it. applyFilter replaces that field with the
 * adapter's filtered result to keep the two aligned. onCreate builds the adapter and its listener, and
 * setupRecyclerView attaches it, so the adapter must exist before the view is inflated. Sort
 * order, the auto-playlists flag and the refresh flags live in AppState, and user changes to them
 * are persisted to the default SharedPreferences.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.BrowserActivity;
import com.evrorex.vibeplayerfree.a.PlaylistManagerActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import java.util.ArrayList;

public class PlaylistsFragment extends Fragment {
    private EmptyViewRecyclerView recyclerView;
    private PlaylistAdapter playlistAdapter;
    private ArrayList<Playlist> playlists = new ArrayList<>();
    private ThumbnailTransition playlistNavigator;
    private SelectionController menuController;

    /**
     * The popup is themed with ThemeSettings.itemPopupMenuStyle and anchored at the end edge of
     * the tapped view. Each entry routes to the same handler the adapter's direct actions use.
     */
    private void showPlaylistPopupMenu(final View anchor, final int position) {
        final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(), ThemeSettings.itemPopupMenuStyle);

        PopupMenu popup = new PopupMenu(contextWrapper, anchor, Gravity.END);
        popup.inflate(R.menu.menu_playlist_popup);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit:
                        openPlaylistTracks(position);
                        return true;
                    case R.id.action_rename:
                        showRenamePlaylistDialog(position);
                        return true;
                    case R.id.action_delete:
                        confirmDeletePlaylist(position);
                        return true;
                }
                // Unknown item ids are still reported as handled.
                return true;
            }
        });
        popup.show();
    }

    private void openPlaylistTracks(int position) {
        Playlist item = playlists.get(position);
        AppState.playerService.pause();
        Intent targetIntent = new Intent(getActivity(), PlaylistManagerActivity.class);
        targetIntent.putExtra("target_tab", "playlist");
        // The id and the name are joined with a pipe, e.g. id 12 and name "Mix" give "12|Mix".
        targetIntent.putExtra("extra_data", item.getId() + "|" + item.getName());
        startActivity(targetIntent);
    }

    /**
     * Drops the held references and releases the controller and navigator; any exception is
     * swallowed so the rest of teardown still runs.
     */
    private void releaseViews() {
        try {
            playlists = null;
            recyclerView = null;
            playlistAdapter = null;
            if (menuController != null) { menuController.release(); menuController = null; }
            if (playlistNavigator != null) { playlistNavigator.release(); playlistNavigator = null; }
        } catch (Exception ignored) {}
    }

    private void toggleAutoPlaylistsOnTop(MenuItem item) {
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // Flips the checkbox, stores the new value in AppState.autoPlaylistsOnTop and persists it under
        // the auto-playlists key. applySortOrder later passes this same flag to the library sort
        // calls.
        item.setChecked(AppState.autoPlaylistsOnTop = !item.isChecked());
        editor.putBoolean("pref_auto_playlists_on_top_enabled", AppState.autoPlaylistsOnTop); editor.apply();
        // Library sortPlaylistsByKey() runs before the adapter refresh, so the list is redrawn after it.
        AppState.library.sortPlaylistsByKey(); playlistAdapter.notifyDataSetChanged();
    }

    private void showNewPlaylistDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
        alert.setTitle(R.string.playlist_creation_button_dialogue);
        final EditText input = DialogInputHelper.createEditTextView(getActivity(), alert, 0, null, null);
        ThemeSettings.styleEditText(input);
        alert.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                View anchor = getActivity().findViewById(R.id.viewpager);
                int message;
                // The input is trimmed first, so whitespace-only names count as empty and are
                // rejected.
                if (value.equals("")) { message = R.string.tabs_invalid_name; }
                else if (AppState.library.findPlaylistByName(value) == null) {
                    AppState.library.createPlaylist(getContext(), value);
                    ThemeSettings.makeSnackbarWithText(anchor, getString(R.string.playlist_creation_created), Snackbar.LENGTH_LONG).show();
                    playlistAdapter.notifyDataSetChanged(); return;
                } else { message = R.string.playlist_creation_playlist_exists; }
                ThemeSettings.makeSnackbar(anchor, message, Snackbar.LENGTH_LONG).show();
            }
        });
        alert.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void applySortOrder(MenuItem item, String prefix, String fallback) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        item.setChecked(true);
        // Choosing the sort already in use flips its direction; otherwise the fallback applies.
        // E.g. with "playlist_name_asc" stored, picking name gives "desc"; with a date order
        // stored, picking name gives "asc".
        if (AppState.playlistSortOrder.startsWith(prefix)) fallback = AppState.playlistSortOrder.equals(prefix + "asc") ? "desc" : "asc";
        boolean isAsc = fallback.equals("asc");
        AppState.playlistSortOrder = (prefix + fallback);
        editor.putString("pref_sorting_playlists_tab", prefix + fallback);
        editor.apply();
        // Both sort calls also receive AppState.autoPlaylistsOnTop. A prefix not listed here sorts
        // nothing but is still saved.
        switch (prefix) {
            case "playlist_name_":
                AppState.library.sortPlaylistsByName(isAsc, AppState.autoPlaylistsOnTop);
                break;
            case "playlist_date_added_":
                AppState.library.sortPlaylistsByDate(isAsc, AppState.autoPlaylistsOnTop);
                break;
        }
        playlistAdapter.notifyDataSetChanged();
        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager), isAsc ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, Snackbar.LENGTH_LONG).show();
    }

    private void setupRecyclerView(View v) {
        recyclerView = (EmptyViewRecyclerView) v.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setEmptyView(v.findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(playlistAdapter);
        // The controller takes both the recycler and the adapter, so it is made after setAdapter
        // and then registered back as the adapter's row binder.
        menuController = new SelectionController(recyclerView, playlistAdapter, getResources());
        playlistAdapter.setRowBinder(menuController);
    }

    private void confirmDeletePlaylist(int position) {
        final Playlist item = playlists.get(position);
        // Playlists for which isSystemPlaylist is true cannot be deleted, so the confirmation dialog is never
        // shown for them.
        if (AppState.library.isSystemPlaylist(item.getName())) {
            ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager), R.string.playlist_tab_no_delete, Snackbar.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
        alert.setMessage(R.string.playlist_creation_remove_list_dialogue_message);
        alert.setTitle(R.string.tabs_delete_title);
        alert.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // item was captured when the dialog opened, so the deletion targets it even if
                // positions shift meanwhile. A filtered copy is edited directly here; when
                // playlists is the same object as getPlaylistsList(), it is not edited here.
                if (playlists != AppState.library.getPlaylistsList())
                    playlists.remove(item);
                AppState.library.deletePlaylist(getContext(), item.getId());
                playlistAdapter.notifyDataSetChanged();
                ThemeSettings.makeSnackbarWithText(getActivity().findViewById(R.id.viewpager), getString(R.string.playlist_deletion_deleted), Snackbar.LENGTH_LONG).show();
            }
        });
        alert.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void showRenamePlaylistDialog(int position) {
        Playlist item = playlists.get(position);
        // The id and old name are captured now for use when OK is pressed.
        final long id = item.getId();
        final String playlistName = item.getName();
        if (AppState.library.isSystemPlaylist(playlistName)) {
            ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager), R.string.playlist_tab_no_rename, Snackbar.LENGTH_LONG).show();
            return;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
        alert.setTitle(R.string.tabs_rename_title);
        final EditText input = DialogInputHelper.createEditTextView(getActivity(), alert, 0, playlistName, null);
        ThemeSettings.styleEditText(input);
        alert.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString().trim();
                View anchor = getActivity().findViewById(R.id.viewpager);
                int message;
                // Checks run in order and the first match picks the message. The case test allows
                // a case-only rename: "Rock" to "rock" differs from the old name and may find a
                // match in findPlaylistByName, but their equal lowercase forms let it reach renamePlaylist.
                if (playlistName.equals("VibePlayer Favorites") || playlistName.equals("VibePlayer Queue")) { message = R.string.playlist_tab_no_rename; }
                else if (value.equals("")) { message = R.string.tabs_invalid_name; }
                else if (value.equals(playlistName)) { message = R.string.tabs_rename_same_name; }
                else if (AppState.library.findPlaylistByName(value) != null && !playlistName.toLowerCase().equals(value.toLowerCase())) { message = R.string.playlist_creation_playlist_exists; }
                else if (AppState.library.renamePlaylist(getContext(), id, value)) {
                    ThemeSettings.makeSnackbarWithText(getActivity().findViewById(R.id.viewpager), getString(R.string.tabs_playlist_rename_renamed) + " \"" + value + "\"", Snackbar.LENGTH_LONG).show();
                    // On success notifyItemChanged(position) is called with the edited row's index, and the shared
                    // error snackbar is skipped.
                    playlistAdapter.notifyItemChanged(position); return;
                } else {
                    // Reached when renamePlaylist returns false; the message then depends on the platform
                    // level.
                    message = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.android_failed_rename : R.string.playlist_creation_playlist_failed_rename; // Logic for Android 10+
                }
                ThemeSettings.makeSnackbar(anchor, message, Snackbar.LENGTH_LONG).show();
            }
        });
        alert.setNegativeButton(R.string.dialogue_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    private void openPlaylistPlayer(View v, int position) {
        Playlist item = playlists.get(position);
        Intent targetIntent = new Intent(getActivity(), BrowserActivity.class);
        targetIntent.putExtra("target_tab", item.getName().equals("VibePlayer Last Added") ? "last_added" : "playlist");
        // extra_data joins the id, the name, the playlists sub-text label and the title with pipes; position is
        // sent as its own extra.
        targetIntent.putExtra("extra_data", item.getId() + "|" + item.getName() + "|" + getString(R.string.tabs_sub_text_playlists) + "|" + item.getTitle());
        targetIntent.putExtra("position", position);

        String coverPath = item.getArtUri();
        // The cover path goes into the intent only when AppState.autoPlay is set, but the
        // transition below always receives it.
        if (AppState.autoPlay) targetIntent.putExtra("cover_art_path", coverPath);

        // The tapped row's thumbnail views drive the transition, and getTrackCount() > 0 is passed as its
        // boolean flag.
        playlistNavigator.startActivityWithTransition(getActivity(), targetIntent, v.findViewById(R.id.linearlayout_thumbnail), v.findViewById(R.id.imageview_thumbnail), coverPath, position, item.getTrackCount() > 0, "playlist");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // New playlist breaks out to super.onOptionsItemSelected and returns its result; the other handled items
            // return true directly.
            case R.id.action_new_playlist: showNewPlaylistDialog(); break;
            case R.id.action_auto_playlists_on_top: toggleAutoPlaylistsOnTop(item); return true;
            case R.id.action_sort_name: applySortOrder(item, "playlist_name_", "asc"); return true;
            case R.id.action_sort_date_added: applySortOrder(item, "playlist_date_added_", "desc"); return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Clears both refresh flags, so onResume only refreshes for changes raised after this point.
        AppState.playbackStarted = false;
        AppState.listNeedsRefresh = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Either flag set since the last clear triggers refreshActionMenu and a full list refresh;
        // the cast requires the host to be MainActivity.
        if (AppState.playbackStarted || AppState.listNeedsRefresh) {
            ((MainActivity) getActivity()).refreshActionMenu(); playlistAdapter.notifyDataSetChanged();
        }
    }

    public void refreshList() { playlistAdapter.notifyDataSetChanged(); }
    public void reloadArt() { playlistNavigator.loadThumbnail(getContext(), playlistAdapter, 2); }

    public void applyFilter(String text) {
        // The filtered list becomes the list positions are looked up in; scrollToPosition(0) is called only when
        // something matched.
        if ((this.playlists = playlistAdapter.filterTracks(text)).size() > 0) {
            recyclerView.scrollToPosition(0); }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.playbackStarted = false; AppState.listNeedsRefresh = false;
        // Starts with the library's own getPlaylistsList() list, which confirmDeletePlaylist compares against by
        // identity.
        playlists = AppState.library.getPlaylistsList();
        (playlistAdapter = new PlaylistAdapter(playlists)).notifyDataSetChanged();
        playlistAdapter.setActionListener(new PlaylistAdapter.PlaylistActionListener() {
            @Override public void onItemAction(View anchor, String action, int position) {
                switch (action) {
                    case "edit": openPlaylistTracks(position); break;
                    case "rename": showRenamePlaylistDialog(position); break;
                    case "delete": confirmDeletePlaylist(position); break;
                    case "popup": showPlaylistPopupMenu(anchor, position); break;
                    // Any other action, including "start", opens the playlist detail screen.
                    default: openPlaylistPlayer(anchor, position);
                }
            }
        });
        playlistNavigator = new ThumbnailTransition();
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_playlist_fragment, menu);
        // Ticks the item whose prefix matches the stored sort order; an unrecognised value leaves
        // both unticked.
        switch (AppState.playlistSortOrder) {
            case "playlist_name_asc":
            case "playlist_name_desc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "playlist_date_added_asc":
            case "playlist_date_added_desc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
        }
        menu.findItem(R.id.action_auto_playlists_on_top).setChecked(AppState.autoPlaylistsOnTop);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseViews();
    }
}
