/*
 * Shows photo albums (image buckets) in a RecyclerView in one of three layouts chosen by viewMode:
 * 0 is the banner list, 1 the large grid and 2 the small grid. getItemViewType returns viewMode,
 * so onCreateViewHolder inflates the matching layout, and the holder wires clicks that report an
 * action name and adapter position to the ItemActionListener. onBindViewHolder fills the text and
 * loads the cover thumbnail through Universal Image Loader; in list mode it also hands the expand
 * controls to the SelectionController. filterItems swaps the backing list taken from
 * AppState.library, and onViewAttachedToWindow asks the ItemActionHandler for covers that have no
 * thumbnail file.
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

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import com.evrorex.vibeplayerfree.R;

import java.io.File;
import java.util.ArrayList;

public class ImageAlbumAdapter extends RecyclerView.Adapter<ImageAlbumAdapter.AlbumViewHolder> {

    /*** 内部变量 ***/
    private ArrayList<ImageBucket> items;
    /**
     * Read both when holders are created and when they are bound; setViewMode only stores a new
     * value and does not notify the adapter.
     */
    private int viewMode = 1;//,1:网格大图标视图、0:横幅列表；2：小图标网格视图
//** 侦听器和处理程序
    private ItemActionHandler actionHandler;  // 接口，用于调用此类提供的服务
    /**
     * Needed before any bind in list mode (viewMode 0), where onBindViewHolder calls it without a
     * null check.
     */
    private SelectionController menuHandler;    // 接口，用于设置扩展菜单
    /**
     * Set through setClickListener. Only the root-layout click checks it for null, so the other
     * handlers need it set before the user can tap.
     */
    private ItemActionListener clickListener; // 条目操作回调
    //** 内部变量 ***/
    private int thumbnailWidth;

    /**
     * Keeps the given list as the backing list; filterItems later replaces this reference and
     * never modifies the caller's list.
     */
    public ImageAlbumAdapter(ArrayList<ImageBucket> buckets, ItemActionHandler actionHandler) {
        this.items = buckets;
        this.actionHandler = actionHandler;
        // 如果已设置屏幕宽度，则使用它，否则查询显示大小
        this.thumbnailWidth = AppState.displayWidth > 0 ? AppState.displayWidth : Resources.getSystem().getDisplayMetrics().widthPixels;
    }


    /**
     * Forwards to the handler given to the constructor, passing the row position along with the
     * image ID.
     */
    private void requestThumbnail(long imageId, int position) {
        this.actionHandler.requestThumbnail(imageId, position);
    }

    /**
     * 内部类，用于创建和访问视图
     */
    class AlbumViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView subtitleText;
        private ImageView thumbnail;
        private LinearLayout rootLayout;
        private LinearLayout expandingMenu;
        private ImageButton menuButton,
                expandButton,
                detailsButton,
                deleteButton;
        /**
         * Which views are looked up and wired depends on the adapter's current viewMode, not on
         * the viewType given to onCreateViewHolder; the two agree because getItemViewType returns
         * viewMode.
         */
        AlbumViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.imageview_thumbnail);
            // 微件
            // 大网格或列表 --- viewMode < 2
            if (viewMode < 2) {
                this.titleText = itemView.findViewById(R.id.textview_details_main_text);
                this.subtitleText = itemView.findViewById(R.id.textview_details_sub_text);
                this.rootLayout = itemView.findViewById(R.id.linearlayout_root);
                // 点击根布局
                this.rootLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // 默认操作
                            clickListener.onItemAction(rootLayout, "default", getAdapterPosition());
                        }
                    }
                });
                // 长按根布局
                this.rootLayout.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // 显示弹出菜单
                        // -- 如果是列表视图，锚点为根布局，否则为缩略图
                        clickListener.onItemAction(viewMode < 1
                                ? rootLayout : thumbnail, "popup", getAdapterPosition());
                        // Returning true consumes the long press, so no click is delivered after
                        // it.
                        return true;
                    }
                });
            }
            // 标准网格 --- viewMode > 0
            if (viewMode > 0) {
                // Only the large grid has a menu button; the small grid gets just the thumbnail
                // handlers below.
                if (viewMode < 2) {
                    this.menuButton = itemView.findViewById(R.id.imageview_menu_popup);
                    // 点击菜单
                    this.menuButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            clickListener.onItemAction(menuButton, "popup", getAdapterPosition());
                        }
                    });
                }
                // 点击缩略图
                this.thumbnail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemAction(thumbnail, "default", getAdapterPosition());
                    }
                });
                // 长按缩略图
                this.thumbnail.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        clickListener.onItemAction(thumbnail, "popup", getAdapterPosition());
                        return true;
                    }
                });
            } else {
                // 横幅列表视图
                this.expandButton = itemView.findViewById(R.id.imageview_menu_expand);
                // The expand button is only looked up here; menuHandler.bindToggle in
                // onBindViewHolder attaches its toggle behaviour for each row.
                this.expandingMenu = itemView.findViewById(R.id.linearlayout_expanding_menu);
                this.detailsButton = itemView.findViewById(R.id.imagebutton_expanding_menu_details);
                this.deleteButton = itemView.findViewById(R.id.imagebutton_expanding_menu_delete);
                // 点击 详情 按钮
                this.detailsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemAction(detailsButton, "details", getAdapterPosition());
                    }
                });
                // 点击 删除 按钮
                this.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clickListener.onItemAction(deleteButton, "delete", getAdapterPosition());
                    }
                });
            }
        }
    }

    /**
     * Called only when viewMode < 2, the only modes in which titleText, subtitleText and
     * rootLayout are looked up. The label is the count formatted by LocaleUtils, a space, then the
     * localized string read through rootLayout's resources, so 12 images shows the formatted 12
     * followed by that word.
     */
    private void bindTextDetails(ImageBucket albumItem, AlbumViewHolder holder, int position) {
        holder.titleText.setTextColor(ThemeSettings.recyclerViewMainTextColor);
        holder.subtitleText.setTextColor(ThemeSettings.recyclerViewSubTextColor);
        // 相册名称
        holder.titleText.setText(albumItem.getDisplayName());
        // 图片数量
        String imageCountText = LocaleUtils.formatInt(albumItem.getImageCount())
                + " "
                + holder.rootLayout.getResources().getString(R.string.tabs_sub_text_images);
        holder.subtitleText.setText(imageCountText);

    }
    /**
     * When the stored cover ID no longer matches a library image, the bucket's first image becomes
     * the cover and its ID is written back to the bucket, so later binds find it directly. This
     * path assumes the bucket has at least one image.
     */
    private void bindThumbnail(ImageBucket albumItem, AlbumViewHolder holder, int position) {
        // 获取照片图像
        Image image = AppState.library.findImageById(albumItem.getCoverImageId());
        if(image == null){
            image = AppState.library.getImagesInBucket(albumItem.getBucketId()).get(0);
            albumItem.setCoverImageId(image.getId());
        }
        // 设置缩略图样式
        PlaceholderImages.setBrushIcon(holder.thumbnail, viewMode == 0, position);
        // 加载专辑封面缩略图
        if (viewMode > 0) {
            // Grid decode size is the screen width divided by the smaller of the portrait and
            // landscape column counts, plus a margin. For example, width 1080 with 3 and 5 columns
            // gives 1080 / 3 = 360 plus the margin. Using the smaller count gives the larger cell,
            // and both counts must be non-zero.
            int width = this.thumbnailWidth / (AppState.listColumnsPortrait < AppState.listColumnsLandscape ? AppState.listColumnsPortrait : AppState.listColumnsLandscape)
                    + AppState.thumbnailDecodeMargin;
            // A cached thumbnail file is used when one exists; otherwise the image is loaded from
            // the media store by its ID and scaled to the same square size.
            if (image.getThumbnailPath() != null && new File(image.getThumbnailPath()).exists()) {
                ImageLoader.getInstance().displayImage("file:///" + image.getThumbnailPath(),
                        holder.thumbnail,
                        new ImageSize(width, width));
            } else {
                ImageLoader.getInstance().displayImage("content://media/external/images/media/" + image.getId(),
                        holder.thumbnail,
                        new ImageSize(width, width));
            }
        } else {
            // List rows use the fixed large thumbnail size instead of a width derived from the
            // column counts.
            if (image.getThumbnailPath() != null && new File(image.getThumbnailPath()).exists()) {
                ImageLoader.getInstance().displayImage("file:///" + image.getThumbnailPath(),
                        holder.thumbnail,
                        new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
            } else {
                ImageLoader.getInstance().displayImage("content://media/external/images/media/" + image.getId(),
                        holder.thumbnail,
                        new ImageSize(AppState.thumbnailSizeLarge, AppState.thumbnailSizeLarge));
            }

        }
    }
    ///////////////////////////////////////////////////////////////
    //
    //   功能函数
    //   - 过滤列表

    /**
     * 按名称过滤列表并刷新 adapter
     * @return 更新后的指向列表的引用
     **/
    public ArrayList<ImageBucket> filterItems(String queryString) {
        // An empty query restores the full bucket list; a null query throws here.
        if (queryString.isEmpty()) {
            items = AppState.library.getImageBuckets();
        } else {
            // 否则使用新的列表，并由 queryString 过滤
            ArrayList<ImageBucket> filteredItems = new ArrayList<>();
            // Matching is a case-insensitive substring test on the display name, so "cam" matches
            // "Camera".
            String query = queryString.toLowerCase();

            for (ImageBucket item : AppState.library.getImageBuckets()) {
                // 检查标题是否匹配
                if (item.getDisplayName().toLowerCase().contains(query)) {
                    filteredItems.add(item);
                }
            }
            items = filteredItems;
        }
        // A full refresh is used because the whole backing list has been replaced.
        this.notifyDataSetChanged();
        return items;
    }

    @Override
    public void onBindViewHolder(ImageAlbumAdapter.AlbumViewHolder holder, int position) {
        ImageBucket albumItem = items.get(position);
        // 在视图中设置数据
        if (viewMode < 2) { // 非小图标网格视图
            this.bindTextDetails(albumItem, holder, position);
        }
        this.bindThumbnail(albumItem, holder, position);
        // Only list mode has expand controls, and menuHandler must be set by this point.
        if (viewMode == 0) {
            // 显示扩展布局按钮
            menuHandler.bindToggle(position, holder.expandButton, holder.expandingMenu, holder.detailsButton, holder.deleteButton);
        }
    }

    @Override
    public ImageAlbumAdapter.AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        // viewType equals viewMode, so 1 and 2 get the two grid layouts, and 0 or any other value
        // gets the list row layout.
        switch (viewType) {
            case 1:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shared_squares_grid, parent, false);
                break;
            case 2:
                v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_shared_squares_grid_nd, parent, false);
                break;
            default:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_image_album_row, parent, false);
                break;
        }
        return new AlbumViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // RecyclerView uses these IDs only when stable IDs are enabled.
        return items.get(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row has the same type, so changing viewMode changes the type of every row at once.
        return viewMode;
    }

    @Override
    public void onViewAttachedToWindow (ImageAlbumAdapter.AlbumViewHolder holder) {
        // When the cover has no file on disk, a thumbnail is requested each time the row attaches.
        // A row without a position (just removed) or whose cover is gone asks for nothing.
        int pos = holder.getAdapterPosition();
        if (pos == RecyclerView.NO_POSITION) return;
        Image image = AppState.library.findImageById(items.get(pos).getCoverImageId());
        if (image != null && (image.getThumbnailPath() == null || !new File(image.getThumbnailPath()).exists())) {
            requestThumbnail(image.getId(), pos);
        }
    }

    ////////////////////////////////////////////////////////////
    //
    //   设置器和监听器

    public interface ItemActionListener {
        /**
         * adapterPosition comes from getAdapterPosition and can be RecyclerView.NO_POSITION (-1)
         * if the row was removed before the event arrived.
         */
        void onItemAction(View v, String actionId, int adapterPosition);
        // 可接受的参数:
        // -- details
        // -- popup
        // -- default
        // -- delete
    }

    public void setMenuHandler(SelectionController handler) {
        this.menuHandler = handler;
    }
    public void setClickListener(ItemActionListener listener) {
        this.clickListener = listener;
    }

    /**
     * 设置显示模式
     * @param type 可选参数:
     *             - album_grid: 大标准网格样式
     *             - album_list: 列表或横幅样式
     *             - album_grid_compact: 小网格样式
     */
    public void setViewMode(String type) {
        // An unknown type string leaves viewMode unchanged. The new layout applies only after the
        // adapter is refreshed.
        switch (type) {
            case "album_grid":
                this.viewMode = 1;
                break;
            case "album_grid_compact":
                this.viewMode = 2;
                break;
            case "album_list":
                this.viewMode = 0;
                break;
        }
    }
}
