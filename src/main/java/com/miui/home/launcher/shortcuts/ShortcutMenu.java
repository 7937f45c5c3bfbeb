/*
 * Shows the long-press shortcut popup for a launcher item. It stacks system, add-widget, app,
 * widget and folder sub-menus plus a separator line inside one rounded container. bindShortcut
 * stores the item and fills each sub-menu. show then sets the separator's visibility, computes
 * where the menu goes from the drag view and touch point, translates the parent, rebuilds the
 * child order, applies backgrounds or blur, sets the scale pivot and animates in. hide undoes the
 * blur and animates out into reset. While the view is attached, an event-bus handler also hides
 * the menu when a matching progress icon is removed.
 */
package com.miui.home.launcher.shortcuts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.miui.home.app.R;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DeviceConfigUtils;
import com.miui.home.common.utils.FolderBlurUtilities;
import com.miui.home.common.utils.ShortcutMenuBlurUtilities;
import com.miui.home.common.utils.StatusBarUtils;
import com.miui.home.common.utils.ValueUtils;
import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.RemoteShortcutInfo;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.launcher.ShortcutMenuLayer;
import com.miui.home.launcher.common.ShortcutMenuBlurAnimationHelper;
import com.miui.home.launcher.common.messages.AccessibilityMessage;
import com.miui.home.launcher.common.messages.RemoveProgressIconHideShortcutMessage;
import com.miui.home.launcher.progress.ProgressShortcutInfo;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.state.api.EditStateChangeReason;
import com.miui.launcher.sosc.module.SoscEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The sub-menu fields are assigned in onFinishInflate, and every later method dereferences them
 * without null checks, so the layout must supply all six ids.
 */
public class ShortcutMenu extends LinearLayout {
    private ViewGroup mContentView;
    private AppShortcutMenu mAppShortcutMenu;
    private SystemShortcutMenu mSystemShortcutMenu;
    private SystemShortcutMenu mFolderShortcutMenu;
    private WidgetShortcutMenu mWidgetShortcutMenu;
    private AppShortcutMenu mAddWidgetShortcutMenu;
    /**
     * The separator line between the app or add-widget menus and the system menu. Its visibility
     * changes both the summed height and the child order.
     */
    private View mAppSystemTransparentSpace;
    /**
     * Set by bindShortcut and cleared by reset. calcPositionInfo dereferences it without a check,
     * so bindShortcut must run before show.
     */
    private ItemInfo mBindedItemInfo;
    /**
     * Stays 1 unless the window is in multi-window mode. It scales only the fit checks and the
     * anim-related top-edge estimates, never getVisualHeight itself.
     */
    private float mScale = 1.0f;
    private int mShadowPadding, mShortcutMenuItemNormalColor, mMenuVisualWidth;
    /**
     * Half the icon width. It is the horizontal distance from the anchor point to the menu's
     * nearer side edge, and it also serves as the pivot X.
     */
    private int mArrowCenterToMenuNearestLeftOrRightBorder;
    /**
     * mSelfBlurPadding is subtracted from the parent's translation so the padded blur container
     * still puts the menu at the computed point.
     */
    private int mDragIconToArrowGap, mSelfBlurPadding;
    private ShortcutAnimHelper mShortcutAnimHelper;
    /**
     * Set by setWithoutAnimNextHide and cleared by reset, so it affects at most one hide.
     */
    private boolean mIsWithoutAnimNextHide = false;
    private ShortcutMenuBlurAnimationHelper mShortcutMenuBlurAnimationHelper;
    /**
     * Stays null until setFullScreenBlur runs with three-layer blur. hide skips its blur teardown
     * while this is null.
     */
    private ShortcutMenuBlurView mBlurCoverView;
    /**
     * Registered on the event bus in onAttachedToWindow and unregistered in onDetachedFromWindow.
     */
    private RemoveProgressIconHideHandler mProgressIconHideHandler = new RemoveProgressIconHideHandler();

