package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.preference.PreferenceManager;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.google.android.material.snackbar.Snackbar;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.a.ImageFilesActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ImageAlbumsFragment extends Fragment {
    private ArrayList<ImageBucket> albums = new ArrayList<>();
    private ImageAlbumAdapter adapter;
    private EmptyViewRecyclerView recyclerView;
    private SelectionController selectionHandler;
    private ItemActionHandler thumbnailLoader;
    private int gridSpacing;

    private int computeThumbnailSize() {
        int smallerDimension;
        int canvas = Resources.getSystem().getDisplayMetrics().widthPixels;
        int height = Resources.getSystem().getDisplayMetrics().heightPixels;
        if (canvas < height) {
            smallerDimension = canvas;
        } else {
            smallerDimension = height;
        }
        if (height > canvas) {
            canvas = height;
        }
        double d = (double) (smallerDimension / AppState.listColumnsPortrait);
        Double.isNaN(d);
        int portraitThumb = canvas / (int) (d + 0.5d) + 1;
        d = (double) (canvas / AppState.listColumnsLandscape);
        Double.isNaN(d);
        int landscapeThumb = smallerDimension / (int) (d + 0.5d) + 1;
        int usePortrait = portraitThumb * AppState.listColumnsPortrait;
        landscapeThumb *= AppState.listColumnsLandscape;
        if (usePortrait > landscapeThumb) {
            landscapeThumb = usePortrait;
        }
        d = (double) (landscapeThumb / 2);
        Double.isNaN(d);
        landscapeThumb += (int) (d + 0.5d);
        if (landscapeThumb <= 96) {
            return 96;
        }
        return landscapeThumb;
    }

    private void deleteAlbum(final int position) {
        final ImageBucket album = this.albums.get(position);
        View contentView = getActivity().findViewById(R.id.fragment_images);
        Context ctx = getContext();
        MediaActionDialogs.confirmDeleteImageFiles(ctx, contentView, album, new MediaActionDialogs.DeleteListener() {
            @Override
            public void onDeleteStart() {
                if (ImageAlbumsFragment.this.albums != AppState.library.getImageBuckets()) {
                    ImageAlbumsFragment.this.albums.remove(album);
                }
            }

            @Override
            public void onDeleteFinish(int mediaCount) {
                ImageAlbumsFragment.this.removeAlbumAt(position);
            }
        });
    }

    private void showAlbumPopup(View v, final int position) {
        Context themedCtx = new ContextThemeWrapper(getActivity(), ThemeSettings.itemPopupMenuStyle);
        PopupMenu popup = new PopupMenu(themedCtx, v, GravityCompat.END);
        popup.inflate(R.menu.menu_image_album_popup);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        ImageAlbumsFragment.this.deleteAlbum(position);
                        return true;
                    case R.id.action_details:
                        ImageAlbumsFragment.this.showAlbumDetails(position);
                        return true;
                    default:
                        return true;
                }
            }
        });
        popup.show();
    }

    private void releaseAdapters() {
        try {
            this.albums = null;
            this.recyclerView = null;
            this.adapter = null;
            this.thumbnailLoader.release();
            if (this.selectionHandler != null) {
                this.selectionHandler.release();
                this.selectionHandler = null;
            }
        } catch (Exception e) {
        }
    }

    private void applyViewMode(MenuItem item, String mode) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        boolean useGridView = mode.contains("_grid");
        item.setChecked(true);
        AppState.imageAlbumsViewMode = mode;
        editor.putString("pref_view_mode_gallery_albums_tab", mode);
        editor.apply();
        updateRecyclerPadding(useGridView);
        this.adapter.setViewMode(mode);
        this.recyclerView.setLayoutManager(useGridView ? new GridLayoutManager(getActivity().getApplicationContext(), getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? AppState.listColumnsPortrait : AppState.listColumnsLandscape) : new LinearLayoutManager(getActivity().getApplicationContext()));
        this.adapter.notifyDataSetChanged();
    }

    private void applySortOrder(MenuItem item, String field, String order) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getActivity()).edit();
        item.setChecked(true);
        // choosing the current sort field again flips its direction
        if (AppState.imageAlbumsSortOrder.startsWith(field)) {
            order = field + (AppState.imageAlbumsSortOrder.equals(field + "asc") ? "desc" : "asc");
        } else {
            order = field + order;
        }
        boolean isAscending = order.equals(field + "asc");
        AppState.imageAlbumsSortOrder = order;
        editor.putString("pref_sorting_gallery_albums_tab", AppState.imageAlbumsSortOrder);
        editor.apply();
        if (field.equals("album_name_")) {
            AppState.library.sortImageBucketsByName(null, isAscending);
        } else if (field.equals("album_date_added_")) {
            AppState.library.sortImageBucketsByCount(null, isAscending);
        }
        this.adapter.notifyDataSetChanged();
        ThemeSettings.makeSnackbar(getActivity().findViewById(R.id.fragment_images), isAscending ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, Snackbar.LENGTH_LONG).show();
    }

    private void setupRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(AppState.imageAlbumsViewMode.contains("album_grid") ? new GridLayoutManager(getActivity().getApplicationContext(), getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? AppState.listColumnsPortrait : AppState.listColumnsLandscape) : new LinearLayoutManager(getActivity().getApplicationContext()));
        this.recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        this.recyclerView.setHasFixedSize(true);
        this.gridSpacing = getResources().getDimensionPixelOffset(R.dimen.gridview_spacing);
        updateRecyclerPadding(AppState.imageAlbumsViewMode.contains("_grid"));
        this.recyclerView.setAdapter(this.adapter);
        this.selectionHandler = new SelectionController(this.recyclerView, this.adapter, getResources());
        this.adapter.setMenuHandler(this.selectionHandler);
    }

    private void removeAlbumAt(int position) {
        if (this.albums.size() > 1) {
            this.adapter.notifyItemRemoved(position);
            this.adapter.notifyItemRangeChanged(position, this.albums.size());
            return;
        }
        this.adapter.notifyDataSetChanged();
    }

    private void updateRecyclerPadding(boolean isGrid) {
        int padding = 0;
        if (isGrid) {
            padding = this.gridSpacing;
        }
        this.recyclerView.setPadding(padding, padding, padding, padding);
    }

    private void showAlbumDetails(int position) {
        ImageBucket album = this.albums.get(position);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(), ThemeSettings.alertDialogStyle);
        alertDialogBuilder.setTitle(R.string.action_details);
        alertDialogBuilder.setMessage(new StringBuilder().append(getString(R.string.dialogue_title)).append(": ").append(album.getDisplayName()).toString() + "\n\n" + new StringBuilder().append(getString(R.string.dialogue_date_added)).append(": ").append(DateFormat.getDateTimeInstance().format(new Date(album.getDateAdded()))).toString() + "\n\n" + new StringBuilder().append(getString(R.string.dialogue_files_count)).append(": ").append(album.getImageCount()).toString() + "\n\n" + new StringBuilder().append(getString(R.string.dialogue_path)).append(": ").append(album.getPath()).toString());
        alertDialogBuilder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alertDialogBuilder.show();
    }

    private void openAlbum(View v, int position) {
        ImageBucket album = this.albums.get(position);
        Intent intent = new Intent(getActivity(), ImageFilesActivity.class);
        intent.putExtra("extra_data", album.getBucketId() + "|" + album.getDisplayName());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_sort_date_added:
                applySortOrder(item, "album_date_added_", "desc");
                return true;
            case R.id.action_sort_name:
                applySortOrder(item, "album_name_", "asc");
                return true;
            case R.id.action_view_mode_grid_compact:
                applyViewMode(item, "album_grid_compact");
                return true;
            case R.id.action_view_mode_grid_normal:
                applyViewMode(item, "album_grid");
                return true;
            case R.id.action_view_mode_list:
                applyViewMode(item, "album_list");
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        AppState.imagesDeleted = false;
        this.thumbnailLoader.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (AppState.imagesDeleted) {
            this.adapter.notifyDataSetChanged();
        }
        this.thumbnailLoader.resume();
    }

    public boolean isPositionVisible(int position) {
        boolean visible = true;
        try {
            if (position >= this.albums.size()) {
                position = this.albums.size() - 1;
            }
            if (this.recyclerView.getLayoutManager().findViewByPosition(position) == null) {
                visible = false;
            }
        } catch (Exception e) {
        }
        return visible;
    }

    public void filterAlbums(String query) {
        this.albums = this.adapter.filterItems(query);
        if (this.albums.size() > 0) {
            this.recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (AppState.imageAlbumsViewMode.contains("album_grid")) {
            this.recyclerView.setLayoutManager(new GridLayoutManager(getActivity().getApplicationContext(),
                    newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? AppState.listColumnsPortrait : AppState.listColumnsLandscape));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.imagesDeleted = false;
        if (AppState.library.getImages().size() < 1) {
            AppState.library.loadImages(getContext());
        }
        this.albums = AppState.library.getImageBuckets();
        this.thumbnailLoader = new ItemActionHandler(getActivity(), "albums", computeThumbnailSize(), 2);
        this.adapter = new ImageAlbumAdapter(this.albums, this.thumbnailLoader);
        this.adapter.setViewMode(AppState.imageAlbumsViewMode);
        this.adapter.notifyDataSetChanged();
        this.adapter.setClickListener(new ImageAlbumAdapter.ItemActionListener() {
            @Override
            public void onItemAction(View v, String action, int position) {
                char actionType = '\uffff';
                switch (action.hashCode()) {
                    case -1335458389:
                        if (action.equals("delete")) {
                            actionType = '\u0000';
                            break;
                        }
                        break;
                    case 106852524:
                        if (action.equals("popup")) {
                            actionType = '\u0002';
                            break;
                        }
                        break;
                    case 1557721666:
                        if (action.equals("details")) {
                            actionType = '\u0001';
                            break;
                        }
                        break;
                }
                switch (actionType) {
                    case 0:
                        ImageAlbumsFragment.this.deleteAlbum(position);
                        return;
                    case 1:
                        ImageAlbumsFragment.this.showAlbumDetails(position);
                        return;
                    case 2:
                        ImageAlbumsFragment.this.showAlbumPopup(v, position);
                        return;
                    default:
                        ImageAlbumsFragment.this.openAlbum(v, position);
                        return;
                }
            }
        });
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_image_album_fragment, menu);
        switch (AppState.imageAlbumsSortOrder) {
            case "album_name_asc":
            case "album_name_desc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "album_date_added_asc":
            case "album_date_added_desc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
        }
        switch (AppState.imageAlbumsViewMode) {
            case "album_grid_compact":
                menu.findItem(R.id.action_view_mode_grid_compact).setChecked(true);
                break;
            case "album_grid":
                menu.findItem(R.id.action_view_mode_grid_normal).setChecked(true);
                break;
            case "album_list":
                menu.findItem(R.id.action_view_mode_list).setChecked(true);
                break;
        }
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
        releaseAdapters();
    }
}
