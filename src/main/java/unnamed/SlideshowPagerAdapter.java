/*
 * Supplies ViewPager pages that each show one image fetched from the media store by its id, and
 * tracks which page is primary so callers can ask for it. instantiateItem creates a page when the
 * pager needs one and destroyItem removes it. The page key returned to the pager is the ImageView
 * itself, which is why isViewFromObject compares identity.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Pages of the slideshow: one plain ImageView per image, without the viewer's tap handling.
 */
public class SlideshowPagerAdapter extends PagerAdapter {

    /**
     * Written by setPrimaryItem; stays 0 until the pager first reports a primary page.
     */
    private int currentPosition = 0;
    private ArrayList<Image> items;
    private Context context;

    public SlideshowPagerAdapter(Context context, ArrayList<Image> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((ImageView) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        ImageLoader.getInstance().displayImage("content://media/external/images/media/" + items.get(position).getId(),
                imageView, ImageOptionsFactory.createPreviewOptions());
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // Recorded before delegating so getCurrentPosition reports the page the pager last made
        // primary.
        currentPosition = position;
        super.setPrimaryItem(container, position, object);
    }

    public int getCurrentPosition() {
        return currentPosition;
    }
}
