/*
 * Stand-in for the pager adapter of the onboarding library that OnboarderActivity was built on
 * (not served by a registry): one item_onboarder view (image, title, description) per page.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.evrorex.vibeplayerfree.R;

import java.util.List;

public class OnboarderPagerAdapter extends PagerAdapter {
    private final Context context;
    private final List<OnboarderPage> pages;

    public OnboarderPagerAdapter(Context context, List<OnboarderPage> pages) {
        this.context = context;
        this.pages = pages;
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        OnboarderPage page = pages.get(position);
        View view = LayoutInflater.from(context).inflate(R.layout.item_onboarder, container, false);
        ImageView image = view.findViewById(R.id.imageview_onboarder);
        TextView title = view.findViewById(R.id.textview_onboarder_title);
        TextView description = view.findViewById(R.id.textview_onboarder_description);
        image.setImageResource(page.getImageResource());
        title.setText(page.getTitle());
        title.setTextColor(ContextCompat.getColor(context, page.getTitleColor()));
        description.setText(page.getDescription());
        description.setTextColor(ContextCompat.getColor(context, page.getDescriptionColor()));
        description.setSingleLine(!page.isMultiline());
        description.setGravity(page.isMultiline() ? Gravity.CENTER : Gravity.START);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
