/*
 * Builds and runs the spring animations that open and close a launcher folder, covering four
 * groups of views: the folder title, the folder icon background and cover, the small preview
 * images of the animated folder icon, and the item views of the opened grid. startFolderAnim is
 * the single entry point. It tunes the spring constants, captures the views from the FolderCling
 * and derives edit-mode and icon scales. It then fills one FolmeAnimation list per group and
 * starts them all in startAnim. Screen positions recorded while opening (preview start points,
 * title start, grid end points) are read again while closing, so a close relies on state left by
 * the open before it. mFolderIconLocMap ties each preview index to the grid index it flies to or
 * from, and the static gridAnimCount counts grid springs down until the last one ends and
 * folderAnimEnd notifies the folder.
 */
package com.miui.home.launcher.folder;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.miui.home.R;
import com.miui.home.launcher.CloudShortcutIcon;
import com.miui.home.icon.DesktopIcon;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.FolderCling;
import com.miui.home.launcher.FolderGridView;
import com.miui.home.folder.FolderIcon;
import com.miui.home.folder.FolderIcon2x2;
import com.miui.home.folder.FolderIcon2x2_9;
import com.miui.home.folder.FolderInfo;
import com.miui.home.launcher.IShortcutIcon;
import com.miui.home.launcher.Launcher;
import com.miui.home.icon.LauncherIconImageView;
import com.miui.home.launcher.LauncherSoscController;
import com.miui.home.launcher.ProgressShortcutIcon;
import com.miui.home.launcher.ShortcutsAdapter;
import com.miui.home.launcher.Workspace;
import com.miui.home.launcher.anim.FolmeAnimation;
import com.miui.home.launcher.common.BlurUtilities;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.launcher.sosc.module.SoscEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import miuix.animation.base.AnimConfig;
import miuix.animation.base.AnimSpecialConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.property.ViewProperty;

public class FolderAnimController {
    private final String TAG = "FolderAnimController";
    /**
     * Spring tuning values: base response, the response added per grid row and per column, the
     * alpha delay step and the damping. initAnimRate overwrites them for each device animation
     * rate class, so these initial values hold only while no rate class has matched.
     */
    private float BASE_RESPONSE = 0.3f;
    private float ROW_RES_DIFF = 0.015f;
    private float ALPHA_DIFF = 15.0f;
    private float COL_RES_DIFF = 0.01f;
    /**
     * Cap on how many grid children get animations; setupView replaces it with the grid's maximum
     * row count times 3.
     */
    private int DISPLAY_COUNT_MAX = 15;
    private float DAMPING = 0.95f;
    private float DAMPING_NORMAL = 0.95f;
    private float RESPONSE_NORMAL = 0.32f;
    /**
     * Ease factors passed to AnimSpecialConfig.setEase for the opening title alpha, the preview,
     * the grid items and the closing alpha curves.
     */
    private float OPEN_TITLE_ALPHA_FACTORS = 200.0f;
    private float FOLDER_PREVIEW_FACTORS = 100.0f;
    private float FOLDER_GRID_FACTORS = 150.0f;
    private float CLOSE_TITLE_ALPHA_FACTORS = 50.0f;
    /**
     * Delay for the background alpha on close. startFolderIconBgFolmeAnimation sets it to 0 on the
     * default icon style path, and it stays 0 until initAnimRate matches a rate class again.
     */
    private long BG_CLOSE_DELAY = 100;
    /**
     * One list per animated group, each cleared and refilled on every startFolderAnim: the title
     * in preIconTitleAnim, the background in preIconBgAnim, the previews in setupView and the grid
     * in resetGridAnimData. cancelFolderAnim and skipToEnd act on all four.
     */
    private List<FolmeAnimation> mTitleSpringAnimList = new ArrayList<>();
    private List<FolmeAnimation> mBgSpringAnimList = new ArrayList<>();
    private List<FolmeAnimation> mFolderIconSpringAnimList = new ArrayList<>();
    private List<FolmeAnimation> mGridIconSpringAnimList = new ArrayList<>();
    /**
     * Key is a preview index in the folder icon, value is the grid child index that preview maps
     * to; filled by initIconLoc and inverted by getIconIndex.
     */
    private Map<Integer, Integer> mFolderIconLocMap = new HashMap<>();
    private ShortcutsAdapter mAdapter;
    /**
     * Screen position of each preview image recorded while opening, keyed by preview index. It is
     * cleared only when an open starts, and read on close to find how far the desktop icon has
     * moved since then.
     */
    HashMap<Integer, Integer> mFolderIconStartX = new HashMap<>();
    HashMap<Integer, Integer> mFolderIconStartY = new HashMap<>();
    private FolderIcon mFolderIconAnimView;
    private FolderIcon mFolderDesktopIcon;
    /**
     * Preview images of the desktop folder icon passed to startFolderAnim; they are the close
     * targets and the open start points for mapped grid items.
     */
    private ImageView[] mDesktopImageViews;
    private int mFolderColumnCount;
    private Launcher mLauncher;
    private float mFolmeScale;
    /**
     * mNormalEditScale is the workspace screen ratio while in normal editing mode and 1 otherwise.
     * mQuickEditScale is the quick-edit ratio for folders outside the hotseat. mSpecialCloseScale
     * corrects for an editing mode that changed between open and close (see initEditScale).
     */
    private float mNormalEditScale;
    private float mQuickEditScale;
    private float mSpecialCloseScale;
    /**
     * True only for a folder that qualifies for the simple animation when the caller did not force
     * the normal one. In that mode background springs are skipped and preview springs jump to
     * their end.
     */
    private boolean mIsUseSimpleAnim;
    private float mNormalScaleX = 1;
    private float mNormalScaleY = 1;
    /**
     * Ratio between grid icon and preview size used for the last mapped preview. initScale sets it
     * to the normal X scale on open, and addOpenFolderPreViewAnim replaces it for the last item.
     */
    private float mSmallIconScale = 1;
    private int mPreViewHeight = 0;
    private int mGridViewItemHeight = 0;
    private FolderInfo mAnimaFolderInfo;
    private FolderGridView mAnimaFolderGridView;
    /**
     * Index of the last preview mapped one-to-one to a grid item, as returned by initIconLoc;
     * preview slots after it are handled as small exposed icons.
     */
    private int mLastItemIndex = 0;
    /**
     * Static, so it is shared by every controller. GridItemTransitionListener adds progress icons
     * here in simple mode, and handleEnd clears the list once the last grid animation ends.
     */
    private static final List<ProgressShortcutIcon> mProgressShortcutIconList = new ArrayList<>();
    /**
     * Distance in screen pixels the desktop folder icon moved between the open and the close.
     * preIconTitleAnim computes it on close; it is zero during an open.
     */
    private int mAnimOffsetLocX = 0;
    private int mAnimOffsetLocY = 0;
    private int mDisplayChildCount = 0;
    private int[] mTargetLoc = new int[2];
    private int[] mStartLoc = new int[2];
    private int[] mSmallIconLoc = new int[2];
    private int[] mSmallDeskLoc = new int[2];
    private int[] mDesktopLoc = new int[2];
    private final Rect mFolderIconChildRect = new Rect();
    private int[] mLastIconParams = new int[2];
    private int[] mRealIconLoc = new int[2];
    private int[] mFolderBgLoc = new int[2];
    private int[] mFolderTitleLoc = new int[2];
    private int[] mDesktopBgStartLoc = new int[2];
    /**
     * Screen position of the animated folder icon image at open time, the point the title returns
     * to on close.
     */
    int mTitleStartX = 0;
    int mTitleStartY = 0;
    private int[] bgLoc = new int[2];
    private int[] folderGridLoc = new int[2];
    /**
     * Grid start position of the last mapped preview, used as the start point of exposed items in
     * big folders; zero means it was never set.
     */
    private int mLastPreViewX = 0;
    private int mLastPreViewY = 0;

    /**
     * Screen position of each grid item's icon at its resting place, keyed by grid index; cleared
     * on open and read by setCloseGridItemAnim.
     */
    private HashMap<Integer, Integer> mEndLocX = new HashMap<>();
    private HashMap<Integer, Integer> mEndLocY = new HashMap<>();
    private FolderCling mFolderCling;
    private int[] mGridStartLoc = new int[2];
    private int[] mGridEndLoc = new int[2];
    private int[] mExposedStartLoc = new int[2];
    private float[] mExposedPivot = new float[2];
    /**
     * Holds the spring response at index 0 and the start delay at index 1 for the grid item being
     * prepared, rewritten by initFolmeAnimParams for each item.
     */
    float[] mFolmeGridItemParams = new float[2];
    private FolderAnimListener folderAnimListener;
    /**
     * Number of grid animations still running, shared across instances; setFolderAnimListener sets
     * it and each listener's handleEnd decrements it.
     */
    private static volatile int gridAnimCount = 0;
    private boolean folderIsOpen = false;
    private static final int NORMAL_EDIT_STATE_INIT = 0;
    /**
     * Counts editing-mode changes around a folder session. initAnimState sets it to 0 on open,
     * then initEditScale adds 1 on open and subtracts 1 on close while the workspace is in normal
     * editing mode. Opening and closing both in that mode gives 0, opening in it and closing
     * outside leaves 1, and opening outside and closing in it gives -1.
     */
    int mNormalEditModeCloseState = 0;
    private final FolderAnimProgressController mFolderAnimProgressController;

    public FolderAnimController(FolderCling mFolderCling, Launcher mLauncher) {
        // The progress controller works on the same FolderCling and reports overall animation
        // progress to the callback set in startFolderAnim.
        mFolderAnimProgressController = new FolderAnimProgressController(mFolderCling);
        this.mFolderCling = mFolderCling;
        this.mLauncher = mLauncher;
    }

