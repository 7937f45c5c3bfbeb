/*
 * Drives a progress value between 0 and 1 with Folme while a folder opens or closes. When that
 * progress crosses a threshold, it switches clipping of the folder grid's children once. The
 * threshold depends on where the folder icon sits on screen relative to the grid: inside, above,
 * below, or otherwise. When the folder opens in the center, the central value is used instead.
 * Calls must come in order: initAnimRate to tune the static thresholds, then initProgressListener
 * to pick the threshold and build the animation config, then startListenerProgress to run it with
 * a callback that sees every progress update.
 */
package com.miui.home.folder;

import android.graphics.Rect;

import com.miui.home.common.utils.DeviceLevelUtils;

import java.util.ArrayList;
import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

/**
 * Folder icon和Gridview之间进度监听
 * 根据Folder Icon与GridView的位置关系确定进度阈值，进度越过阈值时切换GridView子View的裁剪状态
 *
 * 几种情况：
 * 1.Folder Icon在中心区域
 * 2.Folder Icon位于gridview上方区域
 * 3.Folder Icon位于gridview下方区域
 * 4.Folder Icon在gridview内部
 */
public class FolderAnimProgressController {

    /**
     * Folder Icon位于GridView上方时的进度阈值
     */
    private static float UPPER_REGION = 0.97f;

    /**
     * Folder Icon位于中心区域时的进度阈值
     */
    private static float CENTRAL_REGION = 0.93f;

    /**
     * Folder Icon位于GridView下方时的进度阈值
     */
    private static float LOWER_REGION = 0.65f;

    /**
     * 切换GridView子View裁剪状态的进度阈值
     */
    private float mCurrentRegion;

    /**
     * 默认位于GridView内部区域的进度
     */
    private static float DEFAULT_REGION = 0.000f;

    /**
     * Icon and grid rectangles in screen coordinates, rebuilt on each initProgressListener call;
     * the icon rectangle is only one pixel tall.
     */
    private Rect mFolderIconRect;
    private Rect mFolderGridViewRect;

    private final Folder mFolderManager;
    private AnimConfig animConfig;
    private final FolderCling mFolderCling;
    /**
     * Name of the animated float; the same key is set, animated and looked up in updates.
     */
    private final String ANIM_PROGRESS = "folderAnimProgress";
    /**
     * Screen positions stored as x then y, filled by getLocationOnScreen.
     */
    private final int[] mFolderIconLoc = new int[2];
    private final int[] mFolderGridViewLoc = new int[2];

    private FolderIcon mFolderIcon;
    private FolderGridView mFolderGridView;
    private FolderAnimProgressCallBack mFolderAnimProgressCallBack;
    private ArrayList<IFolderAnimListener> mListeners;

    public FolderAnimProgressController(Folder folder) {
        mFolderManager = folder;
        mFolderCling = folder.getFolderCling();
    }

