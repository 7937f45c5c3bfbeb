/*
 * Lays out the dock list as a single centered, non-scrolling flexbox row. Fixed widths per adapter
 * view type give the natural content width. When that width exceeds the container's inner width,
 * the negative overflow is shared among items in proportion to their width. OffsetDecoration
 * applies each share as negative side insets, and onLayoutCompleted turns it into a per-item
 * target scale. After each layout pass the bound background is resized, at once or after the
 * remove animation, and the width is published to subscribers. Adapter changes, insertions and
 * removals trigger a new overflow calculation.
 */
package com.miui.home.launcher.hotseats;

import android.content.Context;
import android.graphics.Rect;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayoutManager;
import com.google.android.flexbox.JustifyContent;
import com.miui.home.R;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.launcher.laptop.utils.LaptopLogUtils;

import io.reactivex.Observable;
import io.reactivex.subjects.BehaviorSubject;

public class HotSeatsListContentLayoutManager extends FlexboxLayoutManager {
    private final Launcher mLauncher;
    private final HotSeatsListContent mContent;
    private final HotSeatsListContentAdapter mAdapter;
    private final OffsetDecoration mDecoration;
    /**
     * Keyed by adapter view type; types not listed count as width 0 in getContentWidth.
     */
    private final SparseIntArray mViewWidths = new SparseIntArray();
    /**
     * Null until bindBackground; while null, non-empty layout passes return before touching the
     * background.
     */
    private FrameLayout mContentBackground;
    /**
     * Zero, or negative by the amount the content overflows the container.
     */
    private int mTotalOffset;
    /**
     * Last scaled content width; it is the denominator in getItemOffset.
     */
    private int mContentWidth;
    private float mHotSeatsScale = 1.0f;

    /**
     * Scale from the previous layout pass, compared against each new child scale before it is
     * passed to setTargetScale.
     */
    private float mLastItemScale = 1.0f;

    /**
     * Replays the latest width to new subscribers; observeContentWidth hides the subject and drops
     * consecutive repeats.
     */
    private final BehaviorSubject<Integer> mContentWidthSubject = BehaviorSubject.create();