    /**
     * The three rate checks are separate ifs, so when more than one reports true the later branch
     * wins: low overrides middle, which overrides high.
     */
    protected void initAnimRate() {
        if (DeviceLevelUtils.isHighAnimationRate()) {
            BASE_RESPONSE = 0.28f;
            RESPONSE_NORMAL = 0.32f;
            ROW_RES_DIFF = 0.02f;
            COL_RES_DIFF = 0.02f;
            ALPHA_DIFF = 5.0f;
            DAMPING_NORMAL = 1.0f;
            DAMPING = 1.0f;
            BG_CLOSE_DELAY = 120;
        }
        if (DeviceLevelUtils.isMiddleAnimationRate()) {
            BASE_RESPONSE = 0.28f;
            RESPONSE_NORMAL = 0.3f;
            ROW_RES_DIFF = 0.012f;
            COL_RES_DIFF = 0.012f;
            ALPHA_DIFF = 5.0f;
            DAMPING_NORMAL = 0.95f;
            DAMPING = 0.95f;
            BG_CLOSE_DELAY = 100;
        }
        if (DeviceLevelUtils.isLowAnimationRate()) {
            BASE_RESPONSE = 0.24f;
            RESPONSE_NORMAL = 0.25f;
            ROW_RES_DIFF = 0.005f;
            COL_RES_DIFF = 0.005f;
            ALPHA_DIFF = 5.0f;
            DAMPING_NORMAL = 0.9f;
            DAMPING = 0.9f;
            BG_CLOSE_DELAY = 80;
        }
    }


    /**
     * Acts only on close. It reloads the preview images into the animated folder icon unless the
     * simple close runs. When a simple-capable folder is forced to the normal animation, it also
     * resets the cling's simple settings.
     */
    private void setAnimPreStatus(boolean isOpen, FolderIcon icon, boolean useNormalAnim) {
        if (isOpen || icon == null) {
            return;
        }
        if (mAnimaFolderGridView == null) {
            return;
        }
        boolean isUseSimpleCloseAnim = isUseSimpleAnim(icon) && !useNormalAnim;
        if (icon.getFolderInfo() != null && mFolderCling.getFolderAnimIcon() != null) {
            if (!isUseSimpleCloseAnim) {
                mFolderCling.getFolderAnimIcon().loadIconPreViews(icon.getFolderInfo());
            }
        }

        if (isUseSimpleAnim(icon) && useNormalAnim) {
            mFolderCling.resetSimpleAnimSetting();
        }
    }

    /**
     * The call order matters. mIsUseSimpleAnim must be set before setupView, because initIconLoc
     * and the progress listener read it. setupView resets mNormalEditModeCloseState before
     * initEditScale adjusts it. All scales must be known before preFolderAnim builds the springs
     * that startAnim then starts.
     */
    public void startFolderAnim(boolean isOpen, FolderIcon folderIcon, int[] params, boolean useNormalAnim) {
        // Without the animated folder icon nothing is prepared and no listener is notified.
        if (mFolderCling.getFolderAnimIcon() == null) {
            return;
        }
        mFolderAnimProgressController.initAnimRate();
        initAnimRate();
        setIsUseSimpleAnimStatus(folderIcon, useNormalAnim);
        setupView(isOpen, folderIcon);
        setAnimPreStatus(isOpen, folderIcon, useNormalAnim);
        initEditScale(isOpen, folderIcon);
        resetScale(isOpen);
        preFolderAnim(isOpen, folderIcon, params);
        Log.d(TAG, "startFolderAnim");
        // Runs on every progress update. Once progress passes 0.5, each collected progress icon
        // shows its download state on open and hides it on close, and the same call repeats for
        // each later update.
        mFolderAnimProgressController.startListenerProgress(isOpen, (progress) -> {
            for (int i = 0; i < mProgressShortcutIconList.size(); i++) {
                if (progress > 0.5f) {
                    mProgressShortcutIconList.get(i).setMamlDownloadVisibility(isOpen);
                }
            }
        });
        startAnim();
    }

    public boolean isUseSimpleAnim() {
        return mIsUseSimpleAnim;
    }

    private void setIsUseSimpleAnimStatus(FolderIcon folderIcon, boolean useNormalAnim) {
        mIsUseSimpleAnim = isUseSimpleAnim(folderIcon) && !useNormalAnim;
    }

    /**
     * The title goes first, because on close it computes mAnimOffsetLocX/Y, which the background
     * and preview close targets use. Previews go before the grid, because they set
     * mSmallIconScale, mLastIconParams and the recorded start points that the grid items read.
     */
    private void preFolderAnim(boolean isOpen, FolderIcon folderIcon, int[] params) {
        preIconTitleAnim(isOpen, mFolderIconAnimView, mFolderCling.getFolder().getHeader(), folderIcon);
        preIconBgAnim(isOpen, mFolderIconAnimView, mFolderCling.getFolder().getContent());
        preFolderIconAnim(isOpen, folderIcon);
        preFolderGridAnim(isOpen, params);
    }


    /**
     * In simple mode the background springs never start and the preview springs jump straight to
     * their end values, so only the title and grid items visibly move.
     */
    private void startAnim() {
        Log.d(TAG, "do startFolderAnim");
        for (int j = 0; j < mTitleSpringAnimList.size(); j++) {
            mTitleSpringAnimList.get(j).start();
        }
        if (!mIsUseSimpleAnim) {
            for (int l = 0; l < mBgSpringAnimList.size(); l++) {
                mBgSpringAnimList.get(l).start();
            }
        }
        Log.d(TAG, "PreView AnimIconCount: " + mFolderIconSpringAnimList.size());

        for (int k = 0; k < mFolderIconSpringAnimList.size(); k++) {
            if (mIsUseSimpleAnim) {
                mFolderIconSpringAnimList.get(k).skipToEndStateImmediately();
            } else {
                mFolderIconSpringAnimList.get(k).start();
            }
        }
        Log.d(TAG, "GridItem AnimIconCount: " + mGridIconSpringAnimList.size());
        for (int i = 0; i < mGridIconSpringAnimList.size(); i++) {
            mGridIconSpringAnimList.get(i).start();
        }
    }

    /**
     * Each mapped preview either gets its own spring toward or from its grid item or, when its
     * grid index is beyond the current child count, is hidden at once. The loop after it covers
     * preview slots past mLastItemIndex: on open they shrink and fade while moving by the last
     * item's offset, and on close they return from their own offsets.
     */
    public void preFolderIconAnim(boolean isOpen, FolderIcon folderIcon) {
        resetFolderPreviewParams();
        ImageView[] mIconImageViews = mFolderIconAnimView.getPreviewArray();
        Set<Integer> iconLocMAp = mFolderIconLocMap.keySet();
        // Preview indices at or beyond the shorter of the two preview arrays are skipped, so both
        // arrays can be indexed below.
        int previewCount = Math.min(mIconImageViews.length, mDesktopImageViews.length);
        for (Integer iconIndex : iconLocMAp) {
            int gridIconIndex = mFolderIconLocMap.get(iconIndex);
            float targetResponse = getPreViewOpenResponse(gridIconIndex);
            if (iconIndex >= previewCount) {
                continue;
            }
            if (gridIconIndex >= mAnimaFolderGridView.getChildCount()) {
                mIconImageViews[iconIndex].setAlpha(0);
                continue;
            }
            ImageView mPreView = mIconImageViews[iconIndex];
            prepFolderPreviewState(gridIconIndex, mPreView, iconIndex);
            addFolderPreviewFolme(isOpen, iconIndex, targetResponse, mPreView);
            // Writes mLastIconParams only for mLastItemIndex, so the map's iteration order does
            // not change what the loop below uses.
            setLastPreviewParams(isOpen, iconIndex);
        }
        // If folder has exposed icon,the icon need return to small icon size
        for (int smallIconIndex = mLastItemIndex + 1; smallIconIndex < mIconImageViews.length; smallIconIndex++) {
            ImageView preImg = mIconImageViews[smallIconIndex];
            // Stops at the first slot with no desktop preview or no recorded start point; the
            // slots after it get no spring.
            if (!initSmallIconLoc(isOpen, preImg, smallIconIndex)) {
                break;
            }
            // On close each slot moves by its own offset from initSmallIconLoc; on open it moves
            // by the last item's offset. The offset is adjusted for split-screen layouts, then
            // scaled by getRealScale.
            addCloseFolderPreViewAnim(isOpen, preImg, getDesktopIconLocX(mLastIconParams[0]) * getRealScale(), getDesktopIconLocY(mLastIconParams[1]) * getRealScale());
        }
    }

    /**
     * Response grows by ROW_RES_DIFF per row, capped at cellCountY - 1 rows, and by COL_RES_DIFF
     * per column. With the default constants, 3 columns and at least 3 rows, index 7 is row 2,
     * column 1: 0.3 + 2 × 0.015 + 1 × 0.01 = 0.34.
     */
    protected float getPreViewOpenResponse(int iconIndex) {
        return BASE_RESPONSE +
                Math.min(DeviceConfig.getCellCountY() - 1, iconIndex / mFolderColumnCount) * ROW_RES_DIFF +
                ((iconIndex % mFolderColumnCount) * COL_RES_DIFF);
    }

    /**
     * Zeroed so that, if the last mapped preview is never reached, the exposed small icons use a
     * zero offset rather than one left from the previous run.
     */
    private void resetFolderPreviewParams() {
        mLastIconParams[0] = 0;
        mLastIconParams[1] = 0;
        mRealIconLoc[0] = 0;
        mRealIconLoc[1] = 0;
    }

    /**
     * Pivot at the top-left corner because the translations are computed from top-left screen
     * positions; with any other pivot, scaling would shift the corner away from the target.
     */
    private void prepFolderPreviewState(int gridIconIndex, ImageView mPreView, Integer iconIndex) {
        DesktopIcon icon = mAnimaFolderGridView.getChildView(gridIconIndex);
        calcFolderPreviewTargetPos(icon, mPreView);
        mPreView.setPivotX(0);
        mPreView.setPivotY(0);
    }

