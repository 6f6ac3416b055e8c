/*
 * Shows the library's authors in a recycler list and sends each row action (open, add to playlist,
 * rename, delete, popup) from ArtistAdapter's listener to private helpers that act on
 * AppState.library and report back through snackbars or dialogs. onCreate builds the list and
 * adapter, onCreateView attaches them to the view along with a SelectionController, and onDestroy
 * releases the controller and the transition helper. AppState.playbackStarted is cleared on create
 * and on pause; if it is set again by the time onResume runs, the action menu and all rows are
 * refreshed.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;
import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.BrowserActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.ui.MainActivity;

import java.util.ArrayList;

/**
 * The main screen's "Authors" tab: the library's authors, one ArtistAdapter row each. Every position
 * handed to the helpers below indexes `authors`, which applyFilter swaps for the shown list.
 */
public class AuthorsFragment extends Fragment {

    /**
     * Starts as the very list object the library returns, and deleteAuthor relies on that
     * identity; applyFilter may replace it with the adapter's filtered list.
     */
    private ArrayList<Artist> authors = new ArrayList<>();
    private EmptyViewRecyclerView recyclerView;
    private ArtistAdapter adapter;
    private SelectionController menuController;
    private ThumbnailTransition transitionHelper;

    // Opens the track list of the author at the given position
    private void openAuthor(View row, int pos) {
        Artist author = authors.get(pos);
        Intent intent = new Intent(getActivity(), BrowserActivity.class);
        intent.putExtra("target_tab", "author");
        // Packs id, name and counts into one string, e.g. id 7, name "Foo", 12 tracks, 3 albums
        // gives "7|Foo|12 tracks • 3 albums", with the words taken from string resources.
        intent.putExtra("extra_data", author.getId() + "|" + author.getName() + "|"
                + LocaleUtils.formatInt(author.getTrackCount()) + " " + getString(R.string.tabs_sub_text_tracks) + " • "
                + LocaleUtils.formatInt(author.getAlbumCount()) + " " + getString(R.string.tabs_sub_text_albums));
        intent.putExtra("position", pos);
        // The row shows the art of the author's first album.
        String artPath = "content://media/external/audio/albumart/" + (author.getAlbumCount() > 0 ? author.getAlbumIds().get(0) : 0L);
        // The art path goes into the intent only with autoPlay, but the transition below always
        // gets it.
        if (AppState.autoPlay) intent.putExtra("cover_art_path", artPath);
        transitionHelper.startActivityWithTransition(getActivity(), intent,
                row.findViewById(R.id.linearlayout_thumbnail), row.findViewById(R.id.imageview_thumbnail),
                artPath, pos, author.getTrackCount() > 0, "author");
    }

    private void addToPlaylist(int pos) {
        // Tracks come from the library by author id, so the whole author is offered to the
        // playlist dialog; after an add, the neighbouring tabs are reloaded to show it.
        ArrayList<Track> tracks = AppState.library.getTracksByArtist(authors.get(pos).getId());
        MediaActionDialogs.showAddToPlaylistDialog(getContext(), getActivity().findViewById(R.id.viewpager), tracks,
                new MediaActionDialogs.PlaylistAddListener() {
                    @Override
                    public void onPlaylistAdded(String playlistTitle) {
                        ((MainActivity) getActivity()).preloadAdjacentTabs();
                    }
                });
    }

    private void renameAuthor(final int pos) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
        dialog.setTitle(R.string.tabs_rename_title);
        // Mode 0 gives a text field, prefilled with the current name and selected so typing
        // replaces it.
        final EditText input = DialogInputHelper.createEditTextView(getActivity(), dialog, 0, authors.get(pos).getName(), null);
        ThemeSettings.styleEditText(input);
        dialog.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Artist author = authors.get(pos);
                // Trimming makes an all-space entry count as empty and "  Foo " count as unchanged
                // for an author named "Foo".
                String newName = input.getText().toString().trim();
                View anchor = getActivity().findViewById(R.id.viewpager);
                int messageId;
                // Checks run in order: empty, unchanged, already used, then rename.
                if (newName.equals("")) {
                    messageId = R.string.tabs_invalid_name;
                } else if (newName.equals(author.getName())) {
                    messageId = R.string.tabs_rename_same_name;
                } else if (AppState.library.findArtistByName(newName) != null) {
                    messageId = R.string.author_exists;
                } else if (AppState.library.renameArtistForTracks(getContext(), author.getId(), newName)) {
                    ThemeSettings.makeSnackbarWithText(anchor, getString(R.string.tabs_author_rename_renamed) + " \"" + newName + "\"", Snackbar.LENGTH_LONG).show();
                    // On success only this row is redrawn, and the return skips the shared failure
                    // snackbar below.
                    adapter.notifyItemChanged(pos);
                    return;
                } else {
                    // From API 29 (Q) a different failure text is shown.
                    messageId = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? R.string.android_failed_rename : R.string.author_failed_rename;
                }
                ThemeSettings.makeSnackbar(anchor, messageId, Snackbar.LENGTH_LONG).show();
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

