/*
 * Shows the library's video folders in a list and sends each row action to a popup menu, a details
 * dialog, a delete confirmation, or a browser activity opened with a thumbnail transition. The
 * folders field starts as the library's own folder list and is swapped for the adapter's filtered
 * result in applyFilter, so row positions are looked up in whichever list is current. Sorting
 * stores the chosen order in AppState and shared preferences, reorders the library's folders and
 * notifies the adapter, while the options menu reads that same order to check an item. onCreate
 * builds the adapter that setupRecyclerView later attaches, and onDestroy drops every held
 * reference.
 */
package unnamed;

import android.content.DialogInterface;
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.ui.MainActivity;
import com.evrorex.vibeplayerfree.a.BrowserActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.a.FileUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Fragment for displaying a list of folders containing video files.
 */
public class VideoFoldersFragment extends Fragment {

    private EmptyViewRecyclerView recyclerView;
    private VideoFolderAdapter adapter;
    /**
     * Every position-based lookup reads this list, so it must stay in step with what the adapter
     * displays.
     */
    private ArrayList<Folder> folders = new ArrayList<>();
    /**
     * Built in setupRecyclerView and registered as the adapter's menu listener; released and
     * nulled in clearReferences.
     */
    private SelectionController selectionController;
    private ThumbnailTransition transitionHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This flag is reset on create and on pause, so onResume refreshes only if playback began while
        // this fragment was away.
        AppState.playbackStarted = false;