    /**
     * On open the start point is recorded for the later close. On close the preview is first
     * snapped onto its grid item's icon and then sent back toward the desktop preview position.
     */
    private void addFolderPreviewFolme(boolean isOpen, Integer iconIndex, float targetResponse, ImageView preView) {
        ImageView desktopPreView = mDesktopImageViews[iconIndex];
        if (isOpen) {
            mFolderIconStartX.put(iconIndex, mStartLoc[0]);
            mFolderIconStartY.put(iconIndex, mStartLoc[1]);
            addOpenFolderPreViewAnim(targetResponse, preView, iconIndex);
        } else {
            updateFolderIconImgViewLoc(preView);
            calcRealCloseLoc(iconIndex, desktopPreView);
            addCloseFolderPreViewAnim(false, preView, mRealIconLoc[0] * getRealScale(), mRealIconLoc[1] * getRealScale());
        }
    }

    /**
     * getLocationOnScreen includes the current translation, so adding target minus current
     * position moves the view exactly onto the target. For example, target x 300, current x 250
     * and translation 10 give a new translation of 60.
     */
    private void updateFolderIconImgViewLoc(ImageView preView) {
        int[] viewLoc = new int[2];
        preView.getLocationOnScreen(viewLoc);
        preView.setTranslationX(preView.getTranslationX() + mTargetLoc[0] - viewLoc[0]);
        preView.setTranslationY(preView.getTranslationY() + mTargetLoc[1] - viewLoc[1]);
    }

    /**
     * Converts a screen-pixel offset into a translation on the animated view. With state 0 it
     * divides by both the Folme scale and the edit scale; for example, Folme scale 0.9 and edit
     * scale 0.8 give 1 / 0.72 ≈ 1.39. A negative state ignores the edit scale, and a positive one
     * uses mSpecialCloseScale / mFolmeScale.
     */
    private float getRealScale() {
        return mNormalEditModeCloseState < NORMAL_EDIT_STATE_INIT ? 1.0f / mFolmeScale :
                mNormalEditModeCloseState > NORMAL_EDIT_STATE_INIT ?
                        mSpecialCloseScale / mFolmeScale : 1.0f / (mFolmeScale * mNormalEditScale);
    }

    /**
     * When the icon reports a location, its left and top are used as they are. Otherwise the icon
     * bounds inside the view are added to the view's visible rect origin to get a screen position.
     * mStartLoc is the preview's own current screen position.
     */
    private void calcFolderPreviewTargetPos(DesktopIcon icon, ImageView mPreView) {
        if (icon.getIconLocation() != null) {
            mTargetLoc[0] = icon.getIconLocation().left;
            mTargetLoc[1] = icon.getIconLocation().top;
        } else {
            Rect desktopIconBounds = new Rect();
            icon.getIconBounds(desktopIconBounds);
            mTargetLoc[0] = desktopIconBounds.left;
            mTargetLoc[1] = desktopIconBounds.top;

            desktopIconBounds.setEmpty();
            icon.getView().getGlobalVisibleRect(desktopIconBounds);
            mTargetLoc[0] += desktopIconBounds.left;
            mTargetLoc[1] += desktopIconBounds.top;
        }
        mPreView.getLocationOnScreen(mStartLoc);
    }

    /**
     * Falls back to the title offset when this preview has no recorded start. Otherwise it uses
     * how far the desktop preview now is from where this preview started, adjusted for
     * split-screen layouts.
     */
    private void calcRealCloseLoc(int iconIndex, ImageView desktopPreView) {
        mRealIconLoc[0] = mAnimOffsetLocX;
        mRealIconLoc[1] = mAnimOffsetLocY;
        if (mFolderIconStartX.get(iconIndex) != null) {
            desktopPreView.getLocationOnScreen(mDesktopLoc);
            mRealIconLoc[0] = getDesktopIconLocX(mDesktopLoc[0]) - mFolderIconStartX.get(iconIndex);
            mRealIconLoc[1] = getDesktopIconLocY(mDesktopLoc[1]) - mFolderIconStartY.get(iconIndex);
        }
    }

    /**
     * Keeps the last mapped item's offset so the exposed small icons after it can follow the same
     * path: target minus start on open, the close offset on close.
     */
    private void setLastPreviewParams(boolean isOpen, Integer iconIndex) {
        if (iconIndex == mLastItemIndex) {
            if (isOpen) {
                mLastIconParams[0] = mTargetLoc[0] - mStartLoc[0];
                mLastIconParams[1] = mTargetLoc[1] - mStartLoc[1];
            } else {
                mLastIconParams[0] = mRealIconLoc[0];
                mLastIconParams[1] = mRealIconLoc[1];
            }
        }
    }

    /**
     * On open it records the slot's start position. On close it computes the slot's offset to the
     * matching desktop preview into mLastIconParams. It returns false when the desktop icon has no
     * preview for this slot or no start was recorded, which ends the caller's loop.
     */
    private boolean initSmallIconLoc(boolean isOpen, ImageView preImg, int smallIconIndex) {
        if (isOpen) {
            preImg.getLocationOnScreen(mSmallIconLoc);
            mFolderIconStartX.put(smallIconIndex, mSmallIconLoc[0]);
            mFolderIconStartY.put(smallIconIndex, mSmallIconLoc[1]);
        } else {
            if (isExposedSmallIconChange(smallIconIndex)) {
                return false;
            }
            preImg.setPivotX(0);
            preImg.setPivotY(0);
            mDesktopImageViews[smallIconIndex].getLocationOnScreen(mSmallDeskLoc);
            mLastIconParams[0] = mSmallDeskLoc[0] - mFolderIconStartX.get(smallIconIndex);
            mLastIconParams[1] = mSmallDeskLoc[1] - mFolderIconStartY.get(smallIconIndex);
        }
        return true;
    }

    // True when the desktop icon has no preview or no recorded start location at this index
    private boolean isExposedSmallIconChange(int smallIconIndex) {
        return mDesktopImageViews.length <= smallIconIndex || mFolderIconStartX.get(smallIconIndex) == null;
    }

    /**
     * The title starts at the folder icon image on open and grows into place. On close it shrinks
     * back to the position recorded at open, shifted by how far the desktop icon has moved since.
     */
    private void preIconTitleAnim(boolean isOpen, FolderIcon folderIconAnimView, View animHeader, FolderIcon folderDesktopIcon) {
        mTitleSpringAnimList.clear();
        LauncherIconImageView folderIconImg = folderIconAnimView.getIconImageView();
        initTitleState(isOpen, animHeader);
        // Read after initTitleState has cleared the header's translation; screen locations include
        // translation, so reading earlier would skew the title offsets.
        folderIconImg.getLocationOnScreen(mFolderBgLoc);
        animHeader.getLocationOnScreen(mFolderTitleLoc);
        folderDesktopIcon.getIconImageView().getLocationOnScreen(mDesktopBgStartLoc);
        mAnimOffsetLocX = 0;
        mAnimOffsetLocY = 0;
        if (isOpen) {
            mTitleStartX = mFolderBgLoc[0];
            mTitleStartY = mFolderBgLoc[1];
            // Puts the header at scale 0 on top of the folder icon image; its spring then grows it
            // to scale 1 at zero translation.
            preAnimState(animHeader, 0, 0, mFolderBgLoc[0] - mFolderTitleLoc[0], mFolderBgLoc[1] - mFolderTitleLoc[1]);
            addFolderTitleFolmeAnimation(animHeader, getTitleDamping(), true);
        } else {
            // Example: a desktop icon now at x 220 after split-screen adjustment with a title
            // start of 200 gives an offset of 20 pixels, which is added to every close target.
            mAnimOffsetLocX = getDesktopIconLocX(mDesktopBgStartLoc[0]) - mTitleStartX;
            mAnimOffsetLocY = getDesktopIconLocY(mDesktopBgStartLoc[1]) - mTitleStartY;
            Log.i(TAG, "offsetX: " + mAnimOffsetLocX + ", offsetY: " + mAnimOffsetLocY);
            addFolderTitleFolmeAnimation(animHeader, DAMPING_NORMAL, false);
        }
    }

    protected float getTitleDamping() {
        return DAMPING;
    }

    /**
     * Adjusts a desktop X position for split-screen states reported by SoscEvent. It adds the
     * cling's half-screen offset when that offset matches the current state, or subtracts the
     * split bounds' left edge when the folder was opened normally. For example, x 100 with an
     * offset of 540 and state -1 gives 640.
     */
    private int getDesktopIconLocX(final int desktopLocX) {
        int openedInHalfScreen = mFolderCling.getOpenedInHalfScreen();
        SoscEvent soscEvent = LauncherSoscController.getInstance().getSoscEvent();
        if (isHalfStateOpen(openedInHalfScreen, soscEvent)) {
            return desktopLocX + openedInHalfScreen;
        }
        // Normal open folder,then sosc state is half left closed (or half left is hidden)
        if (isNormalOpenAndHalfLeftClose(openedInHalfScreen, soscEvent)) {
            return desktopLocX - soscEvent.bounds.left;
        }
        return desktopLocX;
    }

    private boolean isNormalOpenAndHalfLeftClose(int openedInHalfScreen, SoscEvent soscEvent) {
        return openedInHalfScreen == 0 && !soscEvent.isMinimized && soscEvent.state == 0;
    }

