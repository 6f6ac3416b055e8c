/*
 * Shows artists in a RecyclerView. Each row gets the artist name, a track count and an album count
 * in theme colors, plus the first album's art over a placeholder. filterItems swaps the shown list
 * for a case-insensitive name match against the library's artists, and getItemCount,
 * onBindViewHolder and getItemId all read that list. Taps, long taps and the three expanding-menu
 * buttons report to one ItemActionListener with an action string and the adapter position.
 * SelectionController binds each row's expanding menu.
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
import java.util.Iterator;

// Adapter for the Artists RecyclerView
public class ArtistAdapter extends RecyclerView.Adapter<ArtistAdapter.ArtistViewHolder> {

    public interface ItemActionListener {
        void onItemAction(View view, String action, int position);
    }

    /**
     * Called with "start", "popup", "playlist", "rename" or "delete" plus the row position.
     */
    private ItemActionListener actionListener;
    /**
     * Must be set before the first bind, since onBindViewHolder calls it without a null check.
     */
    private SelectionController menuController;
    /**
     * The list being shown; it starts as the constructor's list, and filterItems replaces it.
     */
    private ArrayList<Artist> items;

    public ArtistAdapter(ArrayList<Artist> artists) {
        items = artists;
    }

    /**
     * Fills one row. Text colors are set on every bind because holders are recycled and must not
     * keep an earlier row's look.
     */
    private void bindHolder(Artist artist, ArtistViewHolder holder, int position) {
        // Apply theme colors
        holder.mainText.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.subTextFirst.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.bullet.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.subTextSecond.setTextColor(ThemeSettings.recyclerViewSubTextColor);

        holder.mainText.setText(artist.getName());
        // Each count goes through LocaleUtils.formatInt and is followed by a space and a localized
        // label from resources.
        String trackCount = LocaleUtils.formatInt(artist.getTrackCount()) + " " + holder.rootLayout.getResources().getString(R.string.tabs_sub_text_tracks);
        String albumCount = LocaleUtils.formatInt(artist.getAlbumCount()) + " " + holder.rootLayout.getResources().getString(R.string.tabs_sub_text_albums);
        holder.subTextFirst.setText(trackCount);
        holder.subTextSecond.setText(albumCount);
        // With no albums the ID stays 0, so the art URI ends in "/0"; otherwise the first album ID
        // is used, e.g. album IDs [17, 42] give ".../albumart/17".
        long albumId = 0L;
        if (artist.getAlbumCount() > 0)
            albumId = artist.getAlbumIds().get(0);
        // The placeholder is set before the image request, so the row shows an icon and background
        // while the art loads or if none exists.
        PlaceholderImages.setIconAndBackground(holder.thumbnailLayout, holder.thumbnail, R.drawable.ic_music_small, true, position);
        // Requested at a square of thumbnailSizeLarge (150 by 150 by default), so the loader
        // decodes a small bitmap rather than full artwork.
        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumId, holder.thumbnail, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
    }

    /**
     * An empty query restores the library's full artist list. Any other query keeps the artists
     * whose lowercased name contains the lowercased query, so "bea" matches "The Beatles". The
     * list is returned so the caller holds the same list the adapter shows.
     */
    public ArrayList<Artist> filterItems(String query) {
        if (query.isEmpty()) {
            items = AppState.library.getArtists();
        } else {
            ArrayList<Artist> filtered = new ArrayList<>();
            String lowerQuery = query.toLowerCase();
            Iterator<Artist> iter = AppState.library.getArtists().iterator();
            // The break ends the loop once the iterator is exhausted, so this walks every artist
            // once and keeps library order.
            do {
                if (!iter.hasNext())
                    break;
                Artist artist = iter.next();
                if (artist.getName().toLowerCase().contains(lowerQuery))
                    filtered.add(artist);
            } while (true);
            items = filtered;
        }
        // Redraws all rows, since the whole list may have changed.
        notifyDataSetChanged();
        return items;
    }

    @Override
    public void onBindViewHolder(ArtistViewHolder holder, int position) {
        Artist artist = items.get(position);
        bindHolder(artist, holder, position);
        // Hands the controller the position and menu views so it can set and toggle this row's
        // expanding menu.
        menuController.bindToggle(position, holder.menuButton, holder.expandingMenu, holder.playlistButton, holder.editButton, holder.deleteButton);
    }

    @Override
    public ArtistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_row, parent, false);
        return new ArtistViewHolder(view);
    }

    public void setMenuController(SelectionController controller) {
        menuController = controller;
    }

    public void setActionListener(ItemActionListener listener) {
        actionListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the artist's own ID rather than the position, so an artist keeps the same ID after
        // filtering.
        return items.get(position).getId();
    }

    // ViewHolder pattern - caches view references for efficient recycling
    class ArtistViewHolder extends RecyclerView.ViewHolder {

        private TextView mainText;
        private TextView subTextFirst;
        private TextView bullet;
        private TextView subTextSecond;
        private ImageView thumbnail;
        private LinearLayout rootLayout;
        private ImageButton menuButton;
        private LinearLayout expandingMenu;
        private LinearLayout thumbnailLayout;
        private ImageButton playlistButton;
        private ImageButton editButton;
        private ImageButton deleteButton;

        ArtistViewHolder(View view) {
            super(view);
            mainText = (TextView) view.findViewById(R.id.textview_details_main_text);
            subTextFirst = (TextView) view.findViewById(R.id.textview_details_sub_text_first_part);
            bullet = (TextView) view.findViewById(R.id.textview_details_sub_text_bullet);
            subTextSecond = (TextView) view.findViewById(R.id.textview_details_sub_text_second_part);
            thumbnail = (ImageView) view.findViewById(R.id.imageview_thumbnail);
            rootLayout = (LinearLayout) view.findViewById(R.id.linearlayout_root);
            menuButton = (ImageButton) view.findViewById(R.id.imageview_menu_expand);
            expandingMenu = (LinearLayout) view.findViewById(R.id.linearlayout_expanding_menu);
            thumbnailLayout = (LinearLayout) view.findViewById(R.id.linearlayout_thumbnail);
            playlistButton = (ImageButton) view.findViewById(R.id.imagebutton_expanding_menu_playlist_add);
            editButton = (ImageButton) view.findViewById(R.id.imagebutton_expanding_menu_edit);
            deleteButton = (ImageButton) view.findViewById(R.id.imagebutton_expanding_menu_delete);
            // Listeners are created once per holder and read getAdapterPosition at click time, so
            // they follow the holder to whatever row it is rebound to. The position can be
            // RecyclerView.NO_POSITION (-1) while a row is being removed.
            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A plain tap is ignored when no listener is set.
                    if (actionListener != null)
                        actionListener.onItemAction(rootLayout, "start", getAdapterPosition());
                }
            });
            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The long tap and the menu buttons call the listener directly, so
                    // setActionListener must be called before rows are touched. Returning true
                    // consumes the long tap so no plain click follows.
                    actionListener.onItemAction(rootLayout, "popup", getAdapterPosition());
                    return true;
                }
            });
            playlistButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(playlistButton, "playlist", getAdapterPosition());
                }
            });
            editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(editButton, "rename", getAdapterPosition());
                }
            });
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    actionListener.onItemAction(deleteButton, "delete", getAdapterPosition());
                }
            });
        }
    }
}
