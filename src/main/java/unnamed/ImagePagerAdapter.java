/*
 * Pages full-screen images in a ViewPager, building each page's view on demand and loading the
 * image from a MediaStore content URI made from the item's id. A tap on any page asks the host
 * activity to toggle immersive mode. The pager reports the shown page through setPrimaryItem, and
 * getCurrentPosition exposes it.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.vibeplayerfree.activity.ImageFullscreenActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    /**
     * Starts at 0 and follows the pager's primary item rather than being set by this adapter.
     */
    private int currentPosition = 0;
    private ArrayList<Image> items;
    private Context context;

    public ImagePagerAdapter(Context context, ArrayList<Image> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * The context must be an ImageFullscreenActivity, or a click throws ClassCastException.
     */
    private void onImageClick() {
        ((ImageFullscreenActivity) context).toggleImmersive();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImagePageView) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
        // reusing them.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImagePageView imageView = new ImagePageView(container.getContext());
        String item = "content://media/external/images/media/"+items.get(position).getId();
        ImageLoader.getInstance().displayImage(item, imageView, ImageOptionsFactory.createPreviewOptions());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onImageClick();
            }
        });
        container.addView(imageView, 0);
        // The view itself serves as the page key, which is why isViewFromObject compares by
        // identity and destroyItem casts the key back to the view.
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
