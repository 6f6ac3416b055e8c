/*
 * Binds a list of Album objects to a RecyclerView in one of three layouts chosen by viewMode.
 * getItemViewType reports viewMode for every position, so all rows share one holder type at a
 * time. Each holder is wired in its constructor for the viewMode current when it is created. Its
 * click handlers report a view, an action string and getAdapterPosition() to the registered OnAlbumActionListener.
 * Binding fills text in the two non-compact modes, starts an album-art load keyed by getId(), and in
 * row mode hands the expanding menu to the SelectionController. filter swaps the backing list and
 * redraws everything.
 */
package unnamed;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    /**
     * One callback serves every item gesture: action is one of "start", "popup", "playlist",
     * "rename" or "delete", and anchor is the view a popup should attach to.
     */
    public interface OnAlbumActionListener { void onItemAction(View anchor, String action, int position); }
    private OnAlbumActionListener listener;
    private SelectionController controller;
    private ArrayList<Album> items;
    private DisplayImageOptions imageOptions;
    private int thumbnailSize;
    private int viewMode = 1; // 0 = row, 1 = grid, 2 = compact grid

    public AlbumAdapter(ArrayList<Album> items) {
        this.items = items;
        // Base width for grid decodes; it falls back to the full screen width in pixels when
        // AppState.displayWidth is not positive.
        this.thumbnailSize = AppState.displayWidth > 0 ? AppState.displayWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
        this.imageOptions = ImageOptionsFactory.createDisplayOptions();
    }

    public void setController(SelectionController controller) { this.controller = controller; }
    public void setOnAlbumActionListener(OnAlbumActionListener listener) { this.listener = listener; }

    /**
     * Maps a stored preference key to viewMode, and an unknown key leaves the mode unchanged.
     * Nothing here notifies the RecyclerView, so callers must refresh the adapter themselves.
     */
    public void setViewTypeFromKey(String key) {
        switch (key) {
            case "album_grid_compact": viewMode = 2; break;
            case "album_grid":         viewMode = 1; break;
            case "album_list":         viewMode = 0; break;
        }
    }

    @Override public int getItemViewType(int position) { return viewMode; }
    /**
     * The album's getId() value serves as a stable id, and the same value names its album-art URI in
     * loadThumbnail.
     */
    @Override public long getItemId(int position) { return items.get(position).getId(); }
    @Override public int getItemCount() { return items.size(); }

    class AlbumViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout, thumbnailLayout, detailsLabelLayout, expandingMenuLayout;
        private ImageView thumbnailView;
        private TextView mainTextView, subTextView;
        private ImageButton popupMenuButton, expandMenuButton, playlistAddButton, editButton, deleteButton;

        /**
         * Looks up views from the layout inflated for the current mode, and views a mode does not
         * use stay null. That is why onBindViewHolder only touches the text views below mode 2 and
         * the expanding menu only in row mode.
         */
        AlbumViewHolder(View itemView) {
            super(itemView);
            rootLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_root);
            thumbnailView = (ImageView) itemView.findViewById(R.id.imageview_thumbnail);
            detailsLabelLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_details_label);
            thumbnailLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_thumbnail);

            if (viewMode < 2) {
                mainTextView = (TextView) itemView.findViewById(R.id.textview_details_main_text);
                subTextView = (TextView) itemView.findViewById(R.id.textview_details_sub_text);
                rootLayout.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { if (listener != null) listener.onItemAction(rootLayout, "start", getAdapterPosition()); } });
                // In grid modes the popup anchors to the thumbnail, in row mode to the whole row.
                rootLayout.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) { listener.onItemAction(viewMode > 0 ? thumbnailView : rootLayout, "popup", getAdapterPosition()); return true; } });
            }

            if (viewMode > 0) {
                if (viewMode < 2) {
                    popupMenuButton = (ImageButton) itemView.findViewById(R.id.imageview_menu_popup);
                    popupMenuButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { listener.onItemAction(popupMenuButton, "popup", getAdapterPosition()); } });
                }
                // In grid modes, tapping the image starts the album just as tapping the row does,
                // and a long press opens the popup on the image.
                thumbnailView.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { listener.onItemAction(rootLayout, "start", getAdapterPosition()); } });
                thumbnailView.setOnLongClickListener(new View.OnLongClickListener() { public boolean onLongClick(View v) { listener.onItemAction(thumbnailView, "popup", getAdapterPosition()); return true; } });
            } else {
                expandMenuButton = (ImageButton) itemView.findViewById(R.id.imageview_menu_expand);
                expandingMenuLayout = (LinearLayout) itemView.findViewById(R.id.linearlayout_expanding_menu);
                playlistAddButton = (ImageButton) itemView.findViewById(R.id.imagebutton_expanding_menu_playlist_add);
                editButton = (ImageButton) itemView.findViewById(R.id.imagebutton_expanding_menu_edit);
                deleteButton = (ImageButton) itemView.findViewById(R.id.imagebutton_expanding_menu_delete);
                playlistAddButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { listener.onItemAction(playlistAddButton, "playlist", getAdapterPosition()); } });
                editButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { listener.onItemAction(editButton, "rename", getAdapterPosition()); } });
                deleteButton.setOnClickListener(new View.OnClickListener() { public void onClick(View v) { listener.onItemAction(deleteButton, "delete", getAdapterPosition()); } });
            }
        }
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows use item_album_row and both grid modes share item_album_grid; the compact look
        // comes from hiding the details label at bind time.
        int layoutId = (viewType == 1 || viewType == 2) ? R.layout.item_album_grid : R.layout.item_album_row;
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new AlbumViewHolder(view);
    }

    private void loadThumbnail(Album item, AlbumViewHolder holder, int position) {
        // The placeholder is applied before the image request, so a recycled holder is reset
        // first; the boolean tells the helper whether the adapter is in row mode.
        PlaceholderImages.setIconAndBackground(holder.thumbnailLayout, holder.thumbnailView, R.drawable.ic_music_small, viewMode == 0, position);
        if (viewMode > 0) {
            // Dividing by the smaller of the two column counts sizes for the widest cell the grid
            // can have, e.g. a 1080 px base with 2 portrait and 4 landscape columns divides by 2
            // to give 540.
            int decodeSize = ((thumbnailSize / ((AppState.gridColumnsPortrait < AppState.gridColumnsLandscape) ? AppState.gridColumnsPortrait : AppState.gridColumnsLandscape)) + AppState.thumbnailDecodeMargin);
            ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + item.getId(), new ImageViewAware(holder.thumbnailView), imageOptions, new ImageSize(decodeSize, decodeSize), null, null);
        } else {
            // Row mode decodes at the fixed AppState.thumbnailSizeLarge size instead of a
            // width-derived one.
            ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + item.getId(), holder.thumbnailView, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
        }
    }

    private void bindDetailsText(Album item, AlbumViewHolder holder, int position) {
        holder.mainTextView.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.subTextView.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.mainTextView.setText(item.getName());
        holder.subTextView.setText(item.getArtist());
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        Album album = items.get(position);
        // Compact grid holders never looked up the text views, so text binding is skipped for
        // them.
        if (viewMode < 2) bindDetailsText(album, holder, position);
        loadThumbnail(album, holder, position);
        if (viewMode == 0) {
            // Only row-mode holders hold the expanding-menu views passed here.
            controller.bindToggle(position, holder.expandMenuButton, holder.expandingMenuLayout, holder.playlistAddButton, holder.editButton, holder.deleteButton);
        } else {
            holder.detailsLabelLayout.setVisibility(viewMode == 1 ? View.VISIBLE : View.GONE);
        }
    }

    public ArrayList<Album> filter(String query) {
        // An empty query restores the full list from the library; in both branches the items
        // reference is replaced, not edited.
        if (query.isEmpty()) { items = AppState.library.getAlbums(); }
        else {
            ArrayList<Album> filteredList = new ArrayList<>();
            // Case-insensitive substring match on getName(), e.g. the query "road" keeps an album whose
            // getName() is "Abbey Road".
            String lower = query.toLowerCase();
            for (Album album : AppState.library.getAlbums()) {
                if (album.getName().toLowerCase().contains(lower)) { filteredList.add(album); }
            }
            items = filteredList;
        }
        notifyDataSetChanged();
        // Returns the new backing list so the caller can index it with the same positions the
        // adapter reports.
        return items;
    }
}
