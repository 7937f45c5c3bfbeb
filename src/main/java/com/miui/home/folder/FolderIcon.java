package com.miui.home.folder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.data.IItemInfo;
import com.miui.home.data.IShortcutInfo;
import com.miui.home.data.pending.PendingItem;
import com.miui.home.dragdrop.DropTarget;
import com.miui.home.dragdrop.IDragObject;
import com.miui.home.folder.api.IFolder;
import com.miui.home.folder.api.IFolderIcon;
import com.miui.home.launcher.ItemIcon;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;
import com.miui.home.model.api.IFolderInfo;
import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.IModel;
import com.miui.home.model.api.ItemInfo;
import com.miui.home.temp_business_api.ILauncher;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import miui.content.res.IconCustomizer;

/**
 * A folder's icon on the desktop: the folder's background with previews of its first items over
 * it. A tap opens the folder; an item dragged onto it is added to the folder, and one held over it
 * long enough opens it. The size variants lay the previews out.
 */
public abstract class FolderIcon extends ItemIcon implements IFolderIcon, IFolderAnimListener, FolderIconController {
    private static final String THEME_FOLDER_BG = "icon_folder_grid_four.png";
    private static final String THEME_FOLDER_BG_LIGHT = "icon_folder_grid_four_light.png";

    public FolderInfo mInfo;
    public final float[] mTmpPos = new float[2];
    protected ILauncher mLauncher;
    protected IFolder mFolderManager;
    protected IIconCache mIconCache;
    protected Drawable mFolderBackground;
    protected boolean mIsDragingEnter;
    protected final AsyncTaskExecutorHelper.SerialExecutor mFolderPreviewSerialExecutor =
            new AsyncTaskExecutorHelper.SerialExecutor("FolderPreview");
    private final List<PendingItem> mPendingItems = new ArrayList<>();
    private boolean mNewInstallIndicator;
    private String mMessageText;
    private boolean mDrawTouchMask = true;

    /** Opens the folder when a dragged item has been held over the icon. */
    protected final Runnable mDragOpenFolder = () -> {
        if (mIsDragingEnter && mFolderManager != null && mInfo != null) {
            mFolderManager.openFolder(mInfo, this, IFolder.OpenFolderType.DRAG);
        }
    };

    protected final Runnable mPerformHapticRunnable = () -> performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Inflates a folder icon layout into the group, without binding it. */
    public static View create(int layoutResId, Activity launcher, ViewGroup group) {
        return LayoutInflater.from(launcher).inflate(layoutResId, group, false);
    }

    /** A folder icon for the folder, in the layout for its size (3x3, 2x2 or one cell). */
    public static IFolderIcon fromXml(ILauncher launcher, ViewGroup group, FolderInfo info, boolean isRecommend,
            IFolder folderManager) {
        int layout;
        if (info.itemType == 22) {
            layout = R.layout.folder_icon_2x2_9;
        } else if (info.itemType == 21) {
            layout = R.layout.folder_icon_2x2_4;
        } else {
            layout = R.layout.folder_icon;
        }
        FolderIcon icon = (FolderIcon) create(layout, (Activity) launcher, group);
        icon.mLauncher = launcher;
        icon.setup(info, folderManager);
        return icon;
    }

    public static IFolderIcon fromXml(ILauncher launcher, ViewGroup group, FolderInfo info, IFolder folderManager) {
        return fromXml(launcher, group, info, false, folderManager);
    }

    /** Binds the icon to the folder; the size variants then find their preview views. */
    public void setup(IFolderInfo info, IFolder folderManager) {
        mFolderManager = folderManager;
        if (mLauncher == null) {
            mLauncher = ILauncher.Companion.getInstance();
        }
        mIconCache = IModel.Companion.getInstance().getIconCache();
        if (info != null) {
            bindInfo((FolderInfo) info);
        }
    }

    /** Called by the size variants once their views are found: shows the folder's items. */
    protected void afterSetup(IFolderInfo info) {
        setIconImageView(getFolderBackground(), null);
        if (info != null) {
            loadItemIcons(false);
        }
    }

    private void bindInfo(FolderInfo info) {
        mInfo = info;
        setTag(info);
        info.setBuddyIconView(this);
        info.icon = this;
        setTitle(info.getTitle(getContext()));
    }

