/*
 * A ViewPager whose touch paging can be switched off with setLocked. While locked, both touch
 * handlers return false, so swipes are neither intercepted nor used to scroll pages.
 */
package com.evrorex.vibeplayerfree.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class LockableViewPager extends ViewPager {
    /**
     * A boxed Boolean; passing null to setLocked makes the unboxing in the touch handlers throw.
     */
    private Boolean locked = false;

    public LockableViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setLocked(Boolean enabled) {
        this.locked = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return !this.locked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !this.locked && super.onTouchEvent(ev);
    }
}
