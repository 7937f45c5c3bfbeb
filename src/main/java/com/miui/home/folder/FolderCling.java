package com.miui.home.folder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.miui.home.common.gridconfig.OnGridConfigChangeListener;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolderCling;
import com.miui.home.folder.commercial.recommend.RecommendScreenCallBack;
import com.miui.home.folder.commercial.recommend.controller.RecommendController;
import com.miui.home.folder.workfolder.WorkSwitchLinearLayout;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.temp_business_api.ILauncher;

import java.util.Collections;
import java.util.List;

/**
 * The layer over the workspace that shows the open folder: the folder panel, the apps recommended
 * for the folder under it and, for the work folder, the work switch. A tap outside the panel or
 * back closes the folder; the first back only ends renaming.
 */
public class FolderCling extends FrameLayout implements IFolderCling, OnGridConfigChangeListener {
    public Folder mFolderManager;
    private final FolderView mFolder;
    private final RecommendScreen mRecommendScreen;
    private final LinearLayout mContent;
    private final Rect mContentLocation = new Rect();
    private final int[] mTmpLoc = new int[2];
    private WorkSwitchLinearLayout mWorkSwitch;
    private IDragController mDragController;
    private FolderIcon mFolderAnimIcon;
    private int mInitPaddingBottom;
    private boolean mOpened;
    private boolean mInteractive = true;
    private boolean mRecommendGoingToShow;

    public FolderCling(Context context) {
        this(context, null);
    }

    public FolderCling(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContent = new LinearLayout(context);
        mContent.setOrientation(LinearLayout.VERTICAL);
        mFolder = new FolderView(context);
        mFolder.mFolderCling = this;
        mContent.addView(mFolder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mRecommendScreen = new RecommendScreen(context);
        mRecommendScreen.setVisibility(GONE);
        mContent.addView(mRecommendScreen, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(mContent, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));
        mContent.setClickable(true);
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (mInteractive) {
                stepClose();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof WorkSwitchLinearLayout) {
                mWorkSwitch = (WorkSwitchLinearLayout) getChildAt(i);
                mWorkSwitch.setFolderCling(this);
            }
        }
        mInitPaddingBottom = getPaddingBottom();
    }

    /** Drops what the recommendations of an earlier version kept in memory. */
    public static void clearOldVersionRecommendStaticMemory() {
        RecommendController.clearLoadingContents();
    }

    /** The open folder's grid takes drops; a drag that leaves it closes the folder (FolderGridView.onDragExit). */
    @Override
    public void setup(IDragController dragController) {
        mDragController = dragController;
        mFolder.mDragController = dragController;
        dragController.addDropTarget(mFolder.getContent());
    }

    /** While an item of the open folder is dragged, the finger's moves go to the drag layer, where the drag runs. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return (mDragController != null && mDragController.isDragging()) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragController == null || !mDragController.isDragging()) {
            return super.onTouchEvent(ev);
        }
        ViewGroup dragLayer = ILauncher.Companion.getLauncher(this).getIDragLayer().getView();
        int[] here = new int[2];
        int[] there = new int[2];
        getLocationInWindow(here);
        dragLayer.getLocationInWindow(there);
        MotionEvent event = MotionEvent.obtain(ev);
        event.offsetLocation(here[0] - there[0], here[1] - there[1]);
        boolean handled = dragLayer.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    @Override
    public void onDestory() {
        FolderInfo info = getFolderInfo();
        if (info != null) {
            info.getRecommendController().removeRecommendScreenCallBack();
        }
        mFolder.getContent().setAdapter(null);
        mFolderAnimIcon = null;
    }

    /** Shows the folder in the panel. */
    public void bind(IFolderInfo folderInfo) {
        FolderInfo info = (FolderInfo) folderInfo;
        FolderInfo old = getFolderInfo();
        if (old != null && old != info) {
            old.onBinded(false);
        }
        mFolder.bind(info);
        info.onBinded(true);
        RecommendController controller = info.getRecommendController();
        controller.setRecommendScreenCallBack(mRecommendScreen);
        mRecommendScreen.bind(controller);
        setWorkSwitchLayoutVisibility(info.isWorkFolder() ? VISIBLE : GONE, true);
    }

    /** Shows the cling; the folder's animation then runs from its icon. */
    public void open(boolean fromDrag) {
        FolderInfo info = getFolderInfo();
        mOpened = true;
        info.opened = true;
        setVisibility(VISIBLE);
        setAlpha(1f);
        mFolder.resetGridViewItem(true);
        FolderIcon icon = info.getBuddyIconView();
        if (icon != null) {
            icon.onOpen();
        }
        RecommendController controller = info.getRecommendController();
        mRecommendGoingToShow = !fromDrag && controller.canRecommendScreenShow();
        if (mRecommendGoingToShow) {
            controller.requestRecommendWhenOpenFolder();
        }
    }

