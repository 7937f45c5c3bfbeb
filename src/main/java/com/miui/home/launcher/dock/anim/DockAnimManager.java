/*
 * Moves the dock view between its shown, hidden, partly hidden and split-screen positions by
 * changing its translation and scale. The Folme value "DOCK_APPEARING" runs from 0 to 1, and
 * mTransitionListener passes each progress frame to DockAnimTranslationApplier with
 * mCurDockAnimConfig, which holds the from and to values. Window-state changes arrive as
 * SoscConfig objects. updateAnimParamsIfNeeded caches the target scale and translations derived
 * from them, and calDockAnimConfigByDockAnimType later reads those cached values. init must run
 * first, because nearly every method reads mDockedView and onDockConfigChange reads mSoscConfig.
 * Animation starts are posted to the main looper, and registered listeners are told when a run
 * completes.
 */
package com.miui.home.launcher.dock.anim;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherState;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.launcher.hotseats.HotSeatsListContent;
import com.miui.home.launcher.sosc.config.LauncherWindowState;
import com.miui.home.launcher.sosc.config.SoscConfig;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;

public class DockAnimManager {
    /**
     * Each AnimConfig is shared through DockAnimType: HIDE and HIDE_PART both use mAnimConfigHide,
     * and the three split and fullscreen types all use mAnimConfigHalf. A listener added to one of
     * these configs therefore fires for every type that uses it.
     */
    private static final AnimConfig mAnimConfigHide = new AnimConfig().setEase(-2, 0.95f, 0.35f).setTag("HIDE");
    private static final AnimConfig mAnimConfigShow = new AnimConfig().setEase(-2, 0.83f, 0.5f).setTag("SHOW");
    private static final AnimConfig mAnimConfigFull = new AnimConfig().setEase(-2, 0.90f, 0.45f).setTag("FULL");
    private static final AnimConfig mAnimConfigHalf = new AnimConfig().setEase(-2, 0.90f, 0.45f).setTag("HALF");
    /**
     * This listener is attached to only one shared AnimConfig at a time, the one in
     * mLastFolAnimConfig.
     */
    private final TransitionListener mTransitionListener = new TransitionListener() {

        @Override
        public void onBegin(Object toTag) {
            super.onBegin(toTag);
            Log.i(TAG, "folme animation onBegin");
            // startDockAnimReal sets mFolmeAnimConfigChanged just before it starts a run, and this
            // clears it. Until the new run begins, onUpdate drops frames instead of applying them
            // to the freshly built mCurDockAnimConfig.
            mFolmeAnimConfigChanged = false;
            mIsDockFolmeAnimRunning = true;
        }

        @Override
        public void onCancel(Object toTag) {
            super.onCancel(toTag);
            Log.i(TAG, "folme animation onCancel");
            mIsDockFolmeAnimRunning = false;
        }

        @Override
        public void onComplete(Object toTag) {
            super.onComplete(toTag);
            Log.i(TAG, "folme animation onComplete");
            mIsDockFolmeAnimRunning = false;
            // Any deferred position update is applied before the listeners are notified, so the
            // listeners see the dock at its final placement.
            updatePositionWhenAnimCompleted();
            mListener.forEach(DockAnimChangedListener::onDockAppearAnimationEnd);
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> update) {
            super.onUpdate(toTag, update);
            if (mFolmeAnimConfigChanged) {
                Log.w(TAG, "folme anim config has changed.");
                return;
            }
            // The default property of "DOCK_APPEARING" goes from 0 to 1 on each run, and it is
            // used directly as the appearance fraction.
            UpdateInfo progressInfo = UpdateInfo.findByName(update, "defaultProperty");
            float progress = progressInfo.getFloatValue();
            applyDockAppearFraction(progress);
        }
    };
    /**
     * This list is unsynchronized and allows duplicates. onComplete iterates it on the main
     * thread.
     */
    private final List<DockAnimChangedListener> mListener = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    public static final String TAG = DockAnimManager.class.getSimpleName();
    @SuppressLint("StaticFieldLeak")
    private static final DockAnimManager sInstance = new DockAnimManager();
    /**
     * A new config replaces this one each time startDockAnimReal runs a posted task.
     */
    private DockAnimConfig mCurDockAnimConfig = new DockAnimConfig();
    private View mDockedView = null;
    /**
     * These are the target scale and translations for the current SoscConfig, filled by
     * updateAnimParamsIfNeeded. Until then they are scale 1 and translation 0.
     */
    private float mDockScale = 1.0f;
    private float mDockTranslationX;
    private float mDockTranslationY;
    /**
     * The elevation and both shadow colors are read from resources in init.
     */
    private int mFinalZ;
    private int mFromShadowColor;
    private int mToShadowColor;
    private boolean mIsDockFolmeAnimRunning;
    /**
     * This is the shared AnimConfig that currently carries mTransitionListener, so the listener
     * can be moved off it before it is attached elsewhere.
     */
    private AnimConfig mLastFolAnimConfig;
    private SoscConfig mSoscConfig;
    private boolean mFolmeAnimConfigChanged = false;
    /**
     * This is set only when leaving a half split for APP_FULL or SPLIT_FULL. It is consumed once
     * by updatePositionWhenAnimCompleted and cleared again by onDockConfigChange.
     */
    private boolean updateDockPositionWaitAnimComplete = false;

