/*
 * Tracks which single workspace screen is current and switches the lifecycle of cell layouts and
 * gadgets when it changes. updateIndex saves the old index as the previous one and stores the new
 * one. With updateData it pauses gadgets on the previous screen and resumes those on the new one.
 * It then marks the previous cell layout invisible and the new one visible, and notifies the
 * launcher, event bus, indicator and accessibility. onResume and onPause touch only the current
 * cell layout. Every cell-layout update also calls the hot seats' onPresent. Because only one
 * screen counts as current, the index queries return one-element lists.
 */
package com.miui.home.launcher.common;

import android.view.View;
import android.view.ViewGroup;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.common.messages.CurrentScreenIdMessage;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.CellLayout;
import com.miui.home.launcher.ScreenLoaderHelper;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

public class CurrentIndexMediatorImpl extends CurrentIndexMediator {
    /**
     * Index that was current before the latest updateIndex call; it stays -1 until the first call.
     */
    protected int mPreScreenIndex = -1;
    /**
     * One shared list reused by getCurrentAllScreenIndex, so a list a caller got earlier changes
     * on the next call.
     */
    private final List<Integer> mCurrentRangeIndex = new ArrayList<>();
    /**
     * Extra gadgets from setTmpGadgets that get the same pause/resume pass as the launcher's
     * gadgets in updateData; null or empty skips them.
     */
    private ArrayList<Gadget> mTemGadgets = null;

    public CurrentIndexMediatorImpl(Workspace workspace) {
        super(workspace);
    }

    @Override
    public void onCreate() {
        initCellLayoutLifeCycle();
    }

    @Override
    public void onResume() {
        // Only the current screen's cell layout is resumed, with visibility code 1; onPause
        // mirrors this.
        updateSingleCellLayoutStatus(mCurrentScreenIndex, true, 1);
    }

    @Override
    public void updateIndex(int currentScreenIndex, boolean updateData) {
        // The old value must be saved before it is overwritten so updateData can pause the old
        // screen and resume the new one. Passing the current index again makes both equal: for
        // example, with both at 2, gadgets on screen 2 get onPause, not onResume, and cell layout
        // 2 ends visible.
        mPreScreenIndex = mCurrentScreenIndex;
        mCurrentScreenIndex = currentScreenIndex;
        if (updateData) {
            updateData();
        }
    }

    @Override
    public void setTmpGadgets(ArrayList<Gadget> gadgets) {
        mTemGadgets = gadgets;
    }

    protected void updateData() {
        // With no launcher or workspace nothing is updated, not even the gadgets or cell layouts.
        if (mLauncher == null || mWorkspace == null) {
            return;
        }
        updateGadgetsLifeCycle(mLauncher.mGadgets, this::updateSingleGadgetLifeCycle);
        // Temporary gadgets are walked after the launcher's own list, using the same
        // previous/current test.
        if (mTemGadgets != null && !mTemGadgets.isEmpty()) {
            updateGadgetsLifeCycle(mTemGadgets, this::updateSingleGadgetLifeCycle);
        }
        updateCellLayoutVisibility(3);
        mLauncher.onWorkspaceScroll();
        announceForAccessibilityIfNeed();

        AsyncTaskExecutorHelper.getEventBus().post(new CurrentScreenIdMessage(mWorkspace.getCurrentScreenId()));
        // The indicator may be absent; it is refreshed only when the launcher returns one.
        Optional.ofNullable(mLauncher.getLauncherIndicator()).ifPresent(LauncherIndicator::refreshIndicator);
        // The missing-icon check on the user-present animation is skipped while the launcher is in
        // editing mode.
        if (!mLauncher.isInEditing()) {
            mLauncher.getUserPresentAnimation().checkMissingIcon();
        }
        mLauncher.onWorkspaceScreenChanged();
    }

    private void updateHotSeats() {
        // Hot seats may be absent; then nothing happens.
        HotSeats hotSeats = mLauncher.getHotSeats();
        if (hotSeats != null) {
            hotSeats.onPresent();
        }
    }

    @Override
    public void onPause() {
        updateSingleCellLayoutStatus(mCurrentScreenIndex, false, 1);
    }

    @Override
    public List<Integer> getCurrentAllScreenIndex() {
        // The list is cleared and refilled on each call, so it always holds exactly the current
        // index.
        mCurrentRangeIndex.clear();
        mCurrentRangeIndex.add(mCurrentScreenIndex);
        return mCurrentRangeIndex;
    }

    @Override
    public List<Integer> getAllIndexesOnScreen(int screenIndex) {
        // Unlike getCurrentAllScreenIndex, a new list is built on each call, holding only the
        // given index.
        ArrayList<Integer> curr = new ArrayList<>();
        curr.add(screenIndex);
        return curr;
    }

