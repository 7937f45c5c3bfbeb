package com.miui.home.recents;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.widget.FrameLayout;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.system.InputConsumerController;
import com.miui.home.app.R$dimen;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.SoscUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.common.BooleanValue;
import com.miui.home.recents.gesture.NavStubGestureListener;
import com.miui.home.recents.util.SpringAnimationUtils;
import com.miui.home.recents.views.SmallWindowCrop;
import com.miui.home.recents.views.TaskView;
import com.miui.home.recents.views.TaskViewThumbnail;
import com.miui.home.smallwindow.SmallWindowStateHelper;
import java.util.ArrayList;
import java.util.List;

public class NavStubView extends FrameLayout
        implements RecentsAnimationListenerImpl.SwipeAnimationListener,
        SmallWindowStateHelper.SmallWindowStateCallback, GestureSoscController.GestureSoscListener {
    public static final String TAG;

    private Context mContext = null;
    private int mTouchRange = 2;
    private Configuration mLastConfiguration = new Configuration();

    private final float[] mHorizontalActiveArea = new float[2];

    private GestureLineWidthObserver mGestureLineWidthObserver;
    private AntiMistakeTouchView antiMistakeTouchView;
    private boolean mIsDarkMode;

    private final NavStubGestureListener mNavStubGestureListener;
    private int mNavBarExtraWidth;
    private BaseLauncher mLauncher;
    private int mRunningTaskIndex;
    private InputConsumerController mInputConsumer;

    private boolean mIsResetTaskView;

    private SmallWindowCrop mSmallWindowCrop;

    private GestureHomeCalculator mCalculator;

    private int mQuickSwitchTaskIndex;

    class PairCounts {
        float pairCount = 0;
        float pairCountLeft = 0;
        float pairCountRight = 0;

        public void clearPairCount() {
            pairCount = 0;
            pairCountLeft = 0;
            pairCountRight = 0;
        }

        public void setPairCounts(float pairCount, float pairCountLeft, float pairCountRight) {
            this.pairCount = pairCount;
            this.pairCountLeft = pairCountLeft;
            this.pairCountRight = pairCountRight;
        }
    }

    private void updateTaskViewTouchSingleApp(TaskView view, int curTaskIndex, RectF targetRect, int pageSmallTaskIndex,
            int backgroundSmallWindowCount, float sideSpace, float alpha, boolean animate, float velocity, float dampingRatio,
            Runnable finishRunnable, PairCounts pairCounts) {
        BaseLauncher launcher = Application.getLauncher();
        RectF rectSource = new RectF(targetRect);
        float recentsTaskViewHeaderHeight = launcher.getRecentsView().getTaskStackView().getStackAlgorithm()
                .getRecentsTaskViewHeaderHeight();
        TaskViewThumbnail taskViewThumbnail = view.getThumbnailView();
        TaskViewThumbnail secondThumbnail = view.getSecondThumbnailView();
        taskViewThumbnail.setCornerRadius((int) getCurrentTaskViewRadius(view));
        if (view.getTask().is9_1Task()) {
            taskViewThumbnail.updateThumbnailDrawInfo();
        }
        if (secondThumbnail != null) {
            secondThumbnail.setCornerRadius((int) getCurrentTaskViewRadius(view));
            if (view.getTask().is9_1Task()) {
                secondThumbnail.updateThumbnailDrawInfo();
            }
        }
        // The view's fullscreen progress is the inverse of the gesture calculator's progress.
        view.setFullscreenProgress(1 - mCalculator.getFullscreenProgress());
        float pairCount = pairCounts.pairCount;
        float pairCountLeft = pairCounts.pairCountLeft;
        float pairCountRight = pairCounts.pairCountRight;
        // Zero-sized views would divide by zero in the scales below; the stack trace is logged to
        // find the caller and nothing is moved.
        if ((view.getWidth() <= 0) || (view.getHeight() <= 0)) {
            Log.e(TAG, Log.getStackTraceString(new Throwable(
                    "updateTaskViewTouchSingleApp: taskView width = " + view.getWidth() + ", height = " + view.getHeight())));
            return;
        }
        float scaleView = targetRect.width() / view.getWidth();
        // The vertical scale excludes the header height, since only the thumbnail part should fill
        // the target height.
        float scalePercent = targetRect.height() / (view.getHeight() - recentsTaskViewHeaderHeight);
        // A pair view holds two thumbnails side by side, so its horizontal scale is doubled and
        // widened by the side space between them.
        float scaleX = scaleView * 2 + sideSpace / view.getWidth();
        float scaleY = scalePercent;
        RectF hideRect = new RectF(targetRect);
        Rect insets = view.getThumbnailView().getInsets();
        float rectCenterX = hideRect.centerX();
        float targetRectWidth = hideRect.width();
        float rectMoveX = 0;
        // A task to the right of the page task: a paired task (other than the running one) counts
        // as a whole extra slot, then half is taken back so the running total grows by 0.5 per
        // pair.
        if (curTaskIndex - pageSmallTaskIndex > 0) {
            if (view.getTask().hasMultipleTasks() && curTaskIndex != mRunningTaskIndex) {
                pairCountLeft += 1f;
                pairCount = pairCountLeft;
                pairCountLeft -= 0.5f;
            } else {
                pairCount = pairCountLeft;
            }
        } else if (curTaskIndex - pageSmallTaskIndex < 0) {
            if (view.getTask().hasMultipleTasks() && curTaskIndex != mRunningTaskIndex) {
                pairCountRight += 1f;
                pairCount = pairCountLeft;
                pairCountLeft = pairCountRight - 0.5f;
            } else {
                pairCount = pairCountLeft;
                pairCountLeft = pairCountRight;
            }
        } else {
            if (view.getTask().hasMultipleTasks() && getStartSingleAppBounds() != null) {
                if (getStartSingleAppBounds().left == 0 && getStartSingleAppBounds().top == 0) {
                    pairCountRight += 1f;
                    pairCount = pairCountLeft;
                    pairCountLeft = pairCountRight - 0.5f;
                } else {
                    pairCountLeft += 1f;
                    pairCount = pairCountLeft;
                    pairCountLeft -= 0.5f;
                }
            } else {
                pairCount = pairCountLeft;
                pairCountLeft = 0f;
            }
        }
        // Saves the totals for the next view in this pass.
        pairCounts.setPairCounts(pairCountLeft, pairCount, pairCountRight);
        // Each neighbour moves left by one slot (target width plus side space) per index step,
        // adjusted by hidden small windows and half-slot pair offsets. For example, width 300,
        // side space 20, two steps and nothing hidden give -640.
        if (curTaskIndex > pageSmallTaskIndex) {
            rectMoveX = (rectMoveX - (targetRectWidth + sideSpace) *
                    (curTaskIndex - pageSmallTaskIndex - backgroundSmallWindowCount + pairCountLeft));
        } else if (curTaskIndex < pageSmallTaskIndex) {
            rectMoveX = (rectMoveX - (targetRectWidth + sideSpace) *
                    (curTaskIndex - pageSmallTaskIndex + backgroundSmallWindowCount - pairCountLeft));
        } else {
            if (pairCountRight == 0) {
                rectMoveX = (pairCount == 0) ? rectMoveX : (rectMoveX -
                        (targetRectWidth + sideSpace) * pairCountLeft);
            } else {
                rectMoveX = (rectMoveX - (targetRectWidth + sideSpace) * -(pairCountLeft));
            }
        }

        float translationX = rectCenterX - (view.getLeft() + view.getRight()) / 2f + rectMoveX;
        // Caps the translation at 100000 so an extreme value (for example from a tiny view
        // dimension) can't push the view arbitrarily far.
        if (translationX > 100000) {
            translationX = 100000;
        }
        float[] offsetYPair = calcCenterYAndOffsetY(
                view, hideRect, insets, curTaskIndex, pageSmallTaskIndex);
        float centerY = offsetYPair[0];
        float offsetY = offsetYPair[1];
        float translationY = centerY - recentsTaskViewHeaderHeight * scaleY / 2 - (view.getTop() + view.getBottom()) / 2f
                + offsetY;
        if (translationY > 100000) {
            translationY = 100000;
        }
        taskViewThumbnail.calculateInsets(scalePercent, rectSource);
        if (secondThumbnail != null) {
            secondThumbnail.calculateInsets(scalePercent, rectSource);
        }
        if (animate) {
            // Adds up to 0.2 extra damping (0.05 per step, capped at 4 steps) so views further
            // away settle with less bounce.
            float actualDampingRatio = dampingRatio + Math.min(4f, Math.abs(curTaskIndex - scaleView)) * 0.05f;
            if (view.getTask().hasMultipleTasks()) {
                SpringAnimationUtils.getInstance().startTaskViewSpringAnim(view, curTaskIndex,
                        (view.getTask().isNeedHide()) ? 0 : 1, scaleX, scalePercent, translationX, translationY, velocity,
                        actualDampingRatio, finishRunnable);
                SpringAnimationUtils.getInstance().startTaskViewThumbnailSpringAnim(view,scaleX, scalePercent, velocity,
                        actualDampingRatio, finishRunnable, new RectF(rectSource));
            } else {
                SpringAnimationUtils.getInstance().startTaskViewSpringAnim(view, curTaskIndex,
                        (view.getTask().isNeedHide()) ? 0 : 1, scaleView, scalePercent, translationX, translationY,
                        velocity, actualDampingRatio, finishRunnable);
            }
        } else {
            // Any running spring is cancelled first so it can't overwrite the values set directly
            // below.
            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(view.getSpringAnimationImpl());
            if (view.getTask().hasMultipleTasks()) {
                view.setTranslationX(translationX);
                view.setTranslationY(translationY);
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);
                view.setScaleX(scaleX);
                view.setScaleY(scalePercent);
                view.setAlpha((view.getTask().isNeedHide()) ? 0 : alpha);
                // The first thumbnail scales from its left edge and the second from the view's
                // right edge, which keeps the gap between them in place.
                taskViewThumbnail.setPivotX(0f);
                taskViewThumbnail.setPivotY(taskViewThumbnail.getRealWidth() / 2f);
                // The thumbnail scale divides by its real width times the view scale; on any
                // exception the scale falls back to 1.
                try {
                    taskViewThumbnail.setScaleX(targetRectWidth / (taskViewThumbnail.getRealWidth() * scaleX));
                } catch (Exception e) {
                    taskViewThumbnail.setScaleX(1f);
                    Log.d(TAG, "attr error: " + " width = " + taskViewThumbnail.getRealWidth() + " scaleX: " + scaleX);
                }
                secondThumbnail.setPivotX(view.getWidth());
                secondThumbnail.setPivotY(view.getHeight() / 2f);
                try {
                    secondThumbnail.setScaleX(targetRectWidth / (secondThumbnail.getRealWidth() * scaleX));
                } catch (Exception e) {
                    secondThumbnail.setScaleX(1f);
                    Log.d(TAG, "attr error: " + " width = " + secondThumbnail.getRealWidth() + " scaleX: " + scaleX);
                }
            } else {
                view.setTranslationX(translationX);
                view.setTranslationY(translationY);
                view.setPivotX(view.getWidth() / 2f);
                view.setPivotY(view.getHeight() / 2f);
                view.setScaleX(scaleView);
                view.setScaleY(scalePercent);
                view.setAlpha((view.getTask().isNeedHide()) ? 0 : alpha);
            }
            // Without animation the update is done at once, so the finish runnable runs right
            // away.
            if (finishRunnable != null) {
                finishRunnable.run();
            }
        }
    }

    private void resetTaskViewThumbnail(TaskView taskView) {
        taskView.getThumbnailView().setScaleX(1f);
        taskView.getSecondThumbnailView().setScaleX(1f);
    }

    /**
     * update taskviews around the target taskview on the main thread
     * @param targetRect rect of target taskview
     * @param currentTaskIndex stack index of target taskview
     * @param sideSpace side space between taskviews
     * @param needShiftToDest shift other taskviews away from the target
     * @param isAnimate use the spring animation or not
     * @param skipQuickSwitchTask in quick switch mode, skip the quick switch task
     * @param runnable run once after the update
     * @param isSkipHoldState update even if the small window crop is in hold state
     */
    private void updateTaskViewNew(RectF targetRect, int currentTaskIndex, float sideSpace,
            boolean needShiftToDest, boolean isAnimate, float velocity,
            float dampingRatio, boolean skipQuickSwitchTask, Runnable runnable,
            boolean isSkipHoldState) {
        // All task-view changes run on the main thread. Nothing is done once a reset has been
        // requested or while the small window crop holds, unless the caller skips the hold check.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            if (!isRecentsLoaded()) {
                return;
            }
            if (!isSkipHoldState && mSmallWindowCrop != null && mSmallWindowCrop.isInHoldState()) {
                return;
            }
            if (mIsResetTaskView) {
                return;
            }
            // With an invalid rect nothing is moved, but the runnable still runs so the caller is
            // not left waiting.
            if (isInvalidRectF(targetRect)) {
                if (runnable != null) {
                    runnable.run();
                }
                Log.w(TAG, "updateTaskViewNew error: rectF=" + targetRect);
                return;
            }
            // Shrinks the target by 45% of the source stack bounds in total, 22.5% on each side;
            // for example a 1000 px wide stack takes 225 px off each side.
            if (needShiftToDest) {
                targetRect.inset(getSourceStackBounds().width() * 0.45f / 2,
                        getSourceStackBounds().height() * 0.45f / 2);
            }
            int taskViewsSize = mLauncher.getRecentsView().getTaskStackView().getTaskViews().size();

            // Holds true only until the first updated view takes the runnable, so the caller's
            // runnable runs at most once per update.
            BooleanValue runOnce = new BooleanValue(runnable != null);
            float rectLeftMoveX = targetRect.left;
            ArrayList<Task> mStackTasks = mLauncher.getRecentsView().getTaskStackView().getStack().getStackTasks();
            int lastTaskStackIndex = mLauncher.getRecentsView().getTaskStackView().getStackIndexFromTaskViewIndex(taskViewsSize - 1);
            PairCounts pairCounts = new PairCounts();
            // The target task is updated first, so it is the one that receives the finish runnable
            // when one is given.
            callUpdateTaskViewMethods(mStackTasks, currentTaskIndex, runOnce, targetRect, rectLeftMoveX, currentTaskIndex,
                    sideSpace, needShiftToDest, isAnimate, velocity, dampingRatio, skipQuickSwitchTask,
                    runnable, pairCounts);
            // Walks outward from the target to the left neighbours first; the lower bound
            // lastTaskStackIndex - taskViewsSize keeps the count of visited indices at most the
            // number of task views, and views that don't exist are skipped in
            // callUpdateTaskViewMethods.
            for (int i = currentTaskIndex - 1; i > lastTaskStackIndex - taskViewsSize; i--) {
                callUpdateTaskViewMethods(mStackTasks, i, runOnce, targetRect, rectLeftMoveX, currentTaskIndex,
                        sideSpace, needShiftToDest, isAnimate, velocity, dampingRatio, skipQuickSwitchTask,
                        runnable, pairCounts);
            }
            // Then walks to the right neighbours up to the last stack index, so the shared
            // PairCounts holds the left side's totals when the right side starts.
            for (int i = currentTaskIndex + 1; i <= lastTaskStackIndex; i++) {
                callUpdateTaskViewMethods(mStackTasks, i, runOnce, targetRect, rectLeftMoveX, currentTaskIndex,
                        sideSpace, needShiftToDest, isAnimate, velocity, dampingRatio, skipQuickSwitchTask,
                        runnable, pairCounts);
            }
            // PairCounts is a per-update scratch object; it is cleared so no totals carry beyond
            // this pass.
            pairCounts.clearPairCount();
        });
    }

    private void callUpdateTaskViewMethods(List<Task> stackTasks, int i, BooleanValue runOnce, RectF targetRect,
            float rectLeftMoveX, int currentTaskIndex, float sideSpace, boolean needShiftToDest, boolean isAnimate,
            float velocity, float dampingRatio, boolean skipQuickSwitchTask, Runnable runnable,
            PairCounts pairCounts) {
        TaskView taskView = mLauncher.getRecentsView().getTaskStackView().getTaskViewFromStackIndex(i);
        if (taskView == null) {
            return;
        }
        // In quick switch mode the quick switch task may be left untouched so its own animation is
        // not disturbed.
        if (isQuickSwitchMode() && skipQuickSwitchTask && i == mQuickSwitchTaskIndex) {
            return;
        }
        int backgroundSmallWindowCount = getFgSmallWindowCountBetweenA_B(stackTasks, i, currentTaskIndex);
        float alpha = 1f;
        // When shifting to the destination, each view's left edge moves by 45% of the stack width
        // away from the target, cumulatively, and the view is made fully transparent.
        if (needShiftToDest) {
            rectLeftMoveX = rectLeftMoveX +
                    ((i < currentTaskIndex) ? 1 : -1) * getSourceStackBounds().width() * 0.45f;
            targetRect.offsetTo(rectLeftMoveX, targetRect.top);
            alpha = 0f;
        }
        Runnable finishRunnable = null;
        if (runOnce.getValue()) {
            runOnce.setValue(false);
            finishRunnable = runnable;
        }
        // The touch range decides whether pair tasks are laid out with the pair-aware path or the
        // plain one.
        if (SoscUtils.isSoscTouchSingleApp(mTouchRange)) {
            updateTaskViewTouchSingleApp(taskView, i, targetRect, currentTaskIndex,
                    backgroundSmallWindowCount, sideSpace, alpha, isAnimate, velocity, dampingRatio, finishRunnable,
                    pairCounts);
        } else {
            updateTaskView(taskView, i, targetRect, currentTaskIndex,
                    backgroundSmallWindowCount, sideSpace, alpha, isAnimate, velocity, dampingRatio, finishRunnable);
        }
    }

    /**
     * get hide task count between A/B, exclude A/B self
     * @param stackTasks all the tasks in stack
     * @param indexA taskA
     * @param indexB taskB
     * @return number of front hide task between A-B
     */
    private int getFgSmallWindowCountBetweenA_B(List<Task> stackTasks, int indexA, int indexB) {
        // Returns 0 for a null list, equal indices or any index at or past the list size; both end
        // indices are excluded from the count.
        int smallWinTaskCount = 0;
        if (stackTasks != null && indexA < stackTasks.size() && indexB < stackTasks.size() && (indexA != indexB)) {
            int min = Math.min(indexA, indexB);
            int max = Math.max(indexA, indexB);
            // Pre-increment starts at the index after the smaller one and stops before the larger
            // one.
            while (++min < max) {
                Task task = stackTasks.get(min);
                if (task != null && task.isNeedHide()) {
                    smallWinTaskCount++;
                }
            }
        }

        return smallWinTaskCount;
    }

    private void resetTaskView() {
        // Set on the main thread so it is ordered after any task-view update already queued there.
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> mIsResetTaskView = true);
    }

    /**
     * update gesture detector hot area
     */
    private void updateGestureDetectorHotArea() {
        if (mNavStubGestureListener == null) return;
        int[] location = new int[2];
        getLocationOnScreen(location);
        int centerX = getWidth() / 2;
        // The hot area is the gesture line width plus the extra width on each side, centred on the
        // view, and covers the view's full height on screen.
        int halfLineWidth = mGestureLineWidthObserver.getGestureLineWidth() / 2;
        int mNavBarExtraWidth = this.mNavBarExtraWidth;
        int top = location[1];
        int bottom = top + getHeight();
        // 底部导航条增加滑动触摸区域，在这里使用导航条的位置信息
        Rect hotAreaRect = new Rect(centerX - halfLineWidth - mNavBarExtraWidth, top,
                centerX + halfLineWidth + mNavBarExtraWidth, bottom);
        mNavStubGestureListener.setHotAreaRect(hotAreaRect);
        Log.d(TAG, "Hot Area Rect: " + hotAreaRect);
    }

    /**
     * update the horizontal active area from the device max size
     */
    private void updateHorizontalActiveArea() {
        // Horizontal swipes count only in the middle half of the device's largest dimension, from
        // 25% to 75%.
        mHorizontalActiveArea[0] = DeviceConfigs.getDeviceMaxSize() * 0.25f;
        mHorizontalActiveArea[1] = DeviceConfigs.getDeviceMaxSize() * 0.75f;
    }

    private boolean isInDarkMode(Configuration config) {
        // True only when the night bit is set; a null configuration counts as light mode.
        return config != null && ((config.uiMode & Configuration.UI_MODE_NIGHT_YES) == Configuration.UI_MODE_NIGHT_YES);
    }

    private void changeAlphaScaleForFsGesture(float alpha, float scale) {
        TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
            BaseLauncher launcher = mLauncher;
            if (launcher != null) {
                launcher.changeShortcutMenuLayerAlphaScale(alpha, scale, 0, 0, false);
            }
        });
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // updateFrom returns only the bits that differ from the last configuration seen, and
        // stores the new values for the next call.
        int changeBits = mLastConfiguration.updateFrom(newConfig);
        boolean orientationChange = (changeBits & ActivityInfo.CONFIG_ORIENTATION) != 0;
        boolean screenSizeChange = (changeBits & ActivityInfo.CONFIG_SCREEN_SIZE) != 0;
        boolean smallestScreenSizeChange = (changeBits & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0;
        boolean densityChange = (changeBits & ActivityInfo.CONFIG_DENSITY) != 0;
        Log.d(TAG, "onConfigurationChanged: orientationChange = " + orientationChange
                + " screenSizeChange = " + screenSizeChange + " smallestScreenSizeChange = "
                + smallestScreenSizeChange + " densitySizeChange = " + densityChange);
        mGestureLineWidthObserver.onConfigurationChanged();
        // The extra width is read again because density or size changes can change its pixel
        // value.
        mNavBarExtraWidth = getResources().getDimensionPixelSize(R$dimen.gesture_nav_bar_extra_width);
        if (screenSizeChange) {
            DeviceConfigs.INSTANCE.get(mContext).updateProfileOnSpecialFDevice(mContext);
            updateHorizontalActiveArea();
        }
        // Any size, density or orientation change can move the bar, so the layout is rebuilt with
        // the current hot space height.
        if (densityChange || smallestScreenSizeChange || screenSizeChange || orientationChange) {
            updateViewLayout(getHotSpaceHeight());
        }
        if (antiMistakeTouchView != null) {
            antiMistakeTouchView.updateVisibilityState(isMistakeTouch() ? VISIBLE : GONE);
        }
        boolean localeChange = (changeBits & ActivityInfo.CONFIG_LOCALE) != 0;
        // Reused as a flag: true only when dark mode differs from the last seen state.
        boolean isDarkModeChange = isInDarkMode(newConfig);
        if (mIsDarkMode != isDarkModeChange) {
            mIsDarkMode = isDarkModeChange;
            isDarkModeChange = true;
        } else {
            isDarkModeChange = false;
        }
        // update the small window crop when locale, dark mode, orientation or screen size has changed
        if ((mSmallWindowCrop != null && (localeChange || isDarkModeChange || orientationChange
                || smallestScreenSizeChange || screenSizeChange))) {
            mSmallWindowCrop.updateConfiguration();
        }
    }

    private void registerInputConsumer() {
        Log.d(TAG, "registerInputConsumer");
        // The consumer must be registered before unregisterInputConsumer is called, since that
        // method uses it without a null check.
        mInputConsumer = InputConsumerController.getRecentsAnimationInputConsumer();
        mInputConsumer.registerInputConsumer();
    }

    public void unregisterInputConsumer() {
        Log.d(TAG, "unregisterInputConsumer");
        mInputConsumer.unregisterInputConsumer();
    }

}