    private DockAnimManager() {
    }

    public static DockAnimManager getInstance() {
        return sInstance;
    }

    /**
     * The initial SoscConfig is FULLSCREEN, using the current device width and orientation.
     */
    public void init(View dockedView) {
        mDockedView = dockedView;
        Context context = mDockedView.getContext();
        Resources res = context.getResources();
        mFinalZ = res.getDimensionPixelSize(R.dimen.dock_dragging_freeform_stub_elevation);
        mFromShadowColor = res.getColor(R.color.hotseats_list_shadow_color_launcher, null);
        mToShadowColor = res.getColor(R.color.hotseats_list_shadow_color_dock, null);
        mSoscConfig = new SoscConfig(DeviceConfig.getDeviceWidth(), DeviceConfig.isDisplayOrientationLandscape(),
                LauncherWindowState.FULLSCREEN, false);
    }

    public boolean isDockFolmeAnimRunning() {
        return mIsDockFolmeAnimRunning;
    }

    /**
     * The resting Y is derived from the cached scale. For example, an offset of 200 and a scale of
     * 0.75 give (200 - 150) / 2 = 25, and a scale of 1 gives 0. The float comparison is exact, so
     * a value mid-animation does not count.
     */
    public boolean isDockShowed() {
        int dockPos = Utilities.getDockAppearancePosition();
        float curPos = Math.abs(mDockedView.getTranslationY());
        return curPos == (dockPos - dockPos * mDockScale) / 2.0f;
    }

    /**
     * The dock counts as hidden only when its translation equals the full appearance offset.
     */
    public boolean isDockHidden() {
        return Math.abs(mDockedView.getTranslationY()) == Utilities.getDockAppearancePosition();
    }

    public LauncherWindowState getLauncherWindowState() {
        return mSoscConfig != null ? mSoscConfig.getState() : null;
    }

    public SoscConfig getSoscConfig() {
        return mSoscConfig;
    }

    /**
     * Show and hide behave the same way; the DockAnimType alone decides where the dock goes.
     */
    public void showDockAnim(DockAnimType dockAnimType, boolean isNeedAnimation) {
        startDockAnimReal(dockAnimType, isNeedAnimation);
    }

    public void hideDockAnim(DockAnimType dockAnimType, boolean isNeedAnimation) {
        startDockAnimReal(dockAnimType, isNeedAnimation);
    }