    /**
     * Any one of three combinations counts: a positive offset with state -1, a positive offset
     * with state 1 when not minimized, or a negative offset with state 0 when not minimized.
     */
    private boolean isHalfStateOpen(int openedInHalfScreen, SoscEvent soscEvent) {
        boolean leftHalfOpen = openedInHalfScreen > 0 && soscEvent.state == -1;
        boolean rightHalfOpen = openedInHalfScreen > 0 && !soscEvent.isMinimized &&
                soscEvent.state == 1;
        boolean folderHalfOpen = openedInHalfScreen < 0 && !soscEvent.isMinimized && soscEvent.state == 0;
        return leftHalfOpen || rightHalfOpen || folderHalfOpen;
    }

    /**
     * Same idea for Y. It adds the cling's minimize offset when that offset matches the current
     * minimized state, or subtracts minimizedSize when the folder was opened normally and the
     * event reports minimized position 1.
     */
    private int getDesktopIconLocY(final int desktopLocY) {
        int folderInMinimize = mFolderCling.getOpenedInMinimize();
        SoscEvent mEvent = LauncherSoscController.getInstance().getSoscEvent();
        if (isMiniStateOpen(folderInMinimize, mEvent)) {
            return desktopLocY + folderInMinimize;
        }
        // Normal open folder,then sosc state is mini top closed
        if (isNormalOpenAndMiniTopClose(folderInMinimize, mEvent)) {
            return desktopLocY - mEvent.minimizedSize;
        }
        return desktopLocY;
    }

    private boolean isNormalOpenAndMiniTopClose(int folderInMinimize, SoscEvent mEvent) {
        return folderInMinimize == 0 && mEvent.isMinimized && mEvent.minimizedPosition == 1;
    }

    private boolean isMiniStateOpen(int folderInMinimize, SoscEvent mEvent) {
        boolean miniBottomOpen = folderInMinimize > 0 && mEvent.state == -1;
        boolean miniTopOpen = folderInMinimize > 0 && mEvent.isMinimized &&
                mEvent.minimizedPosition == 3;
        boolean folderMiniOpen = folderInMinimize < 0 && mEvent.isMinimized && mEvent.minimizedPosition == 1;
        return miniBottomOpen || miniTopOpen || folderMiniOpen;
    }

    /**
     * Only on open: the header is reset, hidden and pivoted at its top-left so it can grow from
     * the folder icon's corner.
     */
    private void initTitleState(boolean isOpen, View animHeader) {
        if (isOpen) {
            resetTitleView(animHeader);
            animHeader.setAlpha(0);
            animHeader.setPivotX(0);
            animHeader.setPivotY(0);
        }
    }

    /**
     * The shortcut menu layer is restored to scale 1 in both directions, the screen content only
     * on close.
     */
    private void resetScale(boolean isOpen) {
        if (mLauncher.getShortcutMenuLayer().getScaleX() != 1) {
            mLauncher.getShortcutMenuLayer().setScaleX(1);
            mLauncher.getShortcutMenuLayer().setScaleY(1);
        }
        if (!isOpen) {
            mLauncher.getScreenContent().setScaleX(1);
            mLauncher.getScreenContent().setScaleY(1);
        }
    }

    /**
     * On open the background grows from the folder icon to cover the grid: the scale is grid size
     * over icon image size, so a 900×1200 grid over a 150×150 icon gives 6 and 8. On close it
     * returns to the quick-edit scale times the special-close scale.
     */
    private void preIconBgAnim(boolean isOpen, FolderIcon folderIconAnimView, FolderGridView folderGridViewTemp) {
        mBgSpringAnimList.clear();
        LauncherIconImageView folderIconAnimImg = folderIconAnimView.getIconImageView();
        ImageView folderIconCoverImg = folderIconAnimView.getCover();
        folderIconAnimImg.getLocationOnScreen(bgLoc);
        folderGridViewTemp.getLocationOnScreen(folderGridLoc);
        final float scaleX = folderGridViewTemp.getWidth() * 1f / (folderIconAnimImg.getWidth() * 1f);
        final float scaleY = folderGridViewTemp.getHeight() * 1f / (folderIconAnimImg.getHeight() * 1f);
        if (isOpen) {
            setBgPivot(folderIconAnimImg, folderIconCoverImg);
            startFolderIconBgFolmeAnimation(folderIconAnimImg, folderIconCoverImg, scaleX, scaleY, true);
        } else {
            startFolderIconBgFolmeAnimation(folderIconAnimImg, folderIconCoverImg, mQuickEditScale * 1.0f * this.mSpecialCloseScale, mQuickEditScale * 1.0f * this.mSpecialCloseScale, false);
        }
    }

    private void setBgPivot(LauncherIconImageView folderIconAnimImg, ImageView folderIconCoverImg) {
        folderIconAnimImg.setPivotX(0);
        folderIconAnimImg.setPivotY(0);
        folderIconCoverImg.setPivotX(0);
        folderIconCoverImg.setPivotY(0);
    }

    /**
     * Each of the first mDisplayChildCount children gets one spring. Items mapped to an existing
     * desktop preview fly between that preview and their slot, while mapped items beyond the
     * desktop previews and unmapped items use the exposed path. folderIsOpen is stored for the
     * listener that runs when all springs end.
     */
    public void preFolderGridAnim(boolean isOpen, int[] params) {
        resetGridAnimData(isOpen);
        FolderGridView mFolderGridView = mFolderCling.getFolder().getContent();
        Log.e(TAG, "FirstDisplayIcon: " + mAnimaFolderGridView.getFirstVisiblePosition()
                + " LastDisplayIcon: " + mAnimaFolderGridView.getLastVisiblePosition());
        hideNotDoAnimIcons();
        mDisplayChildCount = Math.min(mFolderGridView.getChildCount(), DISPLAY_COUNT_MAX);
        for (int i = 0; i < mDisplayChildCount; i++) {
            View gridItemView = mFolderGridView.getChildAt(i);
            DesktopIcon desktopIcon = mFolderGridView.getChildView(i);
            // containsValue scans the whole map; getIconIndex then inverts it to find which
            // preview maps to this grid index.
            if (mFolderIconLocMap.containsValue(i)) {
                int iconIndex = getIconIndex(i);
                if (iconIndex >= mDesktopImageViews.length) {
                    // Not one-to-one correspondence,to be handled alone
                    setExposedGridViewItemFolme(gridItemView, desktopIcon, params, isOpen, i, true);
                } else {
                    setGridViewItemFolme(gridItemView, desktopIcon, isOpen, iconIndex, i);
                    setLastPreView(iconIndex);
                }
            } else {
                // Not in the folderIconLocMap
                setExposedGridViewItemFolme(gridItemView, desktopIcon, params, isOpen, i, false);
            }
        }
        folderIsOpen = isOpen;
        setFolderAnimListener(isOpen);
    }

    /**
     * Hides one row just before the first visible position and one row just after the animated
     * window, so items next to the animated range do not sit visibly still. Example: first visible
     * 3, 3 columns and a maximum of 15 hide indices 0 to 2 and 18 to 20.
     */
    private void hideNotDoAnimIcons() {
        for (int i = (mAnimaFolderGridView.getFirstVisiblePosition() - mFolderColumnCount);
             i < mAnimaFolderGridView.getFirstVisiblePosition(); i++) {
            if (i >= 0 && mAdapter.getItemView(i) != null) {
                mAdapter.getItemView(i).setAlpha(0);
            }
        }
        int displayLastIndex = mAnimaFolderGridView.getFirstVisiblePosition() + DISPLAY_COUNT_MAX;
        for (int i = displayLastIndex; i < (displayLastIndex + mFolderColumnCount); i++) {
            if (i < mAdapter.getCount() && mAdapter.getItemView(i) != null) {
                mAdapter.getItemView(i).setAlpha(0);
            }
        }
    }

    /**
     * End locations are cleared only on open; on close they are kept, so recordEndLoc can hold on
     * to the opening values when the opening animation was interrupted.
     */
    private void resetGridAnimData(boolean isOpen) {
        mGridIconSpringAnimList.clear();
        if (isOpen) {
            mEndLocX.clear();
            mEndLocY.clear();
        }
    }

    /**
     * The delay grows by ALPHA_DIFF per column and per row counted from mDisplayChildCount /
     * columns. With ALPHA_DIFF 15, 3 columns, 9 displayed items and index 4, it is 1 × 15 +
     * min(cellCountY, 4 − 3 + 1) × 15 = 45 when cellCountY is at least 2. Only the exposed open
     * path uses this delay.
     */
    private void initFolmeAnimParams(int iconIndex) {
        mFolmeGridItemParams[0] = (getGridViewResponse(iconIndex));
        mFolmeGridItemParams[1] = ((iconIndex % mFolderColumnCount * ALPHA_DIFF) +
                Math.min(DeviceConfig.getCellCountY(), (iconIndex - (mDisplayChildCount / mFolderColumnCount)) + 1) * ALPHA_DIFF);
    }

    /**
     * Same formula as getPreViewOpenResponse, applied to grid items; both are protected and can be
     * overridden separately.
     */
    protected float getGridViewResponse(int iconIndex) {
        return BASE_RESPONSE +
                Math.min(DeviceConfig.getCellCountY() - 1, iconIndex / mFolderColumnCount) * ROW_RES_DIFF +
                ((iconIndex % mFolderColumnCount) * COL_RES_DIFF);
    }

