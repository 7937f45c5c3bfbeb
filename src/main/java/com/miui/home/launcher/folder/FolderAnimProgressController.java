/*
 * Drives a Folme value from 0 to 1 on folder open, or from 1 to 0 on close, and forwards each
 * progress value to a callback. initProgressListener first reads the screen positions of the
 * folder icon and the grid, then picks a progress threshold from where the icon sits relative to
 * the grid and builds the animation config. startListenerProgress then runs the animation with
 * that config. Once progress crosses the threshold, grid child clipping is switched once through
 * FolderAnimListener: on when opening, off when closing.
 */
package com.miui.home.launcher.folder;

import android.graphics.Rect;

import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.FolderGridView;
import com.miui.home.launcher.FolderIcon;
import com.miui.home.common.utils.DeviceLevelUtils;

import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

public class FolderAnimProgressController {
    private Rect mFolderGridViewRect;
    private Rect mFolderIconRect;
    /**
     * Progress thresholds for switching the clip. These are static, so initAnimRate changes them
     * for every instance.
     */
    private static float DEFAULT_REGION = 0;
    private static float UPPER_REGION = 0.97f;
    private static float LOWER_REGION = 0.65f;
    private static float CENTRAL_REGION = 0.93f;
    private final String ANIM_PROGRESS = "folderAnimProgress";

    private final int[] mFolderIconLoc = new int[2];
    private final int[] mFolderGridViewLoc = new int[2];
    private FolderIcon mFolderIcon;
    private FolderGridView mFolderGridView;

    private float mCurrentRegion = 0;
    private AnimConfig animConfig;

    private FolderAnimListener listener;
    private final FolderCling mFolderCling;

    public FolderAnimProgressController(FolderCling cling) {
        mFolderCling = cling;
    }

    protected void initAnimRate() {
        // Later tier checks overwrite earlier ones; if none match, the starting values stay in
        // place.
        if (DeviceLevelUtils.isHighAnimationRate()) {
            UPPER_REGION = 0.97f;
            CENTRAL_REGION = 0.95f;
            LOWER_REGION = 0.65f;
        }
        if (DeviceLevelUtils.isMiddleAnimationRate()) {
            UPPER_REGION = 0.96f;
            CENTRAL_REGION = 0.94f;
            LOWER_REGION = 0.5f;
        }
        if (DeviceLevelUtils.isLowAnimationRate()) {
            UPPER_REGION = 0.95f;
            CENTRAL_REGION = 0.8f;
            LOWER_REGION = 0.4f;
        }
    }

    /**
     * This must run before startListenerProgress, because it builds animConfig and sets the region
     * used by the update listener.
     */
    public void initProgressListener(float scaleToLauncher, FolderAnimListener listener, boolean isOpen, boolean isfolderShownInCenterEnabled) {
        this.listener = listener;
        calcFolderIconRegion(scaleToLauncher, isfolderShownInCenterEnabled);
        setListenerAnimParams(isOpen);
    }

    private void calcFolderIconRegion(float scaleToLauncher, boolean isfolderShownInCenterEnabled) {
        setViewLocation();
        setGridViewAndFolderIconRect(scaleToLauncher);
        // The centred-folder setting overrides position, and an icon in none of the three
        // positions also falls back to the central threshold.
        if (isfolderShownInCenterEnabled) {
            mCurrentRegion = CENTRAL_REGION;
        } else if (isIconInGridView()) {
            mCurrentRegion = DEFAULT_REGION;
        } else if (isIconAboveGridView()) {
            mCurrentRegion = UPPER_REGION;
        } else if (isBelowGridView()) {
            mCurrentRegion = LOWER_REGION;
        } else {
            mCurrentRegion = CENTRAL_REGION;
        }
    }

    private void setGridViewAndFolderIconRect(float scaleToLauncher) {
        // The icon rect is one pixel tall, so the contains test only checks that its top edge and
        // scaled width lie inside the grid.
        mFolderIconRect = new Rect(
                mFolderIconLoc[0],
                mFolderIconLoc[1],
                (int) (mFolderIconLoc[0] + mFolderIcon.getIconImageView().getWidth() * scaleToLauncher),
                mFolderIconLoc[1] + 1);

        mFolderGridViewRect = new Rect(
                mFolderGridViewLoc[0],
                mFolderGridViewLoc[1],
                (int) (mFolderGridViewLoc[0] + mFolderGridView.getWidth() * scaleToLauncher),
                (int) (mFolderGridViewLoc[1] + mFolderGridView.getHeight() * scaleToLauncher));
    }

    private boolean isIconInGridView() {
        return mFolderGridViewRect.contains(mFolderIconRect);
    }

    private boolean isIconAboveGridView() {
        return mFolderIconLoc[1] < mFolderGridViewLoc[1];
    }

    private boolean isBelowGridView() {
        // Uses unscaled heights: the icon counts as below when its top lies lower than the grid
        // bottom minus one icon height.
        return mFolderGridViewLoc[1] + mFolderGridView.getHeight() - mFolderIcon.getHeight() < mFolderIconLoc[1];
    }

    private void setViewLocation() {
        mFolderIcon = mFolderCling.getFolderInfo().getBuddyIconView();
        mFolderGridView = mFolderCling.getFolder().getContent();

        mFolderIcon.getLocationOnScreen(mFolderIconLoc);
        mFolderGridView.getLocationOnScreen(mFolderGridViewLoc);
    }

    private void setListenerAnimParams(boolean isOpen) {
        float init = isOpen ? 0 : 1;
        // Setting the start value first means the animation always begins at 0 for open or 1 for
        // close.
        Folme.useValue(this).setTo(ANIM_PROGRESS, init);
        TransitionListener listener = new TransitionListener() {
            private boolean mClipSwitched;

            @Override
            public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                super.onUpdate(target, updateList);
                UpdateInfo info = UpdateInfo.findByName(updateList, ANIM_PROGRESS);
                if (info != null) {
                    float progress = info.getFloatValue();
                    if (mFolderAnimProgressCallBack != null) {
                        mFolderAnimProgressCallBack.onUpdate(progress);
                    }
                    // Clipping is set once; later updates only reach the progress callback.
                    if (mClipSwitched) {
                        return;
                    }
                    // With DEFAULT_REGION 0, opening switches clipping on at the first update.
                    if (isOpen && progress >= mCurrentRegion) {
                        FolderAnimProgressController.this.listener.setClipGridViewChild(true);
                        mClipSwitched = true;
                    } else if (!isOpen && progress < mCurrentRegion) {
                        FolderAnimProgressController.this.listener.setClipGridViewChild(false);
                        mClipSwitched = true;
                    }
                }
            }
        };

        // animConfig keeps this listener, so each later start reuses the isOpen captured here.
        animConfig = new AnimConfig()
                .setEase(EaseManager.getStyle(-2, 0.95f, 0.32f))
                .addListeners(listener);
    }

    private FolderAnimProgressCallBack mFolderAnimProgressCallBack;

    public void startListenerProgress(boolean isOpen, FolderAnimProgressCallBack callBack) {
        float to = isOpen ? 1 : 0;
        // The callback is stored before the animation starts, so the first update already reaches
        // it.
        mFolderAnimProgressCallBack = callBack;
        Folme.useValue(this).to(ANIM_PROGRESS, to, animConfig);
    }


    /**
     * Receives every progress value, including those after the clip switch.
     */
    interface FolderAnimProgressCallBack {
        void onUpdate(float progress);
    }
}