    public HotSeatsListContentLayoutManager(
            Context context, HotSeatsListContent content, HotSeatsListContentAdapter adapter) {
        super(context);
        setFlexDirection(FlexDirection.ROW);
        setJustifyContent(JustifyContent.CENTER);
        // One centered line with no wrapping, so overflow has to be absorbed by shrinking.
        setMaxLine(1);
        mLauncher = Launcher.getLauncher(content);
        mContent = content;
        mAdapter = adapter;
        mDecoration = new OffsetDecoration();
        // Moves and item-range-changed events are not observed, so they do not recompute the
        // offset.
        mAdapter.registerAdapterDataObserver(
                new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        updateOffsetIfNeed();
                    }

                    @Override
                    public void onItemRangeInserted(int positionStart, int itemCount) {
                        updateOffsetIfNeed();
                    }

                    @Override
                    public void onItemRangeRemoved(int positionStart, int itemCount) {
                        updateOffsetIfNeed();
                    }
                });
        updateHotSeatsScale();
        updateViewWidth();
    }

    public void bindBackground(FrameLayout background) {
        this.mContentBackground = background;
    }

    public Observable<Integer> observeContentWidth() {
        return mContentWidthSubject.hide().distinctUntilChanged();
    }

    /**
     * Every listed type gets the dock icon width, and type 64 gets divLineWidth: the room left
     * between that width and the device icon width if positive, else a dimension resource.
     * Example: 120 and 96 give 24.
     */
    public void updateViewWidth() {
        mViewWidths.clear();
        int divLineWidth;
        int iconItemWidth =
                GridController.getInstance().getActiveGridConfigInDock().getDockIconWidth();
        // 键为 adapter 的 item view type
        mViewWidths.put(2, iconItemWidth);
        mViewWidths.put(16384, iconItemWidth);
        mViewWidths.put(512, iconItemWidth);
        mViewWidths.put(1024, iconItemWidth);
        mViewWidths.put(2048, iconItemWidth);
        mViewWidths.put(32, iconItemWidth);
        mViewWidths.put(4, iconItemWidth);
        mViewWidths.put(4096, iconItemWidth);
        mViewWidths.put(8, iconItemWidth);
        mViewWidths.put(16, iconItemWidth);
        mViewWidths.put(128, iconItemWidth);
        mViewWidths.put(256, iconItemWidth);
        mViewWidths.put(8192, iconItemWidth);
        int i = iconItemWidth - DeviceConfig.getIconWidth();
        if (i > 0) {
            divLineWidth = i;
        } else {
            divLineWidth =
                    LauncherModeController.isLaptopMode()
                            ? mLauncher
                            .getResources()
                            .getDimensionPixelSize(R.dimen.laptop_hotseats_list_div_line_width)
                            : mLauncher
                            .getResources()
                            .getDimensionPixelSize(R.dimen.hotseats_list_div_line_width);
        }
        mViewWidths.put(64, divLineWidth);
    }

    /**
     * Example: five 100-pixel icon types plus a 24-pixel type-64 item sum to 524; a laptop scale
     * of 0.8 gives (int) 419.2, i.e. 419.
     */
    public int getContentWidth() {
        int width = 0;
        for (int i = 0; i < mAdapter.getItemCount(); i++) {
            int type = mAdapter.getItemViewType(i);
            width += mViewWidths.get(type, 0);
        }
        return (int) (width * mHotSeatsScale);
    }

    /**
     * The offset is non-zero only when both widths are positive and the content is wider, e.g.
     * container 400 and content 524 give -124. Decorations are invalidated only when a value
     * changed.
     */
    public void updateOffsetIfNeed() {
        int containerWidth =
                mContent.getMeasuredWidth()
                        - mContent.getPaddingStart()
                        - mContent.getPaddingEnd();
        int contentWidth = getContentWidth();

        int totalOffset;
        if (containerWidth > 0 && contentWidth > 0 && contentWidth > containerWidth) {
            totalOffset = containerWidth - contentWidth;
        } else {
            totalOffset = 0;
        }

        if (mTotalOffset != totalOffset || mContentWidth != contentWidth) {
            mTotalOffset = totalOffset;
            mContentWidth = contentWidth;
            mContent.invalidateItemDecorations();
        }
    }

    /**
     * Reads the dimension as a raw float, resolving references, instead of a pixel size.
     */
    void updateHotSeatsScale() {
        if (LauncherModeController.isLaptopMode()) {
            TypedValue outValue = new TypedValue();
            mLauncher.getResources().getValue(R.dimen.laptop_dock_scale, outValue, true);
            float hotSeatsScale = outValue.getFloat();
            mHotSeatsScale = hotSeatsScale;
        } else {
            mHotSeatsScale = 1.0f;
        }
    }

    /**
     * Returns the item's share of the total offset in proportion to its scaled width, plus, in
     * laptop mode, the floored gap between scaled and measured width. Example outside laptop mode:
     * 100/524*-124 = -23.66, floored to -24. A null child or a content width of 0 gives 0.
     */
    private float getItemOffset(View child) {
        if (child == null || mContentWidth <= 0) return 0.0f;
        float overWidth;
        int measuredChildWidth = child.getMeasuredWidth();
        float scaleChildWidth;
        if (LauncherModeController.isLaptopMode()) {
            scaleChildWidth = measuredChildWidth * mHotSeatsScale;
        } else {
            scaleChildWidth = measuredChildWidth;
        }
        float marginEnd = 0f;
        if (LauncherModeController.isLaptopMode()) {
            marginEnd = (float) Math.floor(scaleChildWidth - measuredChildWidth);
        }

        overWidth = (float) Math.floor(
                marginEnd + scaleChildWidth / (float) mContentWidth * (float) mTotalOffset);
        return overWidth;
    }

    @Override
    public void onLayoutCompleted(RecyclerView.State state) {
        super.onLayoutCompleted(state);
        float itemScale = 1.0f;
        int contentWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = findViewByPosition(i);
            if (child instanceof FlexboxItemContainer) {
                float childScale;
                if (child.getWidth() != 0) {
                    // Example: width 100 with an offset of -24 gives a scale of 0.76. itemScale
                    // keeps the last laid-out child's scale.
                    childScale = getItemOffset(child) / child.getWidth() + 1f;
                    itemScale = childScale;
                } else {
                    childScale = 1.0f;
                }
                ((FlexboxItemContainer) child).setTargetScale(childScale, mLastItemScale != childScale);
                // The float offset is truncated by the compound assignment into the int total.
                contentWidth += child.getWidth() + getItemOffset(child);
            }
        }
        mLastItemScale = itemScale;

        // With no laid-out item containers, the width is still published and the background
        // becomes the empty square.
        if (contentWidth == 0) {
            LaptopLogUtils.printDockRelatedLog("ignore update background size.");
            // Dividing by mHotSeatsScale removes the hot seats scale again before the item scale
            // is applied.
            mContentWidthSubject.onNext((int) (getContentWidth() / mHotSeatsScale * mLastItemScale));
            if (mContentBackground != null) {
                updateBackgroundWhenEmpty(mContentBackground);
            }
            return;
        }
        contentWidth += getPaddingStart() + getPaddingEnd();
        RecyclerView.ItemAnimator androidItemAnimator = mContent.getItemAnimator();
        // Returning here also skips the width publication below when no background is bound.
        if (mContentBackground == null) {
            return;
        }
        // ItemAnimator 仍在执行且内容变窄时，延迟到删除动画时长之后再更新背景
        if (androidItemAnimator != null
                && androidItemAnimator.isRunning()
                && contentWidth < mContentBackground.getMeasuredWidth()) {
            LaptopLogUtils.printDockRelatedLog("onLayoutCompleted updateBackground postDelayed");
            long removeDuration = androidItemAnimator.getRemoveDuration();
            // The lambda runs findViewByPosition again once the remove animation has had time to
            // finish.
            mContentBackground.postDelayed(
                    () -> updateBackground(mContentBackground, state), removeDuration);
        } else {
            LaptopLogUtils.printDockRelatedLog("onLayoutCompleted updateBackground");
            updateBackground(mContentBackground, state);
        }
        mContentWidthSubject.onNext((int) (getContentWidth() / mHotSeatsScale * mLastItemScale));
    }

    private void updateBackground(
            FrameLayout contentBackground, RecyclerView.State state) {
        if (contentBackground == null) return;
        LaptopLogUtils.printDockRelatedLog(
                "updateBackground state.getItemCount="
                        + state.getItemCount()
                        + " getItemCount="
                        + getItemCount());
        int i = 0;
        int contentWidth = 0;
        int contentHeight = mContent.getMeasuredHeight();
        float itemScale = 1f;
        while(i < state.getItemCount()) {
            View child = findViewByPosition(i);
            if (child instanceof FlexboxItemContainer) {
                itemScale = ((FlexboxItemContainer) child).getTargetScale();
                // Offsets are rounded up here but truncated in onLayoutCompleted, so the two
                // totals can differ slightly.
                contentWidth += child.getWidth() + (int) Math.ceil(getItemOffset(child));
                // The height only shrinks, to the smallest scaled height, e.g. 120 at scale 0.76
                // gives 91. The last child's scale becomes the dock icon scale.
                if (mContent.getMeasuredHeight() * itemScale < contentHeight) {
                    contentHeight = (int) (mContent.getMeasuredHeight() * itemScale);
                }
            }
            i++;
        }

        contentHeight += getPaddingTop() + getPaddingBottom();
        contentWidth += getPaddingStart() + getPaddingEnd();
       
        updateBackgroundView(contentBackground, contentWidth, contentHeight, itemScale);
    }

    private void updateBackgroundWhenEmpty(FrameLayout contentBackground) {
        // Example: a type-4 width of 100 with 8-pixel paddings on each side gives a 116 by 116
        // background.
        int padding = mViewWidths.get(4);
        int contentSize = padding + getPaddingStart() + getPaddingEnd();
        updateBackgroundView(contentBackground, contentSize, contentSize, 1.0f);
    }

    private void updateBackgroundView(
            FrameLayout contentBackground, int width, int height, float dockIconScale) {
        LaptopLogUtils.printDockRelatedLog("updateBackgroundView width = " + width + ", height = " + height);
        // Backgrounds that do not implement HotSeatsListContentBackground are left untouched.
        if (contentBackground instanceof HotSeatsListContentBackground) {
            ((HotSeatsListContentBackground) contentBackground)
                    .updateBackgroundSize(width, height, dockIconScale);
        }
    }

    /**
     * Neither axis scrolls, so overflow is handled only by the negative offsets.
     */
    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }

    OffsetDecoration getDecoration() {
        return mDecoration;
    }

    class OffsetDecoration extends RecyclerView.ItemDecoration {
        private OffsetDecoration() {}

        @Override
        public void getItemOffsets(
                @NonNull Rect outRect,
                @NonNull View view,
                @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {

            // 纵向居中
            int cellHeight = DeviceConfig.getHotSeatsCellHeight();
            // Example: a parent height of 140 with a cell height of 120 gives a top inset of 10;
            // the bottom inset stays 0.
            int verticalOffset = (parent.getMeasuredHeight() - cellHeight) / 2;
            outRect.top = verticalOffset;

            float itemOffset = getItemOffset(view);
            // Each side takes half of the item offset, truncated toward zero, e.g. -24 gives -12
            // on both sides.
            int offset = (int) (itemOffset / 2);
            outRect.left = outRect.right = offset;
        }
    }
}
