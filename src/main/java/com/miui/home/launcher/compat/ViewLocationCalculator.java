/*
 * Estimates the on-screen center point, as an {x, y} pixel pair, of several kinds of launcher
 * view, mostly from the active grid configuration's sizes and margins rather than from the view's
 * own layout. getCenterLocation picks a calculator by the view's runtime type. Item views are
 * placed from their cell position, span, screen page and hotseat membership. The search bar, page
 * indicator, hotseat and edit-mode menu pieces use fixed heights and margins measured from the
 * screen edges. Each of these calculators falls back to the view's measured position in the window
 * when the data it needs is unavailable.
 */
package com.miui.home.launcher.compat;

import android.view.View;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.GridConfig;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.EditModeThumbnailView;
import com.miui.home.launcher.SearchBar;
import com.miui.home.launcher.UninstallDropTarget;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.multiselect.FinishContainer;
import com.miui.home.launcher.multiselect.GroupContainer;
import com.miui.home.launcher.pageindicators.LauncherIndicator;
import com.miui.home.launcher.search.QuickSearchBarWidgetView;
import com.miui.home.model.api.IViewItemInfo;

public class ViewLocationCalculator {

    private static GridConfig getGridConfig() {
        return DeviceConfigs.getActiveGridConfig();
    }

    /**
     * The order of these checks decides which calculator a view gets when it matches more than one
     * type. The first test excludes QuickSearchBarWidgetView, so such a view goes to the search
     * bar calculation even if it is also an IViewItemInfo. Any view that matches none of the types
     * uses its real window position.
     */
    public static int[] getCenterLocation(View view) {
        if (view instanceof IViewItemInfo && !(view instanceof QuickSearchBarWidgetView)) {
            return calCenterLocWithItemInfo(view);
        } else if (view instanceof SearchBar) {
            return getSearchBarCenterLocation(view);
        } else if (view instanceof QuickSearchBarWidgetView) {
            return getSearchBarCenterLocation(view);
        } else if (view instanceof LauncherIndicator) {
            return getSeekBarCenterLocation(view);
        } else if (view instanceof HotSeats) {
            return getHotseatCenterLocation(view);
        } else if (view instanceof EditModeThumbnailView) {
            return getEditEntryThumbnailCenterLocation(view);
        } else if (view instanceof GroupContainer) {
            return getEditGroupContainerCenterLocation(view);
        } else if (view instanceof UninstallDropTarget) {
            return getEditUninstallDropTargetCenterLocation(view);
        } else if (view instanceof FinishContainer) {
            return getEditFinishContainerCenterLocation(view);
        } else {
            return getCenterLocationInWindow(view);
        }
    }

    /**
     * A null view yields {0, 0}. Otherwise the center is the window-relative top-left plus half
     * the size, using integer division; for example, a view at (100, 300) sized 81x50 gives (140,
     * 325).
     */
    private static int[] getCenterLocationInWindow(View view) {
        int[] rect = new int[2];
        if (view == null) {
            return rect;
        }
        view.getLocationInWindow(rect);
        int[] center = new int[2];
        center[0] = rect[0] + view.getWidth() / 2;
        center[1] = rect[1] + view.getHeight() / 2;
        return center;
    }