    /** Hides the cling; with animation it goes once the close animation ends. */
    public void close(boolean animate, boolean fromEnterPreview) {
        FolderInfo info = getFolderInfo();
        mOpened = false;
        mRecommendGoingToShow = false;
        if (info != null) {
            info.opened = false;
        }
        if (mFolder.isEditing()) {
            mFolder.showEditPanel(false, false, false);
        }
        if (!animate) {
            onFolderCloseAnimationFinish();
        }
    }

    /** Called when the open animation has ended. */
    public void onFolderOpenAnimationFinish() {
        if (mFolderManager != null) {
            mFolderManager.onOpenAnimationFinished();
        }
    }

    /** Called when the close animation has ended, or at once for a close without one. */
    public void onFolderCloseAnimationFinish() {
        setVisibility(GONE);
        mRecommendScreen.setVisibility(GONE);
        FolderInfo info = getFolderInfo();
        if (info != null && info.getBuddyIconView() != null) {
            info.getBuddyIconView().onClose();
        }
        if (mFolderManager != null) {
            mFolderManager.onCloseAnimationFinished();
        }
    }

    /** Called by the panel when a folder animation ends, in either direction. */
    void onFolderAnimationEnd() {
        if (mOpened) {
            onFolderOpenAnimationFinish();
        } else {
            onFolderCloseAnimationFinish();
        }
    }

    @Override
    public boolean isOpened() {
        return mOpened;
    }

    @Override
    public boolean stepClose() {
        if (!mOpened) {
            return false;
        }
        if (mFolder.isEditing()) {
            mFolder.showEditPanel(false, false, true);
        } else if (mFolderManager != null) {
            mFolderManager.closeFolder(true, false, false, false);
        }
        return true;
    }

    @Override
    public long getFolderId() {
        FolderInfo info = getFolderInfo();
        return info != null ? info.id : -1;
    }

    @Override
    public FolderInfo getFolderInfo() {
        return mFolder.getInfo();
    }

    @Override
    public FolderView getFolder() {
        return mFolder;
    }

    /** Same as getFolder. */
    public FolderView getFolder_2() {
        return mFolder;
    }

    /** Makes the folder's icon the one the open and close animations start from. */
    public void initAnimFolderIcon(FolderInfo info) {
        mFolderAnimIcon = info.getBuddyIconView();
    }

    /** The animation runs on the given desktop icon. */
    public void setAnimFolderIconPositionAndScale(FolderIcon desktopIcon) {
        mFolderAnimIcon = desktopIcon;
    }

    @Override
    public FolderIcon getFolderAnimIcon() {
        return mFolderAnimIcon;
    }

    /** Puts the panel back to its resting scale and alpha for the simple animation. */
    public void resetSimpleAnimSetting() {
        mFolder.setScaleX(1f);
        mFolder.setScaleY(1f);
        mFolder.setAlpha(1f);
        mFolder.setTranslationY(0f);
    }

    /** The scale the panel is drawn at. */
    public float getFolmeScale() {
        return mFolder.getScaleX();
    }

    @Override
    public void enableInteractive(boolean enable) {
        mInteractive = enable;
        mFolder.getContent().setEnabled(enable);
    }

    /** Where the grid stands on screen, leaving out any translation of the content. */
    @Override
    public Rect getContentOriginalLocation() {
        GridView grid = mFolder.getContent();
        grid.getLocationOnScreen(mTmpLoc);
        int left = mTmpLoc[0] - (int) mContent.getTranslationX();
        int top = mTmpLoc[1] - (int) mContent.getTranslationY();
        mContentLocation.set(left, top, left + grid.getWidth(), top + grid.getHeight());
        return mContentLocation;
    }

    @Override
    public void onScreenSizeChanged() {
        mFolder.updateFolderClingPaddingTop();
        requestLayout();
    }

    @Override
    public void onGridConfigChanged() {
        onScreenSizeChanged();
    }

    @Override
    public void setContentAlpha(float alpha) {
        mContent.setAlpha(alpha);
    }

    @Override
    public void setContentTranslationY(float translationY) {
        mContent.setTranslationY(translationY);
    }

