/*
 * Fills a RecyclerView with one row per video folder, showing the folder name, its parent path and
 * a thumbnail. Rows are bound from the folders list, which filterFolders replaces from
 * AppState.library before a full refresh. The thumbnail comes from a folder.jpg in the folder when
 * present, else from the MediaStore entry of the folder's first video, and the chosen path is
 * recorded on the Folder. Taps are reported through OnItemActionListener as a type string plus the
 * row position, while toggling each row's menu is handed to the SelectionController.
 */
package unnamed;

import android.content.ContentUris;
import android.content.Context;
import android.provider.MediaStore;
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

import java.io.File;
import java.util.ArrayList;

public class VideoFolderAdapter extends RecyclerView.Adapter<VideoFolderAdapter.FolderViewHolder> {

    /**
     * Current rows; the constructor's list is kept as given, and filterFolders swaps in another
     * list.
     */
    private ArrayList<Folder> folders;
    private VideoFolderAdapter.OnItemActionListener clickListener;
    private SelectionController menuListener;

    /**
     * pos is read when the click happens, so it reflects the row's position at that moment, not
     * when the row was bound.
     */
    public interface OnItemActionListener {
        void onItemAction(View clickedView, String clickType, int pos);
    }

    public VideoFolderAdapter(ArrayList<Folder> folders) {
        super();
        this.folders = folders;
    }

