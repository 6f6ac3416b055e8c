/*
 * Shows a list of Track rows in one of two forms. With an ItemClickListener set, rows use the
 * playlist editor layout and bindEditorRow wires tap-to-tick, preview and drag; otherwise
 * bindDetails and bindActions fill the detail layout, hand the expanding menu to the
 * SelectionController, and switch into selection mode on a long press. The full list is tracks,
 * while binding and counting read visibleTracks, which filterTracks narrows and the reload methods
 * reset. The listener is read when holders are created, so setItemClickListener must come before
 * the first layout, and setController before detail rows bind.
 */
package unnamed;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

public class TrackAdapter extends RecyclerView.Adapter<TrackAdapter.TrackViewHolder>{
    /**
     * Every track the adapter holds; clearSelection and removeTrack work on this list, not on the
     * filtered one.
     */
    private ArrayList<Track> tracks;
    /**
     * The same list object as tracks until a non-empty filter is applied, then a separate list of
     * the matches.
     */
    private ArrayList<Track> visibleTracks;
    /**
     * Used as the id for the artist or genre lookup in reloadTracks; -1 from the shorter
     * constructors.
     */
    private long playlistId;
    private boolean playlistMode;

    /**
     * Set by a long press and cleared by exitSelectionMode; while set, row taps toggle selection
     * instead of playing.
     */
    private boolean selectionMode = false;
    private SelectionController controller;
    private OnTrackActionListener listener;
    private ItemClickListener itemClickListener;
    private ItemTouchHelper itemTouchHelper;
    /** The detail list's kind: 0 tracks, 1 an album's (numbered in view type 1), 2 favourites, 3 videos. */
    private int category;
    /**
     * A value of 1 prefixes titles with the track number in bindDetails, e.g. "3. Title"; any
     * other value shows the title alone.
     */
    private int viewType;

