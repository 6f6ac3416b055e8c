/*
 * A RecyclerView adapter that shows Image items in one of five layouts chosen by viewMode.
 * allItems holds the loaded list, and displayedItems holds either that same list or a
 * title-filtered copy. Binding fills the title and date in modes 0 to 2, then the thumbnail, then
 * either the expanding-menu row (mode 0) or the selectable grid cell. Taps and long presses go to
 * OnItemActionListener as action strings. A long press can turn on selectionMode, which is shared
 * by every row, and exitSelectionMode turns it off. The selection controller must be set before
 * any mode-0 row is bound and before selection mode is entered.
 */
package unnamed;

import android.content.res.Resources;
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
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.evrorex.vibeplayerfree.R;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MediaAdapter extends RecyclerView.Adapter<MediaAdapter.ItemViewHolder> {
   // Links each item row to the UI
   class ItemViewHolder extends  RecyclerView.ViewHolder {
      /**
       * Only thumbnail is set in every mode. The other fields stay null in modes whose layout
       * lacks them, following the constructor's viewMode checks.
       */
      private ImageView thumbnail;
      private TextView titleView;
      private TextView subtitleView;
      private LinearLayout rootLayout;
      private ImageButton popupButton;
      private LinearLayout detailsLabel;
      private ImageButton expandButton;
      private LinearLayout expandingMenu;
      private ImageButton editButton;
      private ImageButton detailsButton;
      private ImageButton deleteButton;

      /**
       * Reads the adapter's current viewMode, which is also the view type this holder was inflated
       * for, because getItemViewType returns viewMode.
       */
      ItemViewHolder(View v){
         super(v);
         // Thumbnail always exists
         thumbnail = v.findViewById(R.id.imageview_thumbnail);
         if (viewMode < 3){
            // Title and subtitle exist for display modes: 0,1,2
            titleView = v.findViewById(R.id.textview_details_main_text);
            subtitleView = v.findViewById(R.id.textview_details_sub_text);
            rootLayout = v.findViewById(R.id.linearlayout_root);
         }
         if (viewMode > 0) {
            // Modes 3 and 4 get neither a popup nor an expanding menu, only the thumbnail.
            if (viewMode < 3){
               // Popup menu exists for display modes: 1,2 only
               popupButton = v.findViewById(R.id.imageview_menu_popup);
               popupButton.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                     // getAdapterPosition is read at tap time, so the listener gets the row's
                     // current position, or -1 if the row has left the adapter. This listener is
                     // not null-checked, so it must be set first.
                     listener.onItemAction(popupButton, "popup", getAdapterPosition());
                  }
               });
               // Details label exists for display modes: 1,2 only
               detailsLabel = v.findViewById(R.id.linearlayout_details_label);
            }
         } else {
            // Expanding menu exists on display mode: 0
            expandButton = v.findViewById(R.id.imageview_menu_expand);
            expandingMenu = v.findViewById(R.id.linearlayout_expanding_menu);
            // Expanding menu action buttons (display mode: 0)
            editButton = v.findViewById(R.id.imagebutton_expanding_menu_edit);
            detailsButton = v.findViewById(R.id.imagebutton_expanding_menu_details);
            deleteButton = v.findViewById(R.id.imagebutton_expanding_menu_delete);
            // Set item action buttons click events (display mode: 0)
            editButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  listener.onItemAction(editButton, "edit", getAdapterPosition());
               }
            });
            detailsButton.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  listener.onItemAction(detailsButton, "details", getAdapterPosition());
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
   }

   // The different display modes of the custom RecyclerView:
   // 0: List with expanding menu
   // 1: Squares grid
   // 2: Fit grid
   // 3: Squares grid compact
   // 4: Fit grid compact
   private int viewMode = 4;
   /**
    * Shared by all rows. It changes only in enterSelectionMode and exitSelectionMode, and both
    * call notifyDataSetChanged so every row rebinds.
    */
   private boolean selectionMode = false;
   // The original album library source
   private ArrayList<Image> allItems;   // Should always hold the original source!
   // The library adapter displayed subset
   private ArrayList<Image> displayedItems;
   // Makes the thumbnails of images that have no readable file
   private ItemActionHandler actionHandler;
   // Base width used to compute thumbnail sizes
   private int thumbnailSize;
   // Controls the expanding item menus
   private SelectionController selectionController;
   /**
    * May be null. Holder buttons and the mode-0 details click call it without a check, while the
    * other paths test it first.
    */
   private OnItemActionListener listener;

   // Constructor
   public MediaAdapter(ArrayList<Image> items, ItemActionHandler actionHandler) {
      this.allItems = items;
      // Both fields start as the same list, so removeItem affects the shown rows until a filter
      // makes displayedItems a separate copy.
      this.displayedItems = items;
      this.actionHandler = actionHandler;
      // A non-positive displayWidth falls back to the full screen width in pixels.
      if (AppState.displayWidth <= 0){
         thumbnailSize = Resources.getSystem().getDisplayMetrics().widthPixels;
      } else {
         thumbnailSize = AppState.displayWidth;
      }
   }

   // Called only while viewMode is: 0
   private void bindExpandableItem(Image item, ItemViewHolder holder, int position) {
      // Set expanding menu button click event and draw the expanding menu (display mode: 0)
      if (!selectionMode) {
         // Outside selection mode, the controller wires the expand button to open and close this
         // row's menu of edit, details and delete.
         selectionController.bindToggle(position, holder.expandButton,
                             holder.expandingMenu, holder.editButton,
                             holder.detailsButton, holder.deleteButton);
      } else {
         holder.expandingMenu.setVisibility(View.GONE);
         Drawable icon = ResourcesCompat.getDrawable(holder.rootLayout.getResources(), R.drawable.ic_details, null);
         try {
            // If tinting throws, for example because getDrawable returned null, the exception is
            // dropped and the icon is set as it is.
            icon.setColorFilter(ThemeSettings.expandableMenuActionsColor, PorterDuff.Mode.SRC_ATOP);
         } catch (Exception ignore) {}
         holder.expandButton.setImageDrawable(icon);
         holder.expandButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // Uses the position captured at bind time. Rows rebind after every
               // notifyDataSetChanged, which keeps it current.
               listener.onItemAction(v, "details", position);
            }
         });
      }
      // Set selection state and click events
      holder.rootLayout.setSelected(item.isSelected());
      // Passes false because mode-0 rows have no detailsLabel.
      bindLongPressActions(item, holder, position, false);
   }

   // Called only while viewMode is: 1, 2, 3 or 4
   private void bindSelectableItem(final Image item, final ItemViewHolder holder, final int position) {
      // Set root click and long click events
      if (viewMode < 3){
         // Modes 3 and 4 have no rootLayout, so only the thumbnail gets listeners there.
         bindLongPressActions(item, holder, position, true);
      }
      // Set thumbnail click and long click events
      bindThumbnailClicks(item, holder, position);
      holder.thumbnail.setSelected(item.isSelected());
   }

   private void bindThumbnailClicks(final Image item, final ItemViewHolder holder, final int position) {
      holder.thumbnail.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            handleItemClick(item, v, position);
         }
      });
      holder.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            // The same three long-press actions as on rootLayout. Here selectThumbnail is false
            // because v is already the thumbnail.
            switch (AppState.imageFilesLongTapAction) {
               case "popup":
                  if (listener != null){
                     listener.onItemAction(v, "popup", position);
                  }
                  return true; // Consume the long click
               case "multi_selection":
                  return enterSelectionMode(false, false, holder, item, v, position);
               case "multi_selection_popup":
                  return enterSelectionMode(false, true, holder, item, v, position);
               default:
                  // Any other setting leaves the long press unconsumed.
                  return false;
            }
         }
      });
   }

   private void bindLongPressActions(final Image item, final ItemViewHolder holder, final int position, boolean setOverlay) {
      // Only grid modes 1 and 2 pass true. The details label is hidden while selection mode is on.
      if (setOverlay) {
         if (!selectionMode) {
            holder.detailsLabel.setVisibility(View.VISIBLE);
         } else {
            holder.detailsLabel.setVisibility(View.GONE);
         }
      }
      holder.rootLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            handleItemClick(item, v, position);
         }
      });
      holder.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View v) {
            switch (AppState.imageFilesLongTapAction) {
               case "popup":
                  if (listener != null){
                     listener.onItemAction(v, "popup", position);
                  }
                  return true; // Consume the long click
               case "multi_selection":
                  // In modes 1 and 2 the thumbnail, not the pressed root, is marked selected. In
                  // mode 0 the root itself is marked.
                  return enterSelectionMode(setOverlay, false, holder, item, v, position);
               case "multi_selection_popup":
                  return enterSelectionMode(setOverlay, true, holder, item, v, position);
               default:
                  return false;
            }
         }
      });
   }

   private boolean enterSelectionMode(boolean selectThumbnail, boolean popup, ItemViewHolder holder, Image item, View v, int position){
      // Only the first long press acts. Once selection mode is on this returns false, so later
      // long presses are not consumed.
      if (!selectionMode) {
         selectionMode = true;
         // Sets the shared AppState.isShuffling flag, which exitSelectionMode clears.
         AppState.isShuffling = true;
         selectionController.reset();
         // The pressed item is toggled, so it becomes the first selected item.
         item.setSelected(!item.isSelected());
         if (selectThumbnail){
            holder.thumbnail.setSelected(item.isSelected());
         } else {
            v.setSelected(item.isSelected());
         }
         // Rebinding every row hides the grid labels and turns mode-0 expand buttons into details
         // buttons.
         notifyDataSetChanged();
         if (listener != null){
            // With popup set, "popup" is reported before "selection", both for the same position.
            if (popup) listener.onItemAction(v, "popup", position);
            listener.onItemAction(v, "selection", position);
         }
         return true;
      }
      return false;
   }

   private void handleItemClick(Image item, View v, int position) {
      // In selection mode a tap toggles the item and its view, then reports "selection". Otherwise
      // it reports "start".
      if (selectionMode){
         item.setSelected(!item.isSelected());
         v.setSelected(item.isSelected());
      }
      if (listener != null){
         listener.onItemAction(v, selectionMode ? "selection" : "start", position);
      }
   }

   private void bindTitleAndDate(Image item, ItemViewHolder holder, int position) {
      // Set the title,  subtitle and click-background parameters (display mode: 0,1,2)
      holder.titleView.setTextColor(ThemeSettings.recyclerViewMainTextColor);
      holder.subtitleView.setTextColor(ThemeSettings.recyclerViewSubTextColor);
      holder.titleView.setText(item.getTitle());
      // getDate is read as milliseconds since the epoch, as Date(long) expects. It is formatted in
      // the default locale's date style.
      String date = DateFormat.getDateInstance().format(new Date(item.getDate()));
      holder.subtitleView.setText(date);
   }

   private void bindThumbnail(Image item, ItemViewHolder holder, int position) {
      if (viewMode > 0) {
         // Both column counts must be positive, or the division below throws.
         if (item.getPath() != null && new File(item.getPath()).exists()) {
            // Example: a width of 1080 with the smaller of 3 and 5 columns and thumbnailDecodeMargin 2
            // gives 1080/3+2 = 362 px.
            int calculatedSize = thumbnailSize / (Math.min(AppState.folderColumnsPortrait, AppState.folderColumnsLandscape)) + AppState.thumbnailDecodeMargin;
            // Load/Animate thumbnail
            if (holder.thumbnail.getDrawable() == null) {
               // The random placeholder is set only on an empty view, so a recycled view keeps its
               // old image until the loader replaces it.
               holder.thumbnail.setImageDrawable(PlaceholderImages.randomColorDrawable());
            }
            // The path is turned into a file URI for the image loader, which decodes it to a
            // square target of calculatedSize.
            ImageLoader.getInstance().displayImage("file:///" + item.getPath(), holder.thumbnail, new ImageSize(calculatedSize, calculatedSize));
         } else {
            // Show placeholder
            holder.thumbnail.setImageDrawable(PlaceholderImages.randomColorDrawable());
         }
      } else {
         // Show placeholder
         PlaceholderImages.setBrushIcon(holder.thumbnail, viewMode == 0, position);
         // In mode 0 the brush placeholder is set first, then a readable file replaces it at the
         // large square size.
         if (item.getPath() != null && new File(item.getPath()).exists()) {
            // Load/Animate thumbnail
            ImageLoader.getInstance().displayImage("file:///" + item.getPath(), holder.thumbnail, new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
         }
      }
   }

   /**
    * Items keep their selected flags; only the mode and the shared flag are reset before all rows
    * rebind.
    */
   public void exitSelectionMode() {
      selectionMode = false;
      AppState.isShuffling = false;
      notifyDataSetChanged();
   }

   public void removeItem(Image item) {
      // Removes the item from allItems only and does not notify the adapter, so a caller must. A
      // filtered displayedItems still holds the item.
      allItems.remove(item);
   }

   public ArrayList<Image> filterItems(String query) {
      // An empty query restores the full list. A null query throws here.
      if(query.isEmpty()){
         displayedItems = allItems;
      } else {
         ArrayList<Image> filtered = new ArrayList<>();
         query = query.toLowerCase();
         for (Image item : allItems) {
            // The match is a case-insensitive substring test on the title, so "Beach" matches "my
            // beach.jpg". A null title throws.
            if (item.getTitle().toLowerCase().contains(query)) {
               filtered.add(item);
            }
         }
         displayedItems = filtered;
      }
      notifyDataSetChanged();
      // Returns the same list instance the adapter now shows.
      return displayedItems;
   }

   public ArrayList<Image> getAllItems(){
      return allItems;
   }

   @Override
   public void onBindViewHolder(ItemViewHolder holder, int position) {
      // Binding runs in this order: title and date, then the thumbnail, then mode-specific clicks
      // and selection state.
      Image item = displayedItems.get(position);
      if (viewMode < 3) {
         bindTitleAndDate(item, holder, position);
      }
      bindThumbnail(item, holder, position);
      if (viewMode == 0) {
         bindExpandableItem(item, holder, position);
      } else {
         bindSelectableItem(item, holder, position);
      }
   }

   @Override
   public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      int layoutId;
      // viewType equals viewMode. Mode 0, and any value outside 1 to 4, uses the row layout.
      switch (viewType) {
         case 1:
            layoutId = R.layout.item_shared_squares_grid;
            break;
         case 2:
            layoutId = R.layout.item_image_file_staggered_grid;
            break;
         case 3:
            layoutId = R.layout.item_shared_squares_grid_nd;
            break;
         case 4:
            layoutId = R.layout.item_image_file_staggered_grid_nd;
            break;
         default:
            layoutId = R.layout.item_image_file_row;
            break;
      }
      View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
      return new ItemViewHolder(view);
   }

   @Override
   public void onViewRecycled(ItemViewHolder holder) {
      // Once the holder is detached this position is -1, and there is no row to check.
      int pos = holder.getAdapterPosition();
      if (pos == RecyclerView.NO_POSITION) {
         return;
      }
      Image item = displayedItems.get(pos);
      // When a recycled row points to a missing file, a thumbnail of the item is asked of
      // actionHandler.
      if (item.getPath() == null || !new File(item.getPath()).exists()) {
         // Rows whose path is null or whose file is missing ask actionHandler for a thumbnail by
         // item id and position.
         requestThumbnail(item.getId(), pos);
      }
   }

   private void requestThumbnail(long id, int position) {
      actionHandler.requestThumbnail(id, position);
   }

   /**
    * Replaces allItems with the bucket's images sorted by imageDateSortOrder and drops any filter.
    * It does not notify the adapter.
    */
   public ArrayList<Image> loadItems(String bucketId) {
      allItems = AppState.library.getImagesInBucket(bucketId);
      AppState.library.sortImagesByKey(allItems, AppState.imageDateSortOrder);
      displayedItems = allItems;
      return displayedItems;
   }

   public void setSelectionController(SelectionController selectionController) {
      this.selectionController = selectionController;
   }

   public void setItemActionListener(OnItemActionListener listener){
      this.listener = listener;
   }

   /**
    * Maps the key to an index first, then the index to a viewMode. For example,
    * "album_grid_squares" gives controlId 3, which gives viewMode 1. An unknown key leaves
    * viewMode as it is, and no rebind is triggered.
    */
   public void setViewModeByKey(String key) {
      int controlId = -1;
      switch (key) {
         case "album_grid_fit_compact":
            controlId = 0;
            break;
         case "album_grid_fit":
            controlId = 1;
            break;
         case "album_grid_squares_compact":
            controlId = 2;
            break;
         case "album_grid_squares":
            controlId = 3;
            break;
         case "album_list":
            controlId = 4;
      }
      switch (controlId) {
         default:
            break;
         case 0:
            viewMode = 4;
            break;
         case 1:
            viewMode = 2;
            break;
         case 2:
            viewMode = 3;
            break;
         case 3:
            viewMode = 1;
            break;
         case 4:
            viewMode = 0;
            break;
      }
   }

   @Override
   public int getItemCount() {
      return displayedItems.size();
   }

   @Override
   public long getItemId(int pos) {
      return displayedItems.get(pos).getId(); }

   @Override
   public int getItemViewType(int position) {
      // All rows share one view type, so holders made under an earlier mode are not reused after
      // viewMode changes.
      return viewMode;
   }

   public interface OnItemActionListener {
      /**
       * action is one of "start", "selection", "popup", "edit", "details" or "delete".
       */
      void onItemAction(View view, String action, int pos);
   }

}
