package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * The Tracks / Albums browser's pager: in right-to-left layouts the browser reverses its titles and
 * the pager keeps them left to right; and a page change that a tab-header tap asked for is
 * made without the scroll animation.
 */
public class BrowserViewPager extends ViewPager {

    private boolean tabHeaderTap = false;

    public BrowserViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The titles come reversed; the pages then run left to right like the tab strip above them. */
    public void reverseDirection() {
        setLayoutDirection(LAYOUT_DIRECTION_LTR);
    }

    public void setTabHeaderTap(boolean tabHeaderTap) {
        this.tabHeaderTap = tabHeaderTap;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(item, !tabHeaderTap);
        tabHeaderTap = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        tabHeaderTap = false;
        return super.onTouchEvent(ev);
    }
}
