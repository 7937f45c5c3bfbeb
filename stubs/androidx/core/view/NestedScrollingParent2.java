package androidx.core.view;

import android.view.View;

/** Stand-in for the androidx NestedScrollingParent2 (not served): nested scrolling calls that carry the input type. */
public interface NestedScrollingParent2 {
    boolean onStartNestedScroll(View child, View target, int axes, int type);

    void onNestedScrollAccepted(View child, View target, int axes, int type);

    void onStopNestedScroll(View target, int type);

    void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type);

    void onNestedPreScroll(View target, int dx, int dy, int[] consumed, int type);
}
