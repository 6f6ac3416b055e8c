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

import androidx.appcompat.widget.p0;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evrorex.vibeplayerfree.R;
import com.evrorex.vibeplayerfree.ui.AlbumImagesActivity;
import com.evrorex.vibeplayerfree.a.EmptyViewRecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AlbumsFragment extends Fragment {
    private ArrayList<ImageBucket> albums = new ArrayList<>();
    private AlbumAdapter2 adapter;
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
        final ImageBucket album = (ImageBucket) this.albums.get(position);
        View contentView = n().findViewById(R.id.fragment_images);
        Context ctx = v();
        MediaActionDialogs.confirmDeleteImageFiles(ctx, contentView, album, new MediaActionDialogs.DeleteListener() {
            @Override
            public void onDeleteStart() {
                if (AlbumsFragment.this.albums != AppState.library.getAlbums()) {
                    AlbumsFragment.this.albums.remove(album);
                }
            }

            @Override
            public void onDeleteFinish(int mediaCount) {
                AlbumsFragment.this.removeAlbumAt(position);
            }
        });
    }

    private void showAlbumPopup(View v, final int position) {
        Context themedCtx = new androidx.appcompat.view.d(n(), ThemeSettings.itemPopupMenuStyle);
        p0 popup = new p0(themedCtx, v, GravityCompat.END);
        popup.b(R.menu.menu_image_album_popup);
        popup.c(new p0.d() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.action_delete:
                        AlbumsFragment.this.deleteAlbum(position);
                        return true;
                    case R.id.action_details:
                        AlbumsFragment.this.showAlbumDetails(position);
                        return true;
                    default:
                        return true;
                }
            }
        });
        popup.d();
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
        SharedPreferences.Editor editor = androidx.preference.j.b(n()).edit();
        boolean useGridView = mode.contains("_grid");
        item.setChecked(true);
        AppState.thumbnailSize = mode;
        editor.putString("pref_view_mode_gallery_albums_tab", mode);
        editor.apply();
        updateRecyclerPadding(useGridView);
        this.adapter.setViewMode(mode);
        this.recyclerView.setLayoutManager(useGridView ? new GridLayoutManager(n().getApplicationContext(), n().getResources().getConfiguration().orientation == 1 ? AppState.listColumnsPortrait : AppState.listColumnsLandscape) : new LinearLayoutManager(n().getApplicationContext()));
        this.adapter.k();
    }

    private void applySortOrder(MenuItem item, String field, String order) {
        SharedPreferences.Editor editor = androidx.preference.j.b(n()).edit();
        item.setChecked(true);
        // choosing the current sort field again flips its direction
        if (AppState.albumNameSortOrder.startsWith(field)) {
            order = field + (AppState.albumNameSortOrder.equals(field + "asc") ? "desc" : "asc");
        } else {
            order = field + order;
        }
        boolean isAscending = order.equals(field + "asc");
        AppState.albumNameSortOrder = order;
        editor.putString("pref_sorting_gallery_albums_tab", AppState.albumNameSortOrder);
        editor.apply();
        if (field.equals("album_name_")) {
            AppState.library.sortAlbumsByName(null, isAscending);
        } else if (field.equals("album_date_added_")) {
            AppState.library.sortAlbumsByDateAdded(null, isAscending);
        }
        this.adapter.k();
        ThemeSettings.makeSnackbar(n().findViewById(R.id.fragment_images), isAscending ? R.string.action_sort_sorted_asc : R.string.action_sort_sorted_desc, 0).P();
    }

    private void setupRecyclerView(View view) {
        this.recyclerView = view.findViewById(R.id.recyclerview);
        this.recyclerView.setLayoutManager(AppState.thumbnailSize.contains("album_grid") ? new GridLayoutManager(n().getApplicationContext(), n().getResources().getConfiguration().orientation == 1 ? AppState.listColumnsPortrait : AppState.listColumnsLandscape) : new LinearLayoutManager(n().getApplicationContext()));
        this.recyclerView.setEmptyView(view.findViewById(R.id.recyclerview_empty));
        this.recyclerView.setHasFixedSize(true);
        this.gridSpacing = P().getDimensionPixelOffset(R.dimen.gridview_spacing);
        updateRecyclerPadding(AppState.thumbnailSize.contains("_grid"));
        this.recyclerView.setAdapter(this.adapter);
        this.selectionHandler = new SelectionController(this.recyclerView, this.adapter, P());
        this.adapter.setMenuHandler(this.selectionHandler);
    }

    private void removeAlbumAt(int position) {
        if (this.albums.size() > 1) {
            this.adapter.s(position);
            this.adapter.o(position, this.albums.size());
            return;
        }
        this.adapter.k();
    }

    private void updateRecyclerPadding(boolean isGrid) {
        int padding = 0;
        if (isGrid) {
            padding = this.gridSpacing;
        }
        this.recyclerView.setPadding(padding, padding, padding, padding);
    }

    private void showAlbumDetails(int position) {
        ImageBucket album = (ImageBucket) this.albums.get(position);
        androidx.appcompat.app.b.a alertDialogBuilder = new androidx.appcompat.app.b.a(n(), ThemeSettings.alertDialogStyle);
        String mediaFiles2 = V(R.string.dialogue_files_count);
        alertDialogBuilder.p(R.string.action_details);
        alertDialogBuilder.g(new StringBuilder().append(V(R.string.dialogue_title)).append(": ").append(album.getTitle()).toString() + "\n\n" + new StringBuilder().append(V(R.string.dialogue_date_added)).append(": ").append(DateFormat.getDateTimeInstance().format(new Date(album.getDateAdded()))).toString() + "\n\n" + new StringBuilder().append(mediaFiles2).append(": ").append(album.getFileCount()).toString() + "\n\n" + new StringBuilder().append(V(R.string.dialogue_path)).append(": ").append(album.getPath()).toString());
        alertDialogBuilder.setPositiveButton(R.string.dialogue_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        alertDialogBuilder.q();
    }

    private void openAlbum(View v, int position) {
        ImageBucket album = (ImageBucket) this.albums.get(position);
        Intent intent = new Intent(n(), AlbumImagesActivity.class);
        String mediaId = album.getId();
        intent.putExtra("extra_data", mediaId + "|" + album.getTitle());
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        N1(intent);
    }

    @Override
    public boolean G0(MenuItem item) {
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
                return super.G0(item);
        }
    }

    @Override
    public void I0() {
        AppState.isLoaded = false;
        this.thumbnailLoader.pause();
        super.I0();
    }

    @Override
    public void P0() {
        super.P0();
        if (AppState.isLoaded) {
            this.adapter.k();
        }
        this.thumbnailLoader.resume();
    }

    public boolean isPositionVisible(int position) {
        boolean visible = true;
        try {
            if (position >= this.albums.size()) {
                position = this.albums.size() - 1;
            }
            if (this.recyclerView.getLayoutManager().D(position) == null) {
                visible = false;
            }
        } catch (Exception e) {
        }
        return visible;
    }

    public void filterAlbums(String str) {
        this.albums = this.adapter.filterItems(str);
        if (this.albums.size() > 0) {
            this.recyclerView.l1(0);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (AppState.thumbnailSize.contains("album_grid")) {
            this.recyclerView.setLayoutManager(new GridLayoutManager(n().getApplicationContext(),
                    newConfig.orientation == 1 ? AppState.listColumnsPortrait : AppState.listColumnsLandscape));
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void s0(Bundle savedInstanceState) {
        super.s0(savedInstanceState);
        AppState.isLoaded = false;
        if (AppState.library.getImages().size() < 1) {
            AppState.library.loadImages(v());
        }
        this.albums = AppState.library.getAlbums();
        this.thumbnailLoader = new ItemActionHandler(n(), "albums", computeThumbnailSize(), 2);
        this.adapter = new AlbumAdapter2(this.albums, this.thumbnailLoader);
        this.adapter.setViewMode(AppState.thumbnailSize);
        this.adapter.k();
        this.adapter.setClickListener(new AlbumAdapter2.ItemActionListener() {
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
                        AlbumsFragment.this.deleteAlbum(position);
                        return;
                    case 1:
                        AlbumsFragment.this.showAlbumDetails(position);
                        return;
                    case 2:
                        AlbumsFragment.this.showAlbumPopup(v, position);
                        return;
                    default:
                        AlbumsFragment.this.openAlbum(v, position);
                        return;
                }
            }
        });
        C1(true);
    }

    @Override
    public void v0(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_image_album_fragment, menu);
        switch (AppState.albumNameSortOrder) {
            case "album_name_asc":
            case "album_name_desc":
                menu.findItem(R.id.action_sort_name).setChecked(true);
                break;
            case "album_date_added_asc":
            case "album_date_added_desc":
                menu.findItem(R.id.action_sort_date_added).setChecked(true);
                break;
        }
        switch (AppState.thumbnailSize) {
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
        super.v0(menu, inflater);
    }

    @Override
    public View w0(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_shared, container, false);
        setupRecyclerView(v);
        return v;
    }

    @Override
    public void x0() {
        super.x0();
        releaseAdapters();
    }
}