    /**
     * A null type is ignored, and convertToDockAnimType returns null for states it does not map.
     * The lock covers only the post. All work runs later on the main looper, in the order the
     * tasks were posted.
     */
    private void startDockAnimReal(DockAnimType dockAnimType, boolean isNeedAnimation) {
        if (dockAnimType == null) {
            return;
        }
        synchronized (this) {
            mMainHandler.post(() -> {
                // The listener is moved off the previous shared config so that only one config
                // carries it and no callback arrives twice.
                if (mLastFolAnimConfig != null) {
                    mLastFolAnimConfig.removeListeners(mTransitionListener);
                }
                dockAnimType.mFolmeAnimConfig.addListeners(mTransitionListener);
                mLastFolAnimConfig = dockAnimType.mFolmeAnimConfig;
                mCurDockAnimConfig = calDockAnimConfigByDockAnimType(dockAnimType);
                // When X, Y and scale already match their targets, nothing is animated, but a
                // deferred position update is still flushed here.
                if (!checkStartAnimIfNeeded()) {
                    Log.w(TAG, "dock anim config has no changed. ignore!");
                    updatePositionWhenAnimCompleted();
                    return;
                }
                Log.i(TAG, "real to start folme anim dockAnimType = " + dockAnimType.mTip +
                        ", isNeedAnimate = " + isNeedAnimation);
                // Any running animation is cancelled before the from values are re-read, so a new
                // run starts from wherever the dock stopped.
                Folme.useValue("DOCK_APPEARING").cancel();
                updateCurDockAnimConfig();
                if (isNeedAnimation) {
                    mFolmeAnimConfigChanged = true;
                    // The value is reused across runs, so setTo(0) restarts the progress from zero
                    // each time.
                    Folme.useValue("DOCK_APPEARING").setTo(0f)
                            .to(1f, dockAnimType.mFolmeAnimConfig);
                } else {
                    Log.i(TAG, "applyDockAppearFraction 1.0");
                    // The dock jumps to the final fraction. No onComplete fires on this path, so
                    // the deferred update is applied here.
                    applyDockAppearFraction(1f);
                    updatePositionWhenAnimCompleted();
                }
            });
        }
    }

    /**
     * The from fields are refreshed from the view as it stands after the cancel.
     */
    private void updateCurDockAnimConfig() {
        mCurDockAnimConfig.setFromX(mDockedView.getTranslationX());
        mCurDockAnimConfig.setFromY(mDockedView.getTranslationY());
        mCurDockAnimConfig.setFromScale(mDockedView.getScaleX());
    }

    private void updatePositionWhenAnimCompleted() {
        if (updateDockPositionWaitAnimComplete) {
            // 将dock的位置更新到正确的指定位置（规避当folme动画取消或destroy的时候，会更新位置到最终位置，不是正确的指定位置）
            Log.i(TAG, "update dock position when folme anim complete.");
            updateDockAnimParamsAndPosition(mSoscConfig, true);
            updateDockPositionWaitAnimComplete = false;
        }
    }

    /**
     * Only X, Y and scale are compared, so a change in Z or shadow alone starts no animation.
     */
    private boolean checkStartAnimIfNeeded() {
        return mCurDockAnimConfig.getFromScale() != mCurDockAnimConfig.getToScale()
                || mCurDockAnimConfig.getFromY() != mCurDockAnimConfig.getToY()
                || mCurDockAnimConfig.getFromX() != mCurDockAnimConfig.getToX();
    }

    /**
     * The absolute drag distance is passed to Utilities.laterFrictionForScale, with three gesture
     * safe-area heights and 0.5 as arguments, and then divided by the offset. Negative fractions
     * are clamped to 0; there is no upper clamp.
     */
    public void applyDockAppearOffset(int currentMoveAmount) {
        int dockOffset = Utilities.getDockAppearancePosition();
        currentMoveAmount = Math.abs(currentMoveAmount);
        float curFraction = Utilities.laterFrictionForScale(currentMoveAmount, dockOffset,
                3 * DeviceConfig.getGestureSafeAreaHeight(), 0.5f) / dockOffset;
        DockAnimTranslationApplier.applyDockAppearFraction(mDockedView, getDockSlideMoveAnimConfig(), Math.max(curFraction, 0.0f));
    }