    @Override
    public void bindFolderInfo(Context context, IFolderInfo folderInfo, boolean createScale) {
        bindInfo((FolderInfo) folderInfo);
        loadItemIcons(false);
    }

    /** Shows another item in this view; a folder rebinds its previews. */
    public void rebindInfo(IItemInfo info, ViewGroup group) {
        bindInfo((FolderInfo) info);
        loadItemIcons(false);
    }

    @Override
    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    public abstract Drawable getFolderBackground();

    public abstract ViewGroup getPreviewContainer();

    public abstract int getIconColumCount();

    public abstract ImageView getCover();

    @Override
    public abstract ImageView[] getPreviewArray();

    @Override
    public abstract void showPreview(boolean show);

    @Override
    public abstract float getPreviewPosition(Rect previewRect);

    /** Fills the rect with where the previews show, relative to this view. */
    public abstract void getVisionRect(Rect rect);

    /** The height of one preview, or -1 when there is none. */
    public abstract float getPreviewIconHeight();

    @Override
    public abstract void loadItemIcons(boolean useAnim, boolean preLoad);

    /** Adds the dragged item to the folder, animating it into the previews when asked. */
    public abstract void dropIconIntoFolderIcon(IDragObject dragObject, boolean animate);

    /** Drops the pictures the previews hold for the open and close animation. */
    public abstract void clearAnimIconsImgData();

    /** Shows the previews of the folder's items again, from the folder's current contents. */
    public void loadIconPreViews(FolderInfo info) {
        if (info != mInfo) {
            bindInfo(info);
        }
        loadItemIcons(false);
    }

    /** The previews show while the folder is closed. */
    public float getFolderPreviewAlpha(boolean show) {
        return show ? 1f : 0f;
    }

    /** Whether a press darkens the icon. */
    public void enableDrawTouchMask(boolean enable) {
        mDrawTouchMask = enable;
    }

    @Override
    protected boolean isNeedDrawIconMaskOnPress() {
        return mDrawTouchMask;
    }

    public int getTopPadding(int index) {
        return getPaddingTop();
    }

    /** Whether touches on a child are hit-tested through the child's transform. */
    public boolean needTransformedTouchPointInView(float x, float y, View child, android.graphics.PointF point) {
        return false;
    }

    /** Loads a drawable off the main thread and hands it to the consumer on the main thread. */
    protected void getIconAsync(Supplier<Drawable> loader, Consumer<Drawable> consumer) {
        mFolderPreviewSerialExecutor.execute(() -> {
            Drawable drawable = loader.get();
            UiThread.INSTANCE.post(() -> consumer.accept(drawable));
        });
    }

    /** The theme's folder background, or the given default when the theme has none. */
    protected Drawable getFolderBgGridFourIcon(IIconCache iconCache, Drawable defaultBackground) {
        Drawable themed = IconCustomizer.getRawIconDrawable(THEME_FOLDER_BG);
        return themed != null ? themed : defaultBackground;
    }

    /** As getFolderBgGridFourIcon, for a light wallpaper. */
    protected Drawable getFolderBgGridFourLight(IIconCache iconCache, Drawable defaultBackground) {
        Drawable themed = IconCustomizer.getRawIconDrawable(THEME_FOLDER_BG_LIGHT);
        return themed != null ? themed : getFolderBgGridFourIcon(iconCache, defaultBackground);
    }

    /** Whether the item may be dropped into this folder: a shortcut other than the folder itself. */
    protected boolean isDropable(ItemInfo info) {
        return info instanceof IShortcutInfo && mInfo != null && info.id != mInfo.id;
    }

    /** Passes the removal on to the item's own icon in the folder's grid. */
    public void onIconRemoved(IShortcutInfo info) {
        View view = info != null ? info.getBuddyIconView() : null;
        if (view instanceof ItemIcon) {
            ((ItemIcon) view).onIconRemoved();
        }
    }

    public void updateNewInstallIndicator(boolean show) {
        if (mNewInstallIndicator != show) {
            mNewInstallIndicator = show;
            invalidate();
        }
    }

    public boolean isNewInstallIndicatorShowing() {
        return mNewInstallIndicator;
    }

    @Override
    public void setMessageImmediately(String message) {
        mMessageText = message;
        super.setMessageImmediately(message);
    }

