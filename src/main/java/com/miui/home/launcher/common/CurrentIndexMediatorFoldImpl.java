/*
 * Extends the single-page mediator for layouts where several workspace pages show at once,
 * treating each current index as the start of a window of getVisibleRange() pages. Index windows
 * are computed from mCurrentScreenIndex and mPreScreenIndex and turned into screen IDs. On an
 * index change, pages in the old window are marked hidden and pages in the new window visible, and
 * each gadget is resumed or paused by the window its screen lies in. The range helpers fill reused
 * member lists, so a later call overwrites an earlier result.
 */
package com.miui.home.launcher.common;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.ScreenLoaderHelper;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.gadget.Gadget;
import com.miui.home.launcher.gadget.GadgetInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

/**
 * Fold: Observer all the length of visibleRange.
 *
 * @see CurrentIndexMediatorImpl to know the implementation
 */
public class CurrentIndexMediatorFoldImpl extends CurrentIndexMediatorImpl {
    /**
     * Reused by every getCurrentRangeIndex call; callers that need the values after another range
     * call must copy them.
     */
    private final List<Integer> mCurrenRangeIndex = new ArrayList<>();
    private final List<Long> mCurrenRangeID = new ArrayList<>();

    public CurrentIndexMediatorFoldImpl(Workspace workspace) {
        super(workspace);
    }

    @Override
    public void onResume() {
        updateCurrentCellLayoutStatus(true);
    }

    @Override
    public void onPause() {
        updateCurrentCellLayoutStatus(false);
    }

    @Override
    public void updateIndex(int index, boolean updateGadget) {
        super.updateIndex(index, updateGadget);
    }

    /**
     * Both windows are copied because getCurrentRangeIndex clears and refills the same list on
     * every call. Pages in both windows are first marked hidden and then visible, so the visible
     * status wins.
     */
    @Override
    protected void updateCellLayoutVisibility(int newStatus) {
        // 1. get scope of previous screen
        List<Integer> pastRange = new ArrayList<>(getCurrentRangeIndex(mPreScreenIndex));
        // 2. get scope of current screen
        List<Integer> futureRange = new ArrayList<>(getCurrentRangeIndex(mCurrentScreenIndex));

        for (Integer i : pastRange) {
            updateSingleCellLayoutStatus(i, false, newStatus);
        }
        for (Integer i : futureRange) {
            updateSingleCellLayoutStatus(i, true, newStatus);
        }

    }

    /**
     * Resume marks every page in the current window visible and pause marks it hidden, both with
     * status 0.
     */
    private void updateCurrentCellLayoutStatus(boolean resume) {
        for (Integer i : getCurrentAllScreenIndex()) {
            updateSingleCellLayoutStatus(i, resume, 0);
        }
    }

    @Override
    public List<Integer> getCurrentAllScreenIndex() {
        return getCurrentRangeIndex(mCurrentScreenIndex);
    }

    /**
     * Pages outside 0 to childCount-1 are skipped; for example, current index 2, visible range 2
     * and 3 children give [2].
     */
    public List<Integer> getCurrentRangeIndex(int currentIndex) {
        mCurrenRangeIndex.clear();
        for (int i = currentIndex; i < currentIndex + mWorkspace.getVisibleRange(); i++) {
            if (i < 0 || i >= mWorkspace.getChildCount()) {
                continue;
            }
            mCurrenRangeIndex.add(i);
        }
        return mCurrenRangeIndex;
    }

    @Override
    public List<Long> getCurrentAllScreenID() {
        return getCurrentRangeScreenID(mCurrentScreenIndex);
    }

    /**
     * True for the visibleRange pages from the current index on; the child count is not checked
     * here.
     */
    @Override
    public boolean isInCurrentScreen(int checkScreenIndex) {
        return mCurrentScreenIndex <= checkScreenIndex
                && checkScreenIndex < mCurrentScreenIndex + mWorkspace.getVisibleRange();
    }

    public List<Long> getCurrentRangeScreenID(int currentIndex) {
        mCurrenRangeID.clear();
        // This calls getCurrentRangeIndex, so it also overwrites mCurrenRangeIndex.
        mCurrenRangeID.addAll(getCurrentRangeIndex(currentIndex).stream()
                .map(index -> mWorkspace.getScreenIdByIndex(index))
                .collect(Collectors.toList()));
        return mCurrenRangeID;
    }

    /**
     * A gadget on a page in the current window is resumed; one only in the previous window is
     * paused; any other gadget is left alone.
     */
    @Override
    protected void updateSingleGadgetLifeCycle(Gadget gadget) {
        GadgetInfo gadgetInfo = (GadgetInfo) gadget.getTag();
        if (getCurrentAllScreenID().contains(gadgetInfo.screenId)) {
            gadget.onResume();
        } else if (getCurrentRangeScreenID(mPreScreenIndex).contains(gadgetInfo.screenId)) {
            gadget.onPause();
        }
    }

    @Override
    protected void getAccessibilityItemCountAsync(Consumer<Integer> callBack) {
        // On a fold device's large screen, the count is delivered only once all screens are
        // loaded, under an observer keyed by this class.
        if (DeviceConfigs.isInFoldDeviceLargeScreen(mLauncher)) {
            ScreenLoaderHelper.getInstance().observeAllScreenLoaded(CurrentIndexMediatorFoldImpl.class,
                    () -> callBack.accept(getAccessibilityItemCount()));
        } else {
            super.getAccessibilityItemCountAsync(callBack);
        }
    }

    /**
     * Sums the accessibility counts of each page in the current window.
     */
    private int getAccessibilityItemCount() {
        int count = 0;
        for (Integer i : getCurrentAllScreenIndex()) {
            count += getSingleCellLayoutAccessibilityCount(i);
        }
        return count;
    }

    @Override
    public void onDetachedFromWindow() {
        // Removes the observer registered under the same class key in
        // getAccessibilityItemCountAsync.
        ScreenLoaderHelper.getInstance().unObserveAllScreenLoaded(CurrentIndexMediatorFoldImpl.class);
    }

    /* below function can calculate which indexes the position is in */
    private int getCurrentScreenOrder(int index) {
        // Gives the 1-based group of visibleRange pages that holds the index; for example, index 3
        // with range 2 gives ceil(4 / 2) = 2.
        int wholeScreen = index + 1;
        return (int) Math.ceil((double) wholeScreen / (double) mWorkspace.getVisibleRange());
    }

    private int getPastScreenCount(int index, int visibleRange) {
        int currentScreenOrder = getCurrentScreenOrder(index);
        return currentScreenOrder - 1;
    }

    /**
     * Lists the pages of the fixed group holding the index, keeping only those with a cell screen;
     * for example, index 3 with range 2 gives one past group, start 2, and candidates 2 and 3.
     */
    @Override
    public List<Integer> getAllIndexesOnScreen(int index) {
        ArrayList<Integer> indexes = new ArrayList<>();
        int pastScreenNum = getPastScreenCount(index, mWorkspace.getVisibleRange());
        int start = pastScreenNum * mWorkspace.getVisibleRange();
        for (int i = 0; i < mWorkspace.getVisibleRange(); i++) {
            int tIndex = start + i;
            if (mWorkspace.getCellScreen(tIndex) != null) {
                indexes.add(tIndex);
            }
        }
        return indexes;
    }
}