    /**
     * Here the fraction is (offset + total - current) / offset. For example, offset 200, total 100
     * and current 250 give 0.25, and a current of 300 or more gives 0 after the clamp.
     */
    public void applyDockAppearOffset(int totalMoveAmount, int currentMoveAmount) {
        int dockOffset = Utilities.getDockAppearancePosition();
        float curFraction = (dockOffset + totalMoveAmount - currentMoveAmount) / (float) dockOffset;
        DockAnimTranslationApplier.applyDockAppearFraction(mDockedView, getDockSlideMoveAnimConfig(), Math.max(curFraction, 0.0f));
    }

    /**
     * This is used by the listener and by the no-animation path. Unlike the gesture overloads, it
     * uses mCurDockAnimConfig.
     */
    private void applyDockAppearFraction(float progress) {
        DockAnimTranslationApplier.applyDockAppearFraction(mDockedView, mCurDockAnimConfig, progress);
    }

    /**
     * The threshold is half of the appearance offset. With an offset of 200, a translation of 80
     * shows the dock and a translation of 100 hides it.
     */
    public void determineDockAnimAfterMotionUp() {
        int halfOfDockHeight = Utilities.getDockAppearancePosition();
        float dockDiffToShow = Math.abs(mDockedView.getTranslationY());
        if (dockDiffToShow < halfOfDockHeight * 0.5f) { // 小于一半时，默认执行显示动效
            Log.d(TAG, "determineDockAnimAfterMotionUp: exec show anim");
            showDockAnim(DockAnimType.SHOW, true);
        } else { // 超过一半时，默认执行隐藏动效
            Log.d(TAG, "determineDockAnimAfterMotionUp: exec hide anim");
            hideDockAnim(DockAnimType.HIDE, true);
        }
    }

    /**
     * updateDockPositionIfNeed is forced here, so the dock is placed at the hidden Y with the
     * target X and scale of the current config.
     */
    public void cancelDockFolmeAnimation() {
        Log.i(TAG, "Folme animation cancel， target = DOCK_APPEARING");
        Folme.useValue("DOCK_APPEARING").cancel();
        updateDockPositionIfNeed(mSoscConfig, true);
    }

    public void onDockConfigChange(SoscConfig soscConfig, boolean isNeedAnimation) {
        if (soscConfig == null) {
            Log.w(TAG, "target SoscConfig is null, return");
            return;
        }

        // The rest of the method runs on the main looper. A config equal to the current one is
        // ignored, and any pending deferred update is dropped.
        mMainHandler.post(() -> {
            Log.i(TAG, "onDockConfigChange dockConfig: " + soscConfig + "isNeedAnimation = " + isNeedAnimation);
            if (soscConfig.compareSoscConfig(mSoscConfig)) {
                Log.w(TAG, "state not changed, orientation not changed, no need to start anim");
                return;
            }
            updateDockPositionWaitAnimComplete = false;

            boolean isLayerUpdate = isDockLayerUpdate(soscConfig);
            // A layer change or an orientation change queues a hide first. That hide runs only
            // after this task, so it sees the fields updated below.
            boolean shouldFadeOut = isLayerUpdate || (mSoscConfig.isLandscape() != soscConfig.isLandscape());
            if (shouldFadeOut) {
                hideDockAnim(DockAnimType.HIDE, true);
            }

            // This is read before mSoscConfig is replaced, because the branch below depends on the
            // old state.
            boolean isCurrentSplitState = isHalfSplitState(mSoscConfig);
            mSoscConfig = soscConfig;
            // When going from a half split to APP_FULL or SPLIT_FULL, the dock is only hidden,
            // using the old cached targets. Snapping to the new layout waits for completion
            // through the deferred flag.
            if (isCurrentSplitState && (soscConfig.getState() == LauncherWindowState.APP_FULL ||
                    soscConfig.getState() == LauncherWindowState.SPLIT_FULL)) {
                updateDockPositionWaitAnimComplete = true;
                startDockAnimReal(DockAnimType.HIDE, isNeedAnimation);
            } else {
                // A dock that is already hidden counts as a layer update too. Its position is
                // forced to hidden, and split states then map to SHOW.
                isLayerUpdate = shouldFadeOut || isDockHidden();
                updateDockPositionIfNeed(soscConfig, isLayerUpdate);
                updateAnimParamsIfNeeded(soscConfig);
                DockAnimType nextDockAnimType = convertToDockAnimType(soscConfig, isLayerUpdate);
                Launcher launcher = Application.getLauncher();
                if (launcher != null) {
                    // With no launcher nothing starts. In the all-apps state the dock is hidden
                    // without animation.
                    if (!launcher.isInState(LauncherState.ALL_APPS)) {
                        startDockAnimReal(nextDockAnimType, isNeedAnimation);
                    } else {
                        startDockAnimReal(DockAnimType.HIDE, false);
                    }
                }
            }
        });
    }

