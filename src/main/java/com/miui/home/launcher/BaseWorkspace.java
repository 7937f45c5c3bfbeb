/*
 * Keeps the workspace's cell screens in view order and finds them by index or screen id. Lookups
 * by id walk the screens and compare each CellLayout's id. generateEmptyCellScreen and
 * removeScreen change the views and mScreenIdsInOrder together, then call onScreenChanged or move
 * the current screen.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paged holder of cell screens: keeps each screen's id and order, finds screens and cell
 * layouts by id or index, and makes new empty screens.
 */
public class BaseWorkspace extends ScreenView {
    /**
     * Screen ids in the order screens were added or moved; fillScreenOrderScreenIds keeps each id
     * in it once.
     */
    protected final ArrayList<Long> mScreenIdsInOrder = new ArrayList<>();
    protected DragController mDragController;
    protected long mDefaultScreenId = -1;

    public BaseWorkspace(Context context) {
        this(context, null);
    }

    public BaseWorkspace(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWorkspace(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public DragController getDragController() {
        return mDragController;
    }

    public CellScreen getCellScreen(int index) {
        View screen = getScreen(index);
        return screen instanceof CellScreen ? (CellScreen) screen : null;
    }

    public CellScreen getCurrentCellScreen() {
        return getCellScreen(getCurrentScreenIndex());
    }

    public CellLayout getCellLayout(int index) {
        CellScreen screen = getCellScreen(index);
        return screen == null ? null : screen.getCellLayout();
    }

    public CellLayout getCurrentCellLayout() {
        return getCellLayout(getCurrentScreenIndex());
    }

    /**
     * A linear walk that skips screens without a cell layout; -1 comes back when no screen has the
     * id.
     */
    public int getScreenIndexById(long screenId) {
        for (int i = 0; i < getScreenCount(); i++) {
            CellLayout cellLayout = getCellLayout(i);
            if (cellLayout != null && cellLayout.getScreenId() == screenId) {
                return i;
            }
        }
        return -1;
    }

    public long getScreenIdByIndex(int index) {
        CellLayout cellLayout = getCellLayout(index);
        return cellLayout == null ? -1 : cellLayout.getScreenId();
    }

    public CellLayout getCellLayoutById(long screenId) {
        return getCellLayout(getScreenIndexById(screenId));
    }

    public long getCurrentScreenId() {
        return getScreenIdByIndex(getCurrentScreenIndex());
    }

    public long getDefaultScreenId() {
        return mDefaultScreenId;
    }

    public void setDefaultScreenId(long screenId) {
        mDefaultScreenId = screenId;
    }

    /**
     * The live list, not a copy, so a change the caller makes changes the workspace's order.
     */
    public ArrayList<Long> getIndexOrderScreenIds() {
        return mScreenIdsInOrder;
    }

    /** Screen id to index, for every screen. */
    public HashMap<Long, Integer> getScreenIdToIndexMap() {
        // Screens without a cell layout all give id -1, so only the last such index stays under
        // that key.
        HashMap<Long, Integer> map = new HashMap<>();
        for (int i = 0; i < getScreenCount(); i++) {
            map.put(getScreenIdByIndex(i), i);
        }
        return map;
    }

    /** Makes an empty screen with the given id and adds it at the index (or at the end). */
    public CellScreen generateEmptyCellScreen(long screenId, int index) {
        CellScreen cellScreen = new CellScreen(getContext());
        cellScreen.getCellLayout().setScreenId(screenId);
        // An index below 0 or past the end adds at the end: with 3 screens, both -1 and 7 give 3.
        int position = index < 0 || index > getScreenCount() ? getScreenCount() : index;
        addView(cellScreen, position, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        fillScreenOrderScreenIds(position, screenId);
        onScreenChanged();
        return cellScreen;
    }

    protected void fillScreenOrderScreenIds(int index, long screenId) {
        // The long is boxed, so this removes the id value rather than an index. Taking it out
        // first keeps an id from showing twice when a screen moves.
        mScreenIdsInOrder.remove(screenId);
        // Clamped to the shortened list: with [10, 11], moving 11 to index 2 removes it, adds at
        // min(2, 1) = 1, and gives [10, 11] again.
        mScreenIdsInOrder.add(Math.min(index, mScreenIdsInOrder.size()), screenId);
    }

    protected void removeScreenOrderScreenId(long screenId) {
        mScreenIdsInOrder.remove(screenId);
    }

    /** Removes the screen at the index and keeps the current screen in range. */
    public void removeScreen(int index) {
        if (index < 0 || index >= getScreenCount()) {
            return;
        }
        // The id is read before the view goes, since afterwards the index names the next screen.
        removeScreenOrderScreenId(getScreenIdByIndex(index));
        removeViewAt(index);
        // Removing the last screen while it was current leaves the index one past the end, so the
        // current screen steps back.
        if (getCurrentScreenIndex() >= getScreenCount()) {
            setCurrentScreen(getScreenCount() - 1);
        } else {
            onScreenChanged();
        }
    }

    /** Where an item sits or may go on the workspace. */
    public static class CellInfo extends CellLayout.CellInfo {
    }
}
