/*
 * Builds a single recents card as a frame of three children: the main thumbnail, a second
 * thumbnail that is shown only for tasks with multiple thumbnails, and the header. The header is
 * added last, so it draws on top. Binding a task fills the header and thumbnails, and new
 * snapshots reach the matching half through setThumbnail. Header visibility combines a caller-set
 * alpha with the fullscreen progress. A click and the launchTask overloads all lead to one full
 * launchTask. That method starts a single task, one half of a pair, or the whole pair through the
 * split-screen controller.
 */
package com.miui.home.recents.views;

import android.app.ActivityOptions;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.window.RemoteTransition;

import com.android.systemui.shared.recents.model.Task;
import com.android.systemui.shared.recents.model.ThumbnailData;
import com.android.systemui.shared.recents.sosc.SoscSplitScreenController;
import com.android.systemui.shared.recents.system.ActivityManagerWrapper;
import com.android.systemui.shared.system.RemoteTransitionCompat;
import com.miui.home.R;
import com.miui.home.recents.RecentsSoscController;
import com.miui.home.recents.util.SpringAnimationImpl;
import com.miui.home.recents.util.SpringAnimationUtils;

/**
 * One card of the recents stack: the header with icon and title above the task's thumbnail (two
 * thumbnails for a split pair). A tap launches the task.
 */