    /**
     * The task runs inline on the main thread and is posted otherwise. It places the dock,
     * refreshes the cached targets and only then stores the config.
     */
    public void updateDockAnimParamsAndPosition(SoscConfig soscConfig, boolean forceUpdatePosition) {
        Runnable task = () -> {
            Log.i(TAG, "updateDockAnimParamsAndPosition soscConfig: " + soscConfig + ", forceUpdatePosition = " + forceUpdatePosition);
            updateDockPositionIfNeed(soscConfig, forceUpdatePosition);
            updateAnimParamsIfNeeded(soscConfig);
            mSoscConfig = soscConfig;
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            mMainHandler.post(task);
        }
    }

    /**
     * The targets and config are cached without moving the view, on the caller's thread.
     */
    public void updateDockConfig(SoscConfig soscConfig) {
        Log.i(TAG, "updateDockConfig soscConfig: " + soscConfig);
        updateAnimParamsIfNeeded(soscConfig);
        mSoscConfig = soscConfig;
    }

    /**
     * The result is {translationX, translationY, scale}. Scale is computed first because Y depends
     * on it; for example, a split scale of 0.75 with an offset of 200 gives a Y of 25.
     */
    public float[] getDockAnimParam(SoscConfig soscConfig) {
        float[] param = new float[3];
        param[2] = getScale(soscConfig);
        param[0] = getTranslationX(soscConfig);
        param[1] = getTranslationYByScale(soscConfig, param[2]);

        return param;
    }

    /**
     * This returns true only in landscape, for transitions outside the four listed cases.
     * SPLIT_LEFT to APP_FULL returns true, because splitToFull covers only FULLSCREEN. FULLSCREEN
     * to SPLIT_RIGHT returns false.
     */
    private boolean isDockLayerUpdate(SoscConfig soscConfig) {
        if (mSoscConfig == null || soscConfig == null) {
            return false;
        }

        if (!soscConfig.isLandscape()) {
            return false;
        }

        boolean fullToSplit = isFullScreen(mSoscConfig) && isHalfSplitState(soscConfig);
        boolean splitToFull =  isHalfSplitState(mSoscConfig) && isFullScreen(soscConfig);
        boolean splitToSplit =  isHalfSplitState(mSoscConfig) && isHalfSplitState(soscConfig);
        boolean fullToFull = isFullScreenState(mSoscConfig) && isFullScreenState(soscConfig);

        return !fullToSplit && !splitToFull && !splitToSplit && !fullToFull;
    }

    /**
     * This is broader than isFullScreen, since it also accepts APP_FULL and SPLIT_FULL.
     */
    private boolean isFullScreenState(SoscConfig soscConfig) {
        LauncherWindowState state = soscConfig.getState();
        return state == LauncherWindowState.FULLSCREEN
                || state == LauncherWindowState.APP_FULL
                || state == LauncherWindowState.SPLIT_FULL;
    }

