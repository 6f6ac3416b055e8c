/*
 * Extends NestedScrollingParent with versions of each nested-scroll callback that also take an int
 * type, so an implementer can tell apart the kinds of scroll input reported through the same
 * callbacks.
 */
package unnamed;

import android.view.View;

import androidx.core.view.NestedScrollingParent;

/**
 * 带输入类型参数的嵌套滚动父视图回调。
 */
public interface ViewMeasureBase extends NestedScrollingParent {
    void onNestedScrollAccepted(View child, View target,
                                int axes, int type);

    void onStopNestedScroll(View target,  int type);
    void onNestedPreScroll(View target, int dx, int dy, int[] consumed,
                           int type);
    void onNestedScroll(View target, int dxConsumed, int dyConsumed,
                        int dxUnconsumed, int dyUnconsumed,  int type);

    boolean onStartNestedScroll(View child, View target,
                                int axes,  int type);
}
