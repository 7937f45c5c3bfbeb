package android.widget;

import android.view.View;

/** Stand-in for the host framework's AbsListViewStub. */
public interface AbsListViewStub {
    AbsListView getAbsListView();

    void addView(int position, View l1CacheView, View l2CacheView);

    boolean hasL1CacheInfo(int position);
}