    /**
     * When forced, this cancels the animation and places the dock with its target X and scale. Y
     * is always the hidden offset, whatever the config.
     */
    private void updateDockPositionIfNeed(SoscConfig soscConfig, boolean forceUpdatePosition) {
        if (!forceUpdatePosition) {
            return;
        }
        Folme.useValue("DOCK_APPEARING").cancel();
        float translationX = getTranslationX(soscConfig);
        float scale = getScale(soscConfig);
        mDockedView.setTranslationX(translationX);
        int translationY = Utilities.getDockAppearancePosition();
        mDockedView.setTranslationY(translationY);
        mDockedView.setScaleX(scale);
        mDockedView.setScaleY(scale);
        Log.i(TAG, String.format("updateDockPositionIfNeed translationX = %f, translationY = %s, scale = %f",
                translationX, translationY, scale));
    }

    /**
     * Scale must be assigned first, because getTranslationY reads mDockScale.
     */
    private void updateAnimParamsIfNeeded(SoscConfig soscConfig) {
        mDockScale = getScale(soscConfig);
        mDockTranslationX = getTranslationX(soscConfig);
        mDockTranslationY = getTranslationY(soscConfig);
        Log.i(TAG, String.format("updateAnimParamsIfNeeded mDockTranslationX = %f, mDockTranslationY = %f, mDockScale = %f",
                mDockTranslationX, mDockTranslationY, mDockScale));
    }

    /**
     * SPLIT_LEFT maps to DOCK_SPLIT_RIGHT and SPLIT_RIGHT maps to DOCK_SPLIT_LEFT. Both are
     * handled the same way downstream. Unlisted states give null.
     */
    private DockAnimType convertToDockAnimType(SoscConfig soscConfig, boolean isLayerUpdate) {
        DockAnimType dockAnimType = null;
        switch (soscConfig.getState()) {
            case SPLIT_LEFT:
                dockAnimType = isLayerUpdate ? DockAnimType.SHOW : DockAnimType.DOCK_SPLIT_RIGHT;
                break;
            case SPLIT_RIGHT:
                dockAnimType = isLayerUpdate ? DockAnimType.SHOW : DockAnimType.DOCK_SPLIT_LEFT;
                break;
            case FULLSCREEN:
                dockAnimType = DockAnimType.DOCK_FULLSCREEN;
                break;
            case SPLIT_FULL:
            case APP_FULL:
                dockAnimType = DockAnimType.HIDE;
                break;
            default:
                break;
        }
        Log.i(TAG, String.format("convertToDockAnimType dockAnimType = %s, layerOrderUpdate = %s.", dockAnimType, isLayerUpdate));
        return dockAnimType;
    }

    private boolean isHalfSplitState(SoscConfig soscConfig) {
        return soscConfig.getState() == LauncherWindowState.SPLIT_LEFT
                || soscConfig.getState() == LauncherWindowState.SPLIT_RIGHT;
    }

    private boolean isFullScreen(SoscConfig soscConfig) {
        return soscConfig.getState() == LauncherWindowState.FULLSCREEN;
    }

