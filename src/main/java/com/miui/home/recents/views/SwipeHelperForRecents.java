/*
 * Turns touch gestures on recents task cards into drags that either dismiss the card or spring it
 * back, along a horizontal or a vertical axis. onInterceptTouchEvent picks the card under the
 * finger on ACTION_DOWN, records the start positions, builds range detectors for the chosen axis,
 * and claims the gesture once movement passes the paging slop along that axis. onTouchEvent then
 * moves, scales and fades the card, and on release chooses between dismissChild and snapChild from
 * velocity, distance or scale. The current view, start positions, drag flag, vertical-swipe model
 * and detectors are shared state that ACTION_DOWN rebuilds and ACTION_UP or ACTION_CANCEL clears.
 * A Callback reports the child under a touch, whether it may be dismissed and the anti-falsing
 * settings, and is told of each drag and animation stage.
 */
package com.miui.home.recents.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.RectF;
import android.util.Log;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.android.systemui.shared.recents.model.Task;
import com.miui.home.app.R;
import com.miui.home.common.utils.StreamUtils;
import com.miui.home.launcher.AnalyticalDataCollectorForRecents;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.RecentsAndFSGestureUtils;
import com.miui.home.launcher.anim.Interpolators;
import com.miui.home.launcher.anim.PhysicBasedInterpolator;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.util.ScenarioRecognitionUtil;
import com.miui.home.recents.BaseRecentsImpl;
import com.miui.home.recents.TaskStackViewLayoutStyle;
import com.miui.home.recents.util.InOutRangeDetector;
import com.miui.home.recents.util.SpringAnimationUtils;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.utils.EaseManager;

public class SwipeHelperForRecents {
    /**
     * Touch coordinate along the swipe axis; it is reset to the current position when a drag
     * begins, so the card does not jump by the slop distance.
     */
    private float mInitialTouchPos;
    /**
     * Touch coordinate across the swipe axis at ACTION_DOWN, used only to check that the gesture
     * leans toward the swipe axis.
     */
    private float mPerpendicularInitialTouchPos;
    private float mPagingTouchSlop;
    private boolean mDisableHwLayers;
    private boolean mDragging;
    private View mCurrView;
    /**
     * Pixel distance read from resources; getFalsingThreshold scales it by the callback factor
     * before it is compared.
     */
    private int mFalsingThreshold;
    /**
     * Set once the drag delta reaches the scaled falsing threshold; when the callback asks for
     * anti-falsing, a release without it never dismisses.
     */
    private boolean mTouchAboveFalsingThreshold;
    private Callback mCallback;
    private VelocityTracker mVelocityTracker;
    private float mSwipeEscapeVelocity = 100f;
    private int mDefaultEscapeAnimDuration = 300;
    private int mMaxEscapeAnimDuration = 300;
    /**
     * Velocity cap in density-independent pixels per second; getMaxVelocity multiplies it by the
     * display density.
     */
    private int mMaxDismissVelocity = 4000;
    /**
     * Lower and upper clamp for the progress that getSwipeProgressForOffset computes from
     * translation.
     */
    private float mMinSwipeProgress = 0f;
    private float mMaxSwipeProgress = 1f;
    /**
     * Card translation when the drag starts; each move sets the translation to this value plus the
     * adjusted delta.
     */
    private float mTranslation = 0;

    /**
     * Raw ACTION_DOWN coordinates; onTouchEvent passes the absolute x and y distance from them to
     * onDragMove.
     */
    private float startX;
    private float startY;
    /**
     * Scale and alpha model for vertical swipes; it exists only while a vertical drag on a
     * TaskView is in progress.
     */
    private VerticalSwipe mVerticalSwipe;
    private InOutRangeDetector mTaskViewLockDetector;
    private InOutRangeDetector mTaskViewHeaderVisibleDetector;
    private InOutRangeDetector mTaskDismissDetector;
    /**
     * True while a snap-back spring runs; the next ACTION_DOWN skips that spring to its end so a
     * new drag starts from the rest position.
     */
    private boolean mSnappingChild;
    private SpringAnimation mCurrentAnim;
    private float mDensityScale;

