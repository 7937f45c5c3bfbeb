package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.miui.home.folder.FolderIcon;
import com.miui.home.folder.FolderInfo;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;

/**
 * The layer that shows an open folder over the workspace: opens and closes the folder panel and
 * takes touches outside it as a request to close.
 */
public class FolderCling extends FrameLayout implements OnDeviceProfileChangeListener, WallpaperColorChangedListener {
    private static final long ANIM_DURATION = 250L;

    private final Folder mFolder;
    private Launcher mLauncher;
    private DragController mDragController;
    private FolderIcon mFolderAnimIcon;
    private boolean mOpened;
    private boolean mInAllApps;
    private boolean mInteractive = true;

    public FolderCling(Context context) {
        this(context, null);
    }

    public FolderCling(Context context, AttributeSet attrs) {
        super(context, attrs);
        mFolder = new Folder(context);
        addView(mFolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.Gravity.CENTER));
        setVisibility(GONE);
        setOnClickListener(v -> {
            if (mInteractive) {
                close(true);
            }
        });
    }

    public void setLauncher(Launcher launcher) {
        mLauncher = launcher;
    }

    public void setDragController(DragController dragController) {
        mDragController = dragController;
    }

    public void setInAllApps(boolean inAllApps) {
        mInAllApps = inAllApps;
    }

    public void bind(FolderInfo info) {
        mFolder.bind(info);
    }

    public Folder getFolder() {
        return mFolder;
    }

    public FolderInfo getFolderInfo() {
        return mFolder.getInfo();
    }

    /** The folder's icon, when it shows on the workspace; the open and close animations start from it. */
    public FolderIcon getFolderAnimIcon() {
        FolderInfo info = getFolderInfo();
        if (mFolderAnimIcon == null && info != null && info.getBuddyIconView() instanceof FolderIcon) {
            mFolderAnimIcon = (FolderIcon) info.getBuddyIconView();
        }
        return mFolderAnimIcon;
    }

    public void removeFolderIconAnimView() {
        mFolderAnimIcon = null;
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void open() {
        if (mOpened) {
            return;
        }
        mOpened = true;
        setVisibility(VISIBLE);
        setAlpha(0f);
        animate().alpha(1f).setDuration(ANIM_DURATION).start();
    }

    public void close(boolean animate) {
        if (!mOpened) {
            return;
        }
        mOpened = false;
        mFolder.setEditing(false);
        if (animate) {
            animate().alpha(0f).setDuration(ANIM_DURATION).withEndAction(() -> setVisibility(GONE)).start();
        } else {
            setVisibility(GONE);
        }
        removeFolderIconAnimView();
    }

    /** Back on an open folder: first ends renaming, then closes; false when nothing was open. */
    public boolean stepClose() {
        if (!mOpened) {
            return false;
        }
        if (mFolder.isEditing()) {
            mFolder.setEditing(false);
        } else {
            close(true);
        }
        return true;
    }

    public void enableInteractive(boolean enable) {
        mInteractive = enable;
        mFolder.getContent().setEnabled(enable);
    }

    /** The scale the folder panel is drawn at. */
    public float getFolmeScale() {
        return mFolder.getScaleX();
    }

    /** 1 when the folder is open in the half of a split screen, else 0. */
    public int getOpenedInHalfScreen() {
        return mLauncher != null && mLauncher.isInMultiWindowMode() && mOpened ? 1 : 0;
    }

    /** 1 when the folder is open while the launcher is minimized into a split screen, else 0. */
    public int getOpenedInMinimize() {
        return mLauncher != null && mLauncher.isInMultiWindowMode() && !mLauncher.hasWindowFocus() && mOpened ? 1 : 0;
    }

    /** The work switch shows in a folder of work apps, but not in all apps. */
    public boolean isWorkSwitchCanBeShown() {
        return !mInAllApps && getFolderInfo() != null;
    }

    /** Puts the panel back to its resting scale and alpha for the simple animation. */
    public void resetSimpleAnimSetting() {
        mFolder.setScaleX(1f);
        mFolder.setScaleY(1f);
        mFolder.setAlpha(1f);
    }

    public void onScreenSizeChanged() {
        requestLayout();
    }

    @Override
    public void onDeviceProfileChanged() {
        onScreenSizeChanged();
    }

    @Override
    public void onWallpaperColorChanged() {
        for (int i = 0; i < mFolder.getContent().getChildCount(); i++) {
            View child = mFolder.getContent().getChildAt(i);
            if (child instanceof ItemIcon) {
                ((ItemIcon) child).onWallpaperColorChanged();
            }
        }
    }
}
