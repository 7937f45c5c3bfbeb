/*
 * A FrameLayout that hosts the dock seats with two interchangeable contents, a screen-view one and
 * a list one; both are inflated once after inflation, and updateFoldContent attaches one depending
 * on whether the app is on a fold large screen. Nearly every public call forwards to the content
 * held in mContent, so they rely on onFinishInflate having run. mItemInfoList is the shared record
 * of seat items: saveSeats rewrites it and persists the positions, and updateItemInfo hands it to
 * the content to reconcile. The view also registers the attached content with the DragController,
 * forces its own height and listens on the event bus for icon size changes.
 */
package com.miui.home.launcher.hotseats;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.common.MiShadowUtils;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.DragController;
import com.miui.home.launcher.DragObject;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherModel;
import com.miui.home.common.LauncherSettings;
import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.ShortcutIcon;
import com.miui.home.launcher.ShortcutInfo;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.messages.IconSizeChangeMessage;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HotSeats extends FrameLayout implements DropTarget.OnDropAnnounce, ShortcutIcon.ShortcutIconContainer,
        WallpaperColorChangedListener {
    protected Launcher mLauncher;
    /**
     * Starts true, so the seats count as loading until finishLoading runs; startLoading sets it
     * back to true.
     */
    protected boolean mIsLoading =  true;
    /**
     * The seat items in seat order; getItemInfoList returns this same instance, and saveSeats
     * clears and refills it.
     */
    private final ArrayList<ItemInfo> mItemInfoList =  new ArrayList<>();
    private DragController mDragController;
    private HotSeatsScreenViewContent mScreenViewContent;
    private HotSeatsListContent mListContent;
    /**
     * The content attached as the only child, one of the two above; it is replaced on every
     * updateContent.
     */
    private HotSeatsContent mContent;

    public HotSeats(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<ItemInfo> getItemInfoList() {
        return this.mItemInfoList;
    }

    public boolean isSeatsFull() {
        return this.mContent.isSeatsFull();
    }

    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both contents must exist before updateContent picks one, which is why this runs after
        // inflation rather than in the constructor.
        initContent();
    }

    private void initContent() {
        // Inflated with a null root, so neither content is attached here; updateFoldContent
        // attaches one of them.
        mScreenViewContent = (HotSeatsScreenViewContent) LayoutInflater.from(getContext()).inflate(R.layout.hotseats_screen_view_content, null);
        mScreenViewContent.setupViews(this);

        mListContent = (HotSeatsListContent) LayoutInflater.from(getContext()).inflate(R.layout.hotseats_list_content, null);
        mListContent.setupViews(this);

        updateContent();
    }

    public void updateContent() {
        // The content is swapped first, so keepDataConsistent then runs against the one now
        // attached.
        updateFoldContent();
        updateItemInfo();
    }

    /**
     * change hot-seats icons when activity switch to fold large screen or normal screen and vice versa.
     */
    private void updateFoldContent() {
        // Clearing all children first keeps exactly one content attached; the detached one stays
        // in memory with its own state.
        removeAllViews();
        if (Application.getInstance().isInFoldLargeScreen()) {
            addView(mListContent);
            mContent = mListContent;
        } else {
            addView(mScreenViewContent);
            mContent = mScreenViewContent;
        }
        // The newly attached content becomes a drop target only when a DragController has already
        // been set.
        updateDropTarget(mContent);
    }

    public String getDropAnnounceForAccessibility(IDragObject dragObject) {
        return getResources().getString(R.string.announce_for_dock_drop);
    }

    public void setLauncher(Launcher launcher) {
        this.mLauncher = launcher;
    }

    public void init(BaseLauncher launcher, DragController dragController) {
        // The cast requires the given BaseLauncher to be a Launcher, otherwise a
        // ClassCastException is thrown.
        setLauncher((Launcher) launcher);
        setDragController(dragController);
    }

    /** The screen may have switched between fold-large and normal, so the matching content is attached. */
    public void onScreenChanged() {
        updateContent();
    }

    /** Clears the attached content when it no longer fits the screen, putting the matching one in its place. */
    public void checkContentAndClear() {
        HotSeatsContent fitting = Application.getInstance().isInFoldLargeScreen() ? mListContent : mScreenViewContent;
        // When the fitting content is already attached nothing happens; otherwise the old
        // content's desktop icons go first, then updateContent attaches the other one and reloads
        // the item info into it.
        if (mContent != fitting) {
            mContent.removeAllDesktopIcons();
            updateContent();
        }
    }

    public HotSeatsListContent getListContent() {
        // Returns null whenever the screen-view content is attached, so callers must check for
        // null.
        return mContent == mListContent ? mListContent : null;
    }

    public void updateIconSize() {
        mContent.updateIconSize();
    }

    public void onResume() {
        // Only the screen-view content handles resume here, and likewise dark mode below; with the
        // list content attached these calls do nothing.
        if (mContent == mScreenViewContent) {
            mScreenViewContent.onResume();
        }
    }

    /** Tells the maml icons of the seats that they are shown again. */
    public void onPresent() {
        if (mContent == mListContent) {
            mListContent.setMamlIconPresent();
        } else {
            mScreenViewContent.onResumeMamlDrawable();
        }
    }

    public void onDarkModeChanged() {
        if (mContent == mScreenViewContent) {
            mScreenViewContent.onDarkModeChanged();
        }
    }

    public void setDragController(DragController dragController) {
        this.mDragController = dragController;
        // Registers the attached content; later swaps register the new content through
        // updateFoldContent.
        updateDropTarget(mContent);
    }

    public void startLoading() {
        // The content starts first and the flag is set after; finishLoading reverses the order,
        // clearing the flag before the content finishes, so a content that reads isLoading()
        // inside finishLoading already sees false.
        this.mContent.startLoading();
        mIsLoading = true;
    }

    public void finishLoading() {
        this.mIsLoading = false;
        this.mContent.finishLoading();
    }

    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Touches reach the seats only when no folder is open and the minus-one screen view is
        // absent or allows long press; otherwise false is returned and no child gets the event.
        if ((this.mLauncher.getMinusOneScreenView() == null || this.mLauncher.getMinusOneScreenView().allowLongPress()) && !this.mLauncher.isFolderShowing()) {
            return super.dispatchTouchEvent(ev);
        }
        return false;
    }

    public void onScreenSizeChanged() {
        requestLayout();
    }

    public void dump(PrintWriter pw) throws Exception {
        pw.println(" HotSeats Items:\n");
        pw.println(toString());
        pw.println();
    }

    public List<IShortcutIcon> getCurrentShowShortcutIcons() {
        return this.mContent.getCurrentShowShortcutIcons();
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The margin is written into the layout params on each measure pass, so a requestLayout is
        // enough to apply a new value.
        if (getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams) getLayoutParams()).bottomMargin = DeviceConfig.getHotSeatsMarginBottom();
        }
        // The parent's height spec is ignored and replaced by an EXACTLY spec of
        // DeviceConfig.getHotSeatsHeight(); the width spec passes through.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(DeviceConfig.getHotSeatsHeight(), MeasureSpec.EXACTLY));
    }

    public void onWallpaperColorChanged() {
        WallpaperUtils.varyViewGroupByWallpaper(this);
    }

    public boolean isLoading() {
        return this.mIsLoading;
    }

    public HotSeatsContent getContent() {
        return this.mContent;
    }

    public void removeAllDesktopIcons() {
        this.mContent.removeAllDesktopIcons();
    }

    public ItemIcon getItemIcon(FolderInfo folderInfo) {
        // Searches this view and its descendants for the folder info tag; returns null when
        // nothing matches or the match is not an ItemIcon.
        View folderView = findViewWithTag(folderInfo);
        if (folderView instanceof ItemIcon) {
            return (ItemIcon) folderView;
        }
        return null;
    }

    public View addDesktopIcon(ItemInfo item, int position, boolean animate) {
        return this.mContent.addDesktopIcon(item, position, animate);
    }

    public void removeItemIcon(ItemIcon icon) {
        this.mContent.removeIcon(icon);
    }

    public boolean acceptItem(ItemInfo item) {
        return this.mContent.acceptItem(item);
    }

    public void removeShortcuts(ArrayList<ShortcutInfo> toBeRemovedShortcuts) {
        this.mContent.removeShortcuts(toBeRemovedShortcuts);
    }

    public List<View> getUserPresentAnimationChildList() {
        return this.mContent.getUserPresentAnimationChildList();
    }

    public void setTranslationX(float translationX) {
        super.setTranslationX(translationX);
        // The content is told only after the translation is applied, so it reads the new value.
        mContent.onTranslationChanged();
    }

    public void setTranslationY(float y) {
        super.setTranslationY(y);
        mContent.onTranslationChanged();
    }


    public void setTranslationZ(float translationZ) {
        // The frame itself always stays at Z 0; the requested Z is passed on to the content
        // instead.
        super.setTranslationZ(0);
        mContent.setTranslationZ(translationZ);
    }

    private void updateDropTarget(HotSeatsContent content) {
        if (mDragController != null) {
            mDragController.addDropTarget(content);
        }
    }

    public void updateItemInfo() {
        // Passes the live list, so the content reconciles its icons against whatever saveSeats
        // last stored.
        mContent.keepDataConsistent(mItemInfoList);
        updateHotSeatsLockAnim();
    }

    private void updateHotSeatsLockAnim() {
        // Without a launcher the animation step is skipped; a user-present animation that is
        // already prepared is prepared again after the change, otherwise it is reset.
        if (mLauncher == null) {
            return;
        }
        if (mLauncher.getUserPresentAnimation().isPreparedAnimation()) {
            mLauncher.getUserPresentAnimation().prepareAnimation();
        } else {
            mLauncher.getUserPresentAnimation().resetAnimation();
        }
    }

    public void updatePadding() {
        int paddingBottom = getResources().getDimensionPixelSize(R.dimen.hotseats_padding_bottom);
        int paddingTop = getResources().getDimensionPixelSize(R.dimen.hotseats_padding_top);
        int paddingHorizontal = getResources().getDimensionPixelSize(R.dimen.hotseats_padding_side);
        setPadding(paddingHorizontal, paddingTop, paddingHorizontal, paddingBottom);
    }

    public void saveSeats(List<ItemInfo> itemInfoList) {
        // Delegates with no HotSeatsList, so itemInfoList must be non-null here.
        saveSeats(null, itemInfoList);
    }

    public void saveSeats(HotSeatsList hotSeatsList, List<ItemInfo> itemInfoList) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();
        // A non-null hotSeatsList takes precedence, and its own item list replaces the argument.
        if (hotSeatsList != null) {
            itemInfoList = hotSeatsList.getItemInfoList();
        }
        // The shared list is rebuilt from scratch in the given order.
        mItemInfoList.clear();
        for (int i = 0; i < itemInfoList.size(); i++) {
            ItemInfo itemInfo = itemInfoList.get(i);
            mItemInfoList.add(itemInfo);
            // The index becomes cellX: items [A, B, C] get cellX 0, 1 and 2, and each gets a move
            // operation carrying that same index.
            itemInfo.cellX = i;
            operations.add(this.mLauncher.getModel().makeMoveItemOperation(itemInfo, -101L, 0L, -1, i, 0));
            Log.d("Launcher.HotSeats", "saveSeats, info=" + itemInfo.printDetail());
        }
        // An empty list writes nothing; otherwise all moves go to the provider in one batch.
        if (!operations.isEmpty()) {
            this.mLauncher.getModel().applyBatch(this.mLauncher, LauncherSettings.AUTHORITY, operations);
        }
    }

    public void removeRecentCache(ShortcutInfo shortcutInfo) {
        this.mContent.removeRecentCache(shortcutInfo);
    }

    public void refreshFunctionIcon() {
        this.mContent.refreshFunctionIcon();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Guarded because EventBus throws when a subscriber registers twice, and attach and detach
        // can repeat.
        if (!AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (AsyncTaskExecutorHelper.getEventBus().isRegistered(this)) {
            AsyncTaskExecutorHelper.getEventBus().unregister(this);
        }
    }

    /**
     * Delivered on the main thread, where the content's views can be resized.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(IconSizeChangeMessage iconSizeChangeMessage) {
        mContent.updateIconSize();
    }

    public DragController getDragController() {
        return mDragController;
    }

    /**
     * Listeners go to the list content's adapter even while the screen-view content is shown, so
     * they stay in place across content switches.
     */
    public void addHotSeatsItemClickListener(HotSeatsListContentAdapter.HotSeatsItemClickListener listener) {
        ((HotSeatsListContentAdapter) mListContent.getAdapter()).addItemClickListener(listener);
    }

    public void removeHotSeatsItemClickListener(HotSeatsListContentAdapter.HotSeatsItemClickListener listener) {
        ((HotSeatsListContentAdapter) mListContent.getAdapter()).removeItemClickListener(listener);
    }

    /** The bottom margin follows the navigation bar and is reapplied on the next measure. */
    public void refreshNavigationBarHeight() {
        requestLayout();
    }

    /** Drops the MiShadow of the seats, e.g. while they sit in the dock window. */
    public void hideViewShadow() {
        MiShadowUtils.applyViewShadow(this, Color.TRANSPARENT, 0f, 0f, 0f, 0f);
    }

    /** Gives the seats their MiShadow back when they return to the launcher. */
    public void showViewShadow() {
        // Only the color and the blur radius come from resources; the other values stay 0.
        MiShadowUtils.applyViewShadow(this, getResources().getColor(R.color.hotseats_list_shadow_color_launcher, null),
                0f, 0f, getResources().getDimensionPixelSize(R.dimen.dock_mi_shadow_radius), 0f);
    }
}