    /**
     * Obtains one VelocityTracker for the helper's lifetime and reads the density, paging slop and
     * falsing threshold from the context once.
     */
    public SwipeHelperForRecents(Callback callback, Context context) {
        mCallback = callback;
        mVelocityTracker = VelocityTracker.obtain();
        mDensityScale = context.getResources().getDisplayMetrics().density;
        mPagingTouchSlop = ViewConfiguration.get(context).getScaledPagingTouchSlop();
        mFalsingThreshold = context.getResources().getDimensionPixelSize(R.dimen.swipe_helper_falsing_threshold);
    }

    /**
     * 设置滑动方向。0表示左右，1表示上下
     */
    private int mSwipeDirection;

    public void setSwipeDirection(int direction) {
        mSwipeDirection =  direction;
    }

    public void setDisableHardwareLayers(boolean disableHwLayers) {
        mDisableHwLayers = disableHwLayers;
    }

    /**
     * Both axis helpers follow mSwipeDirection: 0 uses x as the swipe axis, any other value uses
     * y.
     */
    private float getPos(MotionEvent ev) {
        return mSwipeDirection == 0 ? ev.getX() : ev.getY();
    }

    private float getPerpendicularPos(MotionEvent ev) {
        return mSwipeDirection == 0 ? ev.getY() : ev.getX();
    }
    protected float getSize(View v) {
        throw null;
    }
    protected float getTranslation(View v) {
        return (mSwipeDirection == 0) ? v.getTranslationX() : v.getTranslationY();
    }
    private float getVelocity(VelocityTracker vt) {
        return (mSwipeDirection == 0) ? vt.getXVelocity() : vt.getYVelocity();
    }
    protected ObjectAnimator createTranslationAnimation(View v, float newPos) {
        ObjectAnimator anim = ObjectAnimator.ofFloat(v,
                (mSwipeDirection == 0) ? View.TRANSLATION_X : View.TRANSLATION_Y, newPos);
        anim.setInterpolator(Interpolators.EASE_IN_OUT);
        anim.setDuration(mDefaultEscapeAnimDuration);
        return anim;
    }
    /**
     * Prefers the swipe animator of the current layout style and falls back to the eased
     * translation animator only when there is no recents implementation.
     */
    protected ObjectAnimator getViewTranslationAnimator(View view, float newPos) {
        BaseRecentsImpl recentsImpl = Application.getLauncherApplication().getRecentsImpl();
        if (recentsImpl != null) {
            return recentsImpl.getTaskStackViewLayoutStyle().createSwipeAnimation(view, newPos);
        }
        return createTranslationAnimation(view, newPos);
    }
    private void setTranslation(View v, float translation) {
        if (v == null) {
            return;
        }
        // Outside the stack layout, TaskViews get a translation Z so the dragged card draws above
        // its neighbours.
        if (!TaskStackViewLayoutStyle.isStackLayout() && v instanceof TaskView) {
            ((TaskView)v).setTranslationZ(10);
        }

        // The running translation spring on that axis is cancelled first; otherwise it would keep
        // writing its own value over the finger-driven translation.
        if (mSwipeDirection == 0) {
            ((TaskView)v).getSpringAnimationImpl().getTranslationXSpringAnim().cancel();
            v.setTranslationX(translation);
        } else {
            ((TaskView)v).getSpringAnimationImpl().getTranslationYSpringAnim().cancel();
            v.setTranslationY(translation);
        }
    }
    private float getViewSize(View v) {
        return (mSwipeDirection == 0) ?  v.getMeasuredWidth() : v.getMeasuredHeight();
    }
    /**
     * Progress is the absolute ratio of translation to getSize, clamped to the min and max
     * progress; for example a translation of -150 against a size of 600 gives 0.25.
     */
    public float getSwipeProgressForOffset(View view, float translation) {
        float size = getSize(view);
        float result = Math.abs(translation / size);
        return Math.min(Math.max(mMinSwipeProgress, result), mMaxSwipeProgress);
    }
    /**
     * Horizontal swipes and all stack-layout swipes report progress from translation; vertical
     * swipes in other layouts report the current x scale instead, because the vertical model
     * shrinks the card rather than moving it out.
     */
    private void updateSwipeProgressFromOffset(View animView, boolean dismissable) {
        float currTranslation = getTranslation(animView);
        float scaleValue = animView.getScaleX();
        // Vertical swipes outside the stack layout report the scale as progress.
        if (mSwipeDirection == 0 || TaskStackViewLayoutStyle.isStackLayout()) {
            updateSwipeProgressFromOffset(animView, dismissable, getSwipeProgressForOffset(animView, currTranslation));
        } else {
            updateSwipeProgressFromOffset(animView, dismissable, scaleValue);
        }
    }
    /**
     * Every progress update also invalidates the view's region in all its ancestors, so parents
     * redraw the area that the moving card covers.
     */
    private void updateSwipeProgressFromOffset(View animView, boolean dismissable, float progress) {
        mCallback.updateSwipeProgress(animView, progress, dismissable);
        invalidateGlobalRegion(animView);
    }
    public static void invalidateGlobalRegion(View view) {
        invalidateGlobalRegion(view,
                new RectF(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
    }
    /**
     * Walks up through every View parent, maps the bounds through each ancestor's matrix and
     * invalidates the result, rounding outward with floor and ceil so fractional edges are still
     * redrawn.
     */
    public static void invalidateGlobalRegion(View view, RectF childBounds) {
        while (view.getParent() != null && view.getParent() instanceof View) {
            view = (View) view.getParent();
            view.getMatrix().mapRect(childBounds);
            view.invalidate((int) Math.floor(childBounds.left),
                    (int) Math.floor(childBounds.top),
                    (int) Math.ceil(childBounds.right),
                    (int) Math.ceil(childBounds.bottom));
        }
    }

    /**
     * Returns true only once a drag has begun, and on the release that ends it, so the host stops
     * passing the gesture to children at that point.
     */
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mTouchAboveFalsingThreshold = false;
                mDragging = false;
                // A snap-back still running from the previous gesture is finished at once, so the
                // card's translation is at rest before it is read below.
                if (mSnappingChild && mCurrentAnim != null) {
                    mCurrentAnim.skipToEnd();
                }
                mVelocityTracker.clear();
                mCurrView = mCallback.getChildAtPosition(ev);
                // If the callback cancels a running dismiss animation and no child was found, the
                // lookup runs again, because the cancelled card may now be hit-testable.
                if (mCallback.cancelDismissTaskViewAnimIfNeed() && (mCurrView == null)) {
                    //If child cancel success, try to find child view which can swipe
                    mCurrView = mCallback.getChildAtPosition(ev);
                }
                if (mCurrView != null) {
                    onDownUpdate(mCurrView);
                    mVelocityTracker.addMovement(ev);
                    mInitialTouchPos = getPos(ev);
                    startX = ev.getX();
                    startY = ev.getY();
                    mPerpendicularInitialTouchPos = getPerpendicularPos(ev);
                    // Recording the current translation lets a drag continue from where an
                    // interrupted animation left the card.
                    mTranslation = getTranslation(mCurrView);
                    if (mSwipeDirection == 1) {
                        if (Utilities.canLockTaskView()) {
                            // The lock detector's upper bound is 8% of the card height, so on a
                            // 1000 px card a downward drag past 80 px toggles the task's lock; the
                            // toggle is reported only from the completion callback of
                            // lockOrUnlockApp.
                            mTaskViewLockDetector = new InOutRangeDetector(-Float.MAX_VALUE,
                                    getViewSize(mCurrView) * 0.08f){
                                @Override
                                public void onOutRange() {
                                    if (mCurrView instanceof TaskView) {
                                        TaskView taskView = (TaskView) mCurrView;
                                        Task task = taskView.getTask();
                                        boolean targetLock = !task.isLocked;
                                        RecentsAndFSGestureUtils.lockOrUnlockApp(task, targetLock, () -> {
                                            taskView.lockChangeSuccess(targetLock);
                                            AnalyticalDataCollectorForRecents.sendSwipeLockTaskEvent(
                                                    task.key.getComponent().getPackageName(), targetLock);
                                        });
                                    }
                                }
                            };
                        }
                        if (mCurrView instanceof TaskView) {
                            final TaskView taskView = (TaskView) mCurrView;
                            // The stack layout uses its own vertical-swipe subclass; both receive
                            // the card size and whether locking is allowed.
                            if (TaskStackViewLayoutStyle.isStackLayout()) {
                                mVerticalSwipe = new VerticalSwipeForStack(taskView.getWidth(), taskView.getHeight(),
                                        Utilities.canLockTaskView());
                            } else {
                                mVerticalSwipe = new VerticalSwipe(taskView.getWidth(), taskView.getHeight(),
                                        Utilities.canLockTaskView());
                            }
                        }
                        // The header range ends at 0, so an upward drag (negative delta) fades the
                        // header out and a downward one restores its layout alpha; onInitValue
                        // applies the matching state immediately.
                        mTaskViewHeaderVisibleDetector = new InOutRangeDetector(-Float.MAX_VALUE, 0) {
                            @Override
                            public void onInitValue(boolean inRange) {
                                if (inRange) {
                                    onInRange();
                                } else {
                                    onOutRange();
                                }
                            }

                            @Override
                            public void onOutRange() {
                                if (mCurrView instanceof TaskView) {
                                    ((TaskView) mCurrView).getHeaderView().animate()
                                            .alpha(((TaskView) mCurrView).getTransformHeaderAlpha())
                                            .setInterpolator(new PhysicBasedInterpolator(0.9f, 0.8f))
                                            .setDuration(250)
                                            .start();
                                }
                            }

                            @Override
                            public void onInRange() {
                                if (mCurrView instanceof TaskView) {
                                    ((TaskView) mCurrView).getHeaderView().animate()
                                            .alpha(0)
                                            .setInterpolator(new PhysicBasedInterpolator(0.9f, 0.8f))
                                            .setDuration(250)
                                            .start();
                                }
                            }
                        };
                    } else {
                        // For horizontal swipes the detector spans plus and minus 40% of the card
                        // width, so on a 500 px card crossing 200 px either way gives a haptic
                        // tick.
                        mTaskDismissDetector = new InOutRangeDetector(-getSwipeFarEnoughDistance(), getSwipeFarEnoughDistance()) {
                            @Override
                            public void onOutRange() {
                                mCurrView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            }
                        };
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrView != null) {
                    mVelocityTracker.addMovement(ev);
                    float pos = getPos(ev);
                    float perpendicularPos = getPerpendicularPos(ev);
                    float delta = pos - mInitialTouchPos;
                    float deltaPerpendicular = perpendicularPos - mPerpendicularInitialTouchPos;

                    // A drag begins only when the motion along the axis exceeds the paging slop,
                    // is larger than the motion across the axis, and the callback agrees.
                    if (Math.abs(delta) > mPagingTouchSlop
                            && Math.abs(delta) > Math.abs(deltaPerpendicular)
                            && mCallback.checkToBeginDrag(mCurrView)) {
                        mCallback.onBeginDrag(mCurrView);
                        mDragging = true;
                        // The start point is reset to the current position, so the first move
                        // after the slop is measured from here and the card does not jump.
                        mInitialTouchPos = getPos(ev);
                        mTranslation = getTranslation(mCurrView);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The flag is copied before the reset, so a release that ends a real drag still
                // returns true and consumes the event.
                boolean dragging = mDragging;
                mDragging = false;
                mCurrView = null;
                mVerticalSwipe = null;
                mTaskViewLockDetector = null;
                mTaskViewHeaderVisibleDetector = null;
                mTaskDismissDetector = null;
                if (dragging) {
                    return true;
                }
                break;
        }

        return mDragging;
    }

    /**
     * A swipe dismiss uses no end action, no delay and is not part of a dismiss-all.
     */
    private void dismissChild(final View v, float velocity) {
        dismissChild(v, velocity,
                null, 0, false /* isDismissAll */);
    }

    /**
     * Horizontal dismisses move by the full getSize distance; vertical dismisses target
     * translation 0, so both branches below give 0 and the direction choice matters only for
     * horizontal swipes.
     */
    private float getNewPosForDismissChild(View v) {
        if (mSwipeDirection == 0) {
            return getSize(v);
        } else {
            return 0;
        }
    }

    private void dismissChild(final View animView, float velocity, Runnable endAction,
                              long delay, boolean isDismissAll) {
        boolean animateInRTL = animView.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        // A zero velocity with no translation, or during a dismiss-all, forces the negative
        // direction for vertical swipes and for right-to-left layouts.
        boolean veryFastSwipe = velocity == 0 && (getTranslation(animView) == 0 || isDismissAll)
                && mSwipeDirection == 1;
        boolean rtlFastSwipe = velocity == 0 && (getTranslation(animView) == 0 || isDismissAll)
                && animateInRTL;
        float newPos;
        // Below 500 px/s the current translation picks the side, otherwise the fling direction
        // does; for example velocity 300 with translation -40 goes left, and velocity 800 with
        // translation -40 goes right.
        if ((Math.abs(velocity) < 500 ? getTranslation(animView) < 0 : velocity < 0)
                || rtlFastSwipe
                || veryFastSwipe) { // dismiss to the left
            newPos = -getNewPosForDismissChild(animView);
        } else { // dismiss to the right
            newPos = getNewPosForDismissChild(animView);
        }

        // The hardware layer lasts only for the animation and is removed in onAnimationEnd.
        if (!mDisableHwLayers) {
            animView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }

        ObjectAnimator anim = getViewTranslationAnimator(animView, newPos);
        if (delay > 0) {
            anim.setStartDelay(delay);
        }
        // In the stack layout, progress comes from a separate Folme value going from 0 to 1 rather
        // than from the animator's fraction.
        if (TaskStackViewLayoutStyle.isStackLayout()) {
            updateProgressByFolme(animView);
        } else {
            anim.addUpdateListener(animation -> {
                // Progress never drops below the callback's dismiss fraction, so it cannot move
                // backward when the animation starts from a partly dismissed state.
                updateSwipeProgressFromOffset(animView, true, Math.max(
                        animation.getAnimatedFraction(), mCallback.getChildDismissFraction()));
            });
        }

        // The scenario states hand over in order: 315 is set before the animation, cleared when it
        // starts, and 269 is then held until it ends.
        ScenarioRecognitionUtil.INSTANCE.setScenarioState(315L, true);
        anim.addListener(new AnimatorListenerAdapter() {
            public void onAnimationStart(Animator animation) {
                ScenarioRecognitionUtil.INSTANCE.setScenarioState(315L, false);
                ScenarioRecognitionUtil.INSTANCE.setScenarioState(269L, true);
                mCallback.onChildDismissedStart();
            }

            public void onAnimationCancel(Animator animation) {
                // Only when no new gesture holds a card is the cancelled dismiss pushed to its end
                // progress of 1, so the callback still sees the card as fully dismissed.
                if (mCurrView == null) {
                    Log.d("SwipeHelperForRecents", "cancel dismiss anim, set to anim end state");
                    updateSwipeProgressFromOffset(animView, true, 1);
                }
            }

            // The callback hears of the dismissal before the optional end action runs, and the
            // hardware layer is dropped last.
            public void onAnimationEnd(Animator animation) {
                ScenarioRecognitionUtil.INSTANCE.setScenarioState(269L, false);
                mCallback.onChildDismissedEnd(animView);
                if (endAction != null) {
                    endAction.run();
                }
                if (!mDisableHwLayers) {
                    animView.setLayerType(View.LAYER_TYPE_NONE, null);
                }
            }
        });

        // The subclass hook sees the fully built animator, with its listeners, just before it
        // starts.
        prepareDismissAnimation(animView, anim);
        anim.start();
    }
    @SuppressWarnings("unchecked")
    private
    void updateProgressByFolme(View animView) {
        // The listener reads the animated "fraction" value on each frame and skips frames that
        // carry no update for it.
        AnimConfig config = new AnimConfig().addListeners(new TransitionListener() {
            @Override
            public void onUpdate(Object target, Collection<UpdateInfo> updateList) {
                UpdateInfo fractionInfo = UpdateInfo.findByName(updateList, "fraction");
                if (fractionInfo == null) {
                    return;
                }
                float value = fractionInfo.getFloatValue();
                updateSwipeProgressFromOffset(animView, true, Math.max(value, mCallback.getChildDismissFraction()));
            }
        });
        config.setEase(EaseManager.getStyle(-2, 0.8f, 0.4f));
        Folme.useValue().setTo("fraction", 0f).to("fraction", 1f, config);
    }
    /**
     * Only TaskViews spring back; if the utility returns no spring, the snapping flag and current
     * animation stay unset.
     */
    private void snapChild(final View animView, float velocity) {
        if (!(animView instanceof TaskView)) {
            return;
        }
        DynamicAnimation.OnAnimationUpdateListener springUpdateListener =
                new DynamicAnimation.OnAnimationUpdateListener() {
                    @Override
                    public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float curPos, float curVel) {
                        // The spring reports progress each frame only in the stack layout; other
                        // layouts get a single report when the spring ends.
                        if (TaskStackViewLayoutStyle.isStackLayout()) {
                            updateSwipeProgressFromOffset(animView, false);
                        }
                    }
                };
        // The end callback clears the snapping state and mCurrentAnim, so a later ACTION_DOWN has
        // nothing to skip.
        SpringAnimation animation = SpringAnimationUtils.getInstance().startTaskViewSnapAnim((TaskView) animView, mSwipeDirection == 0, () -> {
            mSnappingChild = false;
            updateSwipeProgressFromOffset(animView, false);
            mCallback.onChildSnappedBack(animView, velocity);
            mCurrentAnim = null;
        }, springUpdateListener);
        if (animation == null) {
            return;
        }
        prepareSnapBackAnimation(animView, animation);
        mSnappingChild = true;
        mCurrentAnim = animation;
    }

    /**
     * For cards that cannot be dismissed, the delta is squeezed into a sine curve capped at a
     * quarter of the size; with a size of 400 a delta of 200 becomes 100 times sin(pi/4), about
     * 71, and any delta of 400 or more becomes plus or minus 100.
     */
    private float adjustTransDelta(float transDelta) {
        if (!mCallback.canChildBeDismissed(mCurrView)) {
            float size = getSize(mCurrView);
            float extrapHeight = size * .25f;
            if (Math.abs(transDelta) >= size) {
                transDelta = transDelta > 0 ? extrapHeight : -extrapHeight;
            } else {
                transDelta = extrapHeight * (float) Math.sin((transDelta / size) * (Math.PI / 2));
            }
        } else if (mVerticalSwipe != null) {
            transDelta = mVerticalSwipe.getCurTransY();
        }
        return transDelta;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        // Before a drag starts, any event over a child is routed to onInterceptTouchEvent so the
        // tracking state and drag detection still update, and true is returned to keep receiving
        // the gesture.
        if (!mDragging) {
            if (mCallback.getChildAtPosition(ev) != null) {
                onInterceptTouchEvent(ev);
                return true;
            }
            return false;
        }

        mVelocityTracker.addMovement(ev);

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_OUTSIDE:
            case MotionEvent.ACTION_MOVE:
                if (mCurrView != null) {
                    float xDelta = Math.abs((ev.getX() - startX));
                    float yDelta = Math.abs((ev.getY() - startY));

                    float pos = getPos(ev);
                    float delta = pos - mInitialTouchPos;
                    if (Math.abs(delta) >= getFalsingThreshold()) {
                        mTouchAboveFalsingThreshold = true;
                    }

                    // The vertical model is updated from the delta first, then all springs on the
                    // card are cancelled so they cannot overwrite the alpha and the centre-pivoted
                    // scale set here.
                    if (mVerticalSwipe != null) {
                        mVerticalSwipe.initViewScaleAndAlpha(mCurrView);
                        mVerticalSwipe.calculate(delta);
                        final View view = mCurrView;
                        if (view instanceof TaskView) {
                            final TaskView taskView = (TaskView) view;
                            SpringAnimationUtils.getInstance().cancelAllSpringAnimation(taskView.getSpringAnimationImpl());
                            taskView.setAlpha(mVerticalSwipe.getCurAlpha());
                            taskView.setPivotX(taskView.getWidth() / 2);
                            taskView.setPivotY(taskView.getHeight() / 2);
                            taskView.setScaleX(mVerticalSwipe.getCurScale());
                            taskView.setScaleY(mVerticalSwipe.getCurScale());
                        }
                    }
                    // The detectors, the translation, the move hook and the callback all receive
                    // the same adjusted delta, so the range events match what is drawn.
                    final float adjustedDelta = adjustTransDelta(delta);
                    forAllDetectors(detector -> {
                        if (detector != null) {
                            detector.onChange(adjustedDelta);
                        }
                    });
                    setTranslation(mCurrView, mTranslation + adjustedDelta);
                    onMoveUpdate(mCurrView, mTranslation + adjustedDelta, adjustedDelta);
                    mCallback.onDragMove(mCurrView, yDelta, xDelta, mTranslation + adjustedDelta);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mCurrView != null) {

                    // Velocity is computed in pixels per second and capped by the density-scaled
                    // maximum, for example 4000 times 2.75, which is 11000.
                    mVelocityTracker.computeCurrentVelocity(1000, getMaxVelocity());
                    float velocity = getVelocity(mVelocityTracker);
                    mCallback.onDragEnd(mCurrView);
                    // A subclass may take over the release through handleUpEvent; in that case
                    // mCurrView is kept and neither a dismiss nor a snap runs here.
                    if (!handleUpEvent(ev, mCurrView, velocity, getTranslation(mCurrView))) {
                        if (isDismissGesture(ev, velocity)) {
                            // flinging/dragging or releasing from dragging should move the view away.
                            dismissChild(mCurrView, velocity);
                            // dismiss swipe too short, we need perform haptic feedback
                            if (!isSwipedFarEnoughForDismiss()) {
                                mCurrView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            }
                        } else {
                            // Any release that is not a dismiss, including ACTION_CANCEL, tells
                            // the callback the drag was cancelled and springs the card back.
                            mCallback.onDragCancelled(mCurrView);
                            snapChild(mCurrView, 0 /* velocity */);
                        }
                        mCurrView = null;
                    }

                    mDragging = false;
                    startX = 0;
                    startY = 0;
                }
                break;
        }
        return true;
    }

    /**
     * Null detectors are kept in the list, so each action must check for null; which ones are set
     * depends on the swipe direction chosen at ACTION_DOWN.
     */
    private void forAllDetectors(Consumer<InOutRangeDetector> action) {
        List<InOutRangeDetector> detectors = Arrays.asList(
                mTaskDismissDetector, mTaskViewLockDetector, mTaskViewHeaderVisibleDetector);
        StreamUtils.stream(detectors).forEach(action);
    }

    /**
     * The result is truncated to whole pixels; for example 60 times 1.5 gives 90.
     */
    private int getFalsingThreshold() {
        float factor = mCallback.getFalsingThresholdFactor();
        return (int) (mFalsingThreshold * factor);
    }

    private float getMaxVelocity() {
        return mMaxDismissVelocity * mDensityScale;
    }

    protected float getEscapeVelocity() {
        return getUnscaledEscapeVelocity() * mDensityScale;
    }

    protected float getUnscaledEscapeVelocity() {
        throw null;
    }


    private boolean isSwipedFarEnoughForDismiss() {
        return Math.abs(getTranslation(mCurrView)) > getSwipeFarEnoughDistance();
    }

    /**
     * A vertical swipe counts as far enough once the card's x scale is below 0.8.
     */
    private boolean isScaleSmallEnoughForDismiss() {
        return mCurrView.getScaleX() < 0.8f;
    }

    /**
     * The distance threshold is 40% of the measured width for horizontal swipes or of the measured
     * height for vertical ones.
     */
    private float getSwipeFarEnoughDistance() {
        return getViewSize(mCurrView) * 0.4f;
    }

    /**
     * Rejects the release when anti-falsing is needed and the threshold was never reached, and
     * rejects any downward vertical drag because that is the lock gesture; a vertical release with
     * downward velocity never dismisses either.
     */
    private boolean isDismissGesture(MotionEvent ev, float velocity) {
        final float delta = getPos(ev) - mInitialTouchPos;
        if (mCallback.isAntiFalsingNeeded() && !mTouchAboveFalsingThreshold) {
            return false;
        }
        if (isLockOrUnlockTaskViewSwipe(delta)) {
            return false;
        }
        if (mSwipeDirection == 0 || velocity <= 0) {
            // Otherwise a fast enough fling, or enough distance (horizontal) or shrinkage
            // (vertical), dismisses, but only on ACTION_UP and only if the callback allows it.
            return (swipedFastEnough() ||
                    (mSwipeDirection == 0 ? isSwipedFarEnoughForDismiss() : isScaleSmallEnoughForDismiss())) &&
                    ev.getActionMasked() == MotionEvent.ACTION_UP &&
                    mCallback.canChildBeDismissed(mCurrView);
        } else {
            return false;
        }
    }

    private boolean isLockOrUnlockTaskViewSwipe(float delta) {
        return mSwipeDirection == 1 && delta > 0;
    }
    /**
     * The fling must exceed the escape velocity and point the same way as the translation; at zero
     * translation only a negative velocity qualifies, since translation greater than 0 is then
     * false.
     */
    protected boolean swipedFastEnough() {
        float velocity = getVelocity(mVelocityTracker);
        float translation = getTranslation(mCurrView);
        return Math.abs(velocity) > getEscapeVelocity() &&
                (velocity > 0) == (translation > 0);
    }

    protected void onMoveUpdate(View view, float totalTranslation, float delta) {
        throw null;
    }

    protected void prepareDismissAnimation(View view, Object anim) {
        throw null;
    }

    protected void prepareSnapBackAnimation(View view, Object anim) {
        throw null;
    }

    public void onDownUpdate(View view) {
        // Do nothing
    }

    protected boolean handleUpEvent(MotionEvent ev, View animView, float velocity,
                                    float translation) {
        return false;
    }

    /**
     * Contract for the host: it supplies hit testing, dismiss permission and falsing settings, and
     * receives drag, progress, dismiss and snap-back events.
     */
    public interface Callback {
        View getChildAtPosition(MotionEvent ev);

        boolean canChildBeDismissed(View v);

        boolean isAntiFalsingNeeded();

        float getFalsingThresholdFactor();

        void onBeginDrag(View v);

        void onChildDismissedStart();

        void onChildDismissedEnd(View v);

        /**
         * Receives progress in the clamped range from translation, the card scale for vertical
         * non-stack swipes, or an animation fraction while dismissing.
         */
        boolean updateSwipeProgress(View animView, float progress, boolean dismiss);

        void onDragCancelled(View v);

        void onChildSnappedBack(View animView, float targetLeft);

        boolean checkToBeginDrag(View view);

        void onDragMove(View view, float yDelta, float xDelta, float totalDelta);

        void onDragEnd(View view);

        float getChildDismissFraction();

        /**
         * Called on every ACTION_DOWN; a true result together with no child found leads to a
         * second hit test.
         */
        boolean cancelDismissTaskViewAnimIfNeed();
    }

}