    /**
     * The from values come from the view and the to values depend on the type; a larger Y means
     * further toward hidden. HIDE_PART stops at 70% of the offset, so an offset of 200 gives 140.
     * The split types set no Z or shadow colors.
     */
    private DockAnimConfig calDockAnimConfigByDockAnimType(DockAnimType dockAnimType) {
        DockAnimConfig dockAnimConfig = new DockAnimConfig();
        dockAnimConfig.setFromX(mDockedView.getTranslationX());
        dockAnimConfig.setFromY(mDockedView.getTranslationY());
        dockAnimConfig.setFromScale(mDockedView.getScaleX());

        int offset = Utilities.getDockAppearancePosition();
        switch (dockAnimType) {
            case SHOW:
            case DOCK_FULLSCREEN:
                dockAnimConfig.setToX(mDockTranslationX);
                dockAnimConfig.setToY(mDockTranslationY);
                dockAnimConfig.setToScale(mDockScale);
                dockAnimConfig.setToZ(mFinalZ);
                dockAnimConfig.setFromShadowColor(mFromShadowColor);
                dockAnimConfig.setToShadowColor(mToShadowColor);
                break;
            case HIDE:
                dockAnimConfig.setToX(mDockTranslationX);
                dockAnimConfig.setToY(offset);
                dockAnimConfig.setToScale(mDockScale);
                dockAnimConfig.setToZ(mFinalZ);
                dockAnimConfig.setFromShadowColor(mToShadowColor);
                dockAnimConfig.setToShadowColor(mFromShadowColor);
                break;
            case HIDE_PART:
                dockAnimConfig.setToX(mDockTranslationX);
                dockAnimConfig.setToY(offset * 0.7f);
                dockAnimConfig.setToScale(mDockScale);
                dockAnimConfig.setToZ(mFinalZ);
                dockAnimConfig.setFromShadowColor(mToShadowColor);
                dockAnimConfig.setToShadowColor(mFromShadowColor);
                break;
            case DOCK_SPLIT_RIGHT:
            case DOCK_SPLIT_LEFT:
                dockAnimConfig.setToX(mDockTranslationX);
                // 分屏状态时，若在全部应用状态，dock要隐藏，直接定位到隐藏位置
                dockAnimConfig.setToY(isHomeInAllAppState() ? offset : mDockTranslationY);
                dockAnimConfig.setToScale(mDockScale);
                break;
            default:
                break;
        }
        Log.i(TAG, String.format("calDockAnimConfigByDockAnimType dockAnimType = %s, dockAnimConfig = %s.", dockAnimType, dockAnimConfig));
        return dockAnimConfig;
    }

    /**
     * 当前是否在桌面全部应用状态
     * @return: true 在全部应用状态
     */
    private boolean isHomeInAllAppState() {
        return Application.getLauncher() != null && Application.getLauncher().isVisible()
            && Application.getLauncher().isInState(LauncherState.ALL_APPS);
    }

    /**
     * The gesture config always starts from the hidden Y and leaves toY unset. X and scale run
     * from the view's current values to the cached targets.
     */
    private DockAnimConfig getDockSlideMoveAnimConfig() {
        DockAnimConfig dockAnimConfig = new DockAnimConfig();
        dockAnimConfig.setFromY(Utilities.getDockAppearancePosition());
        dockAnimConfig.setFromX(mDockedView.getTranslationX());
        dockAnimConfig.setFromScale(mDockedView.getScaleX());
        dockAnimConfig.setToX(mDockTranslationX);
        dockAnimConfig.setToScale(mDockScale);
        dockAnimConfig.setToZ(mFinalZ);
        dockAnimConfig.setFromShadowColor(mFromShadowColor);
        dockAnimConfig.setToShadowColor(mToShadowColor);
        return dockAnimConfig;
    }

    /**
     * In landscape split, the dock shifts by half the width the launcher does not use: a screen of
     * 2560 with a launcher width of 1280 gives 640. In portrait it shifts by 0.13999999 times the
     * width, halved, so a width of 1000 gives about 70. SPLIT_RIGHT negates the shift, and other
     * states get 0.
     */
    private float getTranslationX(SoscConfig soscConfig) {
        float translationX = 0f;
        switch (soscConfig.getState()) {
            case SPLIT_LEFT:
                translationX = soscConfig.isLandscape() ? (DeviceConfig.getRealScreenWidth() - soscConfig.getLauncherWidth()) / 2f :
                        DeviceConfig.getRealScreenWidth() * 0.13999999f / 2f;
                break;
            case SPLIT_RIGHT:
                translationX = soscConfig.isLandscape() ? -(DeviceConfig.getRealScreenWidth() - soscConfig.getLauncherWidth()) / 2f :
                        -(DeviceConfig.getRealScreenWidth() * 0.13999999f / 2f);
                break;
            default:
                break;
        }
        Log.d(TAG, "getTranslationX isLandscape:"  + soscConfig.isLandscape()
                + " getRealScreenWidth:" + DeviceConfig.getRealScreenWidth());
        return translationX;
    }

