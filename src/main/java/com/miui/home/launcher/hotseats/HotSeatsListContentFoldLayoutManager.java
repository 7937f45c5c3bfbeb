/*
 * A one-row, horizontally centred Flexbox layout manager for the hot seats list, with vertical
 * scrolling turned off. It keeps a table of widths by adapter view type and publishes the summed
 * width of all items after each layout pass. updateViewWidth rebuilds the table from DeviceConfigs
 * and has to run again whenever those sizes change. The OffsetDecoration it creates centres items
 * vertically, and getDecoration hands it out for adding to the RecyclerView.
 */
package com.miui.home.launcher.hotseats;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;
import android.content.Context;
import android.graphics.Rect;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;

public class HotSeatsListContentFoldLayoutManager extends FlexboxLayoutManager {
    /**
     * Keys are adapter view types; values are widths in pixels.
     */
    private final SparseIntArray mViewWidths = new SparseIntArray();
    private final OffsetDecoration mDecoration;
    private final Context mContext;
    private final HotSeatsListContentAdapter mAdapter;
    /**
     * A BehaviorSubject replays the latest width to each new subscriber.
     */
    private final BehaviorSubject<Integer> mContentWidthSubject = BehaviorSubject.create();

    public HotSeatsListContentFoldLayoutManager(Context context, HotSeatsListContent hotSeatsListContent, HotSeatsListContentAdapter adapter) {
        super(context);
        mContext = context;
        mAdapter = adapter;
        setFlexDirection(FlexDirection.ROW);
        setJustifyContent(JustifyContent.CENTER);
        setMaxLine(1);

        mDecoration = new OffsetDecoration();
        updateViewWidth();
    }

    public void updateViewWidth() {
        mViewWidths.clear();
        int width = DeviceConfigs.getHotSeatsListCellWidth();

        mViewWidths.put(4, width);
        mViewWidths.put(8, width);
        mViewWidths.put(16, width);
        mViewWidths.put(32, width);
        mViewWidths.put(2, width);
        mViewWidths.put(512, width);
        mViewWidths.put(128, width);
        mViewWidths.put(256, width);

        // For example, a cell width of 180 and an icon width of 140 give a 40 px divider; if the
        // icon is as wide as the cell or wider, the dimension resource is used instead.
        int divLineWidth = width - DeviceConfigs.getIconWidth();
        divLineWidth = divLineWidth <= 0 ? mContext.getResources().getDimensionPixelSize(R.dimen.hotseats_list_div_line_width) : divLineWidth;
        mViewWidths.put(64, divLineWidth);
    }

    /** The width of all items by their view type; types without a width count as zero. */
    public int getContentWidth() {
        int width = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            // For example, three shortcuts at 180 plus one divider at 40 sum to 580; the sum comes
            // from the table, not from measured children.
            width += mViewWidths.get(mAdapter.getItemViewType(i), 0);
        }
        return width;
    }

    /** Emits the content width after each layout pass, only when it changed. */
    public Observable<Integer> observeContentWidth() {
        // hide() stops callers from pushing values into the subject.
        return mContentWidthSubject.hide().distinctUntilChanged();
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        mContentWidthSubject.onNext(getContentWidth());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IllegalArgumentException or IllegalStateException from the flexbox layout is
            // logged instead of propagating.
            super.onLayoutChildren(recycler, state);
        } catch (IllegalArgumentException | IllegalStateException e) {
            Log.e("HotSeatsListContentFoldLayout", "HotSeatsListContentFoldLayoutManager error!", e);
        }
    }

    OffsetDecoration getDecoration() {
        return mDecoration;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    private class OffsetDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // For example, a measured height of 200 and a content height of 160 give a top offset
            // of 20 px; integer division drops any odd pixel.
            outRect.top = (parent.getMeasuredHeight() - DeviceConfigs.getHotSeatsCellContentHeight()) / 2;
        }
    }

}