    public ShortcutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContentView = findViewById((R.id.content_view));
        mAppShortcutMenu = findViewById(R.id.app_shortcut_menu);
        mSystemShortcutMenu = findViewById(R.id.system_shortcut_menu);
        mFolderShortcutMenu = findViewById(R.id.folder_shortcut_menu);
        mWidgetShortcutMenu = findViewById(R.id.widget_shortcut_menu);
        mAddWidgetShortcutMenu = findViewById(R.id.add_widget_shortcut_menu);
        mAppSystemTransparentSpace = findViewById(R.id.transparent_space_app_system);
        // These dimensions are read once per inflation. Only the background color is reloaded
        // later, in setMenuBg.
        mShadowPadding = getResources().getDimensionPixelSize(R.dimen.shortcut_menu_shadow_padding);
        mShortcutMenuItemNormalColor = getResources().getColor(R.color.shortcut_menu_bg_color_n);
        mMenuVisualWidth = getResources().getDimensionPixelSize(R.dimen.app_shortcut_menu_item_width);
        // Half of the device icon width, taken from DeviceConfigs rather than from resources.
        mArrowCenterToMenuNearestLeftOrRightBorder = DeviceConfigs.getIconWidth() / 2;
        mDragIconToArrowGap = getResources().getDimensionPixelSize(R.dimen.icon_padding_top);
        mSelfBlurPadding = getResources().getDimensionPixelSize(R.dimen.system_shortcut_menu_blur_padding);
        // Must come after the sub-menu lookups, because calculateScale queries their maximum
        // heights.
        adjustMenuMaxSize();
        mShortcutMenuBlurAnimationHelper = ShortcutMenuBlurAnimationHelper.getInstance();
        MiuiHomeLog.log("ShortcutMenu", "ShortcutMenu finish inflate");
    }

    public void onScreenSizeChanged() {
        // Screen and multi-window size can change while the view lives, so the fit scale is
        // recomputed here.
        adjustMenuMaxSize();
    }

    private void adjustMenuMaxSize() {
        mScale = calculateScale();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a drag is in progress the menu refuses every touch by returning false, so the menu
        // items cannot be triggered in the middle of a drag.
        BaseLauncher launcher = Application.getLauncher();
        if (launcher != null && launcher.getDragController() != null &&
                launcher.getDragController().isDragging()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Calculate the scale of MenuView when displayed in multi-window mode
     * @return scale factor
     */
    private float calculateScale() {
        // Outside multi-window mode the scale is always 1, and the size checks below are skipped.
        if (!DeviceConfigs.isInMultiWindowMode()) {
            return 1f;
        }
        float heightScale = 1f;
        float widthScale = 1f;
        // Example: a worst-case height of 900 against an allowed 600 gives heightScale 0.667. A
        // width of 300 against an allowed 590 leaves widthScale at 1, so the method returns 0.667.
        int maxHeight = getMaxVisualHeight();
        int maxVisualHeightWhenDisplayComplete = getShortcutMenuVisualMaxHeightWhenDisplayComplete();
        if (maxHeight > maxVisualHeightWhenDisplayComplete) {
            heightScale = ((float) maxVisualHeightWhenDisplayComplete) / maxHeight;
        }
        int maxWidthWhenDisplayComplete = getShortcutMenuVisualMaxWidthWhenDisplayComplete();
        if (mMenuVisualWidth > maxWidthWhenDisplayComplete) {
            widthScale = ((float) maxWidthWhenDisplayComplete) / mMenuVisualWidth;
        }
        MiuiHomeLog.log("ShortcutMenu", "calculateScale, heightScale=" + heightScale
                + ", widthScale=" + widthScale);
        // The smaller factor is taken so that both dimensions fit at once.
        return Math.min(heightScale, widthScale);
    }

    private int getShortcutMenuVisualMaxWidthWhenDisplayComplete() {
        // Half the screen width plus a quarter of the icon container width. Example: a 1080 screen
        // and a 200 container give 540 + 50 = 590.
        return DeviceConfigs.getScreenWidth() / 2 + DeviceConfigs.getApplicationIconContainerWidth() / 4;
    }

    private int getMaxVisualHeight() {
        // A worst-case height that assumes three widget rows and counts every section. It does not
        // include the shadow paddings that getVisualHeight adds.
        return mAppShortcutMenu.getMaxVisualHeight()
                + mAppSystemTransparentSpace.getLayoutParams().height
                + mWidgetShortcutMenu.getItemHeight() * 3
                + mSystemShortcutMenu.getMaxVisualHeight()
                + mAddWidgetShortcutMenu.getMaxVisualHeight();
    }

    public int getShortcutMenuVisualMaxHeightWhenDisplayComplete() {
        // Half of the height below the status bar, minus half the icon container height. Example:
        // screen 2400, status bar 100, container 200 gives 2300 / 2 - 100 = 1050.
        int calculateResult = (DeviceConfigs.getScreenHeight() - StatusBarUtils.getStatusBarHeight(getContext())) / 2
                - DeviceConfigs.getApplicationIconContainerHeight() / 2;
        return calculateResult;
    }

    public void reset(){
        // Clears the bound item and every sub-menu, then collapses the view to zero alpha and
        // scale and GONE. It also clears the one-shot no-animation flag.
        setBindedItemInfo(null);
        mAppShortcutMenu.reset();
        mSystemShortcutMenu.reset();
        mWidgetShortcutMenu.reset();
        mFolderShortcutMenu.reset();
        resetVisibility();
        mAddWidgetShortcutMenu.reset();
        mIsWithoutAnimNextHide = false;
    }

    /**
     * @return visual height, scale is not taken into account
     */
    private int getVisualHeight() {
        // The separator adds its own height plus one shadow padding only while it is VISIBLE, and
        // a shown widget menu adds two shadow paddings. Because of this,
        // updateTransparentSpaceVisible must run before any position math.
        return mAppShortcutMenu.getVisualHeight() + mSystemShortcutMenu.getVisualHeight()
                + (mAppSystemTransparentSpace.getVisibility() == VISIBLE
                    ? mAppSystemTransparentSpace.getLayoutParams().height : 0)
                + (mAppSystemTransparentSpace.getVisibility() == VISIBLE ? getShadowPadding() : 0)
                + mWidgetShortcutMenu.getVisualHeight() + (mWidgetShortcutMenu.shouldBeShown() ?
                getShadowPadding() * 2 : 0)
                + mFolderShortcutMenu.getVisualHeight() + mAddWidgetShortcutMenu.getVisualHeight();
    }

    /**
     * @return width of image, not including of shadow
     */
    private int getIntrinsicWidth() {
        // The fixed item-width dimension is used as the menu width whatever the content.
        return mMenuVisualWidth;
    }

    /**
     * @return height of image, not including of shadow
     */
    private int getIntrinsicHeight() {
        return getVisualHeight();
    }

    private int getShadowPadding() {
        return mShadowPadding;
    }

    private int getMenuVisualWidth() {
        return mMenuVisualWidth;
    }

    private void setChildViewAlpha(float alpha) {
        // Covers every section, including the separator, so that show and reset fade them
        // together.
        mAppShortcutMenu.setAlpha(alpha);
        mAppSystemTransparentSpace.setAlpha(alpha);
        mSystemShortcutMenu.setAlpha(alpha);
        mWidgetShortcutMenu.setAlpha(alpha);
        mFolderShortcutMenu.setAlpha(alpha);
        mAddWidgetShortcutMenu.setAlpha(alpha);
    }

    public void setMenuBg() {
        // Used only when blur is unsupported. It gives the separator a white line drawable and the
        // container a solid rounded background.
        mShortcutMenuItemNormalColor = getResources().getColor(R.color.shortcut_menu_bg_color_n);
        Drawable spaceDrawable = getResources().getDrawable(R.drawable.bg_app_system_line_white);
        mAppSystemTransparentSpace.setBackground(spaceDrawable);
        Drawable bgDrawable = getResources().getDrawable(R.drawable.shortcut_menu_round_bg);
        setBackground(bgDrawable);
    }

    private void setMenuItemBg() {
        mAppShortcutMenu.setBg();
        mSystemShortcutMenu.setBg();
        mWidgetShortcutMenu.setBg();
        mFolderShortcutMenu.setBg();
        mAddWidgetShortcutMenu.setBg();
    }

    private void setMenuItemTextColor() {
        mAppShortcutMenu.setTextColor();
        mSystemShortcutMenu.setTextColor();
        mWidgetShortcutMenu.setTextColor();
        mFolderShortcutMenu.setTextColor();
        mAddWidgetShortcutMenu.setTextColor();
    }

    public void bindShortcut(ItemInfo itemInfo, AllShortcutMenuItems shortcutMenuItems) {
        setBindedItemInfo(itemInfo);
        // onlyShowOneItem is true when the lists together hold exactly one item, and each sub-menu
        // receives it. A null list skips that sub-menu, which keeps whatever state its last reset
        // left.
        boolean onlyShowOneItem = shortcutMenuItems.getAllShortcutMenuItemsSize() == 1;
        if (shortcutMenuItems.getAppShortcutMenuItems() != null) {
            mAppShortcutMenu.bindMenu(
                    shortcutMenuItems.getAppShortcutMenuItems(),
                    itemInfo, onlyShowOneItem);
        }
        if (shortcutMenuItems.getSystemShortcutMenuItems() != null) {
            mSystemShortcutMenu.bindMenu(
                    shortcutMenuItems.getSystemShortcutMenuItems(),
                    itemInfo, onlyShowOneItem);
        }
        if (shortcutMenuItems.getWidgetShortcutMenuItems() != null) {
            mWidgetShortcutMenu.bindMenu(
                    shortcutMenuItems.getWidgetShortcutMenuItems(),
                    itemInfo, onlyShowOneItem);
        }
        if (shortcutMenuItems.getFolderShortcutMenuItems() != null) {
            mFolderShortcutMenu.bindMenu(
                    shortcutMenuItems.getFolderShortcutMenuItems(),
                    itemInfo, onlyShowOneItem);
        }
        if (shortcutMenuItems.getAddWidgetShortcutMenuItems() != null) {
            mAddWidgetShortcutMenu.bindMenu(
                    shortcutMenuItems.getAddWidgetShortcutMenuItems(),
                    itemInfo, onlyShowOneItem);
        }
    }

    private void updateTransparentSpaceVisible() {
        // Must run before calcPositionInfo, because getVisualHeight and addViewAndAdjustOrder both
        // read this visibility.
        mAppSystemTransparentSpace.setVisibility(isTransparentSpaceShouldBeShown()?
                View.VISIBLE : View.GONE);
    }

    private boolean isTransparentSpaceShouldBeShown() {
        // The separator is shown only when the system menu and at least one of the app or
        // add-widget menus are shown.
        return (mAddWidgetShortcutMenu.shouldBeShown() || mAppShortcutMenu.shouldBeShown()) &&
                mSystemShortcutMenu.shouldBeShown();
    }

    public void setBindedItemInfo(ItemInfo itemInfo) {
        mBindedItemInfo = itemInfo;
    }

    public ItemInfo getBindedItemInfo() {
        return mBindedItemInfo;
    }

    public void show(float[] dragViewPosition,
            boolean isYMovedWithoutArrowGap,
            int[] touchPointRelativeToWorkspace,
            int baseIconSize,
            boolean skipThreeLayerBlur) {
        // Order matters here. Visibility settles the height, the height feeds the position, the
        // position feeds move and setPivot, and children must be in place before the animation
        // starts.
        updateTransparentSpaceVisible();
        ShortcutMenuPositionInfo positionInfo = calcPositionInfo(dragViewPosition, isYMovedWithoutArrowGap,
                touchPointRelativeToWorkspace, baseIconSize);
        MiuiHomeLog.debug("ShortcutMenu", "calculate position=" + positionInfo);
        move(positionInfo);
        addViewAndAdjustOrder(positionInfo);
        setMenuItemTextColor();

        // Without blur support, the sub-menus and the container get opaque backgrounds. With blur,
        // elevation is dropped and a blur is applied instead.
        if (!BlurUtilities.isBlurSupported()) {
            setMenuItemBg();
            setMenuBg();
        } else {
            setElevation(0);
            mAppSystemTransparentSpace.setBackground(
                    getResources().getDrawable(R.drawable.bg_app_system_line));
            setShortcutMenuBlur();
            // skipThreeLayerBlur is passed through as the bypass flag, so no full-screen blur
            // cover is set up. mBlurCoverView then stays as it was.
            setFullScreenBlur(skipThreeLayerBlur);
        }

        setPivot(positionInfo);
        showWithAnim(positionInfo);
        requestFocusForTalkBack();
        // Message 0 marks the menu as shown. hide posts 1.
        AsyncTaskExecutorHelper.getEventBus().post(new AccessibilityMessage(0));
    }

    private void move(ShortcutMenuPositionInfo info) {
        // The parent is translated, not this view. If there is no parent yet, the position is
        // silently not applied.
        View parent = (View) getParent();
        if (parent != null) {
            parent.setTranslationX(info.getTransX() - mSelfBlurPadding);
            parent.setTranslationY(info.getTransY() - mSelfBlurPadding);
        }
    }

    private void addViewAndAdjustOrder(ShortcutMenuPositionInfo info) {
        // The children are rebuilt on every show. From top to bottom the order is system,
        // separator, add-widget, app, widget, folder. Sections that are not shown are left out
        // entirely.
        mContentView.removeAllViews();
        if (mSystemShortcutMenu.shouldBeShown()) {
            mContentView.addView(mSystemShortcutMenu);
        }
        if (mAppSystemTransparentSpace.getVisibility() == VISIBLE) {
            mContentView.addView(mAppSystemTransparentSpace);
        }
        if (mAddWidgetShortcutMenu.shouldBeShown()) {
            mContentView.addView(mAddWidgetShortcutMenu);
        }
        if (mAppShortcutMenu.shouldBeShown()) {
            mContentView.addView(mAppShortcutMenu);
        }
        if (mWidgetShortcutMenu.shouldBeShown()) {
            mContentView.addView(mWidgetShortcutMenu);
        }
        if(mFolderShortcutMenu.shouldBeShown()){
            mContentView.addView(mFolderShortcutMenu);
        }
        // Runs after the order is fixed, because it checks which child ended up last.
        updateAddWidgetShortcutMenuPadding();

        mSystemShortcutMenu.showPreInflateViews();
        mAddWidgetShortcutMenu.showPreInflateViews();
        mAppShortcutMenu.showPreInflateViews();
        mWidgetShortcutMenu.showPreInflateViews();
        mFolderShortcutMenu.showPreInflateViews();
    }

    private void updateAddWidgetShortcutMenuPadding() {
        // The add-widget menu gets a shadow-sized bottom padding only when it is the last child,
        // and otherwise zero. With no children at all, its padding is left untouched.
        int contentCount = mContentView.getChildCount();
        if (contentCount > 0) {
            if (mContentView.getChildAt(contentCount - 1) == mAddWidgetShortcutMenu) {
                mAddWidgetShortcutMenu.setPadding(0, 0, 0,
                        getResources().getDimensionPixelSize(R.dimen.shortcut_menu_shadow_padding));
            } else {
                mAddWidgetShortcutMenu.setPadding(0, 0, 0, 0);
            }
        }
    }

    /**
     * Position flags of the drag view relative to the menu: 1 = left, 2 = top, 4 = right, 8 = bottom.
     */
    private ShortcutMenuPositionInfo calcPositionInfo(float[] dragViewBackgroundTopLeft,
                                                      boolean isYMovedWithoutArrowGap,
                                                      int[] touchPointRelativeToWorkspace,
                                                      int baseIconSize) {
        // A 1x1 item anchors to the icon, and an application anchors to its icon area. Any other
        // item anchors to its drag-view edges when spanY is 1, or when spanY is 2 with spanX at
        // most 2. Anything larger, such as 4x2 or 2x3, places the menu at the touch point.
        if (mBindedItemInfo.isOccupiedCell1x1()) {
            return calcShortcutMenuPositionNearIconImageBorder(dragViewBackgroundTopLeft, isYMovedWithoutArrowGap, baseIconSize);
        }

        int spanX = mBindedItemInfo.spanX;
        int spanY = mBindedItemInfo.spanY;
        if (mBindedItemInfo.isApplication()) {
            return calcShortcutMenuPositionNearIconImageMiddleOrBorder(touchPointRelativeToWorkspace,
                    dragViewBackgroundTopLeft, spanX, spanY, baseIconSize, isYMovedWithoutArrowGap);
        }

        if (spanY <= 2 && (spanY != 2 || spanX <= 2)) {
            return calcShortcutMenuPositionNearDragViewBorder(touchPointRelativeToWorkspace,
                    dragViewBackgroundTopLeft, spanX, spanY, baseIconSize);
        }
        return calcShortcutMenuPositionAtPoint(touchPointRelativeToWorkspace);
    }

    private ShortcutMenuPositionInfo calcShortcutMenuPositionAtPoint(int[] touchPointRelativeToWorkspace) {
        ShortcutMenuPositionInfo positionInfo = new ShortcutMenuPositionInfo();
        // The touch X is clamped so the arrow keeps a margin from both screen edges. The clamped
        // value is written back into the caller's array.
        int leftBound = mArrowCenterToMenuNearestLeftOrRightBorder + mDragIconToArrowGap;
        int adjustedX = ValueUtils.boundToRange(touchPointRelativeToWorkspace[0],
                leftBound,
                DeviceConfigs.getScreenWidth() - leftBound);
        touchPointRelativeToWorkspace[0] = adjustedX;
        // Example: screen 1080, arrow offset 60, gap 20 gives bounds 80 to 1000. With menu width
        // 600, x 30 clamps to 80, and 80 - 60 + 600 = 620 fits, so transX is 20 with flag 1. x 900
        // gives 1440, which does not fit, so transX is 900 + 60 - 600 = 360 with flag 4.
        if (adjustedX - mArrowCenterToMenuNearestLeftOrRightBorder + getMenuVisualWidth()
                < DeviceConfigs.getScreenWidth()) {
            positionInfo.setTransX(touchPointRelativeToWorkspace[0] - mArrowCenterToMenuNearestLeftOrRightBorder);
            positionInfo.setDragViewRelativeToMenuPosition(1);
        } else {
            positionInfo.setTransX(touchPointRelativeToWorkspace[0]
                    + mArrowCenterToMenuNearestLeftOrRightBorder
                    - getMenuVisualWidth());
            positionInfo.setDragViewRelativeToMenuPosition(4);
        }

        // Both a horizontal flag (1 or 4) and a vertical flag (8 or 2) are set on the same info.
        // setPivot and showWithAnim test them independently.
        if (canMenuShowCompleteWhenMenuAboveIcon(touchPointRelativeToWorkspace[1]
                - getVisualHeight())) {
            positionInfo.setTransY(touchPointRelativeToWorkspace[1]
                    - getVisualHeight() - getShadowPadding());
            positionInfo.setDragViewRelativeToMenuPosition(8);
        } else {
            positionInfo.setTransY(touchPointRelativeToWorkspace[1]
                    + getShadowPadding());
            positionInfo.setDragViewRelativeToMenuPosition(2);
        }
        return positionInfo;
    }

    private ShortcutMenuPositionInfo calcShortcutMenuPositionNearDragViewBorder(int[] touchPointRelativeToWorkspace,
                                                                                float[] dragViewBackgroundTopLeft,
                                                                                int spanX, int spanY, int baseIconSize) {
        ShortcutMenuPositionInfo positionInfo = new ShortcutMenuPositionInfo();
        // If the item is wider than the menu, the side is chosen by which half of the item was
        // touched. Otherwise the menu is left-aligned when it fits before the right cell padding.
        // Example: base 150, spanX 4 gives 600 > 500, and a touch offset of 200 < 300 aligns left.
        if (baseIconSize * spanX > mMenuVisualWidth
                ? touchPointRelativeToWorkspace[0] - dragViewBackgroundTopLeft[0] < baseIconSize * spanX / 2.0f
                : dragViewBackgroundTopLeft[0] + mMenuVisualWidth < DeviceConfigs.getScreenWidth()
                        - DeviceConfigs.getWorkspaceCellPaddingSide()) {
            positionInfo.setTransX((int) dragViewBackgroundTopLeft[0]);
            positionInfo.setDragViewRelativeToMenuPosition(1);
        } else {
            // Right-aligns the menu's right edge with the item's right edge.
            positionInfo.setTransX((int) dragViewBackgroundTopLeft[0] + baseIconSize * spanX - getIntrinsicWidth());
            positionInfo.setDragViewRelativeToMenuPosition(4);
        }

        // The menu goes above the item when it fits there. A folder of at least 2x2 instead goes
        // below its scaled big-folder icon, and any other item goes below its full cell rows.
        if (canMenuShowCompleteWhenMenuAboveIcon(
                getShortcutMenuVisualTopYWhenMenuAboveIcon(dragViewBackgroundTopLeft[1], false))) {
            positionInfo.setTransY((int) dragViewBackgroundTopLeft[1]
                    - getVisualHeight() - mDragIconToArrowGap);
            positionInfo.setDragViewRelativeToMenuPosition(8);
        } else if (mBindedItemInfo.isFolder() && mBindedItemInfo.spanX >= 2 && mBindedItemInfo.spanY >= 2) {
            positionInfo.setTransY((int) dragViewBackgroundTopLeft[1]
                    + getShadowPadding() + bigFolderIconHeight(getContext(), spanX, spanY));
            positionInfo.setDragViewRelativeToMenuPosition(2);
        } else {
            positionInfo.setTransY((int) dragViewBackgroundTopLeft[1] - getShadowPadding()
                    + mDragIconToArrowGap + DeviceConfigs.getCellHeight() * spanY);
            positionInfo.setDragViewRelativeToMenuPosition(2);
        }
        return positionInfo;
    }

    private int bigFolderIconHeight(Context context, int spanX, int spanY) {
        // A null context yields a height of 0, which puts the menu right after the shadow padding.
        if (context == null) {
            return 0;
        }

        return (int) DeviceConfigs.getMiuiWidgetSizeSpec(spanX, spanY, true);
    }

    private ShortcutMenuPositionInfo calcShortcutMenuPositionNearIconImageMiddleOrBorder(
            int[] touchPointRelativeToWorkspace, float[] dragViewBackgroundTopLeft, int spanX, int spanY,
            int baseIconSize, boolean isYMovedWithoutArrowGap) {
        ShortcutMenuPositionInfo positionInfo = new ShortcutMenuPositionInfo();
        // X and Y are decided independently and write into the same info object.
        setShortcutMenuXPosition(dragViewBackgroundTopLeft[0], touchPointRelativeToWorkspace[0], baseIconSize, spanX, positionInfo);
        setShortcutMenuYPosition(dragViewBackgroundTopLeft[1], baseIconSize, spanX, spanY, isYMovedWithoutArrowGap, positionInfo);
        return positionInfo;
    }

    private void setShortcutMenuXPosition(float dragViewBackgroundTopLeftX, int touchPointX, int baseIconSize,
                                          int spanX, ShortcutMenuPositionInfo positionInfo) {
        boolean isDragViewAtMenuLeft;
        SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
        // In an unminimized half-screen split, the side depends only on whether the icon is past
        // mid-screen. For a two-wide item the icon's right edge is tested instead of its center.
        boolean isHalfSmallWindow = soscEvent.isHalfSoscSplit() && !soscEvent.isMinimized;
        if (isHalfSmallWindow) {//小窗
            isDragViewAtMenuLeft = !isIconCenterMoreThanScreenHalfWidth(dragViewBackgroundTopLeftX, spanX == 2);
        } else {
            // This is the same rule as in the drag-view-border case, but the half width here uses
            // integer division. touchPointX, not the item's left edge, is tested against the
            // screen width.
            isDragViewAtMenuLeft = baseIconSize * spanX > mMenuVisualWidth
                    ? touchPointX - dragViewBackgroundTopLeftX < baseIconSize * spanX / 2
                    : touchPointX + mMenuVisualWidth < DeviceConfigs.getScreenWidth();
        }

        if (isDragViewAtMenuLeft) {
            positionInfo.setTransX((int) dragViewBackgroundTopLeftX);
            positionInfo.setDragViewRelativeToMenuPosition(1);
        } else {
            positionInfo.setTransX((int) dragViewBackgroundTopLeftX + baseIconSize * spanX - getIntrinsicWidth());
            positionInfo.setDragViewRelativeToMenuPosition(4);
        }
    }

    private void setShortcutMenuYPosition(float dragViewBackgroundTopLeftY, int baseIconSize,
                                          int spanX, int spanY, boolean isYMovedWithoutArrowGap,
                                          ShortcutMenuPositionInfo positionInfo) {
        // For multi-row items the fallback position is measured from one cell below the top.
        float topY = spanY == 1 ? dragViewBackgroundTopLeftY : dragViewBackgroundTopLeftY + DeviceConfigs.getCellHeight();
        // The menu is tried above first, then below. If neither fits, it falls back to the
        // big-icon position below, which may still overflow.
        if (canMenuShowCompleteWhenMenuAboveIcon(getShortcutMenuTopYWhenMenuAboveIcon(dragViewBackgroundTopLeftY, isYMovedWithoutArrowGap))) {
            positionInfo.setTransY((int) getShortcutMenuTopYWhenMenuAboveIcon(
                    dragViewBackgroundTopLeftY, isYMovedWithoutArrowGap) - getShadowPadding());
            positionInfo.setDragViewRelativeToMenuPosition(8);
        } else if (canMenuShowCompleteWhenMenuBelowIcon(
                getShortcutMenuTopYWhenMenuBelowIcon(spanY, dragViewBackgroundTopLeftY),
                isYMovedWithoutArrowGap)) {
            positionInfo.setTransY((int) getShortcutMenuTopYWhenMenuBelowIcon(
                    spanY, (int) dragViewBackgroundTopLeftY) + getShadowPadding());
            positionInfo.setDragViewRelativeToMenuPosition(2);
        } else {
            positionInfo.setTransY(getBigIconMenuTransY(topY, baseIconSize, spanX, spanY, false));
            positionInfo.setDragViewRelativeToMenuPosition(2);
        }
    }

    private int getBigIconMenuTransY(float topY,
                                     int baseIconSize, int spanX, int spanY,
                                     boolean isPopupMenuAbove) {
        // Above the item, the menu ends at topY. Below it, a one-row item clears its icon
        // container, while a taller item starts a gap above topY.
        boolean isSpanY1 = spanY == 1;

        if (isPopupMenuAbove) {
            return isSpanY1
                    ? (int) (topY - getVisualHeight())
                    : (int) topY - getVisualHeight();
        }
        return isSpanY1
                ? (int) (topY + DeviceConfigs.getApplicationIconContainerHeight())
                : (int) topY - mDragIconToArrowGap;
    }

    private ShortcutMenuPositionInfo calcShortcutMenuPositionNearIconImageBorder(float[] dragViewBackgroundTopLeft,
                                                                                 boolean isYMovedWithoutArrowGap,
                                                                                 int baseIconSize) {
        ShortcutMenuPositionInfo positionInfo = new ShortcutMenuPositionInfo();
        // The menu opens toward the screen's wider side, keeping the arrow over the icon center.
        // Example: x 100, base 150, arrow 60 gives 100 + 75 - 60 = 115 with flag 1. With menu
        // width 500, x 700 gives 700 + 75 + 60 - 500 = 335 with flag 4.
        if (isIconCenterMoreThanScreenHalfWidth(dragViewBackgroundTopLeft[0], false)) {
            positionInfo.setTransX((int) dragViewBackgroundTopLeft[0] + baseIconSize / 2
                    + mArrowCenterToMenuNearestLeftOrRightBorder - getIntrinsicWidth());
            positionInfo.setDragViewRelativeToMenuPosition(4);
        } else {
            positionInfo.setTransX((int) dragViewBackgroundTopLeft[0]
                    + (baseIconSize / 2) - mArrowCenterToMenuNearestLeftOrRightBorder);
            positionInfo.setDragViewRelativeToMenuPosition(1);
        }

        // If the menu does not fit above, it is placed below the icon container with no check of
        // the bottom edge.
        if (canMenuShowCompleteWhenMenuAboveIcon(
                getShortcutMenuVisualTopYWhenMenuAboveIcon(dragViewBackgroundTopLeft[1], isYMovedWithoutArrowGap))) {
            positionInfo.setTransY((int) getShortcutMenuTopYWhenMenuAboveIcon(dragViewBackgroundTopLeft[1],
                    isYMovedWithoutArrowGap) - getShadowPadding());
            positionInfo.setDragViewRelativeToMenuPosition(8);
        } else {
            positionInfo.setTransY((int) dragViewBackgroundTopLeft[1]
                    + DeviceConfigs.getApplicationIconContainerHeight() + getShadowPadding());
            positionInfo.setDragViewRelativeToMenuPosition(2);
        }

        return positionInfo;
    }

    private void setPivot(ShortcutMenuPositionInfo positionInfo) {
        // The pivot sits where the arrow is: the near side edge horizontally, and the top edge
        // when the menu is below the item or the bottom edge when it is above. Scaling therefore
        // grows out of the item.
        if (positionInfo.isDragViewAtMenuPosition(4)) {
            setPivotX(getIntrinsicWidth() - mArrowCenterToMenuNearestLeftOrRightBorder);
        } else {
            setPivotX(mArrowCenterToMenuNearestLeftOrRightBorder);
        }

        if (positionInfo.isDragViewAtMenuPosition(2)) {
            setPivotY(0);
        } else {
            setPivotY(getIntrinsicHeight());
        }
    }

    private boolean canMenuShowCompleteWhenMenuAboveIcon(float shortcutMenuTopEdge) {
        // The usable top is the lower of the status bar and the dynamic-island avoidance height,
        // plus a margin. The top edge must lie strictly below that.
        int topMargin = (int) getContext().getResources().getDimension(R.dimen.shortcut_menu_top_margin);
        int areaAvoidanceHeight = getContext().getResources().getDimensionPixelSize(R.dimen.shortcut_menu_dynamic_island_avoid_height);
        int contentAreaTopY = Math.max(StatusBarUtils.getStatusBarHeight(getContext()), areaAvoidanceHeight);
        return shortcutMenuTopEdge > topMargin + contentAreaTopY;
    }

    private boolean canMenuShowCompleteWhenMenuBelowIcon(float shortcutMenuTopY, boolean isYMovedWithoutArrowGap) {
        // Without a navigation bar, a fixed 10-pixel bottom margin is required.
        int marginToScreenBottom = DeviceConfigs.isHasNavigationBar() ? DeviceConfigUtils.getNavigationBarHeight(getContext()) : 10;
        // The bottom is estimated as the top plus the scaled height. The arrow gap is subtracted
        // unless the drag view has already moved without it.
        return DeviceConfigs.getRealScreenHeight() - (shortcutMenuTopY + getVisualHeight() * mScale
                        - (isYMovedWithoutArrowGap ? 0 : mDragIconToArrowGap)) > marginToScreenBottom;
    }

    private float getShortcutMenuTopYWhenMenuAboveIcon(float dragViewBackgroundTopLeftY,
                                                       boolean isYMovedWithoutArrowGap) {
        // The arrow gap is added back unless the drag view was already moved without it. This
        // formula matches getShortcutMenuVisualTopYWhenMenuAboveIcon.
        return dragViewBackgroundTopLeftY - getVisualHeight() * mScale
                + (isYMovedWithoutArrowGap ? 0 : mDragIconToArrowGap);
    }

    private float getShortcutMenuTopYWhenMenuBelowIcon(int spanY, float y) {
        // Both branches truncate y to an int. Multi-row items add one cell height before the icon
        // container height.
        return spanY == 1 ? (int) y
                + DeviceConfigs.getApplicationIconContainerHeight() : (int) y
                + DeviceConfigs.getCellHeight() + DeviceConfigs.getApplicationIconContainerHeight();
    }

    private float getShortcutMenuVisualTopYWhenMenuAboveIcon(float y, boolean isYMovedWithoutArrowGap) {
        return y - getVisualHeight() * mScale
                + (isYMovedWithoutArrowGap ? 0 : mDragIconToArrowGap);
    }

    private boolean isIconCenterMoreThanScreenHalfWidth(float icon, boolean isSOSCHalfScreenLeft) {
        // With the flag set, the icon's right edge is compared with half the screen. Otherwise its
        // center is.
        if (isSOSCHalfScreenLeft) {
            return icon + DeviceConfigs.getIconWidth()
                    > DeviceConfigs.getScreenWidth() / 2.0f;
        }
        return icon + DeviceConfigs.getIconWidth() / 2.0f
                > DeviceConfigs.getScreenWidth() / 2.0f;
    }

    public boolean isVisible() {
        return getVisibility() == View.VISIBLE;
    }

    public void showWithAnim(ShortcutMenuPositionInfo shortcutMenuPositionInfo) {
        // Flag 1 anchors the animation to the left and anything else to the right. Flag 2 anchors
        // it to the top and anything else to the bottom.
        int gravity = shortcutMenuPositionInfo.isDragViewAtMenuPosition(1)
                ? Gravity.LEFT : Gravity.RIGHT;
        gravity |= shortcutMenuPositionInfo.isDragViewAtMenuPosition(2) ?
                Gravity.TOP : Gravity.BOTTOM;

        // reset leaves alpha and scale at 0, so they are restored to 1 before the animation takes
        // over. A new animation helper is created on every show.
        setVisibility(VISIBLE);
        setChildViewAlpha(1);
        setScaleX(1);
        setScaleY(1);
        mShortcutAnimHelper = new ShortcutAnimHelper(this, getDragViewToShortcutGap());
        mShortcutAnimHelper.showWithAnim(gravity);
    }

    public void setWithoutAnimNextHide() {
        // Makes only the next hide skip the dismiss animation. reset clears the flag afterwards.
        mIsWithoutAnimNextHide = true;
    }

    /**
     * 隐藏快捷菜单
     *
     * @param reason 触发隐藏快捷菜单的原因
     */
    public void hide(EditStateChangeReason reason) {
        // Any running blur animation is cancelled first. The cover blur is then removed at once
        // for the immediate reasons, or reversed from its current progress otherwise.
        if (BlurUtilities.isThreeLayerBlurSupported() && mBlurCoverView != null) {
            DragContainerLayout dragViewContainerLayout = Application.getLauncher().getDragViewContainer();
            mShortcutMenuBlurAnimationHelper.cancelBlurAnim();
            if (isHideImmediately(reason)) {
                // Setting the flag here also makes the menu below skip its dismiss animation,
                // keeping the blur and the menu in step.
                setWithoutAnimNextHide();
                mShortcutMenuBlurAnimationHelper.hideShortcutMenuWithNoAnimation(
                        mBlurCoverView, dragViewContainerLayout);
            } else {
                mShortcutMenuBlurAnimationHelper.startBlurAnim(mBlurCoverView,
                        false, dragViewContainerLayout, mShortcutMenuBlurAnimationHelper.getProgress());
            }
            BlurUtilities.setMiBackgroundBlurEnhanceFlag(mBlurCoverView, true);
        }
        ItemInfo bindedItemInfo = mBindedItemInfo;
        // The animated path resets and sets GONE in its end callback. The direct path relies on
        // reset, which already sets GONE.
        if (!mIsWithoutAnimNextHide && mShortcutAnimHelper != null) {
            mShortcutAnimHelper.dismissWithAnim(() -> {
                reset();
                setVisibility(GONE);
            });
        } else {
            reset();
        }

        // The bound item is captured before reset, which clears it when there is no animation, so
        // tracking happens on both paths.
        if (bindedItemInfo instanceof ShortcutInfo) {
            String pkgName = ((ShortcutInfo)bindedItemInfo).getPackageName();
            MiuiHomeLog.log("ShortcutMenu", "hide ShortcutMenu, pkgName=" + pkgName + ", reason=" + reason);
            if (!TextUtils.isEmpty(pkgName) && reason != null) {
                AnalyticalDataCollector.trackCancelShortcutMenu(pkgName, reason.toString());
            }
        }

        // Message 1 marks the menu as hidden. It is posted right away, even while the dismiss
        // animation is still running.
        AsyncTaskExecutorHelper.getEventBus().post(new AccessibilityMessage(1));
    }

    /**
     * 是否需要立即隐藏快捷菜单（无动画效果）
     *
     * @param reason 触发隐藏快捷菜单的原因
     * @return true：立即隐藏
     */
    private boolean isHideImmediately(EditStateChangeReason reason) {
        // Reasons are matched by their string form. A null reason always gets the animated hide.
        if (reason == null) {
            return false;
        }
        String strReason = reason.toString();
        return "event_sosc".equals(strReason) || "event_lock".equals(strReason)
                || "cancel_drag".equals(strReason)
                || "event_drawer_window_insets".equals(strReason)
                || "app_install_success".equals(strReason);
    }

    public void requestFocusForTalkBack(){
        // The focus event goes to the system menu's first child, or to the folder menu's first
        // child if the system menu has none.
        if(requestAccessibilityFocus(mSystemShortcutMenu)){
            return;
        }
        requestAccessibilityFocus(mFolderShortcutMenu);
    }

    private boolean requestAccessibilityFocus(SystemShortcutMenu systemShortcutMenu){
        if(systemShortcutMenu != null){
            if(systemShortcutMenu.getChildAt(0) != null){
                // Only a TYPE_VIEW_FOCUSED event is sent. Focus itself is not requested.
                systemShortcutMenu.getChildAt(0).sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
                return true;
            }
        }
        return false;
    }

    private void resetVisibility() {
        // Used by reset, so after any reset the view is collapsed, transparent and GONE.
        setChildViewAlpha(0);
        setScaleX(0);
        setScaleY(0);
        setVisibility(View.GONE);
    }

    private int getDragViewToShortcutGap() {
        // Shadow padding plus the icon-to-arrow gap plus a fixed 10 pixels. Example: 20 + 16 + 10
        // = 46.
        int gap = getShadowPadding() + mDragIconToArrowGap + 10;
        return gap;
    }

    public void onDarkModeChanged() {
        // The blur is re-applied so that it picks up the new mode.
        setShortcutMenuBlur();
    }

    private void setShortcutMenuBlur() {
        ShortcutMenuBlurUtilities.setShortcutMenuBlur(this,
                getContext().getResources().getDimensionPixelSize(R.dimen.shortcut_menu_angle_radius));
    }

    private void setFullScreenBlur(boolean isForceByPass) {
        // The cover view is fetched from the launcher on every call. It gets container blur at the
        // shortcut-menu radius, and its animation starts forward from progress 0.
        if (!BlurUtilities.isThreeLayerBlurSupported() || isForceByPass) {
            return;
        }
        BaseLauncher launcher = Application.getLauncher();
        mBlurCoverView = launcher.getShortcutMenuBlurView();
        DragContainerLayout dragViewContainerLayout = launcher.getDragViewContainer();
        BlurUtilities.setContainerBlur(mBlurCoverView, 1, true,
                getResources().getDimensionPixelSize(com.miui.home.common.R.dimen.shortcut_menu_blur_radius));
        FolderBlurUtilities.setFolderIconBlur(mBlurCoverView, 0, 10);
        mShortcutMenuBlurAnimationHelper.cancelBlurAnim();
        mShortcutMenuBlurAnimationHelper.startBlurAnim(
                mBlurCoverView, true, dragViewContainerLayout, 0);
        // The enhance flag is off while the menu is open, and hide turns it back on.
        BlurUtilities.setMiBackgroundBlurEnhanceFlag(mBlurCoverView, false);
    }

    /**
     * 结束动画
     */
    public void endBlurAnim() {
        // Does nothing unless the blur animation is running. Otherwise it resets the menu and
        // drops the blur with no animation.
        if (!mShortcutMenuBlurAnimationHelper.isRunning()) {
            return;
        }
        reset();
        mShortcutMenuBlurAnimationHelper.cancelBlurAnim();
        mShortcutMenuBlurAnimationHelper.hideShortcutMenuWithNoAnimation
                (mBlurCoverView, Application.getLauncher().getDragViewContainer());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering on detach keeps the handler receiving messages only
        // while the view is attached.
        AsyncTaskExecutorHelper.getEventBus().register(mProgressIconHideHandler);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AsyncTaskExecutorHelper.getEventBus().unregister(mProgressIconHideHandler);
    }

    private void hideShortcut(View v) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }
        ShortcutMenuLayer shortcutMenuLayer = launcher.getShortcutMenuLayer();
        DragController dragController = launcher.getDragController();
        // Nothing happens during an active drag. The drag controller's current drag view is then
        // needed to identify the item.
        if (v == null || dragController == null || dragController.isDragging()) {
            return;
        }

        DragView dragView = dragController.getDragObjectDragView();
        if (dragView == null) {
            return;
        }
        ItemInfo dragInfo = dragView.getDragInfo();
        // The menu is hidden only if the dragged item is a progress shortcut whose package matches
        // the removed view's tag, and only while the launcher is in shortcut-menu state.
        if (dragInfo instanceof ProgressShortcutInfo) {
            RemoteShortcutInfo info = (ProgressShortcutInfo)v.getTag();
            if (info == null) {
                return;
            }
            ProgressShortcutInfo progressShortcutInfo = (ProgressShortcutInfo)dragInfo;
            MiuiHomeLog.debug("ShortcutMenu", "remove icon for hideShortcut：" +
                    info.getPackageName() + "   " + progressShortcutInfo.getPackageName());
            if (TextUtils.equals(progressShortcutInfo.getPackageName(), info.getPackageName())
                    && launcher.isInShortcutMenuState()
                    && shortcutMenuLayer != null) {
                // "app_install_success" is one of the reasons for which isHideImmediately returns
                // true, so this hide skips the animation.
                shortcutMenuLayer.hideShortcutMenu(new EditStateChangeReason("app_install_success"));
            }
        }
    }

    private class RemoveProgressIconHideHandler {
        /**
         * Delivered on the main thread because hideShortcut touches views.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(RemoveProgressIconHideShortcutMessage message) {
            View v = message.getView();
            hideShortcut(v);
        }
    }
}