    /**
     * This gives the same result as getTranslationYByScale with the cached mDockScale.
     */
    private float getTranslationY(SoscConfig soscConfig) {
        float translationY = 0f;
        switch (soscConfig.getState()) {
            case SPLIT_LEFT:
            case SPLIT_RIGHT:
                float dockHeight = Utilities.getDockAppearancePosition();
                translationY =  (dockHeight - dockHeight * mDockScale) / 2f;
                break;
            default:
                break;
        }
        Log.d(TAG, "getTranslationY dockAppearanceOffset:" + Utilities.getDockAppearancePosition());
        return translationY;
    }

    /**
     * The scale is taken explicitly so that getDockAnimParam does not depend on the cached
     * mDockScale.
     */
    private float getTranslationYByScale(SoscConfig soscConfig, float scale) {
        float translationY = 0f;
        switch (soscConfig.getState()) {
            case SPLIT_LEFT:
            case SPLIT_RIGHT:
                float dockHeight = Utilities.getDockAppearancePosition();
                translationY =  (dockHeight - dockHeight * scale) / 2f;
                break;
            default:
                break;
        }
        return translationY;
    }

    /**
     * States that are not listed get a scale of 0.
     */
    private float getScale(SoscConfig soscConfig) {
        float scale;
        switch (soscConfig.getState()) {
            case SPLIT_LEFT:
            case SPLIT_RIGHT:
                scale = calMaxSplitScaleForDock(soscConfig);
                break;
            case FULLSCREEN:
            case APP_FULL:
            case SPLIT_FULL:
                scale = 1f;
                break;
            default:
                scale = 0f;
                break;
        }
        return scale;
    }

    /**
     * Portrait uses 0.86. Landscape divides the launcher width minus one hotseat cell by the
     * content width, rounded half-down to two places and capped at 0.75. For example, (1280 - 120)
     * / 1600 = 0.725 becomes 0.72. A zero content width gives 0.75, and a view that is not
     * HotSeats gives 1, which is then capped to 0.75.
     */
    private float calMaxSplitScaleForDock(SoscConfig soscConfig) {
        if (!soscConfig.isLandscape()) {
            return 0.86f;
        }
        int splitLauncherWidth = soscConfig.getLauncherWidth();
        float scale = 1f;
        if (mDockedView instanceof HotSeats) {
            HotSeatsListContent hotSeatsListContent = ((HotSeats) mDockedView).getListContent();
            BigDecimal spaceWidth = BigDecimal.valueOf(splitLauncherWidth - DeviceConfig.getHotSeatsCellWidth());
            BigDecimal contentWidth = BigDecimal.valueOf(hotSeatsListContent.getContentWidth());
            scale =  contentWidth.intValue() != 0 ? spaceWidth.divide(contentWidth, 2, RoundingMode.HALF_DOWN).floatValue() : 0.75f;
        }

        // 最大缩小比例为0.75
        return Math.min(scale, 0.75f);
    }

    /**
     * Adding the same listener twice makes it fire twice.
     */
    public void addDockStateChangedListener(DockAnimChangedListener listener) {
        mListener.add(listener);
    }

    public void removeDockStateChangedListener(DockAnimChangedListener listener) {
        mListener.remove(listener);
    }

    /**
     * The tip is used only in log output. The AnimConfig is shared, see mAnimConfigHide.
     */
    public enum DockAnimType {
        SHOW("SHOW", mAnimConfigShow), HIDE("HIDE", mAnimConfigHide), HIDE_PART("HIDE_PART", mAnimConfigHide),
        DOCK_SPLIT_LEFT("DOCK_SPLIT_LEFT", mAnimConfigHalf), DOCK_SPLIT_RIGHT("DOCK_SPLIT_RIGHT", mAnimConfigHalf),
        DOCK_FULLSCREEN("DOCK_FULLSCREEN", mAnimConfigHalf);

        private final String mTip;
        private final AnimConfig mFolmeAnimConfig;

        DockAnimType(String tip, AnimConfig folmeAnimConfig) {
            mTip = tip;
            mFolmeAnimConfig = folmeAnimConfig;
        }
    }

    /**
     * This is called from onComplete, after any deferred position update has been applied.
     */
    public interface DockAnimChangedListener {
        void onDockAppearAnimationEnd();
    }
}