public class TaskView extends FixedSizeFrameLayout implements View.OnClickListener,
        TaskViewThumbnail.SecondaryBitmapShaderDrawInfoOwner {
    private static final String TAG = "TaskView";

    /**
     * The same instance that cancelTransformAnimation passes to SpringAnimationUtils.
     */
    public SpringAnimationImpl mSpringAnimationImpl;
    private final TaskViewHeader mHeaderView;
    private final TaskViewThumbnail mThumbnailView;
    private final TaskViewThumbnail mSecondThumbnailView;
    /**
     * The fixed height given to the header child.
     */
    private final int mHeaderHeight;
    private Task mTask;
    /**
     * Always kept within 0 to 1 by setFullscreenProgress.
     */
    private float mFullscreenProgress;
    private float mThumbnailDimming;
    /**
     * The alpha requested by callers. The header actually shows this value times one minus the
     * fullscreen progress.
     */
    private float mHeaderAlpha = 1.0f;
    /**
     * Drives the card's elevation in setShadowAlpha.
     */
    private float mShadowAlpha = 1.0f;
    /**
     * When false, the card intercepts every touch so its children get none, and it does not handle
     * the touch itself either.
     */
    private boolean mTouchEnabled = true;
    private boolean mIgnoreTranslationWhenFindTouchView;
    /**
     * Read only when applyThumbnails runs; it decides whether the blurred bitmap is passed with
     * the main snapshot.
     */
    private boolean mShowBlurThumbnail = true;
    /**
     * Lets resetTranslationZIfNeeded leave translationZ alone unless updateTranslationZIfNeeded
     * raised it.
     */
    private boolean mTranslationZRaised;

    public TaskView(Context context) {
        this(context, null);
    }

    public TaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * The shorter constructors pass null attributes and zero styles down to this one.
     */
    public TaskView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mHeaderHeight = getResources().getDimensionPixelSize(R.dimen.recents_task_view_header_height);
        mThumbnailView = new TaskViewThumbnail(context, null);
        mSecondThumbnailView = new TaskViewThumbnail(context, null);
        // Stays hidden until a bound task uses multiple thumbnails.
        mSecondThumbnailView.setVisibility(GONE);
        mHeaderView = new TaskViewHeader(context);
        addView(mThumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSecondThumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added last so the header draws above both thumbnails; its height is fixed while its
        // width fills the card.
        addView(mHeaderView, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight));
        mSpringAnimationImpl = new SpringAnimationImpl(this);
        // Makes a tap run onClick, which launches the task with animation.
        setOnClickListener(this);
    }

    /** Shows the task; position is its index in the stack. */
    public void onTaskBound(Task task, boolean isVisible, int position) {
        mTask = task;
        mHeaderView.bindToTask(task);
        // The last argument picks the snapshot slot: 0 for the main one, 1 for the second half.
        mThumbnailView.bindToTask(task, isVisible, 0);
        if (task.useMultipleThumbnail()) {
            mSecondThumbnailView.setVisibility(VISIBLE);
            mSecondThumbnailView.bindToTask(task, isVisible, 1);
        } else {
            mSecondThumbnailView.setVisibility(GONE);
            // A task without a second thumbnail leaves that view hidden and unbound.
            mSecondThumbnailView.unbindFromTask();
        }
        // Runs after binding so the views show whatever snapshots the task already holds.
        applyThumbnails();
    }

    public void unbindFromTask() {
        // With the task cleared, applyThumbnails, setThumbnail and every launch method return
        // without acting.
        mTask = null;
        mHeaderView.unbindFromTask();
        mThumbnailView.unbindFromTask();
        mSecondThumbnailView.unbindFromTask();
    }

    private void applyThumbnails() {
        if (mTask == null) {
            return;
        }
        // Each half is updated only when its data is present; a missing snapshot leaves that view
        // as it was. Only the main half can get a blurred bitmap.
        if (mTask.thumbnail != null) {
            mThumbnailView.setThumbnail(mTask.thumbnail.thumbnail,
                    mShowBlurThumbnail && mTask.blurThumbnail != null ? mTask.blurThumbnail.thumbnail : null,
                    mTask.thumbnail.thumbnailInfo, mTask.stagedSplitBounds);
        }
        if (mTask.useMultipleThumbnail() && mTask.secondThumbnail != null) {
            mSecondThumbnailView.setThumbnail(mTask.secondThumbnail.thumbnail, null,
                    mTask.secondThumbnail.thumbnailInfo, mTask.stagedSplitBounds);
        }
    }

    /** Takes a new snapshot of one of the task's ids (either half of a pair). */
    public void setThumbnail(int taskId, ThumbnailData thumbnail) {
        if (mTask == null || thumbnail == null) {
            return;
        }
        // The second half's id is checked first. An id matching neither half returns before any
        // redraw.
        if (mTask.useMultipleThumbnail() && mTask.cti2Key != null && mTask.cti2Key.id == taskId) {
            mTask.secondThumbnail = thumbnail;
        } else if (mTask.isSameTaskFromId(taskId)) {
            mTask.thumbnail = thumbnail;
        } else {
            return;
        }
        applyThumbnails();
    }

    public Task getTask() {
        return mTask;
    }

    public TaskViewHeader getHeaderView() {
        return mHeaderView;
    }

    public TaskViewThumbnail getThumbnailView() {
        return mThumbnailView;
    }

    public TaskViewThumbnail getSecondThumbnailView() {
        return mSecondThumbnailView;
    }

    public SpringAnimationImpl getSpringAnimationImpl() {
        return mSpringAnimationImpl;
    }

    @Override
    public RectF getSecondaryBitmapShaderDrawInfoRectF() {
        // Returns null unless the second thumbnail is visible and the task uses multiple
        // thumbnails. Otherwise the rect uses the view's position with getRealWidth and
        // getRealHeight.
        if (mSecondThumbnailView.getVisibility() != VISIBLE || mTask == null || !mTask.useMultipleThumbnail()) {
            return null;
        }
        return new RectF(mSecondThumbnailView.getLeft(), mSecondThumbnailView.getTop(),
                mSecondThumbnailView.getLeft() + mSecondThumbnailView.getRealWidth(),
                mSecondThumbnailView.getTop() + mSecondThumbnailView.getRealHeight());
    }

    public String getBasePackageName() {
        return mTask != null ? mTask.getBasePackageName() : null;
    }

    public String getTopPackageName() {
        if (mTask == null || mTask.getTopComponent() == null) {
            return null;
        }
        return mTask.getTopComponent().getPackageName();
    }

    /** Whether the packages list (separated by ':' or ',') names this task's package. */
    public boolean containIgnorePackageName(String ignorePackageNames) {
        String packageName = getBasePackageName();
        if (TextUtils.isEmpty(ignorePackageNames) || packageName == null) {
            return false;
        }
        // Example: "a:b, c" splits into "a", "b" and " c", and trimming lets "c" match. An empty
        // list or an unknown package gives false.
        for (String name : ignorePackageNames.split("[:,]")) {
            if (packageName.equals(name.trim())) {
                return true;
            }
        }
        return false;
    }

    public boolean isNeedHide() {
        return mTask != null && mTask.isNeedHide();
    }

    public boolean isFreeFormMode() {
        return mThumbnailView.isFreeFormMode();
    }

    /** A 9:1 pair shows its thumbnails at 1:1 in the card until it opens. */
    public boolean isNeedAdjustTaskRatio1_1To9_1() {
        return mTask != null && mTask.is9_1Task();
    }

    public float getContentWidth() {
        return getWidth();
    }

    public float getContentHeight() {
        return getHeight();
    }

    public float getContentScaleX() {
        return getScaleX();
    }

    public float getContentScaleY() {
        return getScaleY();
    }

    public float getFullscreenProgress() {
        return mFullscreenProgress;
    }

    /** 0 shows the card, 1 the task at full screen: the header fades as the progress grows. */
    public void setFullscreenProgress(float progress) {
        // Example: progress 0.25 with a header alpha of 0.8 gives a header alpha of 0.6. Both
        // thumbnails are asked to redraw.
        mFullscreenProgress = Math.max(0, Math.min(1, progress));
        mHeaderView.setAlpha(mHeaderAlpha * (1 - mFullscreenProgress));
        mThumbnailView.invalidate();
        mSecondThumbnailView.invalidate();
    }

    public float getThumbnailDimming() {
        return mThumbnailDimming;
    }

    /**
     * The same dimming is applied to both thumbnails, including the hidden second one.
     */
    public void setThumbnailDimming(float dimming) {
        mThumbnailDimming = dimming;
        mThumbnailView.setDimAlpha(dimming);
        mSecondThumbnailView.setDimAlpha(dimming);
    }

    public float getTransformHeaderAlpha() {
        return mHeaderAlpha;
    }

    public void setHeaderAlpha(float alpha) {
        mHeaderAlpha = alpha;
        // Multiplying by the progress keeps the header hidden at full screen, whatever alpha is
        // set.
        mHeaderView.setAlpha(alpha * (1 - mFullscreenProgress));
    }

    public void setShadowAlpha(float alpha) {
        mShadowAlpha = alpha;
        // Elevation is alpha times density times 4; for example, density 3 and alpha 1 give 12
        // pixels.
        setElevation(mShadowAlpha * getResources().getDisplayMetrics().density * 4);
    }

    public void setHeaderTranslationAndAlpha(float translationX, float translationY, float alpha) {
        mHeaderView.setTranslationX(translationX);
        mHeaderView.setTranslationY(translationY);
        setHeaderAlpha(alpha);
    }

    public void setChildrenViewAlpha(float alpha) {
        // This also sets the header's alpha directly, bypassing mHeaderAlpha until setHeaderAlpha
        // runs again.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(alpha);
        }
    }

    public void setThumbnailCornerRadius(float radius) {
        // The radius is truncated to whole pixels.
        mThumbnailView.setCornerRadius((int) radius);
        mSecondThumbnailView.setCornerRadius((int) radius);
    }

    /** With false the blurred snapshot of a blurred task is dropped, e.g. while it opens. */
    public void setShowBlurThumbnail(boolean show) {
        // The flag takes effect on the next applyThumbnails; the thumbnails are told to skip blur
        // right away.
        mShowBlurThumbnail = show;
        mThumbnailView.setForceSkipBlurThumbnail(!show);
        mSecondThumbnailView.setForceSkipBlurThumbnail(!show);
    }

    public boolean getIgnoreTranslationWhenFindTouchView() {
        return mIgnoreTranslationWhenFindTouchView;
    }

    public void setIgnoreTranslationWhenFindTouchView(boolean ignore) {
        mIgnoreTranslationWhenFindTouchView = ignore;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true while touch is disabled keeps every touch away from the children.
        return !mTouchEnabled || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mTouchEnabled && super.onTouchEvent(event);
    }

    /** Cards nearer the target are drawn above the others while they move. */
    public void updateTranslationZIfNeeded(int z) {
        mTranslationZRaised = true;
        setTranslationZ(z);
    }

    public void resetTranslationZIfNeeded() {
        if (mTranslationZRaised) {
            // Resets only a raised value, so a translationZ set in some other way is left
            // untouched.
            mTranslationZRaised = false;
            setTranslationZ(0);
        }
    }

    public void cancelTransformAnimation() {
        animate().cancel();
        // Stops both the view property animation and the spring animations on this card.
        SpringAnimationUtils.getInstance().cancelAllSpringAnimation(mSpringAnimationImpl);
    }

    /** Shows the lock state that was just changed for this task. */
    public void lockChangeSuccess(boolean locked) {
        if (mTask != null) {
            mTask.setLocked(locked);
        }
        // Fades the header back to the alpha callers last set, then gives a context-click haptic.
        mHeaderView.animate().alpha(mHeaderAlpha).start();
        performHapticFeedback(android.view.HapticFeedbackConstants.CONTEXT_CLICK);
    }

    @Override
    public void onClick(View v) {
        // Opens the task with animation, without freezing the task list, and at full screen.
        launchTask(true);
    }

    public void launchTask(boolean animate) {
        launchTask(animate, false, true);
    }

    public void launchTask(boolean animate, boolean freezeTaskList) {
        launchTask(animate, freezeTaskList, true);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean launchFullscreen) {
        // The defaults pass -1 as the touch range, so a pair opens both halves.
        launchTask(animate, freezeTaskList, launchFullscreen, false, false, false, -1, -1);
    }

    public void launchTask(boolean animate, boolean freezeTaskList, boolean launchFullscreen,
            boolean fromGesture, int touchRange, int taskLocation) {
        launchTask(animate, freezeTaskList, launchFullscreen, fromGesture, false, false, touchRange, taskLocation);
    }

    /**
     * Starts the task from recents. A pair opens both halves side by side; with a touch on one
     * half (touchRange 0 or 1) only that half opens. launchFullscreen takes a small-window task
     * back to full screen.
     */
    public void launchTask(boolean animate, boolean freezeTaskList, boolean launchFullscreen,
            boolean fromGesture, boolean fromQuickSwitch, boolean fromHalfSplit, int touchRange, int taskLocation) {
        if (mTask == null) {
            return;
        }
        ActivityOptions options = ActivityOptions.makeBasic();
        // Without animation, a custom animation with no enter or exit resources replaces the basic
        // options.
        if (!animate) {
            options = ActivityOptions.makeCustomAnimation(getContext(), 0, 0);
        }
        if (launchFullscreen && mTask.isFreeformTask()) {
            options.setLaunchWindowingMode(WindowConfiguration.WINDOWING_MODE_FULLSCREEN);
        }
        if (mTask.hasMultipleTasks() && mTask.cti1Key != null && mTask.cti2Key != null) {
            // The touch range picks one half: 0 opens the first key and 1 the second. Any other
            // value opens the pair, which builds its own options.
            if (touchRange == 0 || touchRange == 1) {
                Task.TaskKey key = touchRange == 0 ? mTask.cti1Key : mTask.cti2Key;
                ActivityManagerWrapper.getInstance().startActivityFromRecents(key, options);
            } else {
                onLaunchPairTask(freezeTaskList, null);
            }
            return;
        }
        Log.d(TAG, "launchTask " + mTask + " animate=" + animate);
        ActivityManagerWrapper.getInstance().startActivityFromRecents(mTask.key, options);
    }

    /** In half split mode the task opens in the half beside recents. */
    public void onLaunchTaskForSplitMode(boolean isUserClick, Bundle options) {
        if (mTask == null) {
            return;
        }
        int position = RecentsSoscController.getInstance().getLaunchHalfSplitTaskPosition();
        // The split position comes from the recents controller, and only the task's main id is
        // started.
        SoscSplitScreenController.getInstance().startTask(mTask.key.id, position, options);
    }

    /**
     * Quick switch in half split mode: the touched half of a pair (touchRange 0 or 1), or the task,
     * opens at the given split position.
     */
    public void onLaunchTaskForHalfQuickSwitch(int touchRange, int position, Bundle options) {
        if (mTask == null) {
            return;
        }
        Task.TaskKey key = mTask.key;
        // Falls back to the task's own key unless the task has multiple tasks and the touched
        // half's key exists.
        if (mTask.hasMultipleTasks() && touchRange == 0 && mTask.cti1Key != null) {
            key = mTask.cti1Key;
        } else if (mTask.hasMultipleTasks() && touchRange == 1 && mTask.cti2Key != null) {
            key = mTask.cti2Key;
        }
        SoscSplitScreenController.getInstance().startTask(key.id, position, options);
    }

    /** Opens both halves of a pair at their split ratio, with the given transition when there is one. */
    public void onLaunchPairTask(boolean freezeTaskList, RemoteTransition remoteTransition) {
        if (mTask == null || mTask.cti1Key == null || mTask.cti2Key == null) {
            return;
        }
        Bundle options = ActivityOptions.makeBasic().toBundle();
        // The options bundle goes with the first task only, and the second gets null. A null
        // remoteTransition is wrapped too, as it is from launchTask.
        SoscSplitScreenController.getInstance().startTasks(mTask.cti1Key.id, options, mTask.cti2Key.id, null,
                1, mTask.getLeftOrTopPercent(false),
                new RemoteTransitionCompat(remoteTransition));
    }
}