        // The adapter is built here, before any view exists, and is only attached to the recycler
        // view in onCreateView.
        folders = AppState.library.getVideoFolders();
        adapter = new VideoFolderAdapter(folders);
        adapter.notifyDataSetChanged();
        // Actions arrive as strings; any value other than popup, details or delete opens the
        // folder.
        adapter.setClickListener(new VideoFolderAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, String action, int position) {
                switch (action) {
                    case "popup":
                        showPopupMenu(view, position);
                        break;
                    case "details":
                        showDetails(position);
                        break;
                    case "delete":
                        deleteFolder(position);
                        break;
                    default:
                        openFolder(view, position);
                        break;
                }
            }
        });

        transitionHelper = new ThumbnailTransition();

        // Without this the fragment's onCreateOptionsMenu and onOptionsItemSelected are not
        // called.
        setHasOptionsMenu(true);
    }

    @Override
    public void onPause() {
        AppState.playbackStarted = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The library is reloaded through the activity, then the adapter redraws so rows reflect
        // the refreshed data.
        if (AppState.playbackStarted) {
            ((MainActivity) getActivity()).refreshLibrary();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_folder_fragment, menu);

        MenuItem menuItemToCheck = null;
        // Only the sort key is matched, so both directions check the same item; an order string
        // outside these six leaves every item unchecked.
        switch (AppState.videosSortOrder) {
            case "folder_path_asc":
            case "folder_path_desc":
                menuItemToCheck = menu.findItem(R.id.action_sort_path);
                break;
            case "folder_name_asc":
            case "folder_name_desc":
                menuItemToCheck = menu.findItem(R.id.action_sort_name);
                break;
            case "folder_date_added_asc":
            case "folder_date_added_desc":
                menuItemToCheck = menu.findItem(R.id.action_sort_date_added);
                break;
        }
        if (menuItemToCheck != null) {
            menuItemToCheck.setChecked(true);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearReferences();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.action_sort_name:
                // The last argument is only the direction used when switching to this key; name
                // and path start ascending, date added starts descending.
                sortFolders(item, "folder_name_", "asc");
                return true;

            case R.id.action_sort_path:
                sortFolders(item, "folder_path_", "asc");
                return true;

            case R.id.action_sort_date_added:
                sortFolders(item, "folder_date_added_", "desc");
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    public void reloadArt() {
        transitionHelper.loadThumbnail(getContext(), adapter, 1);
    }

    public void applyFilter(String filterQuery) {
        // Reassigning folders makes later position lookups use the filtered list; scrolling is
        // skipped when nothing matches.
        folders = adapter.filterFolders(filterQuery);
        if (folders.size() > 0) {
            recyclerView.scrollToPosition(0);
        }
    }

    private void deleteFolder(int position) {
        Folder folder = folders.get(position);
        // The confirmation dialog receives every track found under the folder's path, not the
        // folder itself.
        ArrayList<Track> tracks = AppState.library.getTracksInFolder(folder.getPath(), false);
        MediaActionDialogs.confirmDeleteTrackList(getContext(),
                getActivity().findViewById(R.id.viewpager),
                tracks, false, new MediaActionDialogs.DeleteListener() {
                    @Override
                    public void onDeleteStart() {
                        // Looked up again by position when deletion starts, using whatever list
                        // folders holds at that moment.
                        Folder folder = folders.get(position);

                        // If a folder was selected for deletion,
                        // check whether a search filter is currently
                        // applied to the folders list.
                        if (folders != AppState.library.getVideoFolders())
                            folders.remove(folder); // if so, also remove the folder from the filtered list
                    }

                    @Override
                    public void onDeleteFinish(int rowsDeleted) {
                        // The row count is ignored; the whole list is redrawn once deletion ends.
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    private void openFolder(View view, int position) {
        Folder folder = folders.get(position);
        String parentFolderPath = folder.getPath();
        Intent singleFolderIntent = new Intent(getActivity(), BrowserActivity.class);
        singleFolderIntent.putExtra("target_tab", "videos");
        // The extra is "path|name|" followed by the folder's parent path, split on '|'.
        singleFolderIntent.putExtra("extra_data", parentFolderPath +
                '|' + folder.getName() +
                '|' + FileUtils.parentPath(parentFolderPath));
        singleFolderIntent.putExtra("position", position);

        String artUrl = folder.getArtPath();
        // Art is passed as an extra only when auto-play is on, though the transition below always
        // receives it.
        if (AppState.autoPlay) {
            singleFolderIntent.putExtra("cover_art_path", artUrl);
        }

        // The boolean tells the transition helper whether the folder holds any items.
        transitionHelper.startActivityWithTransition(getActivity(),
                singleFolderIntent,
                (LinearLayout) view.findViewById(R.id.linearlayout_thumbnail),
                (ImageView) view.findViewById(R.id.imageview_thumbnail),
                artUrl, position, folder.getItemCount() > 0, "videos");
    }

    private void setupRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recyclerview);
        // The layout manager gets the application context rather than the activity.
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity().getApplicationContext()));
        // The empty view is shown by the recycler view when the adapter has no rows, for example
        // after a filter with no matches.
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // The controller needs the recycler view and adapter, so it can only be created after both
        // exist.
        selectionController = new SelectionController(recyclerView, adapter, getResources());
        adapter.setMenuListener(selectionController);
    }

    private void showDetails(int position) {
        Folder folder = folders.get(position);

        AlertDialog.Builder detailsBuilder =
                new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
        detailsBuilder.setTitle(R.string.action_details);

        String title = getString(R.string.dialogue_title) + ": " + folder.getName();
        String dateAdded = getString(R.string.dialogue_date_added) + ": " +
                DateFormat.getDateTimeInstance().format(new Date(folder.getDateAdded()));
        String filesCount = getString(R.string.dialogue_files_count) + ": " + folder.getItemCount();
        String path = getString(R.string.dialogue_path) + ": " + folder.getPath();
        String details = title + "\n\n" +
                dateAdded + "\n\n" + filesCount + "\n\n" + path;

        detailsBuilder.setMessage(details);

        // The listener does nothing, so OK only closes the dialog.
        detailsBuilder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User clicked OK button
            }
        });

        detailsBuilder.show();
    }

    private void showPopupMenu(View anchor, final int position) {
        androidx.appcompat.view.ContextThemeWrapper wrapper =
                new androidx.appcompat.view.ContextThemeWrapper(getActivity(), ThemeSettings.itemPopupMenuStyle);
        // The themed wrapper gives the popup its style, and Gravity.END aligns it to the anchor's
        // end edge.
        PopupMenu popup = new PopupMenu(wrapper, anchor, Gravity.END);
        popup.inflate(R.menu.menu_video_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_details:
                        showDetails(position);
                        break;
                    case R.id.action_delete:
                        deleteFolder(position);
                        break;
                }
                // Returning true marks every click as handled, including items with no case.
                return true;
            }
        });

        popup.show();
    }

    /**
     * Picking the active key flips its direction: from folder_name_asc, tapping name gives
     * folder_name_desc, and from folder_name_desc it gives folder_name_asc; switching from
     * folder_path_desc to name uses the passed default, asc.
     */
    private void sortFolders(MenuItem item, String sortPrefix, String order) {
        SharedPreferences.Editor editor =
                androidx.preference.PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();

        item.setChecked(true);
        if (AppState.videosSortOrder.startsWith(sortPrefix)) {
            order = AppState.videosSortOrder.equals(sortPrefix + "asc") ? "desc" : "asc";
        }
        // Computed after the flip so the library sort, the stored value and the snackbar all
        // agree.
        boolean isAscending = order.equals("asc");

        AppState.videosSortOrder = sortPrefix + order;
        // Stored under pref_sorting_videos_tab; apply writes in the background without blocking
        // the UI thread.
        editor.putString("pref_sorting_videos_tab", sortPrefix + order);
        editor.apply();
        // The library's folder list is reordered; a prefix matching no case leaves it unsorted
        // while still saving the value.
        switch (sortPrefix) {
            case "folder_path_":
                AppState.library.sortFoldersByPath(isAscending, false);
                break;
            case "folder_name_":
                AppState.library.sortFoldersByName(isAscending, false);
                break;
            case "folder_date_added_":
                AppState.library.sortFoldersByDate(isAscending, false);
                break;
        }
        // A full redraw follows, since any row may have moved.
        adapter.notifyDataSetChanged();
        // The snackbar reports the direction just applied.
        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.viewpager), isAscending
                ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, Snackbar.LENGTH_LONG)
                .show();
    }

    /**
     * Helpers with their own resources are released before being nulled, and any exception during
     * cleanup is swallowed.
     */
    private void clearReferences() {
        try {
            // After this, callbacks that touch folders or adapter would fail, so nothing may call
            // them once onDestroy has run.
            folders = null;
            recyclerView = null;
            adapter = null;
            if (selectionController != null) {
                selectionController.release();
                selectionController = null;
            }
            if (transitionHelper != null) {
                transitionHelper.release();
                transitionHelper = null;
            }
        } catch (Exception ignored) {

        }
    }
}