    /**
     * Writes static fields, so the thresholds change for every instance. The tier checks are not
     * exclusive: the last matching tier wins, and with no match the initial values stay.
     */
    public void initAnimRate() {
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
     * Must run before startListenerProgress, because it sets the starting progress and creates the
     * AnimConfig. The listener list is kept by reference, not copied.
     */
    public void initProgressListener(float iconScale, ArrayList<IFolderAnimListener> listeners, boolean open, boolean isOpenInCentral) {
        mListeners = listeners;
        calcFolderIconRegion(iconScale, isOpenInCentral);
        setListenerAnimParams(open);
    }

    private void calcFolderIconRegion(float iconScale, boolean isOpenInCentral) {
        setViewLocation();
        setGridViewAndFolderIconRect(iconScale);

        // Central opening takes priority over every position test.
        if (isOpenInCentral) {
            mCurrentRegion = CENTRAL_REGION;
            return;
        }

        // Containment is tested before the above and below checks, so an icon inside the grid gets
        // the 0 threshold even if a later check would also hold. A threshold of 0 means an opening
        // folder turns clipping on at its first progress update.
        if (isIconInGridView()) {
            mCurrentRegion = DEFAULT_REGION;
        } else if (isIconAboveGridView()) {
            mCurrentRegion = UPPER_REGION;
        } else if (isBelowGridView()) {
            mCurrentRegion = LOWER_REGION;
        } else {
            mCurrentRegion = CENTRAL_REGION;
        }
    }

    /**
     * Both rectangles start at the views' screen positions and are sized with iconScale. For
     * example, an icon at (100, 800) that is 150 px wide at scale 0.8 gives the rectangle (100,
     * 800, 220, 801), so containment tests only the icon's top edge.
     */
    private void setGridViewAndFolderIconRect(float iconScale) {
        mFolderIconRect = new Rect(mFolderIconLoc[0], mFolderIconLoc[1],
                (int) (mFolderIconLoc[0] + mFolderIcon.getIconImageView().getWidth() * iconScale),
                mFolderIconLoc[1] + 1);
        mFolderGridViewRect = new Rect(mFolderGridViewLoc[0], mFolderGridViewLoc[1],
                (int) (mFolderGridViewLoc[0] + mFolderGridView.getWidth() * iconScale),
                (int) (mFolderGridViewLoc[1] + mFolderGridView.getHeight() * iconScale));
    }

    private boolean isIconInGridView() {
        return mFolderGridViewRect.contains(mFolderIconRect);
    }

    /**
     * Compares unscaled top edges only.
     */
    private boolean isIconAboveGridView() {
        return mFolderIconLoc[1] < mFolderGridViewLoc[1];
    }

    /**
     * True when the icon's top lies below the grid's bottom minus the icon's height. For example,
     * a grid at y=400 that is 900 tall, with a 200-tall icon at y=1150, gives 400+900-200=1100 <
     * 1150, so the icon counts as below.
     */
    private boolean isBelowGridView() {
        return mFolderGridViewLoc[1] + mFolderGridView.getHeight() - mFolderIcon.getHeight() < mFolderIconLoc[1];
    }

    /**
     * Fetches the icon and grid views again from the folder cling on every call, then writes their
     * screen positions into the location arrays.
     */
    private void setViewLocation() {
        mFolderIcon = mFolderCling.getFolderInfo().getBuddyIconView();
        mFolderGridView = mFolderCling.getFolder().getContent();
        mFolderIcon.getLocationOnScreen(mFolderIconLoc);
        mFolderGridView.getLocationOnScreen(mFolderGridViewLoc);
    }

    private void setListenerAnimParams(boolean open) {
        // Jumps the progress to its start without animating: 0 when opening, 1 when closing.
        Folme.useValue(this).setTo(ANIM_PROGRESS, open ? 0f : 1f);
        // A new config and listener are built on each call, so the one-time clip switch resets for
        // every open or close.
        animConfig = new AnimConfig().setEase(EaseManager.getStyle(-2, 0.95f, 0.32f)).addListeners(new TransitionListener() {
            // Per-animation flag that limits the clip change to a single call.
            private boolean mClipSwitched;

            @Override
            public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                super.onUpdate(target, updateList);
                // Updates that do not carry the progress value are ignored.
                UpdateInfo update = UpdateInfo.findByName(updateList, ANIM_PROGRESS);
                if (update != null) {
                    float progress = update.getFloatValue();
                    if (mFolderAnimProgressCallBack != null) {
                        mFolderAnimProgressCallBack.onUpdate(progress);
                    }
                    // 打开时进度达到阈值开启裁剪，关闭时进度低于阈值取消裁剪
                    // Clipping is set once; later updates only reach the progress callback.
                    if (mClipSwitched) {
                        return;
                    }
                    // Opening turns clipping on at the first update at or above the threshold;
                    // closing turns it off at the first update below it. For example, when closing
                    // with a threshold of 0.65, progress 0.70 changes nothing and 0.60 turns
                    // clipping off.
                    if (open && progress >= mCurrentRegion) {
                        setClipGridViewChild(true);
                        mClipSwitched = true;
                    } else if (!open && progress < mCurrentRegion) {
                        setClipGridViewChild(false);
                        mClipSwitched = true;
                    }
                }
            }
        });
    }

    /**
     * mListeners must already be set by initProgressListener, because iterating a null list
     * throws.
     */
    private void setClipGridViewChild(boolean value) {
        for (IFolderAnimListener listener : mListeners) {
            listener.setClipGridViewChild(value);
        }
    }

    /**
     * The callback is stored before the animation starts so that it receives the first update.
     */
    public void startListenerProgress(boolean open, FolderAnimProgressCallBack callBack) {
        mFolderAnimProgressCallBack = callBack;
        // Animates toward 1 when opening and toward 0 when closing, using the config built in
        // initProgressListener.
        Folme.useValue(this).to(ANIM_PROGRESS, open ? 1f : 0f, animConfig);
    }

    /**
     * Receives every progress value the animation produces, before any clip switch is applied.
     */
    interface FolderAnimProgressCallBack {
        void onUpdate(float progress);
    }
}
