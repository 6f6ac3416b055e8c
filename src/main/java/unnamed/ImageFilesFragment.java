/*
 * Shows the images of one album in a RecyclerView and handles sorting, view mode, long-tap
 * behaviour, filtering, deleting, renaming and showing details for them. onCreate reads the album id,
 * loads and sorts the images, and builds thumbnailCache and the MediaAdapter. setupRecyclerView then attaches
 * that adapter to the list and builds a SelectionController from it. Adapter events go through a
 * single listener that routes on an action string. Sort, view-mode and long-tap choices are
 * written both to AppState and to default SharedPreferences. ImageActionMode exists only while a
 * multi-selection is open and is null otherwise.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.ImageFilesActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;
import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.evrorex.vibeplayerfree.activity.MakerActivity;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Date;

public class ImageFilesFragment extends Fragment {

    /**
     * Backing list for the adapter; onCreate, onResume and setFilter replace it, so code must not keep an old
     * reference to it.
     */
    private ArrayList<Image> items = new ArrayList<>();
    /**
     * First '|'-separated part of the "extra_data" intent extra; also sent to the viewer and used
     * for reloads.
     */
    private String albumId;
    private EmptyViewRecyclerView recyclerView;
    private MediaAdapter adapter;
    private int itemSpacing;
    /**
     * Last text passed to setFilter; an empty value means no filter is forwarded to the viewer.
     */
    private String filter = "";
    /**
     * Built in onCreate with the computed thumbnail size; onPause and onResume pause and resume it, and
     * releaseResources releases it.
     */
    private ItemActionHandler thumbnailCache;
    /**
     * Null when no multi-selection is active; isActionModeActive, finishActionMode and the
     * "selection" action all rely on that.
     */
    private ImageActionMode actionMode;
    private SelectionController touchHelper;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort entries pass a key prefix and the direction used when that key is newly chosen:
        // ascending for name, descending for dates and size.
        switch (item.getItemId()) {
            case R.id.action_sort_name:
                sortBy(item, "image_name_", "asc");
                break;
            case R.id.action_sort_date_added:
                sortBy(item, "image_date_added_", "desc");
                break;
            case R.id.action_sort_date_taken:
                sortBy(item, "image_date_taken_", "desc");
                break;
            case R.id.action_sort_size:
                sortBy(item, "image_size_", "desc");
                break;
            case R.id.action_view_mode_list:
                setViewMode(item, "album_list");
                break;
            case R.id.action_view_mode_grid_squares:
                setViewMode(item, "album_grid_squares");
                break;
            case R.id.action_view_mode_grid_fit:
                setViewMode(item, "album_grid_fit");
                break;
            case R.id.action_view_mode_grid_squares_compact:
                setViewMode(item, "album_grid_squares_compact");
                break;
            case R.id.action_view_mode_grid_fit_compact:
                setViewMode(item, "album_grid_fit_compact");
                break;
            case R.id.action_long_tap_action_multi_select:
                setLongTapAction(item, "multi_selection");
                break;
            case R.id.action_long_tap_action_popup:
                setLongTapAction(item, "popup");
                break;
            case R.id.action_long_tap_action_both:
                setLongTapAction(item, "multi_selection_popup");
                break;
            default:
                // Unknown ids are not consumed, so the superclass can still handle them.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Cleared here and in onCreate, so only a true value set elsewhere before onResume runs makes it
        // reload the album.
        AppState.imagesChanged = false;
        thumbnailCache.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refreshes data through the hosting ImageFilesActivity, takes a fresh album list from the adapter into
        // items and calls notifyDataSetChanged on the adapter, so items and the adapter stay in step.
        if(AppState.imagesChanged) {
            ((ImageFilesActivity) getActivity()).refreshMenu();
            items = adapter.loadItems(albumId);
            adapter.notifyDataSetChanged();
        }
        thumbnailCache.resume();
    }

    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Only grid modes, whose keys contain "album_grid", need a new StaggeredGridLayoutManager,
        // because the column count depends on orientation. The list layout keeps its
        // LinearLayoutManager.
        if(AppState.imageFilesViewMode.contains("album_grid"))
            recyclerView.setLayoutManager(new StaggeredGridLayoutManager(
                    (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) ?
                            AppState.folderColumnsPortrait : AppState.folderColumnsLandscape,
                    StaggeredGridLayoutManager.VERTICAL));

        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.imagesChanged = false;

        // A missing extra would make split throw. With a value such as "abc|xyz", albumId becomes
        // "abc" and any other parts are ignored.
        String data = getActivity().getIntent().getStringExtra("extra_data");
        String[] parts = data.split("\\|");
        albumId = parts[0];
        items = AppState.library.getImagesInBucket(albumId);
        // Sorts with the saved key so the first display matches the checked sort item in onCreateOptionsMenu.
        AppState.library.sortImagesByKey(items, AppState.imageDateSortOrder);

        int thumbnailSize = computeThumbnailSize();
        // The thumbnail size is computed before the adapter exists because the adapter is built
        // around this handler.
        thumbnailCache = new ItemActionHandler(getActivity(), "images", thumbnailSize, 2);
        adapter = new MediaAdapter(items, thumbnailCache);
        // Applies the saved view-mode key before the first notifyDataSetChanged call, so the first binding already
        // uses the chosen layout.
        adapter.setViewModeByKey(AppState.imageFilesViewMode);
        adapter.notifyDataSetChanged();
        adapter.setItemActionListener(new MediaAdapter.OnItemActionListener() {
            @Override
            public void onItemAction(View view, String action, int position) {


                // Any action string not listed here, including a plain tap, opens the full-screen
                // viewer at that position.
                switch (action) {
                    case "delete": {
                        confirmDeleteItem(position);
                        break;
                    }
                    case "details": {
                        showDetails(position, false);
                        break;
                    }
                    case "edit": {
                        showEditOptions(position);
                        break;
                    }
                    case "popup": {
                        showItemPopupMenu(view, position);
                        break;
                    }
                    case "selection": {
                        // The action mode is created lazily on the first selection, and
                        // toggleSelection then runs on the new instance.
                        if(actionMode == null)
                            startActionMode();
                        actionMode.toggleSelection(position);
                        break;
                    }
                    default: {
                        openImageViewer(view, position);
                    }
                }
            }
        });
        setHasOptionsMenu(true);
    }

    public boolean isActionModeActive() {
        return actionMode != null;
    }

    /**
     * Reports whether the layout manager's findViewByPosition gives a view for the position. Positions past
     * the end are clamped to the last item, and any exception is treated as true.
     */
    public boolean hasViewHolderAt(int position) {
        try {
            if (position >= items.size()) {
                position = items.size() - 1;
            }

            View viewAtPosition = recyclerView.getLayoutManager().findViewByPosition(position);

            return viewAtPosition != null;

        } catch (Exception e) {
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_image_files_fragment, menu);

        // Both directions of a sort key check the same menu item. An unknown stored value leaves
        // no sort item checked.
        switch (AppState.imageDateSortOrder) {
            case "image_name_asc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "image_name_desc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "image_date_added_asc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
            case "image_date_added_desc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
            case "image_date_taken_asc":
                menu.findItem(R.id.action_sort_date_taken).setChecked(true);
                break;
            case "image_date_taken_desc":
                menu.findItem(R.id.action_sort_date_taken).setChecked(true);
                break;
            case "image_size_asc":
                menu.findItem(R.id.action_sort_size).setChecked(true);
                break;
            case "image_size_desc":
                menu.findItem(R.id.action_sort_size).setChecked(true);
                break;
        }

        // Keys must match the strings written by setViewMode exactly, or no view-mode item is
        // checked.
        switch (AppState.imageFilesViewMode) {
            case "album_grid_squares": {
                menu.findItem(R.id.action_view_mode_grid_squares).setChecked(true);
                break;
            }
            case "album_grid_fit": {
                menu.findItem(R.id.action_view_mode_grid_fit).setChecked(true);
                break;
            }
            case "album_grid_squares_compact": {
                menu.findItem(R.id.action_view_mode_grid_squares_compact).setChecked(true);
                break;
            }
            case "album_grid_fit_compact": {
                menu.findItem(R.id.action_view_mode_grid_fit_compact).setChecked(true);
                break;
            }
            case "album_list": {
                menu.findItem(R.id.action_view_mode_list).setChecked(true);
                break;
            }
        }

        switch (AppState.imageFilesLongTapAction) {
            case "multi_selection": {
                menu.findItem(R.id.action_long_tap_action_multi_select).setChecked(true);
                break;
            }
            case "popup": {
                menu.findItem(R.id.action_long_tap_action_popup).setChecked(true);
                break;
            }
            case "multi_selection_popup": {
                menu.findItem(R.id.action_long_tap_action_both).setChecked(true);
                break;
            }
        }

        super.onCreateOptionsMenu(menu, menuInflater);
    }

    /**
     * Fast path: if position still holds the item with this id, that position is used directly.
     * Otherwise, for example after a resort or filter, the image is looked up by id and its
     * current index found with indexOf. Nothing is refreshed when the image is unknown or no
     * longer in items, and any exception is ignored.
     */
    public void refreshItemById(long itemId, int position) {

        try {
            if (position < items.size() && items.get(position).getId() == itemId) {
                adapter.notifyItemChanged(position);
            } else {
                Image Image = AppState.library.findImageById(itemId);
                if (Image != null) {
                    int actualPosition = items.indexOf(Image);
                    if (actualPosition >= 0)
                        adapter.notifyItemChanged(actualPosition);

                }
            }
        }
        catch(Exception ex){

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setupRecyclerView attaches adapter and builds SelectionController from it, so adapter
        // must already be set; onCreate sets it.
        View view = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        releaseResources();
    }

    /**
     * position indexes the current, possibly filtered, items list, which is why the filter goes
     * along with it when one is set.
     */
    private void openImageViewer(View view, int position) {

        Intent i = new Intent(getActivity(), ImageFullscreenActivity.class);
        i.putExtra("album_id", albumId);
        i.putExtra("position", position);

        if (filter != null && !filter.isEmpty())
            i.putExtra("filter", filter);

        // The viewer opens without a transition animation.
        i.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(i);

    }


    private void openVibrationEditor(int position) {

        // Playback stops before the editor opens.
        AppState.playerService.stopPlayback();
        Image Image = items.get(position);

        Intent i = new Intent(getContext(), MakerActivity.class);
        i.putExtra("target_tab", "image");
        // The payload is "id|path", for example "42|/pics/a.jpg", in the same '|'-separated style
        // as the extra_data this fragment reads.
        i.putExtra("data", Image.getId() + "|" + Image.getPath());
        startActivity(i);


    }

    // Thumbnail size derived from the grid column counts in both orientations, at least 96.
    private int computeThumbnailSize(){

        // The shorter screen side is used as the portrait width and the longer side as the
        // portrait height, so the result does not depend on the current orientation.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;

        int actualWidth, actualHeight;

        if (width < height) {
            actualWidth = width;
        }
        else {
            actualWidth = height;
        }

        if (height > width) {
            actualHeight = height;
        }
        else {
            actualHeight = width;
        }

        // Example with 1080x1920 pixels, 3 portrait columns and 5 landscape columns: 1080/3=360,
        // 1920/360=5, plus 1 gives 6; 1920/5=384, 1080/384=2, plus 1 gives 3.
        int possibleWidthCols = (actualHeight / (int) ((double) (actualWidth / AppState.folderColumnsPortrait) + 0.5)) + 1;
        int possibleHeightCols = (actualWidth / (int) ((double) (actualHeight / AppState.folderColumnsLandscape) + 0.5)) + 1;

        // Continuing the example: 3*6=18 and 5*3=15, so 18 is kept, and 18/2=9 is added to give
        // 27. That is below 96, so 96 is returned.
        int possibleCols = AppState.folderColumnsPortrait * possibleWidthCols;
        possibleCols = Math.max(AppState.folderColumnsLandscape * possibleHeightCols, possibleCols);
        possibleCols += (int) ((double) (possibleCols / 2) + 0.5);

        if (possibleCols <= 96) {
            possibleCols = 96;
        }

        return possibleCols;
    }

    private void setupRecyclerView(View view){

        recyclerView = view.findViewById(R.id.recyclerview);
        // Keys containing "album_grid" get a vertical staggered grid whose column count follows
        // the current orientation; every other key, such as "album_list", gets a linear list.
        recyclerView.setLayoutManager(AppState.imageFilesViewMode.contains("album_grid") ?
                new StaggeredGridLayoutManager(
                        (getActivity().getResources().getConfiguration().orientation ==
                                Configuration.ORIENTATION_PORTRAIT) ?
                                AppState.folderColumnsPortrait : AppState.folderColumnsLandscape,
                        StaggeredGridLayoutManager.VERTICAL) :
                new LinearLayoutManager(getActivity().getApplicationContext()));
        // The view passed to setEmptyView is the one shown when there are no items.
        recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));

        itemSpacing = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        // Padding uses a "_grid" test, while the layout choice above uses "album_grid". The grid
        // keys in this class satisfy both.
        updatePadding(AppState.imageFilesViewMode.contains("_grid"));

        recyclerView.setAdapter(adapter);

        touchHelper = new SelectionController(recyclerView, adapter, getResources());
        adapter.setSelectionController(touchHelper);
    }

    /**
     * With more than one item, only the affected range from position onward is updated through notifyItemRemoved
     * and notifyItemRangeChanged. For a single remaining item, notifyDataSetChanged is called on the whole adapter instead.
     */
    private void removeItemAt(int position) {
        if(items.size() > 1) {
            adapter.notifyItemRemoved(position);
            adapter.notifyItemRangeChanged(position, items.size());
        }
        else
            adapter.notifyDataSetChanged();
    }

    private void confirmDeleteItem(int position) {
        Image Image = items.get(position);
        // The image is captured before the dialog, so onDeleted removes that object even if
        // positions shift in the meantime.
        MediaActionDialogs.confirmDeleteImage(getContext(), getActivity().findViewById(R.id.fragment_images),
                Image, new MediaActionDialogs.DeleteListener() {

                    @Override
                    public void onDeleteStart() {
                        AppState.imagesDeleted = true;
                        items.remove(Image);
                        adapter.removeItem(Image);
                    }

                    @Override
                    public void onDeleteFinish(int playerStatus) {
                        // Only status 0 triggers the positional update and closes any open
                        // selection; other statuses leave the list as it is.
                        if (playerStatus == 0) {
                            removeItemAt(position);
                            finishActionMode();
                        }
                    }
                });
    }

    private void confirmDeleteSelected(){

        // Selection is taken as a snapshot when the dialog opens, so later changes to the
        // selection do not affect what gets deleted.
        final ArrayList<Image> selected = getSelectedItems();
        MediaActionDialogs.confirmDeleteImageList(getContext(), getActivity().findViewById(R.id.fragment_images),
                selected, new MediaActionDialogs.DeleteListener() {

                    @Override
                    public void onDeleteStart() {
                        AppState.imagesDeleted = true;
                        for (Image Image : selected) {
                            items.remove(Image);
                            adapter.removeItem(Image);
                        }
                    }

                    @Override
                    public void onDeleteFinish(int playerStatus) {
                        // The action mode is closed whatever status comes back.
                        finishActionMode();
                    }
                });

    }

    private void showEditOptions(int position) {

        // The edit dialog only appears when AppState.hasVibrator is set. Otherwise rename
        // runs directly.
        if (AppState.hasVibrator) {

            final ArrayList<String> editOptions = new ArrayList<>();
            editOptions.add(getString(R.string.tabs_vibration_creation_option));
            editOptions.add(getString(R.string.tabs_rename_option));
            final CharSequence[] options = editOptions.toArray(new String[0]);

            final AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), ThemeSettings.alertDialogStyle);
            builder.setTitle(R.string.tabs_edit_title);

            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    // The choice is identified by comparing its text with the rename string. Any
                    // other entry opens the vibration editor.
                    String s = options[i].toString();
                    if (s.equals(getString(R.string.tabs_rename_option))) {
                        renameItem(position);
                    } else {
                        openVibrationEditor(position);
                    }
                }
            });
            builder.show();

        } else {
            renameItem(position);
        }
    }

    private void renameItem(int position) {

        final Image Image = items.get(position);
        MediaActionDialogs.showRenameImage(getContext(), getActivity().findViewById(R.id.fragment_images), Image,
                new MediaActionDialogs.RenameListener() {
                    @Override
                    public void onRenamed() {
                        // The action mode is closed and the row at position updated through the adapter
                        // after the rename completes.
                        finishActionMode();
                        adapter.notifyItemChanged(position);
                    }
                });
    }

    private void updatePadding(boolean isGrid) {

        // Grid modes get the same spacing on all four sides; list mode has no padding.
        if (isGrid) {
            recyclerView.setPadding(itemSpacing, itemSpacing, itemSpacing, itemSpacing);
        } else {
            recyclerView.setPadding(0, 0, 0, 0);
        }
    }

    private void showDetails(int position, boolean finishActionMode) {

        Image Image = items.get(position);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
        builder.setTitle(R.string.action_details);

        String title = getString(R.string.dialogue_title) + ": " +
                Image.getTitle();
        String dateAdded = getString(R.string.dialogue_date_added) + ": " +
                java.text.DateFormat.getDateTimeInstance().format(new Date(Image.getDateAdded()));
        String dateTaken = getString(R.string.dialogue_date_taken) + ": " +
                java.text.DateFormat.getDateTimeInstance().format(new Date(Image.getDateTaken()));
        String width = getString(R.string.dialogue_width) + ": " +
                Image.getWidth();
        String height = getString(R.string.dialogue_height) + ": " +
                Image.getHeight();
        String size = getString(R.string.dialogue_size) + ": " +
                Image.getSizeFormatted();
        String path = getString(R.string.dialogue_path) + ": " +
                Image.getPath();

        // Each of the seven labeled fields is separated by a blank line.
        builder.setMessage(title + "\n\n" + dateAdded + "\n\n" + dateTaken + "\n\n" + width + "\n\n" + height + "\n\n" + size + "\n\n" + path);

        // The listener is empty, so the OK button only closes the dialog.
        builder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();

        // The popup passes true so an open selection closes; the adapter's "details" action passes
        // false.
        if(finishActionMode) {
            finishActionMode();
        }
    }

    private void setViewMode(MenuItem item, String viewMode) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        boolean isGrid = viewMode.contains("_grid");
        // Any open selection is closed before the layout changes, because the layout manager and
        // bindings are about to be replaced.
        finishActionMode();
        item.setChecked(true);
        AppState.imageFilesViewMode = viewMode;
        // The preference write uses apply, so it is saved in the background while AppState takes
        // the new value at once.
        editor.putString("pref_view_mode_gallery_files_tab", viewMode);
        editor.apply();

        updatePadding(isGrid);
        adapter.setViewModeByKey(viewMode);
        // The layout manager must be replaced to match the new mode. The adapter is then told to
        // rebind everything through notifyDataSetChanged.
        recyclerView.setLayoutManager(isGrid ? new StaggeredGridLayoutManager(
                (getActivity().getResources().getConfiguration().orientation ==
                        Configuration.ORIENTATION_PORTRAIT) ? AppState.folderColumnsPortrait : AppState.folderColumnsLandscape,
                StaggeredGridLayoutManager.VERTICAL) : new LinearLayoutManager(getActivity().getApplicationContext()));
        adapter.notifyDataSetChanged();
    }

    private void setLongTapAction(MenuItem item, String longTapAction) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        // Closing the selection first means the new long-tap setting starts from a state with
        // nothing selected.
        finishActionMode();
        item.setChecked(true);
        AppState.imageFilesLongTapAction = longTapAction;
        editor.putString("pref_long_tap_action_gallery_files_tab", longTapAction);
        editor.apply();
        adapter.notifyDataSetChanged();

    }

    private void sortBy(MenuItem item, String sortType, String defaultDirection) {

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        item.setChecked(true);

        // Choosing the current sort key again flips its direction.
        String oldDirection = defaultDirection;
        // Example: if the stored key is "image_size_desc" and size is chosen again, it becomes
        // "image_size_asc". If name is chosen while the key is "image_size_asc", the stored key
        // becomes "image_name_" plus the default "asc".
        if(AppState.imageDateSortOrder.startsWith(sortType)) {
            if(AppState.imageDateSortOrder.equals(sortType + "asc"))
                oldDirection = "desc";
            else
                oldDirection = "asc";
        }

        boolean asc = oldDirection.equals("asc");

        // The combined key, such as "image_date_taken_desc", goes both into AppState and into
        // preferences. onCreateOptionsMenu reads it back from AppState to check the menu.
        AppState.imageDateSortOrder = sortType + oldDirection;

        editor.putString("pref_sorting_gallery_files_tab", sortType + oldDirection);
        editor.apply();

        // The list is sorted in place, so the adapter sees the new order without replacing items.
        switch (sortType) {
            case "image_name_": {
                AppState.library.sortImagesByName(items, asc);
                break;
            }
            case "image_date_added_": {
                AppState.library.sortImagesByDateAdded(items, asc);
                break;
            }
            case "image_date_taken_": {
                AppState.library.sortImagesByDateTaken(items, asc);
                break;
            }
            case "image_size_": {
                AppState.library.sortImagesBySize(items, asc);
                break;
            }
        }
        adapter.notifyDataSetChanged();

        // A snackbar reports the direction that was applied.
        if(asc)
            ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.fragment_images),
                    R.string.action_sort_sorted_asc, Snackbar.LENGTH_LONG).show();
        else
            ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.fragment_images),
                    R.string.action_sort_sorted_desc, Snackbar.LENGTH_LONG).show();
    }


    private void startActionMode(){

        // Receives both the visible items and every item the adapter holds; setFilter later
        // updates the visible set through setItems.
        actionMode = new ImageActionMode(getContext(), items, adapter.getAllItems(),
                new ImageActionMode.ActionModeListener() {

                    @Override
                    public boolean onActionItemClicked(ActionMode ActionMode, MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.action_clear: {
                                ActionMode.finish();
                                // Clearing closes the action mode and then tells the user the
                                // selection was removed.
                                ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.fragment_images),
                                        R.string.images_selection_cleared, Snackbar.LENGTH_LONG).show();
                                break;
                            }
                            case R.id.action_delete: {
                                confirmDeleteSelected();
                                break;
                            }
                            default:{
                                // Returning false tells the caller the item was not handled here.
                                return false;
                            }
                        }
                        return true;
                    }

                    @Override
                    public void onDestroyActionMode() {
                        // Clearing the selection and nulling the field lets the next "selection"
                        // action start a fresh action mode.
                        adapter.exitSelectionMode();
                        actionMode = null;
                    }
                });
    }

    private void releaseResources() {
        try {
            items = null;
            recyclerView = null;
            adapter = null;
            // The fields are nulled before these release calls. The catch means a failing release
            // cannot stop the steps after it.
            thumbnailCache.release();

            if(actionMode != null){
                actionMode.destroy();
                actionMode = null;
            }

            if(touchHelper != null){
                touchHelper.release();
                touchHelper = null;
            }
        }
        catch(Exception ex){

        }
    }

    private ArrayList<Image> getSelectedItems(){
        ArrayList<Image> selectedItems = new ArrayList<>();
        // Scans adapter.getAllItems(), not items, and keeps the isSelected images in their
        // original order.
        for(Image Image : adapter.getAllItems()) {
            if (Image.isSelected()) {
                selectedItems.add(Image);
            }
        }
        return selectedItems;
    }

    public void setFilter(String filter) {
        this.filter = filter;
        // items now refers to whatever list filterItems returns.
        items = adapter.filterItems(this.filter);
        // scrollToPosition(0) is only called when the filtered list has at least one item.
        if(items.size() > 0)
            recyclerView.scrollToPosition(0);
        // An open action mode is given the new filtered list so that it matches what is shown.
        if(actionMode != null){
            actionMode.setItems(items);
        }
    }

    private void showItemPopupMenu(View view, int position) {

        final ContextThemeWrapper contextWrapper = new ContextThemeWrapper(getActivity(),
                ThemeSettings.itemPopupMenuStyle);

        // The popup uses the themed context and is anchored to the row view, aligned to its end
        // edge.
        PopupMenu popup = new PopupMenu(contextWrapper, view, Gravity.END);
        popup.inflate(R.menu.menu_image_files_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_edit: {
                        showEditOptions(position);
                        break;
                    }
                    case R.id.action_details: {
                        showDetails(position, true);
                        break;
                    }
                    case R.id.action_delete: {
                        confirmDeleteItem(position);
                        break;
                    }
                }
                // Every click counts as handled, including ids not matched in the switch.
                return true;
            }
        });
        popup.show();
    }
}
