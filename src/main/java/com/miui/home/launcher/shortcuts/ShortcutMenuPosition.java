/*
 * Works out where a long-press shortcut menu goes on screen, and which edges it hangs from,
 * relative to the pressed item. The constructor stores the item, the drag view's location, the
 * finger location and the menu's visual size. It then calls init, which reads the dock, shadow and
 * navigation bar sizes and the current screen size. CalcPositionInfo places the menu beside the
 * icon image for items occupying one cell, and at the finger point for all others. It stores x and
 * y and ORs Gravity bits that callers read through getPositionInfoX, getPositionInfoY and
 * getGravity. onScreenSizeChanged and onDockSoscStateChange change the width, height and split
 * offset that later calculations use, and the Gravity bits are never cleared, so a second
 * calculation keeps the bits of the first.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;

import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.folder.FolderInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.MirrorShortcutInfo;
import com.miui.home.launcher.MiuiHomeLog;
import com.miui.home.launcher.ProgressShortcutIcon;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.folder.FolderIcon1x1;
import com.miui.home.folder.FolderIcon2x2;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.launcher.grid.GridUtils;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.launcher.sosc.module.SoscEvent;

public class ShortcutMenuPosition {
    /**
     * Half the icon width: the finger x is clamped this far from both screen edges, and the menu's
     * left edge sits this far left of the finger.
     */
    private int mArrowCenterToMenuNearestLeftOrRightBorder;
    private float[] mDragViewLocationInShortcutMenuLayer;
    /**
     * Finger position as x, y; calcShortcutMenuPositionAtPoint clamps index 0 in place, so the
     * caller's array is changed too.
     */
    private int[] mFingerDragLocation;
    private ItemInfo mItemInfo;
    private int mCurrentScreenHeight;
    private int mCurrentScreenWidth;
    private Context mContext;
    /**
     * Dock height plus its bottom margin, counted as space below the icon the menu cannot use.
     */
    private int mDockWindowHeight;
    private int mNavigationBarHeight;

    private int mPositionInfoX;
    private int mPositionInfoY;
    private int mVisualHeight = 0;
    private int mShadowPadding;
    /**
     * Width of the app on the left in a half split; only the hotseat overview path subtracts it
     * from x.
     */
    private int mLeftSplitAppWidth = 0;
    /**
     * Gravity bits OR-ed by the calculation methods: START or END horizontally, TOP or BOTTOM
     * vertically.
     */
    private int mGravity = 0;
    private int mMenuVisualWidth;
    private float mDockIconScale = 1.0f;

    public ShortcutMenuPosition(ItemInfo iteminfo, float[] floats, int[] ints, Context con, int visualHeight, float scale, int visualWidth) {
        mItemInfo = iteminfo;
        mDragViewLocationInShortcutMenuLayer = floats;
        mFingerDragLocation = ints;
        // Keeps the application context; it is used only for resources, system services and config
        // lookups.
        mContext = con.getApplicationContext();
        mVisualHeight = visualHeight;
        mDockIconScale = scale;
        mMenuVisualWidth = visualWidth;
        // Runs at construction so that every size is set before CalcPositionInfo reads it.
        init();
    }

    public void init() {
        mDockWindowHeight = DeviceConfig.getHotSeatsHeight() + DeviceConfig.getHotSeatsMarginBottom();
        mShadowPadding = mContext.getResources().getDimensionPixelSize(R.dimen.shortcut_menu_shadow_padding);
        mNavigationBarHeight = Utilities.getNavigationBarHeight(mContext);
        // For example, an icon 144 px wide gives 72.
        mArrowCenterToMenuNearestLeftOrRightBorder = DeviceConfig.getIconWidth()/2;
        // Also recomputes mDockWindowHeight, so it is the value from onScreenSizeChanged that
        // lasts.
        onScreenSizeChanged();
        // 两区分屏计算偏移值
        if (DeviceConfig.isInHalfSoscSplitMode()) {
            SoscEvent event = DeviceConfig.INSTANCE.get(mContext).getSoscEvent();
            // For event state 0 the offset is the root width minus this side's width, e.g. 2000 -
            // 1200 = 800; any other state gives 0.
            mLeftSplitAppWidth = event.state == 0 ? event.rootBounds.width() - event.bounds.width() : 0;
        }
    }

    public void CalcPositionInfo() {
        Log.d("ShortcutMenuPosition", "calcPositionInfo: " + "dragViewLocation " + mDragViewLocationInShortcutMenuLayer[0] + " " + mDragViewLocationInShortcutMenuLayer[1] + " " + "fingerDragLocation  " + mFingerDragLocation[0] + " " + mFingerDragLocation[1]);
        int[] result;
        if (mItemInfo.isOccupiedCell1x1()) {
            result = calcShortcutMenuPositionNearIconImageBorder(mItemInfo, mDragViewLocationInShortcutMenuLayer);
        } else {
            result = calcShortcutMenuPositionAtPoint(mFingerDragLocation);
        }
        mPositionInfoX = result[0];
        mPositionInfoY = result[1];
    }


    private int[] calcShortcutMenuPositionAtPoint(int[] fingerDragLocation) {
        int x = 0;
        int y = 0;
        int[] scaleLocation = new int[2];
        // Example with width 1080 and margin 72: a finger x of 30 becomes 72 and 1050 becomes
        // 1008, so the arrow never overhangs the screen.
        fingerDragLocation[0] = Utilities.boundToRange(fingerDragLocation[0], mArrowCenterToMenuNearestLeftOrRightBorder,
                mCurrentScreenWidth - mArrowCenterToMenuNearestLeftOrRightBorder);

        x = fingerDragLocation[0] - mArrowCenterToMenuNearestLeftOrRightBorder;
        // Left-aligned when the menu fits to the right. Example with menu width 400: finger 900
        // gives x 828, and 1228 is not below 1080, so the menu is right-aligned at 900 + 72 - 400
        // - shadow.
        if ((x + mMenuVisualWidth) < mCurrentScreenWidth) {
            scaleLocation[0] = x;
            mGravity |= Gravity.START;
        } else {
            scaleLocation[0] = fingerDragLocation[0] + mArrowCenterToMenuNearestLeftOrRightBorder - mMenuVisualWidth - getShadowPadding();
            mGravity |= Gravity.END;
        }

        //设置长按图标之上会不会覆盖住图标
        y = getVisualHeight() + fingerDragLocation[1];
        //判断长按图标之下菜单会不会被隐藏
        if (canMenuShowCompleteWhenMenuUnderIcon(y)) {
            // Menu top at the finger, shifted up by the shadow padding so the visible edge lines
            // up.
            scaleLocation[1] = fingerDragLocation[1] - getShadowPadding();
            mGravity |= Gravity.TOP;
        } else {
            // The menu sits wholly above the finger.
            scaleLocation[1] = fingerDragLocation[1] - getVisualHeight() - getShadowPadding();
            mGravity |= Gravity.BOTTOM;
        }
        return scaleLocation;
    }

    private int[] calcShortcutMenuPositionNearIconImageBorder(ItemInfo itemInfo, float[] dragViewLocationInShortcutMenuLayer) {
        int x = 0;
        int y = 0;
        int[] scaleLocation = new int[2];
        float locationX = dragViewLocationInShortcutMenuLayer[0];
        float locationY = dragViewLocationInShortcutMenuLayer[1];
        // x before the split offset is subtracted; when set, the menu is anchored to it
        float originalLocationX = 0;
        float scale = DeviceConfig.getWorkspaceScale();

        if (itemInfo.isInWorkspace()) {
            // Workspace icons are drawn scaled about the cell centre, so the location moves in by
            // half the shrink; a 200 px cell at scale 0.9 adds 10.
            locationX += (float) ((1.0f - scale) * DeviceConfig.getCellWidth() / 2);
            locationY += (float) ((1.0f - scale) * DeviceConfig.getCellHeight() / 2);
        }

        GridConfig gridConfig = GridUtils.findParentUsedGridConfig(null);

        if (itemInfo instanceof ProgressShortcutInfo) {
            ProgressShortcutInfo progressShortcutInfo = (ProgressShortcutInfo) itemInfo;
            if (progressShortcutInfo.getBuddyIconView() instanceof ProgressShortcutIcon) {
                ProgressShortcutIcon progressShortcutIcon = (ProgressShortcutIcon) progressShortcutInfo.getBuddyIconView();
                locationX += DeviceConfig.getIconImageViewPaddingHor(progressShortcutIcon);
                // Hotseat icons get no top padding; only the horizontal padding is applied.
                locationY += itemInfo.isInHotseat() ? 0 : DeviceConfig.getIconImageViewPaddingTop(progressShortcutIcon);
            }

        } else if (itemInfo instanceof FolderInfo) {
            FolderInfo folderInfo = (FolderInfo) itemInfo;
            int iconImageViewPaddingTop;
            if (folderInfo.getBuddyIconView() instanceof FolderIcon1x1) {
                FolderIcon1x1 folderIcon1x1 = (FolderIcon1x1) folderInfo.getBuddyIconView();
                locationX += DeviceConfig.getIconImageViewPaddingHor(folderIcon1x1);
                iconImageViewPaddingTop = DeviceConfig.getIconImageViewPaddingTop(folderIcon1x1);
            } else {
                FolderIcon2x2 folderIcon2x2 = (FolderIcon2x2) folderInfo.getBuddyIconView();
                // A 2x2 folder image is centred in the cell width, and the same offset is used for
                // both x and y.
                iconImageViewPaddingTop = (DeviceConfig.getCellWidth() - folderIcon2x2.getIconWidth()) / 2;
                locationX += iconImageViewPaddingTop;
            }
            locationY += iconImageViewPaddingTop;
        } else if (itemInfo instanceof ShortcutInfo) {
            ShortcutInfo shortcutInfo = (ShortcutInfo) itemInfo;
            ShortcutIcon shortcutIcon;
            if (shortcutInfo instanceof MirrorShortcutInfo) {
                MirrorShortcutInfo mirrorShortcutInfo = (MirrorShortcutInfo) shortcutInfo;
                shortcutIcon = mirrorShortcutInfo.getMirrorIcon();
            } else {
                shortcutIcon = (ShortcutIcon) shortcutInfo.getBuddyIconView();
            }
            // Only hotseat shortcuts with split state 0 get an extra horizontal shift.
            if (itemInfo.isInHotseat() && SoscSplitScreenController.getInstance().getState() == 0) {
                boolean inOverViewState = Application.getLauncher() != null
                        && Application.getLauncher().isInState(LauncherState.OVERVIEW);
                Log.i("ShortcutMenuPosition", "state = " + SoscSplitScreenController.getInstance().getState()
                        + "， inOverViewState = " + inOverViewState);
                if (!inOverViewState && itemInfo instanceof MirrorShortcutInfo) {
                    // Mirror icons outside overview are shifted left by the gap between the real
                    // and the app screen width.
                    locationX -= (DeviceConfig.getRealScreenWidth() - DeviceConfig.getScreenWidth());
                } else if (inOverViewState) {
                    // In overview the unshifted x is kept as the anchor; the shifted x is used
                    // only by the half-width test below.
                    originalLocationX = locationX;
                    locationX -= mLeftSplitAppWidth;
                }

            }
            locationX += DeviceConfig.getIconImageViewPaddingHor(shortcutIcon);
            locationY += itemInfo.isInHotseat() ? 0 : DeviceConfig.getIconImageViewPaddingTop(shortcutIcon);
        } else if (itemInfo instanceof GadgetInfo) {
            // Gadgets use the default paddings that the config returns for a null view.
            int iconImageViewPaddingTop = DeviceConfig.getIconImageViewPaddingHor(null);
            locationX += iconImageViewPaddingTop;
            locationY += DeviceConfig.getIconImageViewPaddingTop(null);
        } else {
            // Other items centre the widget inside the span; a 200 px cell, span 2 and widget size
            // 360 give (400 - 360) / 2 = 20 for both axes.
            int iconImageViewPaddingTop = (DeviceConfig.getCellWidth() * itemInfo.spanX - gridConfig.getWidgetSize(itemInfo.spanX)) / 2;
            locationX += iconImageViewPaddingTop;
            locationY += iconImageViewPaddingTop;
        }
        // Icon size used to line up the menu edge and the below-icon y: the workspace icon scaled,
        // the dock grid icon times the dock scale, or the widget size for widgets and big folders.
        int selfIconSize = (int) (DeviceConfig.getIconWidth() * scale);
        if (itemInfo.isInHotseat()) {
            selfIconSize = (int) (GridController.getInstance().getActiveGridConfigInDock().getIconSize() * mDockIconScale);
        }
        if (isWidget(itemInfo) || isBigFolder()) {
            selfIconSize = gridConfig.getWidgetSize(itemInfo.spanX);
        }
        Log.d("ShortcutMenuPosition", "isWidget: " + isWidget(itemInfo));
        // Right of centre, the menu's right edge meets the icon's right edge: left 800, menu 400,
        // icon 144 gives x = 544. An anchor of exactly 0 counts as unset.
        if (isIconCenterMoreThanScreenHalfWidth(locationX)) {
            mGravity |= Gravity.END;
            x = (int) (originalLocationX != 0 ? originalLocationX : locationX) - getIntrinsicWidth() + selfIconSize;
        } else {
            mGravity |= Gravity.START;
            x = (int) (originalLocationX != 0 ? originalLocationX : locationX);
        }
        scaleLocation[0] = x;

        // Candidate top for a menu below the icon: icon top plus icon size plus shadow padding.
        int locationYInner = getTransY((int) locationY, selfIconSize);
        // Hotseat items always open the menu above the icon.
        if (itemInfo.isInHotseat() || !canMenuShowCompleteWhenMenuUnderIcon(getVisualHeight() + locationYInner)) {
            mGravity |= Gravity.BOTTOM;
            // Measured from the unpadded icon top so that the menu bottom clears the icon by the
            // shadow padding.
            y = (int) (locationY - getVisualHeight() - getShadowPadding());
        } else {
            mGravity |= Gravity.TOP;
            y = locationYInner;
        }

        scaleLocation[1] = y;
        return scaleLocation;
    }

    public int getVisualHeight() {
        return mVisualHeight;
    }

    private boolean isBigFolder() {
        return mItemInfo instanceof FolderInfo && ((FolderInfo) mItemInfo).isBigFolder();
    }

    private boolean isWidget(ItemInfo itemInfo) {
        return itemInfo instanceof GadgetInfo ? (((GadgetInfo) itemInfo).getCategoryId() != 0) : itemInfo.isWidget();
    }

    private boolean isIconCenterMoreThanScreenHalfWidth(float dragViewLeft) {
        Log.d("ShortcutMenuPosition", String.format("dragViewLeft = %f, DeviceConfig.getIconWidth = %d, mCurrentScreenWidth = %d", dragViewLeft, DeviceConfig.getIconWidth(), mCurrentScreenWidth));
        // Both halves use integer division before the float cast, so an odd width of 1081 compares
        // against 540.
        return (dragViewLeft + ((float) (DeviceConfig.getIconWidth() / 2))> (float) (mCurrentScreenWidth / 2));
    }

    public int getIntrinsicWidth() {
        return mMenuVisualWidth;
    }

    private int getTransY(int y, int selfIconSize) {
        // Bottom of the icon plus the shadow padding; the below-icon checks start from here.
        return y + selfIconSize + getShadowPadding();
    }

    //判断长按图标之下菜单会不会被隐藏
    private boolean canMenuShowCompleteWhenMenuUnderIcon(float y) {
        // Example: height 2400, nav bar 100, dock 300, y 1800 gives 2200, which is below 2400, so
        // the menu fits.
        float menuBelowIconY = y + mNavigationBarHeight + mDockWindowHeight;
        // Also fits when the room from y to the bottom plus the menu height is at least half the
        // screen; y 2100 with menu 400 gives 700, below 1200, so that case fails.
        boolean canMenuShowComplete = mCurrentScreenHeight > menuBelowIconY || (mCurrentScreenHeight - y + getVisualHeight()) >= mCurrentScreenHeight / 2;
        Log.d("ShortcutMenuPosition", "canMenuShowCompleteWhenMenuUnderIcon: " + canMenuShowComplete + " menuBelowHeight: " + menuBelowIconY + " mCurrentScreenHeight: " + mCurrentScreenHeight);
        return canMenuShowComplete;
    }

    public void onScreenSizeChanged() {
        // Outside a half split, the real display size includes system bars; in a half split the
        // launcher's own screen size is used.
        if (!LauncherSoscController.getInstance().getSoscEvent().isHalfSoscSplitByState()) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            ((WindowManager) this.mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealMetrics(displayMetrics);
            mCurrentScreenWidth = displayMetrics.widthPixels;
            mCurrentScreenHeight = displayMetrics.heightPixels;
        } else {
            mCurrentScreenHeight = DeviceConfig.getScreenHeight();
            mCurrentScreenWidth = DeviceConfig.getScreenWidth();
        }
        mDockWindowHeight = DeviceConfig.getHotSeatsHeight() + DeviceConfig.getHotSeatsMarginBottom();
    }

    public void onDockSoscStateChange(Rect oldRect, Rect newLeftRect, Rect newRightRect, int state,
                                      boolean isInSoscHalfSplitMode, int mLeftSplitAppWidth) {
        // States -1, -3 and 2 restore the full old width and leave the split offset unchanged.
        if (state == -1 || state == -3 || state == 2) {
            mCurrentScreenWidth = oldRect.width();
        } else {
            if (isInSoscHalfSplitMode) {
                // The parameter shadows the field, hence the explicit this; the usable width is
                // the old width minus the left app.
                mCurrentScreenWidth = oldRect.width() - mLeftSplitAppWidth;
                this.mLeftSplitAppWidth = mLeftSplitAppWidth;
            } else {
                // State 1 takes the left rect and every other state the right; only state 0
                // records the left width as the offset.
                Rect rect = state == 1 ? newLeftRect : newRightRect;
                mCurrentScreenWidth = rect.width();
                this.mLeftSplitAppWidth = state == 0 ? newLeftRect.width() : 0;
            }
        }
    }

    private int getShadowPadding() {
        // Logs on every call, so one position calculation can log it several times.
        MiuiHomeLog.debug("ShortcutMenuPosition", "getShadowPadding = " + mShadowPadding);
        return mShadowPadding;
    }

    public int getGravity() {
        return mGravity;
    }

    public int getPositionInfoX() {
        return mPositionInfoX;
    }

    public int getPositionInfoY() {
        return mPositionInfoY;
    }
}
