/*
 * Pops up a horizontal strip above the dock with snapshots of the recent tasks of one app.
 * calcAndShow records the hovered icon's position, clears the strip and queries recent tasks in
 * the background. Only tasks of the icon's package are kept, and freeform front tasks are left
 * out. The result goes to generateAppPreviewLayout, which sizes the strip, computes its position
 * and animates it in from the hidden state. dismiss bumps the query generation so late results are
 * dropped, then clears the strip and animates it out. The show and hide states are shared and get
 * a fresh Y each time.
 */
package com.miui.home.launcher.laptop.snapshot;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.R;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.recents.RecentsModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import miui.app.MiuiFreeFormManager;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.IStateStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.property.ViewProperty;

public class DockAppSnapshotLayout extends RecyclerView {
    private static final String TAG = "DockAppSnapshotLayout2";
    private IStateStyle mStateStyle;
    private AnimConfig mShowAnimConfig;
    private AnimConfig mHideAnimConfig;
    private AnimState mShowState;
    private AnimState mHideState;
    private DockAppSnapShotAdapter mDockAppSnapShotAdapter;
    private int mSnapshotSpace;
    /**
     * Snapshot cell size and spacing come from dimension resources in onFinishInflate and stay 0
     * until then.
     */
    private int mSnapCellWidth = 0;
    private int mSnapCellHeight = 0;
    private int mShortcutIconCellWidth = 0;
    /**
     * Written by updateSnapLayoutParams and read by calcSnapshotPosition, so sizing must come
     * before positioning.
     */
    private int mSnapshotLayoutWidth;
    /**
     * Window location of the hovered icon, set by calcAndShow. calcSnapshotPosition reads its x,
     * so a non-empty layout needs calcAndShow first.
     */
    private int[] mShortcutIconLoc;
    private final SnapshotPositionInfo mSnapshotPositionInfo = new SnapshotPositionInfo();
    /**
     * Each query and each dismiss increments this. A background result only applies if it still
     * matches the value from when its query started.
     */
    private int mQueryGeneration = 0;

