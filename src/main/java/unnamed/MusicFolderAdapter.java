/*
 * Binds a list of Folder entries to RecyclerView rows and reports row actions to a
 * FolderClickListener. Each row shows the folder name, its parent path with the internal-storage
 * prefix shortened, and a thumbnail taken from folder.jpg in the folder or from the album art of
 * its first track. Taps, long presses and the playlist and delete buttons call onFolderAction with
 * the task strings start, popup, playlist and delete plus the adapter position. The expanding menu
 * is driven by the SelectionController from setMenuController, which must be set before the first
 * bind. filter swaps the backing list and rebinds every row.
 */
package unnamed;

import android.content.ContentResolver;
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

public class MusicFolderAdapter extends RecyclerView.Adapter<MusicFolderAdapter.FolderViewHolder> {

	/**
	 * filter replaces this list wholesale, so the positions passed to the listener index into
	 * whichever list is current.
	 */
	private ArrayList<Folder> folders;
	private SelectionController menuController;
	private FolderClickListener clickListener;

	public MusicFolderAdapter(ArrayList<Folder> folders) {
		this.folders = folders;
	}

	class FolderViewHolder extends RecyclerView.ViewHolder {

		private TextView title;
		private TextView subtitle;
		private ImageView thumbnail;
		private LinearLayout root;
		private ImageButton menuButton;
		private LinearLayout expandingMenu;
		private LinearLayout thumbnailContainer;
		private ImageButton playlistButton;
		private ImageButton deleteButton;

		FolderViewHolder(View view) {
			super(view);
			title = view.findViewById(R.id.textview_details_main_text);
			subtitle = view.findViewById(R.id.textview_details_sub_text);
			thumbnail = view.findViewById(R.id.imageview_thumbnail);
			root = view.findViewById(R.id.linearlayout_root);
			menuButton = view.findViewById(R.id.imageview_menu_expand);
			expandingMenu = view.findViewById(R.id.linearlayout_expanding_menu);
			thumbnailContainer = view.findViewById(R.id.linearlayout_thumbnail);
			playlistButton = view.findViewById(R.id.imagebutton_expanding_menu_playlist_add);
			deleteButton = view.findViewById(R.id.imagebutton_expanding_menu_delete);

			root.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (clickListener != null) {
						// Only this listener checks clickListener for null; the other three
						// require setClickListener to have been called first.
						clickListener.onFolderAction(root, "start", getAdapterPosition());
					}
				}
			});

			root.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					clickListener.onFolderAction(root, "popup", getAdapterPosition());
					return true;
				}
			});

			playlistButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onFolderAction(playlistButton, "playlist", getAdapterPosition());
				}
			});

			deleteButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickListener.onFolderAction(deleteButton, "delete", getAdapterPosition());
				}
			});

		}

	}

	private String parentPath(String path) {
		boolean endsWithSlash = path.endsWith(File.separator);
		// Searches for the last separator before any trailing one. For example,
		// /storage/emulated/0/Music/ gives /storage/emulated/0, and /a/b gives /a. A path with no
		// separator makes substring throw.
		return path.substring(0, path.lastIndexOf(File.separatorChar, endsWithSlash ? path.length() - 2 : path.length() - 1));
	}

	private void bindFolder(Folder folder, FolderViewHolder holder, int position) {

		holder.title.setTextColor(ThemeSettings.recyclerViewMainTextColor);
		holder.subtitle.setTextColor(ThemeSettings.recyclerViewSubTextColor);

		String albumArtPath = "";
				String folderPath = folder.getPath();
		holder.title.setText(folder.getName());
		// For example, the folder /storage/emulated/0/Music/Rock is shown with the subtitle
		// /storage/Music.
		holder.subtitle.setText(parentPath(folderPath).replace("/storage/emulated/0", "/storage"));

		// The placeholder icon goes in first, so the row keeps it when no art exists or loading
		// fails.
		PlaceholderImages.setIconAndBackground(holder.thumbnailContainer, holder.thumbnail, R.drawable.ic_folder_small, true, position);

		try {

			// A folder.jpg inside the folder wins. Otherwise the first entry of getItemIds() is
			// looked up as a track id.
			String folderArtFilePath = folderPath + "/folder.jpg";
			File folderImage = new File(folderArtFilePath);

			if(folderImage.exists()) {
				albumArtPath = ContentResolver.SCHEME_FILE + "://" + folderArtFilePath;
				ImageLoader.getInstance().displayImage(albumArtPath, holder.thumbnail, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));

			} else if (folder.getItemCount() > 0) {
				Track track = AppState.library.findTrackById(folder.getItemIds().get(0));
				if (track != null) {
					albumArtPath = "content://media/external/audio/albumart/" + track.getAlbumId();
					ImageLoader.getInstance().displayImage(albumArtPath, holder.thumbnail, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
				}
			}

		} catch (Exception ignored) {
		}

		// Records the URI that was requested, or an empty string when no art source was found.
		folder.setArtPath(albumArtPath);

	}

	/**
	 * Empty text restores the full library list. Other text matches getName()
	 * case-insensitively as a substring. Null text throws.
	 */
	public ArrayList<Folder> filter(String text) {

		if (text.isEmpty()) {
			folders = AppState.library.getFolders();
		} else {
			ArrayList<Folder> filtered = new ArrayList<>();
			text = text.toLowerCase();
			for(Folder folder : AppState.library.getFolders()) {
				if(folder.getName().toLowerCase().contains(text)) {
					filtered.add(folder);
				}
			}
			folders = filtered;
		}
		// Every row is rebound because the new list can differ at any position.
		notifyDataSetChanged();

		// Returns the list that now backs the adapter.
		return folders;
	}

	@Override
	public int getItemCount() {
		return folders.size();
	}

	@Override
	public void onBindViewHolder(FolderViewHolder holder, int position) {
		bindFolder(folders.get(position), holder, position);
		// Runs on every bind so that a recycled row's menu state follows its new position; a null
		// menuController throws here.
		menuController.bindToggle(position, holder.menuButton, holder.expandingMenu, holder.playlistButton, holder.deleteButton);
	}

	@Override
	public FolderViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
		View view = inflater.inflate(R.layout.item_folder_row, viewGroup, false);
		return new FolderViewHolder(view);
	}

	@Override
	public long getItemId(int position) {
		// Ids equal positions, so after filter the same id can name a different folder.
		return position;
	}

	public void setMenuController (SelectionController menuController) {
		this.menuController = menuController;
	}

	public void setClickListener(FolderClickListener listener) {
		this.clickListener = listener;
	}

	public interface FolderClickListener {
		void onFolderAction(View view, String task, int position);
	}

}