    public TrackAdapter(ArrayList<Track> trackList, int category) {
        this(trackList, false, -1);
        this.category = category;
        this.viewType = category == 1 ? 1 : 0;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Replaces both lists with the library's tracks for that playlist, dropping any active filter;
     * it does not notify the view itself.
     */
    public ArrayList<Track> reloadPlaylist(long playlistId) {
        tracks = AppState.library.getPlaylistTracks(playlistId);
        visibleTracks = tracks;
        return tracks;
    }

    /** The playlist editor's rows: a tap ticks a track, the preview button plays it, the handle drags it. */
    public TrackAdapter(ArrayList<Track> trackList) {
        this(trackList, false, -1);
    }

    public TrackAdapter(ArrayList<Track> trackList, boolean playlistType, long playlistId) {
        this.tracks = trackList;
        this.visibleTracks = trackList;
        this.playlistMode = playlistType;
        this.playlistId = playlistId;
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout rootLayout;
        private TextView titleText;
        private TextView subtitleText;
        private ImageView thumbnail;
        private LinearLayout thumbnailContainer;
        private ImageButton menuButton;
        private LinearLayout expandingMenu;
        private ImageButton favoriteButton;
        private ImageButton editButton;
        private ImageButton deleteButton;

        TrackViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.textview_details_main_text);
            subtitleText = itemView.findViewById(R.id.textview_details_sub_text);
            thumbnail = itemView.findViewById(R.id.imageview_thumbnail);
            rootLayout = itemView.findViewById(R.id.linearlayout_root);
            menuButton = itemView.findViewById(R.id.imageview_menu_expand);
            expandingMenu = itemView.findViewById(R.id.linearlayout_expanding_menu);
            thumbnailContainer = itemView.findViewById(R.id.linearlayout_thumbnail);
            favoriteButton = itemView.findViewById(R.id.imagebutton_expanding_menu_favorite);
            editButton =  itemView.findViewById(R.id.imagebutton_expanding_menu_edit);
            deleteButton = itemView.findViewById(R.id.imagebutton_expanding_menu_delete);

            // Editor rows stop here because bindEditorRow installs their listeners; for detail
            // rows the root click set here is replaced by bindActions on each bind.
            if (itemClickListener != null) return;
            //Item listeners
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(rootLayout, "play", getAdapterPosition());
                    }
                }
            });
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(favoriteButton, "favorites", getAdapterPosition());
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(editButton, "edit", getAdapterPosition());
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemAction(deleteButton, "delete", getAdapterPosition());
                }
            });
        }

    }
    private void bindDetails(final Track track, final TrackViewHolder holder, final int position) { //Set text and images
        // Apply theme
        holder.titleText.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.subtitleText.setTextColor(ThemeSettings.recyclerViewSubTextColor);

        // Set text
        holder.titleText.setText(viewType == 1 ? track.getTrackNumber() + ". " + track.getTitle() : track.getTitle());
        holder.subtitleText.setText(track.getArtist());

        // The placeholder icon and background go on first, so the row has an image before the
        // album art load below targets the same ImageView.
        PlaceholderImages.setIconAndBackground(holder.thumbnailContainer, holder.thumbnail, R.drawable.ic_music_small, true, position);

        // Load image
        String albumArtUri = "content://media/external/audio/albumart/" + track.getAlbumId();
        ImageLoader.getInstance().displayImage(albumArtUri, holder.thumbnail, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
    }

    private void bindActions(final Track track, final TrackViewHolder holder, final int position) { //Set button actions
        // Set visibility of expand menu toggle
        if (selectionMode) { // Selection mode should override the menu expansion button
            holder.expandingMenu.setVisibility(View.GONE);
            // In selection mode the menu button becomes a tinted play button; if getDrawable
            // returns null, the exception from setColorFilter is caught and a null icon is set.
            Drawable icon = ResourcesCompat.getDrawable(holder.rootLayout.getResources(), R.drawable.ic_play_arrow, null);
            try {
                icon.setColorFilter(ThemeSettings.expandableMenuActionsColor, PorterDuff.Mode.SRC_ATOP);
            } catch (Exception e) {
                // ignored
            }
            holder.menuButton.setImageDrawable(icon);
            holder.menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemAction(v, "play", position);
                    }
                }
            });
        } else {
            // Outside selection mode the SelectionController owns the menu toggle and its three
            // buttons, so controller must already be set here.
            controller.bindToggle(position, holder.menuButton, holder.expandingMenu,
                    holder.favoriteButton, holder.editButton, holder.deleteButton);
        }

        // Set highlight/selection
        holder.rootLayout.setSelected(track.getSelected());

        // position is captured at bind time; in selection mode the track's flag and the view's
        // selected state flip before "selection" is reported, otherwise "play".
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectionMode) {
                    track.setSelected(!track.getSelected());
                    v.setSelected(track.getSelected());
                }

                if (listener != null) {
                    listener.onItemAction(v, selectionMode ? "selection" : "play", position);
                }
            }
        });

        holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only the first long press enters selection mode: it sets AppState.isShuffling,
                // resets the controller, toggles this track and rebinds every row so menus give
                // way to play buttons; later long presses return false and are not consumed.
                if (!selectionMode) {
                    selectionMode = true;
                    AppState.isShuffling = true;
                    controller.reset();
                    track.setSelected(!track.getSelected());
                    v.setSelected(track.getSelected());
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemAction(v, "selection", position);
                    }

                    return true;
                }

                return false;
            }
        });
    }
    /**
     * Rebinds every row so menus and normal listeners come back; track selection flags are left as
     * they are.
     */
    public void exitSelectionMode() {
        selectionMode = false;
        AppState.isShuffling = false;
        notifyDataSetChanged();
    }
    /**
     * Clears the flag on the full tracks list, including rows hidden by a filter, before leaving
     * selection mode.
     */
    public void clearSelection() {
        for (Track track : tracks) {
            track.setSelected(false);
        }
        exitSelectionMode();
    }
    /**
     * Removes only from tracks: unfiltered, visibleTracks is the same list and loses it too, but a
     * filtered list keeps it; nothing is notified here.
     */
    public void removeTrack(Track track) {
        tracks.remove(track);
    }
    /**
     * Case-insensitive substring match on the title only, e.g. "love" keeps "Lovely Day"; an empty
     * constraint restores the full list.
     */
    public ArrayList<Track> filterTracks(String constraint){
        if(constraint.isEmpty()){
            visibleTracks = tracks;
        } else{
            ArrayList<Track> filteredList = new ArrayList<>();
            String filterPattern = constraint.toLowerCase();
            for(Track track: tracks){
                if(track.getTitle().toLowerCase().contains(filterPattern))
                    filteredList.add(track);
            }
            visibleTracks = filteredList;
        }
        notifyDataSetChanged();
        return visibleTracks;
    }
    public ArrayList<Track> getTracks(){
        return tracks;
    }
    @Override
    public TrackViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The layout depends on whether an ItemClickListener was set when this holder is created.
        return new TrackViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(itemClickListener != null ? R.layout.item_playlist_manager_row : R.layout.item_track_row, viewGroup, false));
    }

    /**
     * The row tap and the preview view report through the same listener, so the receiver tells
     * them apart by the view passed; only the row tap toggles the tick.
     */
    private void bindEditorRow(final Track track, final TrackViewHolder holder) {
        holder.titleText.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.subtitleText.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.titleText.setText(track.getTitle());
        holder.subtitleText.setText(track.getArtist());
        holder.rootLayout.setSelected(track.getSelected());
        holder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                track.setSelected(!track.getSelected());
                v.setSelected(track.getSelected());
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.findViewById(R.id.imageview_preview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemClickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.findViewById(R.id.imageview_drag_handle).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, android.view.MotionEvent event) {
                // A touch going down on the handle starts the drag when a helper is set; returning
                // false leaves the event unconsumed.
                if (event.getActionMasked() == android.view.MotionEvent.ACTION_DOWN && itemTouchHelper != null)
                    itemTouchHelper.startDrag(holder);
                return false;
            }
        });
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public ArrayList<Track> filterItems(String constraint) {
        return filterTracks(constraint);
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public void onBindViewHolder(TrackViewHolder trackViewHolder, int i) {
        // i indexes visibleTracks, so after filtering it refers to the filtered list, not tracks.
        final Track track = visibleTracks.get(i);
        if (itemClickListener != null) {
            bindEditorRow(track, trackViewHolder);
            return;
        }

        bindDetails(track, trackViewHolder, i);
        bindActions(track, trackViewHolder, i);
    }

    @Override
    public int getItemCount() {
        return visibleTracks.size();
    }

    @Override
    public long getItemId(int i){
        return visibleTracks.get(i).getId();
    }
    public ArrayList<Track> reloadTracks(){
        // Both branches look up by playlistId and sort by their own stored order, then reset the
        // filter; nothing is notified here.
        if(playlistMode) {
            tracks = AppState.library.getTracksByArtist(playlistId);
            AppState.library.sortTracksByKey(tracks, AppState.artistTrackSortOrder);
        } else {
            tracks = AppState.library.getTracksByGenre(playlistId);
            AppState.library.sortTracksByKey(tracks, AppState.browserGenreSortOrder);
        }

        visibleTracks = tracks;
        return tracks;
    }
    public void setController(SelectionController controller) {
        this.controller = controller;
    }

    public void setOnItemActionListener(OnTrackActionListener newListener) {
        this.listener = newListener;
    }

    /**
     * The calls in this class pass action as "play", "selection", "favorites", "edit" or "delete".
     */
    public interface OnTrackActionListener {
        public void onItemAction(View view, String action, int position);
    }
}