    /**
     * Open: the item starts over its preview at the preview's size and springs to its slot with no
     * delay. Close: it flies to the desktop preview's screen position. In simple mode, items from
     * index 8 on use the large-icon scale, and an item fades unless simple mode runs without alpha
     * animation.
     */
    private void setGridViewItemFolme(View gridItemView, DesktopIcon desktopIcon, boolean isOpen, int iconIndex,
                                      int gridIconIndex) {
        initFolmeAnimParams(gridIconIndex);
        initGridViewItemAnimParams(gridItemView, desktopIcon, gridIconIndex);
        if (isOpen) {
            setAnimationStartPosition(gridItemView, iconIndex, gridIconIndex);
            addOpenGridItemAnim(gridItemView, mFolmeGridItemParams[0], true, 0);
        } else {
            mDesktopImageViews[iconIndex].getLocationOnScreen(this.mGridStartLoc);
            boolean isSmallIcon = true;
            boolean hideAlpha = false;
            if (mIsUseSimpleAnim && gridIconIndex >= 8){
                isSmallIcon = false;
            }
            if (!mIsUseSimpleAnim || isUseAlphaAnim(gridItemView, isSmallIcon)) {
                hideAlpha = true;
            }
            setCloseGridItemAnim(mGridStartLoc, gridIconIndex, gridItemView, isSmallIcon, hideAlpha);
        }
    }

    /**
     * Pivot at the icon's top-left inside the item, matching the preview's top-left pivot so the
     * two line up while scaling.
     */
    private void initGridViewItemAnimParams(View gridItemView, DesktopIcon desktopIcon, int gridIconIndex) {
        setGridEndLoc(desktopIcon);
        Rect bounds = new Rect();
        desktopIcon.getIconBounds(bounds);
        gridItemView.setPivotX(bounds.left);
        gridItemView.setPivotY(bounds.top);
        recordEndLoc(gridIconIndex);
    }

    /**
     * For items without a matching desktop preview. On open they appear from a point near the
     * folder icon, delayed by their position. On close they fade, except a mapped big icon in
     * simple mode without alpha animation.
     */
    private void setExposedGridViewItemFolme(View gridItemView, DesktopIcon desktopIcon, int[] params,
                                             boolean isOpen, int gridIconIndex, boolean isBigIcon) {
        initFolmeAnimParams(gridIconIndex);
        initExposedGridViewItemAnimParams(gridItemView, desktopIcon, params, gridIconIndex, isBigIcon);
        if (isOpen) {
            calcExposedAnimLoc(gridItemView);
            addOpenGridItemAnim(gridItemView, mFolmeGridItemParams[0], false, (long) mFolmeGridItemParams[1]);
        } else {
            boolean hideAlpha = !mIsUseSimpleAnim || !isBigIcon || isUseAlphaAnim(gridItemView, false);
            setCloseGridItemAnim(this.mExposedStartLoc, gridIconIndex, gridItemView, false, hideAlpha);
        }
    }

    /**
     * In a big folder, an unmapped item starts a quarter of the preview height inside the last
     * preview's position when that position is known; otherwise it starts a third of the icon
     * width inside params. In other folders params is offset by half the cell-minus-icon width and
     * by the icon top padding. params supplies x at index 0 and y at index 1.
     */
    private void initExposedGridViewItemAnimParams(View gridItemView, DesktopIcon desktopIcon, int[] params,
                                                   int gridIconIndex, boolean isBigIcon) {
        if (mFolderIconAnimView.getFolderInfo().isBigFolder()) {
            if (!isBigIcon && mLastPreViewX != 0) {
                mExposedStartLoc[0] = mLastPreViewX + (mPreViewHeight / 4);
                mExposedStartLoc[1] = mLastPreViewY + (mPreViewHeight / 4);
            } else {
                int posOffset = (mFolderIconAnimView.getIconImageView().getWidth() / 3);
                mExposedStartLoc[0] = params[0] + posOffset;
                mExposedStartLoc[1] = params[1] + posOffset;
            }
            mExposedPivot[0] = (float) (gridItemView.getWidth() - desktopIcon.getIconWidth()) / 2;
            mExposedPivot[1] = (float) desktopIcon.getPaddingTop();
        } else {
            mExposedStartLoc[0] = params[0] + (DeviceConfig.getCellWidth() - DeviceConfig.getIconWidth()) / 2;
            mExposedStartLoc[1] = params[1] + mLauncher.getResources().getDimensionPixelOffset(R.dimen.icon_padding_top);
            mExposedPivot[0] = (gridItemView.getWidth() * 1f / 2);
            mExposedPivot[1] = desktopIcon.getPaddingTop() + (float) desktopIcon.getIconHeight() / 2f;
        }
        setGridEndLoc(desktopIcon);
        gridItemView.setPivotX(mExposedPivot[0]);
        gridItemView.setPivotY(mExposedPivot[1]);
        recordEndLoc(gridIconIndex);
    }

    private void setAnimationStartPosition(View gridItemView, int iconIndex, int gridIconIndex) {
        mFolderIconAnimView.getPreviewArray()[iconIndex].getLocationOnScreen(this.mGridStartLoc);
        preGridViewItemAnimState(gridItemView, gridIconIndex);
    }

    /**
     * Translation is the screen distance divided by the edit scale, and the item starts at the
     * small-icon size, 1 / mSmallIconScale.
     */
    private void calcExposedAnimLoc(View gridItemView) {
        float targetX = (float) (mExposedStartLoc[0] - mGridEndLoc[0]) / mNormalEditScale;
        float targetY = (float) (mExposedStartLoc[1] - mGridEndLoc[1]) / mNormalEditScale;
        preAnimState(gridItemView, 1f / mSmallIconScale, 1f / mSmallIconScale, targetX, targetY);
    }

    /**
     * Yields the screen position of the item's icon, with the icon bounds scaled by
     * mNormalEditScale. The bounds are added to the view's screen position when the icon reports a
     * location, and to its visible rect origin otherwise.
     */
    private void setGridEndLoc(DesktopIcon desktopIcon) {
        if (desktopIcon.getIconLocation() != null) {
            desktopIcon.getIconBounds(mFolderIconChildRect);
            ((View) desktopIcon).getLocationOnScreen(mGridEndLoc);
            mGridEndLoc[0] += (int) (mFolderIconChildRect.left * mNormalEditScale);
            mGridEndLoc[1] += (int) (mFolderIconChildRect.top * mNormalEditScale);
        } else {
            desktopIcon.getIconBounds(mFolderIconChildRect);
            mGridEndLoc[0] = (int) (mFolderIconChildRect.left * mNormalEditScale);
            mGridEndLoc[1] = (int) (mFolderIconChildRect.top * mNormalEditScale);
            mFolderIconChildRect.setEmpty();
            desktopIcon.getView().getGlobalVisibleRect(mFolderIconChildRect);
            mGridEndLoc[0] += mFolderIconChildRect.left;
            mGridEndLoc[1] += mFolderIconChildRect.top;
        }
    }

    /**
     * Writes the position when none is stored or the opening animation was not interrupted;
     * otherwise the earlier value stays.
     */
    private void recordEndLoc(int gridIconIndex) {
        if (mEndLocX.get(gridIconIndex) == null || !mLauncher.isOpeningAnimationInterrupted()) {
            mEndLocX.put(gridIconIndex, mGridEndLoc[0]);
            mEndLocY.put(gridIconIndex, mGridEndLoc[1]);
        }
    }


    /**
     * Remembers where the last mapped preview sits, so exposed items in big folders can start from
     * it.
     */
    private void setLastPreView(int iconIndex) {
        if (iconIndex == this.mLastItemIndex) {
            mLastPreViewX = mGridStartLoc[0];
            mLastPreViewY = mGridStartLoc[1];
        }
    }


    /**
     * Start state: translated back over the preview and scaled to the preview size. The condition
     * reads (not last and not simple) or index below 8, so outside the 2x2_4 mapping the first 8
     * items take the normal scale. In simple mode index 9 takes the small scale, while without
     * simple mode only the last mapped index does.
     */
    private void preGridViewItemAnimState(View gridItemView, int gridIconIndex) {
        float targetX = (float) (mGridStartLoc[0] - mGridEndLoc[0]) / mNormalEditScale;
        float targetY = (float) (mGridStartLoc[1] - mGridEndLoc[1]) / mNormalEditScale;
        // Folder2x2_4 (item type 21) mapping is handled separately
        if (setFolder2x2_4State(gridIconIndex, gridItemView, targetX, targetY)) return;

        if (gridIconIndex != mLastItemIndex && !mIsUseSimpleAnim || gridIconIndex < 8) {
            preAnimState(gridItemView, 1f / mNormalScaleX, 1f / mNormalScaleY, targetX, targetY);
        } else {
            preAnimState(gridItemView, 1f / mSmallIconScale, 1f / mSmallIconScale, targetX, targetY);
        }
    }

    /**
     * Returns true when the 2x2_4 mapping applies, in which case only grid index 2 takes the small
     * scale and the caller skips its own choice.
     */
    private boolean setFolder2x2_4State(int gridIconIndex, View gridItemView, float targetX, float targetY) {
        if (isFolder2x2_4Mapping()) {
            if (gridIconIndex == 2) {
                preAnimState(gridItemView, 1f / mSmallIconScale, 1f / mSmallIconScale, targetX, targetY);
            } else {
                preAnimState(gridItemView, 1f / mNormalScaleX, 1f / mNormalScaleY, targetX, targetY);
            }
            return true;
        }
        return false;
    }

    /**
     * Requires both the item type and a small scale that differs from the normal Y scale.
     */
    private boolean isFolder2x2_4Mapping() {
        return mAnimaFolderInfo.itemType == 21 && mSmallIconScale != mNormalScaleY;
    }


    /**
     * With no grid springs, the start and end callbacks fire at once. Otherwise start fires now,
     * each spring gets a listener, and gridAnimCount is set to their number, so the last one to
     * end triggers folderAnimEnd.
     */
    private void setFolderAnimListener(boolean isOpen) {
        gridAnimCount = mGridIconSpringAnimList.size();
        if ((mGridIconSpringAnimList.size() - 1) == -1) {
            folderAnimListener.onFolderAnimationStart();
            folderAnimListener.onFolderAnimationEnd();
        } else {
            folderAnimListener.onFolderAnimationStart();
            for (int i = 0; i < mGridIconSpringAnimList.size(); i++) {
                mGridIconSpringAnimList.get(i).getAnimConfig().
                        addListeners(new GridItemTransitionListener(mGridIconSpringAnimList.get(i).getCurrentIcon(),
                                isOpen));
            }
        }
    }