    /** The badge text shown on the icon, or null. */
    public String getMessageText() {
        return mMessageText;
    }

    /** Removes the folder once the user has taken out its items, or all but one where that is allowed. */
    public void checkToDeleteSelf() {
        if (mInfo == null || mInfo.isOpened()) {
            return;
        }
        if (mInfo.count() == 0) {
            deleteSelf();
        } else if (mInfo.isDeletableWhenOne()) {
            removeFolderOnlyOneApp(mInfo);
        }
    }

    @Override
    public void deleteSelf() {
        if (mLauncher != null) {
            mLauncher.removeFolder(this);
        }
    }

    @Override
    public void onEmptyFolderRemoved() {
        setVisibility(GONE);
    }

    /** Replaces a folder left with one app by that app, in the folder's place. */
    @Override
    public void removeFolderOnlyOneApp(IFolderInfo folder) {
        if (folder.count() != 1 || mLauncher == null) {
            return;
        }
        FolderInfo info = (FolderInfo) folder;
        IShortcutInfo item = info.getContents().get(0);
        info.remove(item, false);
        ItemInfo itemInfo = (ItemInfo) item;
        mLauncher.getModel().moveItemInDatabase(getContext(), itemInfo, info.container, info.screenId,
                info.cellX, info.cellY);
        mLauncher.removeFolder(this);
        mLauncher.addItem(itemInfo, false);
    }

    @Override
    public void onOpen() {
        showPreview(false);
    }

    @Override
    public void onClose() {
        showPreview(true);
    }

    @Override
    public void updateFolderTitle(String title, String contentDescription) {
        setTitle(title);
        setContentDescription(contentDescription);
    }

    @Override
    public void setBlur() {
        refreshBackground();
    }

    @Override
    public boolean shouldDisableLongPressInHotSeat() {
        return mInfo != null && mInfo.isOpened();
    }

    /** Puts the icon back on its normal layer once an animation that needed another is over. */
    public void restoreFolderIconLayerType() {
        setLayerType(getDefaultLayerType(), null);
    }

    @Override
    public void onFolderAnimationStart() {
        setLayerType(LAYER_TYPE_HARDWARE, null);
    }

    @Override
    public void onFolderAnimationEnd() {
        restoreFolderIconLayerType();
    }

    @Override
    public void addPendingItem(PendingItem item) {
        mPendingItems.add(item);
        item.startPending(this);
    }

    @Override
    public void removePendingItem(PendingItem item) {
        mPendingItems.remove(item);
    }

    /** Ends every pending install shown on the icon. */
    public void finishPendingAll() {
        for (PendingItem item : new ArrayList<>(mPendingItems)) {
            item.finishPending();
        }
        mPendingItems.clear();
    }

    @Override
    public void onDropBack(IDragObject dragObject) {
        loadItemIcons(false);
    }

    @Override
    public long getContainerId() {
        return mInfo != null ? mInfo.id : -1;
    }

    @Override
    public void onDragCompleted(DropTarget target, IDragObject dragObject) {
        loadItemIcons(false);
    }

    @Override
    public boolean isDropEnabled() {
        return mInfo != null && !mInfo.isOpened();
    }

    @Override
    public boolean acceptDrop(IDragObject dragObject) {
        return dragObject.getDragInfo() instanceof ItemInfo && isDropable((ItemInfo) dragObject.getDragInfo());
    }

    @Override
    public boolean onDrop(IDragObject dragObject) {
        removeCallbacks(mDragOpenFolder);
        dropIconIntoFolderIcon(dragObject, true);
        if (mLauncher != null) {
            // The dropped item now names this folder as its container; its row says so too.
            mLauncher.getModel().updateFolderItems(getContext(), mInfo);
        }
        return true;
    }

    @Override
    public void onDropCompleted() {
        mIsDragingEnter = false;
    }

    @Override
    public void onDragOver(IDragObject dragObject) {
    }

    @Override
    public DropTarget getDropTargetDelegate(IDragObject dragObject) {
        return null;
    }

    @Override
    public View getHitView() {
        return getIconContainer();
    }

    @Override
    public DropTarget.OnDropAnnounce getOnDropAnnounce() {
        return null;
    }
}