    private static int[] calCenterLocWithItemInfo(View view) {
        if (view == null) {
            return new int[]{0, 0};
        }
        GridConfig gridConfig = getGridConfig();
        if (!(view instanceof IViewItemInfo) || gridConfig == null) {
            return getCenterLocationInWindow(view);
        }
        IViewItemInfo itemView = (IViewItemInfo) view;
        BaseLauncher launcher = Application.getLauncher();
        if (itemView.getItemInfo() == null || launcher == null) {
            // Without item info or a launcher, fall back to the view's position in the window
            return getCenterLocationInWindow(view);
        }

        // calculation x y
        Workspace workspace = launcher.getWorkspace();
        if (workspace == null) {
            return getCenterLocationInWindow(view);
        }
        int screenIndex = workspace.getScreenIndexById(itemView.getScreenId());
        boolean isRtl = DeviceConfigs.isLayoutRtl();
        boolean isInHotSeats = itemView.isInHotseat();
        // The offset counts pages between the item's screen and the current screen, so an item on
        // another page is shifted by whole screen widths. Hotseat items keep an offset of 0.
        int screenOffset = 0;
        if (launcher.getWorkspace() != null && !isInHotSeats) {
            screenOffset = screenIndex - workspace.getCurrentScreenIndex();
        }
        // On an RTL fold large screen without split, the two visible pages are mirrored: an offset
        // of 0 becomes 1 and an offset of 1 becomes 0.
        if (isRtl && DeviceConfigs.isInFoldLargeScreenWithoutSplit(launcher)) {
            screenOffset = 1 - screenOffset;
        }
        int screenWidth = DeviceConfigs.getScreenWidth();
        // On a fold large screen, each page takes half the screen width; for example, 2000 px
        // gives a page offset of 1000 px.
        if (DeviceConfigs.isInFoldDeviceLargeScreen(launcher)) {
            screenWidth /= 2;
        }
        int x = itemView.getViewCellX();
        // In RTL, hotseat columns count from the right; with 4 columns, cell 0 maps to column 3.
        if (isInHotSeats && isRtl) {
            x = DeviceConfigs.getCellCountX() - 1 - x;
        }
        int y = itemView.getViewCellY();
        int xSpan = itemView.getViewSpanX();
        int ySpan = itemView.getViewSpanY();
        // For example, with cellWidth 200, workspaceCellSide 40, x 1, xSpan 2, screenWidth 1080
        // and offset 1, x is 200 + 40 + 200 + 1080 = 1520. With paddingTop 100, cellHeight 250, y
        // 2 and ySpan 1, y is 100 + 500 + 125 = 725. Hotseat items ignore y and use the hotseat's
        // vertical center instead.
        return new int[]{x * gridConfig.getCellWidth() + gridConfig.getWorkspaceCellSide() +
                gridConfig.getCellWidth() * xSpan / 2 + screenWidth * screenOffset,
                isInHotSeats ? gridConfig.getScreenHeight()
                        - gridConfig.getHotseatMarginBottom() - gridConfig.getHotSeatsCellHeight() / 2
                        : gridConfig.getWorkspacePaddingTop() + y * gridConfig.getCellHeight() +
                        gridConfig.getCellHeight() * ySpan / 2};
    }

    /**
     * The result is centered horizontally, with its vertical center measured up from the bottom
     * edge; for example, screenHeight 2400, margin 200 and height 120 give y = 2400 - 200 - 60 =
     * 2140.
     */
    private static int[] getSearchBarCenterLocation(View view) {
        GridConfig gridConfig = getGridConfig();
        if (gridConfig == null) {
            return getCenterLocationInWindow(view);
        }
        int x = gridConfig.getScreenWidth() / 2;
        int y = gridConfig.getScreenHeight() - gridConfig.getSearchBarMarginBottom()
                - gridConfig.getSearchBarHeight() / 2;
        return new int[]{x, y};
    }

    /**
     * Uses the same bottom-anchored formula as the hotseat row in calCenterLocWithItemInfo, so the
     * whole hotseat and its items share one y.
     */
    private static int[] getHotseatCenterLocation(View view) {
        GridConfig gridConfig = getGridConfig();
        if (gridConfig == null) {
            return getCenterLocationInWindow(view);
        }
        int x = gridConfig.getScreenWidth() / 2;
        int y = gridConfig.getScreenHeight() - gridConfig.getHotseatMarginBottom() -
                gridConfig.getHotSeatsCellHeight() / 2;
        return new int[]{x, y};
    }

    /**
     * Places the page indicator horizontally centered, above the bottom edge by its margin plus
     * half its height.
     */
    private static int[] getSeekBarCenterLocation(View view) {
        GridConfig gridConfig = getGridConfig();
        if (gridConfig == null) {
            return getCenterLocationInWindow(view);
        }
        int x = gridConfig.getScreenWidth() / 2;
        int y = gridConfig.getScreenHeight() - gridConfig.getWorkspaceIndicatorMarginBottom() -
                gridConfig.getIndicatorHeight() / 2;
        return new int[]{x, y};
    }