    /** Back from the store's page of a recommended app: the installed ones leave the list. */
    @Override
    public void onRequestMarketDetail(Intent marketIntent) {
        FolderInfo info = getFolderInfo();
        if (info != null) {
            info.getRecommendController().refresh();
        }
    }

    @Override
    public void scrollToLast() {
        GridView grid = mFolder.getContent();
        if (grid.getCount() > 0) {
            grid.smoothScrollToPosition(grid.getCount() - 1);
        }
    }

    @Override
    public DragSource getRecommendScreenDragSource() {
        return mRecommendScreen;
    }

    public RecommendScreen getRecommendScreen() {
        return mRecommendScreen;
    }

    public View getRecommendScreenView() {
        return mRecommendScreen;
    }

    public void updateRecommendScreenVisibility(boolean show) {
        mRecommendScreen.setRecommendScreenVisibility(show);
    }

    /** The user would not let recommendations use the network: they stay hidden. */
    public void onUserDenyRecommendConnectNetWork() {
        mRecommendGoingToShow = false;
        mRecommendScreen.setRecommendScreenVisibility(false);
    }

    public boolean isRecommendAppsViewGoingToShow() {
        return mRecommendGoingToShow;
    }

    public void updateFolderClingBlurViewEnhanceFlag(boolean enhance) {
        BlurUtilities.setMiBackgroundBlurEnhanceFlag(this, enhance);
    }

    /** The work switch shows for the work folder only. */
    public boolean isWorkSwitchCanBeShown() {
        FolderInfo info = getFolderInfo();
        return info != null && info.isWorkFolder();
    }

    public void setWorkSwitchLayoutVisibility(int visibility, boolean force) {
        if (mWorkSwitch != null) {
            mWorkSwitch.setVisibility(visibility, force);
        }
    }

    /** Keeps the panel clear of the work switch while the switch shows. */
    public void clipFolderClingBottom(boolean clip) {
        int bottom = clip && mWorkSwitch != null ? mWorkSwitch.getHeight() : 0;
        mContent.setPadding(mContent.getPaddingLeft(), mContent.getPaddingTop(), mContent.getPaddingRight(), bottom);
    }

    public int getFolderInitPaddingBottom() {
        return mInitPaddingBottom;
    }

    /** The space under the panel: the recommendations when asked for and shown, and the work switch. */
    public int getFolderPaddingBottom(boolean withRecommend) {
        int bottom = mInitPaddingBottom;
        if (withRecommend && mRecommendScreen.getVisibility() == VISIBLE) {
            bottom += mRecommendScreen.getHeight();
        }
        if (mWorkSwitch != null && mWorkSwitch.getVisibility() == VISIBLE) {
            bottom += mWorkSwitch.getHeight();
        }
        return bottom;
    }

    @Override
    public List<Object> getEventBusHandlers() {
        return Collections.emptyList();
    }

    @Override
    public void onWallpaperColorChanged() {
        for (int i = 0; i < mFolder.getContent().getChildCount(); i++) {
            View child = mFolder.getContent().getChildAt(i);
            if (child instanceof com.miui.home.icon.DesktopIcon) {
                ((com.miui.home.icon.DesktopIcon) child).onWallpaperColorChanged();
            }
        }
    }

    /**
     * The row of apps recommended for the open folder, under its panel. A recommended app dragged
     * from here into the folder is installed into it.
     */
    public static class RecommendScreen extends GridView implements RecommendScreenCallBack, DragSource {
        private Folder mFolderManager;
        private RecommendController mController;

        public RecommendScreen(Context context) {
            super(context);
            setNumColumns(4);
        }

        public void setFolderManager(Folder folderManager) {
            mFolderManager = folderManager;
        }

        public Folder getFolderManager() {
            return mFolderManager;
        }

        void bind(RecommendController controller) {
            mController = controller;
            setAdapter(controller.getAdapter());
            setVisibility(GONE);
        }

        @Override
        public void setRecommendScreenVisibility(boolean show) {
            boolean visible = show && mController != null && mController.canRecommendScreenShow();
            if (visible) {
                mController.refresh();
            }
            setVisibility(visible ? VISIBLE : GONE);
        }

        @Override
        public void onDropBack(IDragObject dragObject) {
            if (mController != null) {
                mController.getAdapter().notifyDataSetChanged();
            }
        }

        @Override
        public long getContainerId() {
            return mController != null ? mController.getFolderInfo().id : -1;
        }

        /** A recommended app that reached the folder leaves the recommendations. */
        @Override
        public void onDragCompleted(DropTarget target, IDragObject dragObject) {
            if (mController != null) {
                mController.refresh();
            }
        }
    }
}