    /**
     * Attached to one grid spring; it sets and clears that item's animating flags and counts down
     * the shared gridAnimCount when the spring completes or is canceled.
     */
    protected class GridItemTransitionListener extends TransitionListener {
        IShortcutIcon item;
        View itemView;
        boolean mIsOpen;

        public GridItemTransitionListener(View itemView, boolean isOpen) {
            if (itemView instanceof IShortcutIcon) {
                item = (IShortcutIcon) itemView;
            }
            // In simple mode each progress icon is collected once, so the progress callback in
            // startFolderAnim can toggle its download state.
            if (mIsUseSimpleAnim && itemView instanceof ProgressShortcutIcon) {
                if (!mProgressShortcutIconList.contains(itemView)) {
                    mProgressShortcutIconList.add((ProgressShortcutIcon) itemView);
                }
            }
            this.itemView = itemView;
            mIsOpen = isOpen;
        }

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            // Marks the item as animating. In simple mode it also flags a simple close, and during
            // a simple open it hides the desktop folder's preview.
            item.setIsAnimating(true);
            if (mIsUseSimpleAnim) {
                item.setInRunningFolderSimpleCloseAnimStatus(!mIsOpen);
            }
            if (item instanceof ProgressShortcutIcon) {
                ((ProgressShortcutIcon) item).setInRunningFolderSimpleOpenCloseAnimStatus(mIsUseSimpleAnim);
            }
            if (mIsUseSimpleAnim && mIsOpen) {
                mFolderDesktopIcon.showPreview(false);
            }
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            // Completion and cancellation both clear the animating flag and count toward the
            // shared end.
            item.setIsAnimating(false);
            handleEnd();
        }

        @Override
        public void onCancel(Object toTag) {
            super.onCancel(toTag);
            Log.d(TAG, "Has Canceled Grid Item Anim: " + item);
            item.setIsAnimating(false);
            // Canceled items are also passed to resetIShortcutIcon before the count goes down.
            if (item != null) {
                item.resetIShortcutIcon(itemView);
            }
            handleEnd();
        }