    @Override
    public boolean isInCurrentScreen(int screenIndex) {
        return screenIndex == mCurrentScreenIndex;
    }

    @Override
    public List<Long> getCurrentAllScreenID() {
        // Yields null, not a list of ids.
        return null;
    }

    protected void initCellLayoutLifeCycle() {
        // Every child screen gets visibility code 0, visible only when it is the current screen.
        for (int screenIndex = 0; screenIndex < mWorkspace.getChildCount(); ++screenIndex) {
            updateSingleCellLayoutStatus(screenIndex, isInCurrentScreen(screenIndex), 0);
        }
    }

    protected void updateCellLayoutVisibility(int visibility) {
        // The previous screen is hidden before the current one is shown, so when both indexes
        // match the layout ends visible.
        updateSingleCellLayoutStatus(mPreScreenIndex, false, visibility);
        updateSingleCellLayoutStatus(mCurrentScreenIndex, true, visibility);
    }

    protected void updateSingleCellLayoutStatus(int screenIndex, boolean visible, int visibility) {
        // A missing cell layout for the index is skipped, but updateHotSeats still runs.
        CellLayout cellLayout = mWorkspace.getCellLayout(screenIndex);
        if (cellLayout != null) {
            if (visible) {
                cellLayout.onVisible(visibility);
            } else {
                cellLayout.onInvisible(visibility);
            }
        }
        updateHotSeats();
    }

    private void updateGadgetsLifeCycle(ArrayList<Gadget> gadgets, Consumer<Gadget> consumer) {
        // Null or empty gadget lists are a no-op.
        if (gadgets == null || gadgets.isEmpty()) {
            return;
        }
        // Walk the list from the last gadget to the first.
        for (int i = gadgets.size() - 1; i >= 0; --i) {
            consumer.accept(gadgets.get(i));
        }
    }

    protected void updateSingleGadgetLifeCycle(Gadget gadget) {
        // The tag is cast to GadgetInfo. The previous-screen test comes first, so a gadget whose
        // screen matches both indexes is paused. A gadget on neither screen is left untouched.
        GadgetInfo info = (GadgetInfo) gadget.getTag();
        int screenIndex = mWorkspace.getScreenIndexById(info.screenId);
        if (screenIndex == mPreScreenIndex) {
            gadget.onPause();
        } else if (screenIndex == mCurrentScreenIndex) {
            gadget.onResume();
        }
    }

    @Override
    public void announceForAccessibilityIfNeed() {
        // Announces only when accessibility is enabled and a launcher is attached.
        if (DeviceConfigs.isAccessibilityEnabled() && mLauncher != null) {
            getAccessibilityItemCountAsync((s -> {
                // The plural form is picked by the icon count s; the arguments are the 1-based
                // screen number and the count. For example, index 2 with 5 icons gives screen 3
                // and 5.
                String result = mWorkspace.getContext().getResources().getQuantityString(R.plurals.scroll_tip_format_when_announce_accessibility, s, mCurrentScreenIndex + 1, s);
                mWorkspace.announceForAccessibility(result);
            }));
        }
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the first-screen-loaded observer registered under this class key in
        // getAccessibilityItemCountAsync.
        ScreenLoaderHelper.getInstance().unObserveFirstScreenLoaded(CurrentIndexMediatorImpl.class);
    }

    protected void getAccessibilityItemCountAsync(Consumer<Integer> finishCallback) {
        // The observer is keyed by this class and waits for the first screen to load. The current
        // index is read when it fires, not when it was registered.
        ScreenLoaderHelper.getInstance().observeFirstScreenLoaded(CurrentIndexMediatorImpl.class, () -> {
            // On a foldable device's large screen the callback is never invoked, so no
            // announcement is made.
            if (DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher)) {
                return;
            }
            finishCallback.accept(getSingleCellLayoutAccessibilityCount(mCurrentScreenIndex));
        });
    }

    protected int getSingleCellLayoutAccessibilityCount(int screenIndex) {
        // A one-element array lets the lambda increment a count that it could not reassign as a
        // local.
        final int[] count = {0};
        doForEachChildView(mWorkspace.getCellLayout(screenIndex), view -> {
            // Only direct children that are DesktopIcon views are counted; other views are
            // ignored.
            if (view instanceof DesktopIcon) {
                count[0]++;
            }
        });
        return count[0];
    }

    protected void doForEachChildView(ViewGroup parentView, Consumer<View> consumer) {
        // A null parent (no cell layout for the index) visits nothing, giving a count of 0.
        if (parentView != null) {
            for (int i = 0; i < parentView.getChildCount(); i++) {
                consumer.accept(parentView.getChildAt(i));
            }
        }
    }
}