    public DockAppSnapshotLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public DockAppSnapshotLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initFolmeConfig();
    }

    private void initFolmeConfig() {
        mStateStyle = Folme.useAt(this).state();
        mShowAnimConfig = new AnimConfig()
                .setEase(FolmeEase.spring(0.8f, 0.45f));

        mHideAnimConfig = new AnimConfig()
                .setEase(FolmeEase.sinIn(180))
                .setSpecial(ViewProperty.ALPHA, FolmeEase.linear(90));

        // Show and Hide differ in scale (1.0 against 0.95) and alpha (1 against 0). Y is added to
        // each later, once the position is known.
        mShowState = new AnimState("Show")
                .add(ViewProperty.SCALE_X, 1.0f)
                .add(ViewProperty.SCALE_Y, 1.0f)
                .add(ViewProperty.ALPHA, 1.0f);

        mHideState = new AnimState("Hide")
                .add(ViewProperty.SCALE_X, 0.95f)
                .add(ViewProperty.SCALE_Y, 0.95f)
                .add(ViewProperty.ALPHA, 0.0f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        mDockAppSnapShotAdapter = new DockAppSnapShotAdapter();
        setAdapter(mDockAppSnapShotAdapter);
        mSnapCellWidth = getResources().getDimensionPixelSize(R.dimen.dock_snapshot_width);
        mSnapCellHeight = getResources().getDimensionPixelSize(R.dimen.dock_snapshot_height);
        mSnapshotSpace = getResources().getDimensionPixelSize(R.dimen.dock_snapshot_space);
        // Adds mSnapshotSpace on all four sides of every item, which updateSnapLayoutParams
        // accounts for in the strip size.
        addItemDecoration(new SpacingItemDecoration(mSnapshotSpace));
    }

    public void calcAndShow(ItemInfo itemInfo, int[] shortcutIconLoc, int shortcutIconCellWidth) {
        MiuiHomeLog.log(TAG, "calcAndShow: " + itemInfo + ", shortcutIconLoc: "
                + Arrays.toString(shortcutIconLoc));
        mShortcutIconCellWidth = shortcutIconCellWidth;
        mShortcutIconLoc = shortcutIconLoc;
        // The strip is emptied at once so snapshots of a previously hovered app don't stay while
        // the new query runs.
        generateAppPreviewLayout(new ArrayList<>());
        setVisibility(View.VISIBLE);
        executeQueryAppTasks(itemInfo, this::generateAppPreviewLayout);
    }

    public void dismiss() {
        MiuiHomeLog.log(TAG, "dismiss");
        // Incremented before clearing so any query still running is discarded when it returns.
        mQueryGeneration++;
        generateAppPreviewLayout(new ArrayList<>());
        hideAppSnapLayout();
    }

    private void showAppSnapLayout() {
        int[] hotSeatsLoc = new int[2];
        Optional.ofNullable(Application.getLauncher())
                .map(Launcher::getHotSeats)
                .map(HotSeats::getListContent)
                .ifPresent(content -> content.getLocationInWindow(hotSeatsLoc));
        // If the launcher or hotseats are missing, the location stays at 0 and the target Y is
        // minus the strip height.
        final int cellHeight = getHeight();
        int targetY = hotSeatsLoc[1] - cellHeight;

        // The old Y is removed before adding the new one, so the state holds only the current
        // target.
        mShowState.remove(ViewProperty.Y);
        mShowState.add(ViewProperty.Y, targetY);
        mStateStyle.cancel();
        mStateStyle.to(mShowState, mShowAnimConfig);
    }

    private void hideAppSnapLayout() {
        mStateStyle.cancel();
        mStateStyle
                .to(mHideState, mHideAnimConfig);
    }

    private void generateAppPreviewLayout(List<Task> taskList) {
        MiuiHomeLog.log(TAG, "generateAppPreviewLayout updateTaskList tasks.size = " + taskList.size());
        mDockAppSnapShotAdapter.updateTaskList(taskList);
        // An empty list hides the strip without changing its size or position. A non-empty list
        // resizes, positions and animates it, in that order.
        if (!taskList.isEmpty()) {
            setVisibility(VISIBLE);
            updateSnapLayoutParams(taskList.size());
            calcSnapshotPosition();
            updateSnapLayoutPosition();
        } else {
            setVisibility(INVISIBLE);
        }
    }

    private void executeQueryAppTasks(ItemInfo itemInfo, Consumer<List<Task>> consumer) {
        final int generation = ++mQueryGeneration;
        AsyncTaskExecutorHelper.execParallel(
                voidObj -> RecentsModel.getInstance(getContext()).getTaskList(),
                tasks -> {
                    // Results from an older show or from before a dismiss are dropped.
                    if (generation != mQueryGeneration) {
                        return;
                    }
                    // A null item or one without a target component gives an empty package. The
                    // method then returns without calling the consumer, so the strip stays
                    // cleared.
                    String targetPackageName = Optional.ofNullable(itemInfo)
                            .map(ItemInfo::getTargetComponent)
                            .map(ComponentName::getPackageName)
                            .orElse("");
                    if (TextUtils.isEmpty(targetPackageName)) {
                        return;
                    }
                    Log.d(TAG, "executeQueryAppTasks begin Tasks size = " + tasks.size() + ", targetPackageName = " + targetPackageName);
                    // The null base-component filter runs first so the package comparison in the
                    // third filter never reads a null component.
                    List<Task> filterSelfTasks = tasks.stream()
                            .filter(task -> task.getBaseComponent() != null) // filter task base component is null
                            .filter(task -> !MiuiFreeFormManager.isFrontFreeFormStackInfo(task.key.id)) // filter freeform tasks
                            .filter(task -> TextUtils.equals(task.getBaseComponent().getPackageName(), targetPackageName))
                            .collect(Collectors.toList());
                    if (consumer != null) {
                        // Hover tracking happens only when at least one matching task exists and
                        // the item is a ShortcutInfo.
                        if (filterSelfTasks.size() > 0 && itemInfo instanceof ShortcutInfo) {
                            AnalyticalDataCollector.trackAppHover((ShortcutInfo) itemInfo);
                        }
                        consumer.accept(filterSelfTasks);
                    }
                    Log.d(TAG, "executeQueryAppTasks end Tasks size = " + filterSelfTasks.size());
                },
                null
        );
    }

    private void updateSnapLayoutParams(int itemCount) {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        // Each item takes its cell width plus spacing on both sides, matching
        // SpacingItemDecoration. For example, cell 200, space 8 and 3 tasks give 600 + 48 = 648.
        int width = mSnapCellWidth * itemCount + mSnapshotSpace * 2 * Math.max(0, itemCount);
        layoutParams.width = width;
        // The height likewise adds spacing above and below one cell.
        layoutParams.height = mSnapCellHeight + mSnapshotSpace * 2;
        mSnapshotLayoutWidth = width;
        setLayoutParams(layoutParams);
    }

    private void updateSnapLayoutPosition() {
        MiuiHomeLog.log(TAG, "updateSnapLayoutPosition: transX = " + mSnapshotPositionInfo.getTransX()
                + ", transY = " + mSnapshotPositionInfo.getTransY());
        setTranslationX(mSnapshotPositionInfo.getTransX());
        setTranslationY(mSnapshotPositionInfo.getTransY());
        // The hide state takes the computed Y and is applied without animation. So the show
        // animation always starts from small and transparent at that Y.
        mHideState.remove(ViewProperty.Y);
        mHideState.add(ViewProperty.Y, mSnapshotPositionInfo.getTransY());
        mStateStyle.setTo(mHideState);
        showAppSnapLayout();
    }

    private void calcSnapshotPosition() {
        final int[] hotSeatsBgLoc = new int[2];
        Optional.ofNullable(Application.getLauncher())
                .map(Launcher::getHotSeats)
                .map(HotSeats::getHotSeatsBackground)
                .ifPresent(layout -> layout.getLocationInWindow(hotSeatsBgLoc));

        final int snapLayoutWidth = mSnapshotLayoutWidth;
        final int parentPadding = getParentPadding();
        final int parentWidth = getParentWidth();
        // Example: padding 20, parent width 1000 and strip width 400 give snapshotCenterX 220. An
        // icon at x 600 with width 80 gives center 640. 640 - 220 + 400 = 820 fits within 960, so
        // transX is 420. An icon center of 100 is less than 220, so transX is clamped to 20.
        final int shortcutIconCenterX = mShortcutIconLoc[0] + mShortcutIconCellWidth / 2;
        final int snapshotCenterX = snapLayoutWidth / 2 + parentPadding;
        if (snapshotCenterX > shortcutIconCenterX) {
            // overflow left edge of parent, set transX = parent left padding
            mSnapshotPositionInfo.setTransX(parentPadding);
        } else if (shortcutIconCenterX - snapshotCenterX + snapLayoutWidth > parentWidth - parentPadding * 2) {
            // overflow right edge of parent, align to the right bound
            mSnapshotPositionInfo.setTransX(parentWidth - parentPadding * 2 - snapLayoutWidth);
        } else {
            // set transX to center of icon
            mSnapshotPositionInfo.setTransX(shortcutIconCenterX - snapshotCenterX);
        }
        int cellHeight = getHeight();
        // The strip is placed so its bottom meets the top of the dock background.
        mSnapshotPositionInfo.setTransY(hotSeatsBgLoc[1] - cellHeight);
    }

    private int getParentPadding() {
        // Requires the parent to be a View. Its left padding serves as the inset for both edges in
        // calcSnapshotPosition.
        View parent = (View) getParent();
        return parent.getPaddingLeft();
    }

    private int getParentWidth() {
        View parent = (View) getParent();
        return parent.getWidth();
    }

    public void onDarkModeChanged() {
        // Only snapshot views currently attached as children are updated.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof DockAppSnapshotView) {
                ((DockAppSnapshotView) child).onDarkModeChanged();
            }
        }
    }

    private static class SnapshotPositionInfo {
        private int transX;
        private int transY;

        public int getTransX() {
            return transX;
        }

        public void setTransX(int transX) {
            this.transX = transX;
        }

        public int getTransY() {
            return transY;
        }

        public void setTransY(int transY) {
            this.transY = transY;
        }
    }

    public static class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        private final int mSpace;

        public SpacingItemDecoration(int space) {
            this.mSpace = space;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull State state) {
            // All four offsets are then set to the same spacing, replacing whatever the default
            // gave.
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = mSpace;
            outRect.right = mSpace;
            outRect.bottom = mSpace;
            outRect.top = mSpace;
        }
    }
}