    private void deleteAuthor(final int pos) {
        ArrayList<Track> tracks = AppState.library.getTracksByArtist(authors.get(pos).getId());
        MediaActionDialogs.confirmDeleteTrackList(getContext(), getActivity().findViewById(R.id.viewpager), tracks, true,
                new MediaActionDialogs.DeleteListener() {
                    @Override
                    public void onDeleteStart() {
                        // The library drops the author from its own list; a filtered list is edited here.
                        Artist author = authors.get(pos);
                        // Reference comparison: the author is removed by hand only when a filtered
                        // list is being shown.
                        if (authors != AppState.library.getArtists()) authors.remove(author);
                    }
                    @Override
                    public void onDeleteFinish(int count) {
                        // The whole list is redrawn because the row count has changed.
                        adapter.notifyDataSetChanged();
                        ((MainActivity) getActivity()).preloadAdjacentTabs();
                    }
                });
    }

    private void showItemPopup(View anchor, final int pos) {
        PopupMenu popup = new PopupMenu(new ContextThemeWrapper(getActivity(), ThemeSettings.itemPopupMenuStyle), anchor, Gravity.END);
        popup.inflate(R.menu.menu_album_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // These menu ids lead to the same helpers as the adapter's "playlist",
                    // "rename" and "delete" actions.
                    case R.id.action_playlist_add: addToPlaylist(pos); break;
                    case R.id.action_rename: renameAuthor(pos); break;
                    case R.id.action_delete: deleteAuthor(pos); break;
                }
                // Returns true for every item, including ids that match no case.
                return true;
            }
        });
        popup.show();
    }

    public void refreshList() {
        adapter.notifyDataSetChanged();
    }

    public void applyFilter(String filter) {
        // The filtered list replaces authors, so later positions index the rows on screen; the
        // list scrolls to the top only when something matched.
        authors = adapter.filterItems(filter);
        if (authors.size() > 0) recyclerView.scrollToPosition(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared here and in onPause, so onResume refreshes only if the flag was set again in
        // between.
        AppState.playbackStarted = false;
        authors = AppState.library.getArtists();
        adapter = new ArtistAdapter(authors);
        adapter.setActionListener(new ArtistAdapter.ItemActionListener() {
            @Override
            public void onItemAction(View v, String action, int position) {
                switch (action) {
                    case "playlist": addToPlaylist(position); break;
                    case "rename": renameAuthor(position); break;
                    case "delete": deleteAuthor(position); break;
                    case "popup": showItemPopup(v, position); break;
                    // Any action string not listed above opens the author.
                    default: openAuthor(v, position);
                }
            }
        });
        transitionHelper = new ThumbnailTransition();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shared, container, false);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // The controller is built once the adapter is attached to the list, then handed back to
        // the adapter.
        menuController = new SelectionController(recyclerView, adapter, getResources());
        adapter.setMenuController(menuController);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Any exception thrown while releasing the helpers is swallowed, so teardown carries on
        // past it.
        try {
            authors = null; recyclerView = null; adapter = null;
            if (menuController != null) { menuController.release(); menuController = null; }
            if (transitionHelper != null) { transitionHelper.release(); transitionHelper = null; }
        } catch (Exception ignored) {}
    }

    @Override
    public void onPause() {
        AppState.playbackStarted = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs only when playbackStarted was set after the last pause.
        if (AppState.playbackStarted) {
            ((MainActivity) getActivity()).refreshActionMenu();
            adapter.notifyDataSetChanged();
        }
    }
}
