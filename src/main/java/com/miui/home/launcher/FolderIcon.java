package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.miui.home.folder.FolderInfo;

/**
 * A folder's icon on the desktop: the folder's cover with previews of the first items in it. The
 * size variants lay the previews out.
 */
public abstract class FolderIcon extends ItemIcon {
    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The folder shown, which is the icon's tag. */
    public FolderInfo getFolderInfo() {
        return getTag() instanceof FolderInfo ? (FolderInfo) getTag() : null;
    }

    /** The preview images, one for each previewed item. */
    public abstract ImageView[] getPreviewArray();

    /** The cover drawn over the previews. */
    public abstract ImageView getCover();

    /** How many previews a row holds. */
    public abstract int getIconColumCount();

    public abstract void showPreview(boolean show);

    /** How far an icon grows while an item is dragged over it. */
    public static final float DEFAULT_DRAG_OVER_ANIM_SCALE = com.miui.home.folder.api.IFolderIcon.DEFAULT_DRAG_OVER_ANIM_SCALE;

    public FolderInfo mInfo;
    public final float[] mTmpPos = new float[2];
    protected Launcher mLauncher;
    protected com.miui.home.model.api.IIconCache mIconCache;
    protected android.graphics.drawable.Drawable mFolderBackground;
    protected boolean mIsDragingEnter;
    protected final com.miui.home.library.utils.AsyncTaskExecutorHelper.SerialExecutor mSerialExecutor =
            new com.miui.home.library.utils.AsyncTaskExecutorHelper.SerialExecutor("FolderIcon");

    /** Opens the folder when a dragged item has been held over the icon. */
    protected final Runnable mDragOpenFolder = () -> {
        if (mIsDragingEnter && mLauncher != null && mInfo != null && mInfo.getBuddyIconView() != null) {
            mLauncher.openFolder(mInfo, mInfo.getBuddyIconView(), com.miui.home.folder.api.IFolder.OpenFolderType.DRAG);
        }
    };

    protected final Runnable mPerformHapticRunnable =
            () -> performHapticFeedback(android.view.HapticFeedbackConstants.LONG_PRESS);

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        mInfo = tag instanceof FolderInfo ? (FolderInfo) tag : null;
        if (mLauncher == null && getContext() instanceof Launcher) {
            mLauncher = (Launcher) getContext();
        }
    }

    public abstract android.view.View getPreviewContainer();

    public abstract android.graphics.drawable.Drawable getFolderBackground();

    /** Loads the folder background for the current theme and wallpaper and shows it. */
    public void updateFolderIconBg() {
        getIconAsync(() -> getFolderIcon(mIconCache), background -> {
            mFolderBackground = background;
            setIconImageView(background, null);
        });
    }

    public void refreshBackground() {
        updateFolderIconBg();
    }

    public abstract void invalidatePreviews();

    public abstract void loadItemIcons(boolean reload);

    public abstract void dropIconIntoFolderIcon(DragObject dragObject, boolean animate);

    public abstract void onDropStart(DragObject dragObject);

    public abstract void onDragEnter(DragObject dragObject);

    public abstract void onDragOver(DragObject dragObject);

    public abstract void onDragExit(DragObject dragObject);

    public void onDropCompleted() {
        onDragExit(null);
    }

    public float[] getDragEnterAnimatorValues() {
        return new float[] {1f, DEFAULT_DRAG_OVER_ANIM_SCALE};
    }

    public float[] getDragExitAnimatorValues() {
        return new float[] {DEFAULT_DRAG_OVER_ANIM_SCALE, 1f};
    }

    /** Narrows a hit rect to the part of the icon that takes touches. */
    public abstract void setHitRect(android.graphics.Rect outRect);

    public void getVisionRect(android.graphics.Rect outRect) {
        getIconBounds(outRect);
    }

    /** Fills the rect with where the previews show on the drag layer; returns their scale. */
    public abstract float getPreviewPosition(android.graphics.Rect outRect);

    public float getPreviewHeight() {
        return getPreviewIconHeight();
    }

    public abstract float getPreviewIconHeight();

    public abstract int getPreviewCount();

    public abstract android.graphics.Bitmap getPreviewContainerSnapshot();

    /** Runs the back-to-home animation on the previews from the given path. */
    public abstract void updateBackAnim(String path);

    public abstract void onBackAnimStart();

    public abstract void onBackAnimStop();

    public abstract void resetBackAnim();

    public abstract android.graphics.drawable.Drawable getBackAnimPreviewDrawable();

    public abstract void clearAnimIconsImgData();

    /** The previews show while the folder is closed. */
    public float getFolderPreviewAlpha(boolean show) {
        return show ? 1f : 0f;
    }

    public boolean isDrawOutline() {
        return mDrawOutline;
    }

    /** Whether the item may join this folder: a shortcut other than the folder itself. */
    protected boolean isDropable(com.miui.home.model.api.ItemInfo info) {
        return info instanceof com.miui.home.data.IShortcutInfo && mInfo != null && info.id != mInfo.id;
    }

    /** Passes the removal on to the item's own icon. */
    public void onIconRemoved(com.miui.home.data.IShortcutInfo info) {
        android.view.View view = info != null ? info.getBuddyIconView() : null;
        if (view instanceof ItemIcon) {
            ((ItemIcon) view).onIconRemoved();
        }
    }

    /** The theme's folder background, or the built-in one. */
    protected android.graphics.drawable.Drawable getFolderIcon(com.miui.home.model.api.IIconCache iconCache) {
        android.graphics.drawable.Drawable themed = miui.content.res.IconCustomizer.getRawIconDrawable("icon_folder.png");
        return themed != null ? themed : getResources().getDrawable(R.drawable.icon_folder1x1, null);
    }

    /** As getFolderIcon, for a light wallpaper. */
    protected android.graphics.drawable.Drawable getFolderIconLight(com.miui.home.model.api.IIconCache iconCache) {
        android.graphics.drawable.Drawable themed = miui.content.res.IconCustomizer.getRawIconDrawable("icon_folder_light.png");
        return themed != null ? themed : getFolderIcon(iconCache);
    }

    /** Loads a drawable off the main thread and hands it to the consumer on the main thread. */
    protected void getIconAsync(java.util.function.Supplier<android.graphics.drawable.Drawable> loader,
            java.util.function.Consumer<android.graphics.drawable.Drawable> consumer) {
        mSerialExecutor.execute(() -> {
            android.graphics.drawable.Drawable drawable = loader.get();
            post(() -> consumer.accept(drawable));
        });
    }
}