        /**
         * Only the listener that brings the count to zero runs the end work. It clears the
         * progress icon list, finishes the folder animation, detaches this listener instance from
         * every grid spring config and clears the simple-animation flags on all adapter items.
         */
        private void handleEnd() {
            gridAnimCount--;
            if (gridAnimCount == 0) {
                mProgressShortcutIconList.clear();
                folderAnimEnd(folderIsOpen);
                for (int j = 0; j < mGridIconSpringAnimList.size(); j++) {
                    mGridIconSpringAnimList.get(j).getAnimConfig().removeListeners(this);
                }
                resetGridViewSimpleStatus();
            }
        }
    }

    /**
     * Walks every adapter item, not only the animated ones.
     */
    public void resetGridViewSimpleStatus() {
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View itemDesktopIcon = mAdapter.getItemView(i);
            resetGridItemSimpleAnimStatus(itemDesktopIcon);
        }
    }

    private void folderAnimEnd(boolean isOpen) {
        // The header is restored only after a close; after an open its spring already leaves it at
        // scale 1, zero translation and full alpha.
        if (!isOpen) {
            resetTitleView(mFolderCling.getFolder().getHeader());
        }
        resetFolderIconAnimViewBg();
        folderAnimListener.onFolderAnimationEnd();
    }

    private void resetFolderIconAnimViewBg() {
        if (mFolderIconAnimView != null && mFolderIconAnimView.getIconImageView() != null) {
            mFolderIconAnimView.getIconImageView().setVisibility(View.VISIBLE);
        }
    }

    // Reset grid item params and hide the items before the animation
    public void initGridViewItem() {
        // Every adapter item is reset to zero translation and scale 1, and its simple-animation
        // flags are cleared.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            View mTempIcon = mAdapter.getItemView(i);
            resetView(mTempIcon);
            resetGridItemSimpleAnimStatus(mTempIcon);
            // In simple mode items stay visible; otherwise they are hidden until their open
            // springs fade them in.
            if (mAdapter.getItemView(i) != null && !mIsUseSimpleAnim) {
                mAdapter.getItemView(i).setAlpha(0);
            }
        }
    }

    private void resetGridItemSimpleAnimStatus(View desktopIcon) {
        if (desktopIcon instanceof IShortcutIcon) {
            ((IShortcutIcon) desktopIcon).resetInRunningFolderSimpleCloseAnimStatus();
        }
        // Outside simple mode, progress icons get their download view shown again.
        if (!mIsUseSimpleAnim && desktopIcon instanceof ProgressShortcutIcon) {
            ((ProgressShortcutIcon) desktopIcon).setMamlDownloadVisibility(true);
        }
    }

    public void resetTitleView(View animHeader) {
        // Besides clearing translation and scale, this restores full alpha, undoing the hidden
        // start set by initTitleState.
        resetView(animHeader);
        animHeader.setAlpha(1);
    }

    //reset View translationX\Y and scaleX\Y
    private void resetView(View view) {
        // A null view is ignored.
        if (view != null) {
            view.setTranslationX(0);
            view.setTranslationY(0);
            view.setScaleX(1);
            view.setScaleY(1);
        }
    }

    public void preAnimState(View view, float scaleX, float scaleY, float translationX, float translationY) {
        // Sets the start values directly; the spring built afterwards animates from these toward
        // its target state.
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
    }

    /**
     * The last mapped preview grows to the grid icon size, mGridViewItemHeight / preview height /
     * Folme scale, for example 150 / 50 / 1 = 3; the others use the normal scale. Every preview
     * moves onto its grid item's icon and fades out, with the screen distance divided by the edit
     * and Folme scales.
     */
    private void addOpenFolderPreViewAnim(float preViewResponse, ImageView mPreView, Integer iconIndex) {
        AnimState animState = new AnimState("folderPreViewAnim");
        if (iconIndex == mLastItemIndex) {
            mSmallIconScale = (float) mGridViewItemHeight / mPreView.getHeight() / mFolmeScale;
            animState.add(ViewProperty.SCALE_X, mSmallIconScale).
                    add(ViewProperty.SCALE_Y, mSmallIconScale);
        } else {
            animState.add(ViewProperty.SCALE_X, mNormalScaleX).
                    add(ViewProperty.SCALE_Y, mNormalScaleY);
        }
        animState.add(ViewProperty.TRANSLATION_X, (float) (mTargetLoc[0] - mStartLoc[0]) / (mNormalEditScale * mFolmeScale)).
                add(ViewProperty.TRANSLATION_Y, (float) (mTargetLoc[1] - mStartLoc[1]) / (mNormalEditScale * mFolmeScale)).
                add(ViewProperty.ALPHA, 0.0);

        prepareFolderIconSpringAnimation(mPreView,
                animState
                , new AnimConfig().setEase(-2, DAMPING_NORMAL, preViewResponse),
                (AnimSpecialConfig) new AnimSpecialConfig().setEase(14, FOLDER_PREVIEW_FACTORS));
    }


    /**
     * With isOpen true this hides an exposed small preview by shrinking it to 0 and fading it out.
     * With false it returns a preview to full alpha at the quick-edit times special-close scale
     * over the Folme scale. In both cases the translation goes to x, y.
     */
    private void addCloseFolderPreViewAnim(boolean isOpen, View mPreView, float x, float y) {
        AnimState animState = new AnimState("folderPreViewAnim");
        AnimSpecialConfig specialConfig;
        if (isOpen) {
            animState.add(ViewProperty.SCALE_X, 0.0).
                    add(ViewProperty.SCALE_Y, 0.0)
                    .add(ViewProperty.ALPHA, 0.0);
            specialConfig = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, CLOSE_TITLE_ALPHA_FACTORS);
        } else {
            animState.add(ViewProperty.SCALE_X, mQuickEditScale * mSpecialCloseScale / mFolmeScale).
                    add(ViewProperty.SCALE_Y, mQuickEditScale * mSpecialCloseScale / mFolmeScale)
                    .add(ViewProperty.ALPHA, 1.0);
            specialConfig = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, FOLDER_PREVIEW_FACTORS);
        }
        animState.add(ViewProperty.TRANSLATION_X, x)
                .add(ViewProperty.TRANSLATION_Y, y);

        prepareFolderIconSpringAnimation(mPreView,
                animState
                , new AnimConfig().setEase(-2, DAMPING_NORMAL, getClosePreviewResponse()),
                specialConfig);
    }

    protected float getClosePreviewResponse() {
        return BASE_RESPONSE;
    }

    // Init FolderPreView Params
    private void initFolderPreView(FolderIcon folderIcon) {
        ImageView[] previewArray = folderIcon.getPreviewArray();
        for (ImageView imageView : previewArray) {
            resetView(imageView);
        }
    }

    // Init Bg params
    private void initBg(FolderIcon folderIcon) {
        resetView(folderIcon.getIconImageView());
    }

    /**
     * Records the end position again, then moves the item from its slot toward iconStartLoc,
     * dividing the distance by the edit scale. Small icons take the scale chosen by
     * setVisibleScale; the others shrink to the small-icon size times the quick-edit ratio with
     * their own ease.
     */
    private void setCloseGridItemAnim(int[] iconStartLoc, int gridIconIndex, View view,
                                      boolean isSmallIcon, boolean hideAlpha) {
        recordEndLoc(gridIconIndex);
        AnimState animState = new AnimState("gridIcon");
        animState.add(ViewProperty.TRANSLATION_X, getGridItemTranslationX(iconStartLoc[0], gridIconIndex) / mNormalEditScale)
                .add(ViewProperty.TRANSLATION_Y, getGridItemTranslationY(iconStartLoc[1], gridIconIndex) / mNormalEditScale)
                .add(ViewProperty.ALPHA, hideAlpha ? 0.0 : 1.0)
        ;
        AnimConfig animConfig = new AnimConfig().setEase(-2, DAMPING_NORMAL, getClosePreviewResponse());
        AnimSpecialConfig specialConfig;
        if (isSmallIcon){
            setVisibleScale(animState, gridIconIndex);
            specialConfig = (AnimSpecialConfig) new AnimSpecialConfig().setEase(5, FOLDER_GRID_FACTORS);
        } else {
            animState.add(ViewProperty.SCALE_X, 1f / mSmallIconScale * mQuickEditScale).
                    add(ViewProperty.SCALE_Y, 1f / mSmallIconScale * mQuickEditScale);
            specialConfig = (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, 125.0f);
        }

        prepareGridIconSpringAnimation(view, animState, animConfig, specialConfig);
    }

    /**
     * Cloud shortcut items always fade; other large icons fade only when 8 or fewer preview start
     * points were recorded.
     */
    private boolean isUseAlphaAnim(View gridItemView, boolean isSmallIcon) {
        if (gridItemView instanceof CloudShortcutIcon) {
            return true;
        }
        return !isSmallIcon && mFolderIconStartX.size() <= 8;
    }

    /**
     * Distance from the item's recorded end X to locX. When the editing mode changed between open
     * and close and the latest end position is non-zero, the fresh mGridEndLoc is used instead.
     */
    private double getGridItemTranslationX(int locX, int gridIconIndex) {
        int translationX = locX - mEndLocX.get(gridIconIndex);
        if (mNormalEditModeCloseState != NORMAL_EDIT_STATE_INIT &&
                mGridEndLoc[0] != 0) {
            translationX = locX - mGridEndLoc[0];
        }
        return translationX;
    }

    private double getGridItemTranslationY(int locY, int gridIconIndex) {
        // Reads the end Y of the first item in the row, (index / 3) × 3, so index 7 uses 6 and all
        // items of a row share one Y reference; this follows the fixed 3-column layout set in
        // setupView.
        int translationY = locY - mEndLocY.get((gridIconIndex / 3) * 3);
        if (mNormalEditModeCloseState != NORMAL_EDIT_STATE_INIT &&
                mGridEndLoc[1] != 0) {
            translationY = locY - mGridEndLoc[1];
        }
        return translationY;
    }

    /**
     * Picks the closing scale. The 2x2_4 mapping uses the small scale only for index 2, otherwise
     * the last mapped item uses the small scale, and the rest use the normal scale times the
     * quick-edit ratio.
     */
    private void setVisibleScale(AnimState animState, int gridIconIndex) {
        if (isFolder2x2_4Mapping()) {
            if (gridIconIndex == 2) {
                animState.add(ViewProperty.SCALE_X, 1 / mSmallIconScale).
                        add(ViewProperty.SCALE_Y, 1 / mSmallIconScale);
            } else {
                animState.add(ViewProperty.SCALE_X, 1 / mNormalScaleX).
                        add(ViewProperty.SCALE_Y, 1 / mNormalScaleY);
            }
        } else if (gridIconIndex == mLastItemIndex) {
            animState.add(ViewProperty.SCALE_X, 1 / mSmallIconScale).
                    add(ViewProperty.SCALE_Y, 1 / mSmallIconScale);
        } else {
            animState.add(ViewProperty.SCALE_X, 1f / mNormalScaleX * mQuickEditScale).
                    add(ViewProperty.SCALE_Y, 1f / mNormalScaleY * mQuickEditScale);
        }
    }


    /**
     * Every grid item ends at its natural state: scale 1, no translation and full alpha.
     * isGridItemValue selects the alpha ease for items coming from a preview versus exposed items;
     * both pass delayTime through getGridItemDelay.
     */
    private void addOpenGridItemAnim(View desktopIcon, float targetResponse, boolean isGridItemValue, long delayTime) {
        AnimState toState = new AnimState("folderGridAnim").add(ViewProperty.SCALE_X, 1.0).
                add(ViewProperty.SCALE_Y, 1.0)
                .add(ViewProperty.TRANSLATION_X, 0.0)
                .add(ViewProperty.TRANSLATION_Y, 0.0).
                        add(ViewProperty.ALPHA, 1.0);

        AnimSpecialConfig animSpecialConfig = isGridItemValue ? (AnimSpecialConfig) new AnimSpecialConfig().setEase(15, CLOSE_TITLE_ALPHA_FACTORS)
                .setDelay(getGridItemDelay(delayTime)) :
                (AnimSpecialConfig) new AnimSpecialConfig().setEase(14, FOLDER_GRID_FACTORS)
                        .setDelay(getGridItemDelay(delayTime));

        prepareGridIconSpringAnimation(desktopIcon,
                toState
                , new AnimConfig().setEase(-2, DAMPING_NORMAL, targetResponse), animSpecialConfig);

    }

    /**
     * Hook for subclasses; here the delay is returned unchanged.
     */
    protected long getGridItemDelay(long delayTime) {
        return delayTime;
    }

    /**
     * Rebuilds an inverse map, from grid index to preview index, on each call and returns null
     * when no preview maps to value. Collectors.toMap throws IllegalStateException if two previews
     * map to the same grid index.
     */
    private Integer getIconIndex(Integer value) {
        return mFolderIconLocMap.entrySet().stream()
                .collect(Collectors.toMap(Map.Entry::getValue, Map.Entry::getKey))
                .get(value);
    }

    // Set Bg folme anim params
    private void startFolderIconBgFolmeAnimation(LauncherIconImageView folderIconAnimImg, View folderIconCoverImg,
                                                 float scaleX, float scaleY, boolean isOpen) {
        // Image and cover share one state and config, so they move together. For the launcher
        // variant or a non-default icon style, the Y scale reuses the X ratio; the default style
        // scales Y by its own ratio and drops the close alpha delay to 0.
        AnimState animState = new AnimState("bgAnim");
        final AnimConfig animConfig = new AnimConfig();
        AnimSpecialConfig specialConfig = new AnimSpecialConfig();
        animState.add(ViewProperty.SCALE_X, scaleX / mFolmeScale);
        if (Utilities.isPocoLauncher() || !DeviceConfig.isDefaultMiuiIcon()) {
            animState.add(ViewProperty.SCALE_Y, scaleX / mFolmeScale);
        } else {
            animState.add(ViewProperty.SCALE_Y, scaleY / mFolmeScale);
            BG_CLOSE_DELAY = 0;
        }
        if (isOpen) {
            // On open the cover is hidden at once, and the background travels to the grid's
            // top-left, with the distance divided by the edit and Folme scales.
            folderIconCoverImg.setAlpha(0);
            animState.add(ViewProperty.ALPHA, 0.0).
                    add(ViewProperty.TRANSLATION_X, (float) (folderGridLoc[0] - bgLoc[0]) / (mNormalEditScale * mFolmeScale))
                    .add(ViewProperty.TRANSLATION_Y, (float) (folderGridLoc[1] - bgLoc[1]) / (mNormalEditScale * mFolmeScale));
            animConfig.setEase(-2, DAMPING_NORMAL, RESPONSE_NORMAL);
            specialConfig.setEase(15, 30.0f);
        } else {
            // On close the background follows the desktop icon's shift, mAnimOffsetLoc times
            // getRealScale, and its alpha waits BG_CLOSE_DELAY.
            animState.add(ViewProperty.ALPHA, 1.0).
                    add(ViewProperty.TRANSLATION_X, mAnimOffsetLocX * getRealScale())
                    .add(ViewProperty.TRANSLATION_Y, mAnimOffsetLocY * getRealScale())
            ;
            animConfig.setEase(-2, DAMPING_NORMAL, BASE_RESPONSE);
            specialConfig.setSpecial(ViewProperty.ALPHA, BG_CLOSE_DELAY);
        }

        mBgSpringAnimList.add(new FolmeAnimation(folderIconAnimImg,
                animState
                , animConfig, specialConfig));

        mBgSpringAnimList.add(new FolmeAnimation(folderIconCoverImg,
                animState
                , animConfig, specialConfig));
    }

    /**
     * Open: the header grows to scale 1 at its own position, with its alpha delayed by
     * getGridItemDelay(50). Close: it shrinks to 0 and moves to the recorded folder icon position
     * plus the desktop icon's shift. Both directions use getClosePreviewResponse for the spring
     * response.
     */
    private void addFolderTitleFolmeAnimation(View mDesktopTitle, float dampingFactor, boolean isOpen) {
        AnimState animState = new AnimState("titleAnim");
        AnimSpecialConfig specialConfig = new AnimSpecialConfig();
        if (isOpen) {
            animState.add(ViewProperty.SCALE_X, 1.0).add(ViewProperty.SCALE_Y, 1.0)
                    .add(ViewProperty.TRANSLATION_X, 0.0)
                    .add(ViewProperty.TRANSLATION_Y, 0.0)
                    .add(ViewProperty.ALPHA, 1.0);
            specialConfig.setEase(1, OPEN_TITLE_ALPHA_FACTORS)
                    .setDelay(getGridItemDelay(50));
        } else {
            animState.add(ViewProperty.SCALE_X, 0.0).add(ViewProperty.SCALE_Y, 0.0)
                    .add(ViewProperty.TRANSLATION_X, mTitleStartX - mFolderTitleLoc[0] + mAnimOffsetLocX)
                    .add(ViewProperty.TRANSLATION_Y, mTitleStartY - mFolderTitleLoc[1] + mAnimOffsetLocY)
                    .add(ViewProperty.ALPHA, 0.0);
            specialConfig.setEase(15, CLOSE_TITLE_ALPHA_FACTORS);
        }

        mTitleSpringAnimList.add(new FolmeAnimation(mDesktopTitle,
                animState
                , new AnimConfig().setEase(-2, dampingFactor, getClosePreviewResponse()),
                specialConfig));
    }


    private void prepareGridIconSpringAnimation(View mDesktopIcon, AnimState toAnimate, AnimConfig openAnimConfig,
                                                AnimSpecialConfig specialConfig) {

        mGridIconSpringAnimList.add(new FolmeAnimation(mDesktopIcon,
                toAnimate
                , openAnimConfig, specialConfig));
    }

    private void prepareFolderIconSpringAnimation(View mPreView, AnimState animState, AnimConfig option,
                                                  AnimSpecialConfig specialConfig) {

        mFolderIconSpringAnimList.add(new FolmeAnimation(mPreView,
                animState
                , option, specialConfig));
    }

    /**
     * Cancels every prepared spring in all four groups.
     */
    public void cancelFolderAnim() {
        Log.d(TAG, "cancelFolderAnim");
        for (FolmeAnimation anim : mTitleSpringAnimList) {
            anim.cancel();
        }
        for (FolmeAnimation anim : mBgSpringAnimList) {
            anim.cancel();
        }
        for (FolmeAnimation anim : mFolderIconSpringAnimList) {
            anim.cancel();
        }
        for (FolmeAnimation anim : mGridIconSpringAnimList) {
            anim.cancel();
        }
    }

    /**
     * Jumps every prepared spring in all four groups to its end values.
     */
    public void skipToEnd() {
        for (FolmeAnimation anim : mTitleSpringAnimList) {
            anim.skipToEndDuringAnim();
        }
        for (FolmeAnimation anim : mBgSpringAnimList) {
            anim.skipToEndDuringAnim();
        }
        for (FolmeAnimation anim : mFolderIconSpringAnimList) {
            anim.skipToEndDuringAnim();
        }
        for (FolmeAnimation anim : mGridIconSpringAnimList) {
            anim.skipToEndDuringAnim();
        }
    }


    /**
     * Captures the views for this run and must come before anything that reads them:
     * getFolderIconImgView needs mDesktopImageViews and mAnimaFolderGridView, and initIconLoc
     * needs the column counts. The grid is treated as 3 columns, and the animated window is its
     * maximum row count times 3.
     */
    private void setupView(boolean isOpen, FolderIcon desktopFolderIcon) {
        mFolderIconSpringAnimList.clear();
        mFolderIconLocMap.clear();
        folderAnimListener = mFolderCling.getFolder();
        mFolderIconAnimView = mFolderCling.getFolderAnimIcon();
        mFolderDesktopIcon = desktopFolderIcon;
        mAnimaFolderInfo = mFolderIconAnimView.getFolderInfo();
        mAnimaFolderGridView = mFolderCling.getFolder().getContent();
        mAdapter = (ShortcutsAdapter) mAnimaFolderGridView.getAdapter();
        mDesktopImageViews = mFolderDesktopIcon.getPreviewArray();
        initAnimState(isOpen, getFolderIconImgView());
        mAnimaFolderGridView.onLayoutAnimSkipToEnd();
        DISPLAY_COUNT_MAX = mAnimaFolderGridView.getMaxRow() * 3;
        mFolderColumnCount = 3;
        mLastItemIndex = initIconLoc(mFolderColumnCount, mFolderIconAnimView.getIconColumCount(),
                mAnimaFolderInfo.itemType, mFolderIconAnimView);
        mFolderAnimProgressController.initProgressListener(mNormalEditScale, folderAnimListener, isOpen, mIsUseSimpleAnim);
    }

    /**
     * Returns the first desktop preview only when the grid has children and the desktop icon has
     * previews. Otherwise it returns null, and initAnimState keeps the previous scales.
     */
    private ImageView getFolderIconImgView() {
        return mAnimaFolderGridView.getChildCount() > 0 && mDesktopImageViews != null &&
                mDesktopImageViews.length > 0 ? mDesktopImageViews[0] : null;

    }

    /**
     * On open this clears the edit-mode counter, the displayed count, every grid item, the
     * animated icon's image and previews, and the recorded preview starts. Scales are recomputed
     * in both directions whenever a preview exists.
     */
    private void initAnimState(boolean isOpen, ImageView gridPreView) {
        if (isOpen) {
            mNormalEditModeCloseState = NORMAL_EDIT_STATE_INIT;
            mDisplayChildCount = 0;
            initGridViewItem();
            initBg(mFolderIconAnimView);
            initFolderPreView(mFolderIconAnimView);
            mFolderIconStartX.clear();
            mFolderIconStartY.clear();
        }
        if (gridPreView != null) {
            initScale(isOpen, gridPreView, mAnimaFolderGridView.getChildView(0));
        }
    }

    /**
     * With matching column counts, preview i maps to grid i for columns × rows entries, with one
     * extra row in simple mode; lastIndex is capped at columns² − 1, so 3 columns in simple mode
     * map 0 to 11 and return 8. Item type 21 maps large icons by row and column, then maps extra
     * small previews to the remaining first-row slots. Any other case leaves the map empty and
     * returns 0.
     */
    private int initIconLoc(int mColumnCount, int mDesktopColumnCount, int itemType, FolderIcon folderIcon) {
        int lastIndex = 0;
        if (mDesktopColumnCount == mColumnCount) {
            // With simple animation one extra row is mapped
            int displayRowCountMax = mIsUseSimpleAnim ? mDesktopColumnCount + 1 : mDesktopColumnCount;
            for (int i = 0; i < mDesktopColumnCount * displayRowCountMax; i++) {
                lastIndex = Math.min(mDesktopColumnCount * mDesktopColumnCount - 1, i);
                mFolderIconLocMap.put(i, i);
            }
        } else if (itemType == 21) {
            // Special mapping for the 2x2_4 folder
            int largeIconNum = ((FolderIcon2x2) folderIcon).getLargeIconNum();
            int childCount = mAnimaFolderGridView.getChildCountWithoutCloudIcon();
            for (int i = 0; i < largeIconNum; i++) {
                int col = i % mDesktopColumnCount;
                int row = i / mDesktopColumnCount;
                if (i < 2 || childCount == 3) {
                    mFolderIconLocMap.put(i, i);
                } else {
                    // For example, with 2 desktop columns, index 2 (row 1, column 0) maps to grid
                    // 3 and index 3 maps to grid 4.
                    mFolderIconLocMap.put(i, row * mColumnCount + col);
                }
                lastIndex = i;
            }
            // With exactly 3 children the identity mapping above is complete, and the extra small
            // previews are not mapped.
            if (childCount == 3) {
                return lastIndex;
            }
            for (int row = 0; row < mColumnCount - mDesktopColumnCount; row++) {
                lastIndex = row + largeIconNum;
                mFolderIconLocMap.put(lastIndex, row + mDesktopColumnCount);
            }
        }
        return lastIndex;
    }


    /**
     * The quick-edit ratio applies only outside the hotseat. mSpecialCloseScale is 1 when the
     * counter is 0, 1 / ratio when it is positive and the ratio when it is negative; with a ratio
     * of 0.8 these are 1, 1.25 and 0.8.
     */
    public void initEditScale(boolean isOpen, FolderIcon folderIcon) {
        mQuickEditScale = 1f;
        mNormalEditScale = 1f;
        if (!folderIcon.getFolderInfo().isInHotseat() && mLauncher.getWorkspace().isInQuickEditingMode()) {
            mQuickEditScale = DeviceConfig.getQuickEditScreenRatio();
        }
        if (mLauncher.getWorkspace().isInNormalEditingMode()) {
            // Record whether the desktop has been normal edit mode
            if (isOpen) {
                mNormalEditModeCloseState++;
            } else {
                mNormalEditModeCloseState--;
            }
            mNormalEditScale = Workspace.getScreenScaleRatio();
        }
        if (mNormalEditModeCloseState == NORMAL_EDIT_STATE_INIT) {
            mSpecialCloseScale = 1f;
        } else {
            mSpecialCloseScale = mNormalEditModeCloseState > NORMAL_EDIT_STATE_INIT ? 1f / Workspace.getScreenScaleRatio()
                    : Workspace.getScreenScaleRatio();
        }

    }

    private void initScale(boolean isActivityAnimMode, ImageView gridPreView, DesktopIcon desktopIcon) {
        // isActivityAnimMode carries isOpen. The normal scale is grid icon size over preview size,
        // further divided by the Folme scale on open. For example, a 150 px icon, a 50 px preview
        // and a Folme scale of 1.5 give 2 on open and 3 on close. On open the small scale starts
        // equal to the X scale.
        mFolmeScale = mFolderCling.getFolmeScale();
        mNormalScaleX = (float) desktopIcon.getIconWidth() / gridPreView.getWidth() / (isActivityAnimMode ? mFolmeScale : 1f);
        mNormalScaleY = (float) desktopIcon.getIconHeight() / gridPreView.getHeight() / (isActivityAnimMode ? mFolmeScale : 1f);
        if (isActivityAnimMode) {
            mSmallIconScale = this.mNormalScaleX;
        }
        mPreViewHeight = gridPreView.getHeight();
        mGridViewItemHeight = desktopIcon.getIconHeight();
    }

    public static boolean isUseSimpleAnim(FolderIcon folderIcon) {
        // Only a FolderIcon2x2_9 whose info exists and has app prediction off qualifies, and no
        // folder qualifies while blur is supported.
        if (folderIcon == null || BlurUtilities.isBlurSupported()) {
            return false;
        }
        if (folderIcon instanceof FolderIcon2x2_9) {
            FolderInfo folderInfo = folderIcon.getFolderInfo();
            return folderInfo != null && !folderInfo.isAppPredictOpen();
        }
        return false;
    }
}
