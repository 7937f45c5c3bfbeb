package android.widget;

import android.view.View;

/** Stand-in for the host framework's AbsListViewStub. */
public interface AbsListViewStub {
    AbsListView getAbsListView();

    void addView(int position, View l1CacheView, View l2CacheView);

    boolean hasL1CacheInfo(int position);

    /** The two cached views of one list position. */
    class ViewBean {
        public final View mL1CacheView;
        public final View mL2CacheView;

        public ViewBean(View l1CacheView, View l2CacheView) {
            mL1CacheView = l1CacheView;
            mL2CacheView = l2CacheView;
        }
    }
}