    private static int getEditPreviewTopMenuWidth() {
        return DeviceConfigs.getEditPreviewTopMenuWidth();
    }

    private static int getEditPreviewTopMenuHeight() {
        return DeviceConfigs.getEditPreviewTopMenuHeight();
    }

    private static int getEditEntryThumbnailViewHeight() {
        return DeviceConfigs.getBottomEntryHeight();
    }

    private static int getEditEntryThumbnailViewMarginBottom() {
        return DeviceConfigs.getBottomEntryMarginBottom();
    }

    /**
     * The bottom entry strip is treated as full width, so only its height and bottom margin affect
     * the result.
     */
    private static int[] getEditEntryThumbnailCenterLocation(View view) {
        return calculateViewLocation(view, ViewPosition.BOTTOM_CENTER, 0, getEditEntryThumbnailViewHeight(), 0, 0, 0,
                getEditEntryThumbnailViewMarginBottom());
    }

    /**
     * The group container sits at the top-left corner, so its menu width is needed to find the x
     * center.
     */
    private static int[] getEditGroupContainerCenterLocation(View view) {
        int leftPadding = DeviceConfigs.getTopMenuHorPadding();
        int topMargin = DeviceConfigs.getEditModeTopMenuMarginTop();
        return calculateViewLocation(view, ViewPosition.TOP_LEFT, getEditPreviewTopMenuWidth(),
                getEditPreviewTopMenuHeight(), leftPadding, topMargin, 0, 0);
    }

    private static int[] getEditUninstallDropTargetCenterLocation(View view) {
        int topMargin = DeviceConfigs.getEditModeTopMenuMarginTop();
        return calculateViewLocation(view, ViewPosition.TOP_CENTER, 0,
                getEditPreviewTopMenuHeight(), 0, topMargin, 0, 0);
    }

    /**
     * A width of 0 is passed here, so x lands exactly at the right padding edge rather than half a
     * menu width further in.
     */
    private static int[] getEditFinishContainerCenterLocation(View view) {
        int topMargin = DeviceConfigs.getEditModeTopMenuMarginTop();
        int rightPadding = DeviceConfigs.getTopMenuHorPadding();
        return calculateViewLocation(view, ViewPosition.TOP_RIGHT, 0,
                getEditPreviewTopMenuHeight(), 0, topMargin, rightPadding, 0);
    }

    enum ViewPosition {
        TOP_LEFT, TOP_RIGHT, TOP_CENTER, BOTTOM_CENTER
    }

    /**
     * viewWidth is used only by TOP_LEFT and TOP_RIGHT, leftPadding only by TOP_LEFT, rightPadding
     * only by TOP_RIGHT, and bottomMargin only by BOTTOM_CENTER; topMargin applies to all three
     * TOP cases.
     */
    private static int[] calculateViewLocation(View view, ViewPosition position, int viewWidth, int viewHeight,
                                               int leftPadding, int topMargin, int rightPadding, int bottomMargin) {
        GridConfig gridConfig = getGridConfig();
        if (gridConfig == null) {
            return getCenterLocationInWindow(view);
        }

        int x = 0;
        int y = 0;

        switch (position) {
            case TOP_LEFT:
                x = leftPadding + viewWidth / 2;
                y = topMargin + viewHeight / 2;
                break;
            // For example, screenWidth 1080, rightPadding 40 and viewWidth 100 give x = 1080 - 40
            // - 50 = 990.
            case TOP_RIGHT:
                x = gridConfig.getScreenWidth() - rightPadding - viewWidth / 2;
                y = topMargin + viewHeight / 2;
                break;
            case TOP_CENTER:
                x = gridConfig.getScreenWidth() / 2;
                y = topMargin + viewHeight / 2;
                break;
            case BOTTOM_CENTER:
                x = gridConfig.getScreenWidth() / 2;
                y = gridConfig.getScreenHeight() - bottomMargin - viewHeight / 2;
                break;
        }

        return new int[]{x, y};
    }
}