    @Override
    public FolderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // attachToRoot is false because RecyclerView attaches the row itself; the parent is still
        // passed so the XML layout params apply.
        View folderContainer = inflater.inflate(R.layout.item_video_row, parent, false);
        return new FolderViewHolder(folderContainer);
    }

    @Override
    public void onBindViewHolder(FolderViewHolder viewHolder, int position) {
        Folder folder = folders.get(position);
        bindFolder(folder, viewHolder, position);
        // menuListener has no null check, so setMenuListener must be called before any row is
        // bound.
        menuListener.bindToggle(position, viewHolder.menuButton, viewHolder.expandingMenu, viewHolder.detailsButton, viewHolder.deleteButton);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id names a row slot rather than a folder; after filtering,
        // the same id can belong to another folder.
        return position;
    }

    @Override
    public int getItemCount() {
        return folders.size();
    }

    private void bindFolder(Folder folder, FolderViewHolder viewHolder, int position) {
        // Set text color
        viewHolder.titleText.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        viewHolder.subtitleText.setTextColor(ThemeSettings.recyclerViewSubTextColor);

        // getPath holds the folder's full path and getName its display name. The row shows
        // the name, with the parent path beneath it.
        String path = folder.getPath();
        viewHolder.titleText.setText(folder.getName());
        // Example: /storage/emulated/0/Movies/Trips shows as /storage/Movies, its parent path with
        // the prefix shortened.
        viewHolder.subtitleText.setText(parentPath(path).replace("/storage/emulated/0", "/storage"));

        // The placeholder is set on every bind before the thumbnail lookup, and stays when neither
        // thumbnail source below applies.
        PlaceholderImages.setIconAndBackground(viewHolder.thumbnailContainer, viewHolder.thumbnailView, R.drawable.ic_folder_small, true, position);

        // Stays empty when neither source applies, and setArtPath then records that empty value.
        String thumbnailPath = "";
        try {
            String folderImage = path + "/folder.jpg";
            if(new File(folderImage).exists()) {
                thumbnailPath = "file://" + folderImage;
                ImageLoader.getInstance().displayImage(thumbnailPath, viewHolder.thumbnailView, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));

            } else {
                // Otherwise the first item id is looked up as a video id. It is used only
                // when videoThumbnails is on and the video's path ends in ".mp4". The thumbnail
                // then comes from the MediaStore video URI for that id.
                if(folder.getItemCount() > 0) {
                    Track track = AppState.library.findVideoById(folder.getItemIds().get(0));
                    if(track != null) {
                        if(AppState.videoThumbnails && track.getPath().endsWith(".mp4")) {
                            thumbnailPath = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, track.getId()).toString();
                            ImageLoader.getInstance().displayImage(thumbnailPath, viewHolder.thumbnailView, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
                        }
                    }
                }
            }
        } catch (Exception e) {}
        // Runs even after a swallowed exception, so the stored art path is whatever was assigned
        // before the failure, possibly still empty.
        folder.setArtPath(thumbnailPath);
    }

    // Return the parent path when split by '/'.
    private String parentPath(String path) {
        // A trailing separator is skipped before searching: /a/b/ and /a/b both give /a, and
        // /movies gives an empty string. A path with no separator makes lastIndexOf return -1, and
        // substring then throws.
        boolean ignoreCurrent = path.endsWith(File.separator);
        return path.substring(0,
                path.lastIndexOf(File.separatorChar,
                        ignoreCurrent ? path.length() - 2 : path.length() - 1));
    }

    /**
     * query must be non-null. An empty query restores every folder. Otherwise the match is a
     * case-insensitive substring test on getName, using the default locale.
     */
    public ArrayList<Folder> filterFolders(String query) {
        if (query.isEmpty()) {
            // Reads the library again rather than a saved copy, so folders added since
            // construction appear.
            folders = AppState.library.getVideoFolders();
        } else {
            ArrayList<Folder> filteredFolders = new ArrayList<>();
            String filter = query.toLowerCase();
            for (Folder folder : AppState.library.getVideoFolders()) {
                String folderName = folder.getName().toLowerCase();
                if (folderName.contains(filter)) {
                    filteredFolders.add(folder);
                }
            }
            folders = filteredFolders;
        }
        // A full refresh, since any part of the list may have changed; the returned list is the
        // one the adapter now shows, so a caller's edits to it reach the rows.
        notifyDataSetChanged();
        return folders;
    }

    public void setMenuListener(SelectionController listener) {
        menuListener = listener;
    }

    public void setClickListener(VideoFolderAdapter.OnItemActionListener listener) {
        clickListener = listener;
    }


    /**
     * Each listener reads getAdapterPosition() at click time rather than at construction. The clickType strings
     * "start", "popup", "details" and "delete" are what listeners switch on.
     */
    class FolderViewHolder extends RecyclerView.ViewHolder {

        private ImageView thumbnailView;
        private TextView titleText;
        private TextView subtitleText;
        private LinearLayout rootLayout;
        private ImageButton menuButton;
        private LinearLayout expandingMenu;
        private LinearLayout thumbnailContainer;
        private ImageButton detailsButton;
        private ImageButton deleteButton;

        /**
         * Views are looked up and listeners attached once per holder, so rebinding a recycled row
         * adds no extra listeners.
         */
        FolderViewHolder(View view) {
            super(view);

            titleText = view.findViewById(R.id.textview_details_main_text);
            subtitleText = view.findViewById(R.id.textview_details_sub_text);
            thumbnailView = view.findViewById(R.id.imageview_thumbnail);
            rootLayout = view.findViewById(R.id.linearlayout_root);
            menuButton = view.findViewById(R.id.imageview_menu_expand);
            expandingMenu = view.findViewById(R.id.linearlayout_expanding_menu);
            thumbnailContainer = view.findViewById(R.id.linearlayout_thumbnail);
            detailsButton = view.findViewById(R.id.imagebutton_expanding_menu_details);
            deleteButton = view.findViewById(R.id.imagebutton_expanding_menu_delete);

            rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only this tap checks for a missing listener; the long-press, details and
                    // delete handlers call clickListener directly, so setClickListener must come
                    // first.
                    if(clickListener != null) {
                        clickListener.onItemAction(rootLayout, "start", getAdapterPosition());
                    }
                }
            });

            rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    clickListener.onItemAction(rootLayout, "popup", getAdapterPosition());
                    // Returning true consumes the long press, so the ordinary click handler does
                    // not also run for it.
                    return true;
                }
            });

            detailsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The details button itself, not the row, is passed as clickedView.
                    clickListener.onItemAction(detailsButton, "details", getAdapterPosition());
                }
            });

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As with details, the delete button is passed as clickedView.
                    clickListener.onItemAction(deleteButton, "delete", getAdapterPosition());
                }
            });
        }
    }
}
