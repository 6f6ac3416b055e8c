/*
 * Base screen for a paged onboarding flow that a subclass completes by implementing onFinish.
 * onCreate binds the views and registers the activity as the pager's page-change listener and as
 * click listener for the next, skip, finish and floating buttons; the subclass must then call
 * setPages, since the scroll and selection callbacks read the adapter and pageColors it sets.
 * While pages scroll, the background blends the colours of the current and next page;
 * onPageSelected swaps the next and finish controls on the last page, and onClick advances, skips
 * or finishes.
 */
package unnamed;

import android.animation.ArgbEvaluator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.cuneytayyildiz.onboarder.views.CircleIndicatorView;
import com.evrorex.vibeplayerfree.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.List;

public abstract class OnboarderActivity extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    private CircleIndicatorView   indicator;
    private ViewPager             viewPager;
    private Button                nextButton;
    private Button                skipButton;
    private Button                finishButton;
    private FrameLayout           buttonLayout;
    private FloatingActionButton  fab;
    private View                  divider;
    private OnboarderPagerAdapter adapter;
    private Integer[]             pageColors;
    private ArgbEvaluator         argbEvaluator;
    private OnboarderPageListener pageListener;
    /**
     * When colorButtons is true the button bar takes a darkened page colour and the divider is
     * hidden; useFab moves navigation to the floating button.
     */
    private boolean               colorButtons = false;
    private boolean               useFab       = false;

    /**
     * Scales HSV brightness by 0.9, so a value of 1.0 becomes 0.9 with hue and saturation kept;
     * HSVToColor returns an opaque colour, so any alpha is dropped.
     */
    private int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        return Color.HSVToColor(hsv);
    }

    private void hideActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }
    }

    /**
     * Needs onCreate to have run first, because viewPager and indicator are bound there.
     */
    public void setPages(List<OnboarderPage> pages) {
        adapter = new OnboarderPagerAdapter(this, pages);
        viewPager.setAdapter(adapter);
        pageColors = PageColorHelper.getBackgroundColors(this, pages);
        indicator.setPageIndicators(pages.size());
    }

    public abstract void onFinish();

    protected void skipToEnd() {
        // getCount() is one past the last index; ViewPager clamps it to the last page.
        viewPager.setCurrentItem(adapter.getCount());
    }

    public void setFinishText(int finishResId) {
        finishButton.setText(finishResId);
    }

    public void setPageListener(OnboarderPageListener pageListener) {
        this.pageListener = pageListener;
    }

    public void hideSkipButton() {
        skipButton.setVisibility(View.GONE);
    }

    public void setTransparentStatusBar() {
        // Only on API 21 and up: content is laid out behind the status bar, which is tinted with
        // R.color.black_transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow()
                    .setStatusBarColor(ContextCompat.getColor(this, R.color.black_transparent));
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixel) {
        // Both bounds keep position + 1 inside the adapter and pageColors. Example: at
        // positionOffset 0.5 between pages 0 and 1 the background is the midpoint of their
        // colours; on the last page it is the final colour.
        if (position < adapter.getCount() - 1 && position < pageColors.length - 1) {
            viewPager.setBackgroundColor((Integer) argbEvaluator.evaluate(positionOffset,
                    pageColors[position], pageColors[position + 1]));
            if (colorButtons) {
                buttonLayout.setBackgroundColor(darken((Integer) argbEvaluator.evaluate(
                        positionOffset,
                        pageColors[position], pageColors[position + 1])));
                divider.setVisibility(View.GONE);
            }
        } else {
            viewPager.setBackgroundColor(pageColors[pageColors.length - 1]);
            if (colorButtons) {
                buttonLayout.setBackgroundColor(darken(pageColors[pageColors.length - 1]));
                divider.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPageSelected(final int position) {
        // With 4 pages lastPageIndex is 3; on page 3 without the fab next is hidden and finish
        // shown, while with the fab next stays visible, finish stays hidden and only the fab icon
        // changes to the done mark.
        final int lastPageIndex = adapter.getCount() - 1;
        indicator.setCurrentPage(position);
        nextButton.setVisibility(position == lastPageIndex && !useFab ? View.GONE : View.VISIBLE);
        finishButton.setVisibility(position == lastPageIndex && !useFab ? View.VISIBLE : View.GONE);
        if (useFab) {
            fab.setImageResource(position == lastPageIndex ?
                    R.drawable.ic_done_white_24dp : R.drawable.ic_arrow_forward_white_24dp);
        }
        if (pageListener != null) {
            pageListener.onPageChanged(position);
        }
    }

    @Override
    public void onClick(final View v) {
        // A next click on the last page asks for index getCount(), which ViewPager clamps, so the
        // pager stays where it is.
        int id = v.getId();
        boolean isLastPage = viewPager.getCurrentItem() == adapter.getCount() - 1;
        // the fab advances until the last page, where it finishes
        if (id == R.id.button_next || (id == R.id.fab && !isLastPage)) {
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
        } else if (id == R.id.button_skip) {
            skipToEnd();
        } else if (id == R.id.button_finish || (id == R.id.fab && isLastPage)) {
            onFinish();
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarder);
        setTransparentStatusBar();
        hideActionBar();

        indicator = findViewById(R.id.indicator_circle);
        nextButton = findViewById(R.id.button_next);
        skipButton = findViewById(R.id.button_skip);
        finishButton = findViewById(R.id.button_finish);
        buttonLayout = findViewById(R.id.layout_buttons);
        fab = findViewById(R.id.fab);
        divider = findViewById(R.id.divider);
        viewPager = findViewById(R.id.viewpager_onboarder);
        viewPager.addOnPageChangeListener(this);

        nextButton.setOnClickListener(OnboarderActivity.this);
        skipButton.setOnClickListener(OnboarderActivity.this);
        finishButton.setOnClickListener(OnboarderActivity.this);
        fab.setOnClickListener(OnboarderActivity.this);

        // Created last; onPageScrolled needs it for the colour blend.
        argbEvaluator = new ArgbEvaluator();
    }
}
