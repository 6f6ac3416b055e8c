/*
 * A TabLayout that, before every measure pass, sets each tab's minimum width to an equal share of
 * the full screen width, then measures as usual.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.google.android.material.tabs.TabLayout;

public class EqualWidthTabLayout extends TabLayout {
    public EqualWidthTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first child is taken to be the container that holds the tab views.
        ViewGroup slidingTabStrip = (ViewGroup) getChildAt(0);
        int tabCount = slidingTabStrip.getChildCount();

        // With no tabs the division is skipped, which avoids dividing by zero.
        if (tabCount > 0) {
            int totalWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // Integer division: a 1080-pixel screen with 4 tabs gives 270 each, and with 7 tabs
            // gives 154 each, leaving 2 pixels over. Because the display width is used instead of
            // the measure spec, padding or a narrower parent is not taken into account.
            int width = totalWidth / tabCount;

            for (int i = 0; i < tabCount; i++) {
                slidingTabStrip.getChildAt(i).setMinimumWidth(width);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
