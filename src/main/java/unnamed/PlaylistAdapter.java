/*
 * Shows playlists in a RecyclerView, one row per Playlist with its name, track count and the album
 * art of its first track. Rows report clicks to a PlaylistActionListener as an action string plus
 * adapter position, and a SelectionController binds each row's expanding menu. filterTracks
 * replaces the item list from the library with a case-insensitive name match and refreshes the
 * whole list.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

public class PlaylistAdapter extends RecyclerView.Adapter<PlaylistAdapter.PlaylistRowHolder> {
    /**
     * Read when a row is clicked, not when the row is built, so it can be set after holders exist.
     * Only the short click checks it for null.
     */
    private PlaylistActionListener actionListener;
    private SelectionController rowBinder;
    /**
     * Replaced, not modified, by filterTracks. Positions reported to the listener index into
     * whichever list is current.
     */
    private ArrayList<Playlist> items;

    public PlaylistAdapter(ArrayList<Playlist> items) {
        this.items = items;
    }

    @Override
    public PlaylistRowHolder onCreateViewHolder(ViewGroup parent, int i) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_playlist_row, parent, false);
        return new PlaylistRowHolder(rootView);
    }

    /**
     * Holders are recycled, so every view the row owns is reset before art loads: colors, texts
     * and the placeholder icon are set each time. Any pending image load for the reused view is
     * cancelled, so an older playlist's art cannot land on it.
     */
    private void bindRow(Playlist playlist, PlaylistRowHolder holder, int position) {
        holder.titleView.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.subtitleView.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.titleView.setText(playlist.getName());
        // The count is formatted by LocaleUtils and followed by a space and a localized word. For
        // example, 12 tracks gives "12 " plus the resource text.
        holder.subtitleView.setText(LocaleUtils.formatLong(playlist.getTrackCount()) + " " + holder.rootLayout.getResources().getString(R.string.tabs_sub_text_tracks));
        PlaceholderImages.setIconAndBackground(holder.thumbnailLayout, holder.thumbnailView, R.drawable.ic_playlist_small, true, position);
        ImageLoader.getInstance().cancelDisplayTask(holder.thumbnailView);
        String coverArtUri = "";
        if (playlist.getTrackCount() > 0L) {
            Track firstTrack = AppState.library.findTrackById(playlist.getTrackIds().get(0));
            if (firstTrack != null) {
                // Art comes from the media-store album-art URI for the first track's album. If
                // that track is not in the library, the placeholder stays and the URI remains
                // empty.
                coverArtUri = "content://media/external/audio/albumart/" + firstTrack.getAlbumId();
                ImageLoader.getInstance().displayImage(coverArtUri, holder.thumbnailView, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
            }
        }
        // Stored on the playlist on every bind, empty when there is no art, so getArtUri reflects
        // the most recent bind.
        playlist.setArtUri(coverArtUri);
    }

    /**
     * An empty query restores the full library list. Otherwise only names containing the query,
     * ignoring case, are kept: "ro" matches both "Rock" and "Retro". The return value is the list
     * the adapter now shows.
     */
    public ArrayList<Playlist> filterTracks(String query) {
        if (query.isEmpty()) {
            items = AppState.library.getPlaylistsList();
        } else {
            ArrayList<Playlist> filtered = new ArrayList<>();
            String lowerQuery = query.toLowerCase();
            for (Playlist playlist : AppState.library.getPlaylistsList()) {
                if (playlist.getName().toLowerCase().contains(lowerQuery)) {
                    filtered.add(playlist);
                }
            }
            items = filtered;
        }
        notifyDataSetChanged();
        return items;
    }

    @Override
    public void onBindViewHolder(PlaylistRowHolder holder, int position) {
        bindRow(items.get(position), holder, position);
        // rowBinder is used without a null check, so setRowBinder must be called before the first
        // bind.
        rowBinder.bindToggle(position, holder.menuButton, holder.expandingMenu, holder.renameButton, holder.editButton, holder.deleteButton);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setRowBinder(SelectionController rowBinder) {
        this.rowBinder = rowBinder;
    }

    public void setActionListener(PlaylistActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    public interface PlaylistActionListener {
        void onItemAction(View view, String action, int position);
    }

    /**
     * An inner class, not a static one, so its listeners reach the adapter's current
     * actionListener.
     */
    class PlaylistRowHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView subtitleView;
        private ImageView thumbnailView;
        private LinearLayout rootLayout;
        private ImageButton menuButton;
        private LinearLayout expandingMenu;
        private LinearLayout thumbnailLayout;
        private ImageButton deleteButton;
        private ImageButton renameButton;
        private ImageButton editButton;

        PlaylistRowHolder(View v) {
            super(v);
            titleView = (TextView) v.findViewById(R.id.textview_details_main_text);
            subtitleView = (TextView) v.findViewById(R.id.textview_details_sub_text);
            thumbnailView = (ImageView) v.findViewById(R.id.imageview_thumbnail);
            rootLayout = (LinearLayout) v.findViewById(R.id.linearlayout_root);
            menuButton = (ImageButton) v.findViewById(R.id.imageview_menu_expand);
            expandingMenu = (LinearLayout) v.findViewById(R.id.linearlayout_expanding_menu);
            thumbnailLayout = (LinearLayout) v.findViewById(R.id.linearlayout_thumbnail);
            deleteButton = (ImageButton) v.findViewById(R.id.imagebutton_expanding_menu_delete);
            renameButton = (ImageButton) v.findViewById(R.id.imagebutton_expanding_menu_rename);
            editButton = (ImageButton) v.findViewById(R.id.imagebutton_expanding_menu_edit);
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (actionListener != null) {
                        // getAdapterPosition() is called inside each listener at click time, not when the holder is
                        // built.
                        actionListener.onItemAction(rootLayout, "start", getAdapterPosition());
                    }
                }
            });
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning true consumes the long press, so no short click follows it.
                    actionListener.onItemAction(rootLayout, "popup", getAdapterPosition());
                    return true;
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onItemAction(deleteButton, "delete", getAdapterPosition());
                }
            });
            renameButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onItemAction(renameButton, "rename", getAdapterPosition());
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    actionListener.onItemAction(editButton, "edit", getAdapterPosition());
                }
            });
        }
    }
}
