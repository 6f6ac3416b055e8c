/*
 * Shows the library's genres in a RecyclerView, one row per Genre with its name, track and album
 * counts, and the album art of its first album. Each bind also hands the row's menu buttons to the
 * SelectionController given through setRowMenu, so that must be set before rows are bound. Taps
 * are reported through OnRowActionListener as a string tag plus the row's current adapter
 * position. filter swaps the backing list for the full genre list or a case-insensitive name match
 * and then redraws every row.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.evrorex.vibeplayerfree.R;

import java.util.ArrayList;

public class GenreAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter<GenreAdapter.GenreRowHolder>
{
    private SelectionController rowMenu;
    private ArrayList<Genre> items;
    private GenreAdapter.OnRowActionListener clickListener;

    public GenreAdapter(ArrayList<Genre> items)
    {
        this.items = items;
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public long getItemId(int index)
    {
        // The id is the position, so it identifies a row slot, not a genre, and changes meaning
        // after filter.
        return index;
    }

    @Override
    public GenreAdapter.GenreRowHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the row itself.
        View rowView = inflater.inflate(R.layout.item_genre_row, parent, false);
        return new GenreAdapter.GenreRowHolder(rowView);
    }

    @Override
    public void onBindViewHolder(GenreAdapter.GenreRowHolder holder, int position)
    {
        Genre genre = items.get(position);

        bindRow(genre, holder, position);

        // Holders are reused across positions, so the menu controls are rebound to the new
        // position on every bind.
        rowMenu.bindToggle(position, holder.menuButton, holder.expandingMenu, holder.playlistButton, holder.editButton, holder.deleteButton);
    }

    private void bindRow(Genre genre, GenreAdapter.GenreRowHolder holder, int index)
    {
        // Colors are reapplied on each bind, so theme values read from ThemeSettings take effect
        // whenever rows rebind.
        holder.titleText.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.detailFirst.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.detailBullet.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        holder.detailSecond.setTextColor(ThemeSettings.recyclerViewSubTextColor);

        holder.titleText.setText(genre.getName());

        // For example, 12 tracks gives the LocaleUtils-formatted number, a space, then the
        // localized tracks label.
        String firstSubDetail = LocaleUtils.formatInt(genre.getTrackCount()) + " " + holder.rootLayout.getResources().getString(R.string.tabs_sub_text_tracks);
        String secondSubDetail = LocaleUtils.formatInt(genre.getAlbumCount()) + " " + holder.rootLayout.getResources().getString(R.string.tabs_sub_text_albums);

        holder.detailFirst.setText(firstSubDetail);
        holder.detailSecond.setText(secondSubDetail);

        // Uses the first album id in insertion order, e.g. albums [42, 7] give 42; a genre with no
        // albums uses 0.
        long albumId = genre.getAlbumCount() > 0 ? genre.getAlbumIds().get(0) : 0;

        // The placeholder icon and background are set first so the row shows them until, or
        // unless, the loader finds album art.
        PlaceholderImages.setIconAndBackground(holder.thumbnailLayout, holder.thumbnail, R.drawable.ic_music_small, true, index);

        // The image is requested at a square of AppState.thumbnailSizeLarge on each side.
        ImageLoader.getInstance().displayImage("content://media/external/audio/albumart/" + albumId, holder.thumbnail, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
    }

    public void setRowMenu(SelectionController rowMenu)
    {
        this.rowMenu = rowMenu;
    }

    public void setOnRowActionListener(GenreAdapter.OnRowActionListener listener)
    {
        this.clickListener = listener;
    }

    public ArrayList<Genre> filter(String searchString)
    {
        // searchString must be non-null; an empty string restores the full list from
        // AppState.library.
        if (searchString.isEmpty()) {
            items = AppState.library.getGenres();
        } else {
            ArrayList<Genre> filteredList = new ArrayList<>();

            // Both sides are lowercased, so "Ro" matches "Rock" and "Hard Rock".
            searchString = searchString.toLowerCase();

            ArrayList<Genre> collection = AppState.library.getGenres();

            for (Genre item : collection) {
                if (item.getName().toLowerCase().contains(searchString)) {
                    filteredList.add(item);
                }
            }

            items = filteredList;
        }

        // The new list can differ arbitrarily from the old one, so every row is redrawn rather
        // than notified individually.
        notifyDataSetChanged();

        // The caller receives the list now backing the adapter, so row indices it gets later map
        // into this list.
        return items;
    }

    public interface OnRowActionListener
    {
        void onRowAction(View sender, String tag, int index);
    }

    /**
     * Non-static so the handlers read the adapter's clickListener at click time; a listener set
     * after rows exist is still used.
     */
    class GenreRowHolder extends androidx.recyclerview.widget.RecyclerView.ViewHolder
    {
        private TextView titleText, detailFirst, detailBullet, detailSecond;
        private ImageView thumbnail;
        private LinearLayout rootLayout, expandingMenu, thumbnailLayout;
        private ImageButton menuButton, playlistButton, editButton, deleteButton;

        GenreRowHolder(View v)
        {
            super(v);

            titleText = (TextView) v.findViewById(R.id.textview_details_main_text);
            detailFirst = (TextView) v.findViewById(R.id.textview_details_sub_text_first_part);
            detailBullet = (TextView) v.findViewById(R.id.textview_details_sub_text_bullet);
            detailSecond = (TextView) v.findViewById(R.id.textview_details_sub_text_second_part);

            thumbnail = (ImageView) v.findViewById(R.id.imageview_thumbnail);

            rootLayout = (LinearLayout) v.findViewById(R.id.linearlayout_root);
            menuButton = (ImageButton) v.findViewById(R.id.imageview_menu_expand);
            expandingMenu = (LinearLayout) v.findViewById(R.id.linearlayout_expanding_menu);
            thumbnailLayout = (LinearLayout) v.findViewById(R.id.linearlayout_thumbnail);

            playlistButton = (ImageButton) v.findViewById(R.id.imagebutton_expanding_menu_playlist_add);
            editButton = (ImageButton) v.findViewById(R.id.imagebutton_expanding_menu_edit);
            deleteButton = (ImageButton) v.findViewById(R.id.imagebutton_expanding_menu_delete);

            rootLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only the plain row click tolerates a missing listener; the long-press and
                    // button handlers call it directly, so a listener must be set before those are
                    // used.
                    if (clickListener != null) {
                        // getAdapterPosition is read at click time, so it reflects moves since
                        // binding; RecyclerView returns NO_POSITION (-1) while a change is
                        // pending.
                        clickListener.onRowAction(rootLayout, "start", GenreRowHolder.this.getAdapterPosition());
                    }
                }
            });

            rootLayout.setOnLongClickListener(new View.OnLongClickListener()
            {
                @Override
                public boolean onLongClick(View v)
                {
                    clickListener.onRowAction(rootLayout, "popup", GenreRowHolder.this.getAdapterPosition());

                    // Returning true consumes the long press so the ordinary click does not also
                    // fire.
                    return true;
                }
            });

            playlistButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Each button sends its own tag ("playlist", "rename", "delete") so one
                    // listener can tell the actions apart.
                    clickListener.onRowAction(playlistButton, "playlist", GenreRowHolder.this.getAdapterPosition());
                }
            });

            editButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickListener.onRowAction(editButton, "rename", GenreRowHolder.this.getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    clickListener.onRowAction(deleteButton, "delete", GenreRowHolder.this.getAdapterPosition());
                }
            });
        }
    }
}
