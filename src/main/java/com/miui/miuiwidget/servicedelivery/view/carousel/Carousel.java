/*
 * Shows one child of a stacked FrameLayout at a time and lets a vertical drag swap it for the
 * neighbouring child, wrapping around at both ends. Touch input passes from onInterceptTouchEvent
 * to onTouchEvent, which turns the drag distance into an eased 0..1 factor and hands it to
 * sliding() to move, scale and fade two children. On release, startFakeSliding starts an
 * OverScroller that computeScroll feeds back into sliding() until it settles and commits the new
 * selection. selectedPosition is the committed child and pendingSelectedPosition is the one the
 * current swipe points at. Selection changes are reported through a dispatcher to listeners kept
 * in a shared registry.
 */
package com.miui.miuiwidget.servicedelivery.view.carousel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.miui.miuiwidget.R;

/**
 * Stacks its children and shows one at a time; vertical drags slide to the previous or next
 * child.
 **/
public class Carousel extends FrameLayout {

    /**
     * Direction codes passed as the third argument of onSelectedChildChanged; SLIDING_DEFAULT is
     * used for changes not made by a swipe, such as the first layout and child removal.
     */
    public interface SlidingDirection{
        // will not slide
        int SLIDING_DEFAULT = 0;
        // slide up
        int SLIDING_UP = 1;
        // slide down
        int SLIDING_DOWN = 2;
    }

    /**
     * Receives the index the new child was appended at, which after addView(View) is the child
     * count minus one.
     */
    public interface OnChildAddedListener {
        void onChildAdded(int index);
    }

    /**
     * Receives the selected index as adjusted after the removal, not the index that was removed.
     */
    public interface OnChildRemovedListener {
        void onChildRemoved(int index);
    }

    /**
     * prevIndex is -1 for the first selection after layout, and curIndex is -1 when the only child
     * is removed; during a swipe the call comes as soon as the factor crosses 0.5, before the
     * animation settles.
     */
    public interface OnSelectedChildChangedListener {
        void onSelectedChildChanged(int prevIndex, int curIndex, int direction);
    }

    private static final String TAG = "Carousel";

    private static final int DEFAULT_DURATION = 250;

    /**
     * The child behind the moving one dims by up to this amount and shrinks by up to
     * BACK_SCALE_DELTA. That gives 0.8 alpha and 0.95 scale at factor 0, and full size and opacity
     * at factor 1.
     */
    private static final float BACK_ALPHA_DELTA = 0.2f;
    private static final float BACK_SCALE_DELTA = 0.05f;
    private static final float FORE_SCALE_DELTA = 0.053f;

    /**
     * Index of the committed child shown at rest; -1 until the first layout with children, and
     * again after removeAllViews or resetSelectedChild.
     */
    private int selectedPosition = -1;

    /**
     * Index the current swipe points at; reset to selectedPosition at each touch down and copied
     * into selectedPosition by computeScroll once the settle ends.
     */
    private int pendingSelectedPosition = -1;

    private float downY = 0f;
    private float downX = 0f;

    private float moveX = 0f;
    private float moveY = 0f;

    /**
     * Set once a vertical drag passes the touch slop, or on any move seen by onTouchEvent; decides
     * whether a release starts the settle animation.
     */
    private boolean shouldScroll = false;

    /**
     * Set when either axis first passes the touch slop, so the axis of a gesture is decided only
     * once.
     */
    private boolean startDragging = false;

    /**
     * Obtained again on every onInterceptTouchEvent call and released at the end of
     * startFakeSliding; onTouchEvent adds the events it receives.
     */
    private VelocityTracker velocityTracker;

    /**
     * Full vertical offset of the moving child at factor 1, read from a dimension resource.
     */
    private final float animationTranslate;

    /**
     * Direction locked by the first sliding() call of a swipe; it can change again only after
     * computeScroll clears isScroll.
     */
    private boolean mSlidingUp = false;

    /**
     * Drives the release animation along an axis that runs from 0 to the view height and is read
     * as the raw sliding factor.
     */
    private final OverScroller overScroller;

    /**
     * Half of animationTranslate; on a slow release the moving child's translation is compared
     * with it to choose which end to settle at.
     */
    private final float selectedPositionChangeLine;

    /**
     * Tells computeScroll that a settle started by startFakeSliding is in progress.
     */
    private boolean startFakeSliding = false;

    /**
     * When set, dispatchDraw paints a rounded bitmap of the selected child instead of drawing the
     * children.
     */
    private boolean drawSnapShot = false;

    // is animating
    private boolean isScroll = false;

    /**
     * Listener sets shared with the dispatcher below, which reads them directly; exposed through
     * getChangedListenerRegistry.
     */
    private final CarouselChangedListenerRegistryImpl changedListenerRegistry = new CarouselChangedListenerRegistryImpl();

    private final CarouselChangedDispatcher changedDispatcher = new CarouselChangedDispatcher(changedListenerRegistry);

    public Carousel(Context context) {
        super(context);
        overScroller = new OverScroller(context);
        animationTranslate = getResources().getDimension(R.dimen.delivery_widget_animation_translate);
        // Depends on animationTranslate, so it must be computed after that resource is read.
        selectedPositionChangeLine = animationTranslate / 2;
        setFocusable(true);
    }

    /**
     * Picks child 0 the first time children are present, and snaps all children to their rest pose
     * unless a swipe is animating, so a relayout mid-swipe does not undo the pose. It also clips
     * the view to a rounded rectangle; the outline alpha of 0 keeps that outline from casting a
     * shadow.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        final int count = getChildCount();
        if (count == 0) {
            return;
        }
        if (selectedPosition == -1) {
            Log.i(TAG, "onLayout: dispatchSelectedChildChanged 0");
            selectedPosition = 0;
            // Not forced, so the dispatcher skips it if it last reported index 0, for example
            // after resetSelectedChild.
            changedDispatcher.dispatchSelectedChildChanged(-1,0,SlidingDirection.SLIDING_DEFAULT,false);
        }
        if (!isScroll) {
            resetChildren();
        }
        setClipToOutline(true);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                Rect rect = new Rect(0, 0, view.getWidth(), view.getHeight());
                float r = getResources().getDimension(R.dimen.delivery_widget_radius);
                outline.setRoundRect(rect, r);
                outline.setAlpha(0);
            }
        });
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Rest pose: only the selected child is visible and raised above the others, and transforms
     * left by sliding() are cleared. With selectedPosition at -1 every child is hidden.
     */
    private void resetChildren() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(i == selectedPosition ? VISIBLE : INVISIBLE);
            child.setZ(i == selectedPosition ? 1.0f : 0.0f);
            child.setTranslationY(0.0f);
            child.setAlpha(1.0f);
            child.setScaleX(1.0f);
            child.setScaleY(1.0f);
        }
    }

    /**
     * Takes the gesture from the children only when the first axis to pass the touch slop is
     * vertical. If a horizontal move passes the slop first, startDragging blocks the vertical
     * branch for the rest of that gesture and the children keep it. With fewer than two children
     * nothing is intercepted, because there is nothing to slide to.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = VelocityTracker.obtain();
        if (getChildCount() < 2) {
            return super.onInterceptTouchEvent(event);
        }
        boolean handled;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetSlidingParams();
                downX = event.getX();
                downY = event.getY();
                handled = super.onInterceptTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                final float dx = event.getX() + 0.5f - downX;
                final float dy = event.getY() + 0.5f - downY;
                if (!startDragging && Math.abs(dy) > ViewConfiguration.get(getContext())
                        .getScaledTouchSlop()) {
                    startDragging = true;
                    shouldScroll = true;
                    // Stops ancestors, such as a scrolling parent, from taking the vertical drag
                    // now that this view owns it.
                    requestDisallowInterceptTouchEvent(true);
                    handled = true;
                } else if (!startDragging && Math.abs(dx) > ViewConfiguration.get(getContext())
                        .getScaledTouchSlop()) {
                    startDragging = true;
                    handled = false;
                } else {
                    handled = shouldScroll;
                }
                break;
            case MotionEvent.ACTION_UP:
            default:
                handled = super.onInterceptTouchEvent(event);
                break;
        }
        return handled;
    }

    /**
     * Returning true on ACTION_DOWN keeps the later events of the gesture coming here even when no
     * child consumed the down.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        velocityTracker.addMovement(event);
        boolean handled = true;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                resetSlidingParams();
                downY = event.getY();
                moveX = event.getX();
                moveY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                shouldScroll = true;
                float moveDistance = event.getY() - downY;
                // The sign of the distance from the touch-down point chooses the direction: a
                // finger above downY means sliding up to the next child.
                boolean slidingUp = moveDistance < 0;
                float factor = computeSlidingFactor(slidingUp, moveDistance);
                // If the finger crosses back over its start point while a swipe is active, the
                // locked direction is kept and the pose is parked at its start (factor 1 up, 0
                // down). This way the other neighbour never moves in the same swipe.
                if (isScroll && mSlidingUp != slidingUp) {
                    sliding(mSlidingUp, mSlidingUp ? 1.0f : 0.0f);
                    return true;
                }
                sliding(slidingUp, factor);
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // A tap that never moved leaves shouldScroll false and falls through to the
                // default handling.
                if (shouldScroll) {
                    startFakeSliding(event.getY() - downY);
                    return true;
                }
                //fall through
            default:
                handled = super.onTouchEvent(event);
        }
        return handled;
    }

    /**
     * Turns the release into an OverScroller run on the 0..height axis, which computeScroll
     * replays. dx is the current position on that axis: height plus the negative distance when
     * sliding up, or the distance itself when sliding down. Sliding up, a run ending at 0 brings
     * the next child fully in and one ending at height pushes it back out. Sliding down, ending at
     * height completes the move to the previous child and ending at 0 returns. A fling in the
     * locked direction completes the move; otherwise the moving child's translation against
     * selectedPositionChangeLine decides.
     */
    private void startFakeSliding(float moveDistance) {
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        startFakeSliding = true;
        // Units of 1000 give the velocity in pixels per second, the same unit as the scaled
        // minimum fling velocity.
        velocityTracker.computeCurrentVelocity(1000);
        final int height = getHeight();
        boolean slidingUpMove = mSlidingUp != moveDistance < 0;

        // the finger ended on the other side of the start point
        if (slidingUpMove) {
            // Treats the release as a zero-distance drag, so dx becomes height when sliding up or
            // 0 when sliding down, which is the start pose.
            moveDistance = 0;
        }
        float dx = Math.max(0, mSlidingUp ? Math.min(height, height + moveDistance) : Math.min(height, moveDistance));
        // fling
        float yVelocity = velocityTracker.getYVelocity();
        if (Math.abs(yVelocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()
                && (yVelocity < 0) == mSlidingUp) {
            if (mSlidingUp) {
                moveDistance = -dx;
            } else {
                moveDistance = height - dx;
            }
        } else {
            View child = mSlidingUp ? getChildAt((selectedPosition + 1) % childCount) :
                    getChildAt(selectedPosition);
            Log.d(TAG, "slidingUp:" + mSlidingUp + " selectedPosition:" + selectedPosition + " childCount:" + childCount);
            float translationY = child == null ? 0.0f : child.getTranslationY();
            // Example with height 400: a 100 px upward drag gives dx 300 and a factor of about
            // 0.57, so the next child sits beyond the line and the scroll runs from 300 to 400,
            // sliding it back out.
            if (translationY >= selectedPositionChangeLine) {
                moveDistance = height - dx;
            } else {
                moveDistance = -dx;
            }
        }
        // startScroll takes a start and a delta, so moveDistance here is the distance left to the
        // chosen end.
        overScroller.startScroll(0, (int) dx, 0, (int) moveDistance, 500);
        invalidate();
        velocityTracker.clear();
        velocityTracker.recycle();
        velocityTracker = null;
    }

    /**
     * Runs on each frame after invalidate(). While the scroller runs, its y is eased into a factor
     * and applied through sliding(). Once it finishes, the pending index becomes the committed one
     * and the rest pose is restored.
     */
    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!startFakeSliding) {
            return;
        }
        if (!overScroller.isFinished()) {
            overScroller.computeScrollOffset();
            float currY = overScroller.getCurrY();
            // Stops the run within 3% of either end, which with height 400 means above 388 or
            // below 12. The next frame then takes the finished branch and snaps to the rest pose.
            if (currY > getHeight() * 0.97 || currY < getHeight() * 0.03) {
                overScroller.forceFinished(true);
            }
            float factor = computeFakeSlidingFactor(mSlidingUp, currY);
            sliding(mSlidingUp, factor);
            invalidate();
        } else {
            // Clearing isScroll lets the next swipe lock a new direction and lets onLayout reset
            // the children again.
            isScroll = false;
            startFakeSliding = false;
            selectedPosition = pendingSelectedPosition;
            resetChildren();
        }
    }

    /**
     * Places the two children that take part in a swipe for a factor between 0 and 1. Sliding up,
     * the next child is raised above the others, slides from animationTranslate to 0 and fades in
     * as the factor falls toward 0, while the current child behind it shrinks and dims. Sliding
     * down, the current child slides toward animationTranslate and fades out as the factor rises
     * toward 1, uncovering the previous child as it grows back to full size.
     */
    private void sliding(boolean slidingDirection, float factor) {
        // The direction is taken only on the first call made while no swipe is active.
        if (!isScroll) {
            mSlidingUp = slidingDirection;
        }
        isScroll = true;
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        // Adding childCount before the modulo keeps the index non-negative: with 3 children and
        // selection 0, the previous index is 2.
        int prevIndex = (selectedPosition - 1 + childCount) % childCount;
        View prevChild = getChildAt(prevIndex);
        View curChild = getChildAt(selectedPosition);
        int nextIndex = (selectedPosition + 1) % childCount;
        View nextChild = getChildAt(nextIndex);
        if (curChild == null || (slidingDirection && nextChild == null)
                || (!slidingDirection && prevChild == null)) {
            return;
        }
        float translationY = animationTranslate * factor;
        // Hides the neighbour on the unused side; with two children it is the same view as the
        // moving one and is made visible again below, so this must come first.
        View topView = slidingDirection ? prevChild : nextChild;
        if (topView != null) {
            topView.setVisibility(INVISIBLE);
        }
        if (slidingDirection) {
            curChild.setZ(0);
            curChild.setVisibility(VISIBLE);
            curChild.setTranslationY(0);
            curChild.setScaleX(1.0f - BACK_SCALE_DELTA * (1.0f - factor));
            curChild.setScaleY(1.0f - BACK_SCALE_DELTA * (1.0f - factor));
            curChild.setAlpha(1.0f - BACK_ALPHA_DELTA * (1.0f - factor));
            nextChild.setZ(1.0f);
            nextChild.setVisibility(VISIBLE);
            nextChild.setTranslationY(translationY);
            nextChild.setAlpha(1.0f - factor * factor);
            // Seeds the pending index when none is set, so the dispatch below has a previous
            // index.
            if (pendingSelectedPosition == -1) {
                pendingSelectedPosition = selectedPosition;
            }
            int index = selectedPosition;
            // The swipe switches to the next child once the factor drops under 0.5, and back again
            // if it rises. Each crossing is reported at once, with the old pending index as the
            // previous one.
            if (factor < 0.5) {
                index = nextIndex;
            }
            if (index != pendingSelectedPosition) {
                changedDispatcher.dispatchSelectedChildChanged(pendingSelectedPosition,
                                index, SlidingDirection.SLIDING_UP,false);
                pendingSelectedPosition = index;
            }
        } else {
            prevChild.setZ(0);
            prevChild.setVisibility(VISIBLE);
            prevChild.setTranslationY(0);
            prevChild.setScaleX(1.0f - BACK_SCALE_DELTA * (1.0f - factor));
            prevChild.setScaleY(1.0f - BACK_SCALE_DELTA * (1.0f - factor));
            prevChild.setAlpha(1.0f - BACK_ALPHA_DELTA * (1.0f - factor));
            curChild.setZ(1f);
            curChild.setVisibility(VISIBLE);
            curChild.setTranslationY(translationY);
            curChild.setAlpha(1.0f - factor * factor * factor);
            if (pendingSelectedPosition == -1) {
                pendingSelectedPosition = selectedPosition;
            }
            int index = selectedPosition;
            // Sliding down, the previous child takes over once the factor passes 0.5.
            if (factor > 0.5) {
                index = prevIndex;
            }
            if (index != pendingSelectedPosition) {
                changedDispatcher.dispatchSelectedChildChanged(pendingSelectedPosition, index, SlidingDirection.SLIDING_DOWN, false);
                pendingSelectedPosition = index;
            }
        }
    }

    /**
     * Maps a drag distance to the factor used by sliding(), on the same axis as startFakeSliding:
     * sliding up, the raw value is height plus the negative distance; sliding down, it is the
     * distance. Both are clamped to 0..height and divided by height. Up is eased with asin(x)/1.5,
     * capped at 1 because asin(1)/1.5 is about 1.047; down is eased with sin(x·π/2). With height
     * 400, 100 px up gives raw 0.75 and factor 0.57, and 100 px down gives raw 0.25 and factor
     * 0.38.
     */
    private float computeSlidingFactor(boolean slidingUp, float moveDistance) {
        final int height = getHeight();
        float progress = height * 1.0f;
        moveDistance = Math.min(height, moveDistance + (slidingUp ? height : 0));
        float factor = Math.min(1, Math.max(0, moveDistance) / progress);
        double eased;
        if (slidingUp) {
            eased = Math.min(Math.asin(factor) / 1.5, 1.0);
        } else {
            eased = Math.min(Math.sin(factor * Math.PI / 2), 1.0);
        }
        return (float) (eased * progress) / progress;
    }

    /**
     * curY already lies on the 0..height axis, so no height offset is added. Using the same easing
     * as computeSlidingFactor keeps the pose continuous when the finger lifts.
     */
    private float computeFakeSlidingFactor(boolean slidingUp, float curY) {
        final int height = getHeight();
        float progress = height * 1.0f;
        float factor = Math.min(1, curY / progress);
        double eased;
        if (slidingUp) {
            eased = Math.min(Math.asin(factor) / 1.5, 1.0);
        } else {
            eased = Math.min(Math.sin(factor * Math.PI / 2), 1.0);
        }
        return (float) (eased * progress) / progress;
    }

    /**
     * Also clears the dispatcher's remembered index, so the (-1, 0) report at the next layout with
     * children is not suppressed. Child-removed listeners are not called here.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        changedDispatcher.clearSelectedPosition();
        selectedPosition = -1;
        pendingSelectedPosition = -1;
    }

    /**
     * With zero or one child there is nothing to swipe to, so the carousel itself is hidden from
     * accessibility services.
     */
    private void setAccessibility() {
        if (getChildCount() <= 1) {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else {
            setImportantForAccessibility(IMPORTANT_FOR_ACCESSIBILITY_YES);
        }
    }

    /**
     * Only this one-argument overload reports additions; the index given is that of the child just
     * appended at the end.
     */
    @Override
    public void addView(View child) {
        super.addView(child);
        changedDispatcher.dispatchChildAdded(getChildCount() - 1);
        setAccessibility();
    }

    /**
     * Routed through removeView so that the selection bookkeeping below runs.
     */
    @Override
    public void removeViewAt(int index) {
        removeView(getChildAt(index));
    }

    /**
     * Keeps the selection on the same child where it can. During a swipe the pending index is used
     * instead of the selected one. The index drops by one when the selected child comes after the
     * removed one or is the last child; otherwise it stays. With four children: selection 2 and
     * removing 0 gives 1; selection 1 and removing 1 gives 1, now the former child 2; selection 3
     * and removing 3 gives 2.
     */
    @Override
    public void removeView(View view) {
        if (view == null) {
            return;
        }
        int selectedPos = selectedPosition;
        if (isScrolling()) {
            selectedPos = pendingSelectedPosition;
        }
        final int childCount = getChildCount();
        View lastChild = getChildAt(childCount - 1);
        View selectedChild = getChildAt(selectedPos);
        int removedViewIdx = indexOfChild(view);
        Log.i(TAG, "removeView childCount:" + childCount
                + " selectedPosition" + selectedPos + " indexOfChild:" + removedViewIdx);
        int newSelectedPosition = (lastChild == selectedChild || selectedPos > removedViewIdx)
                ? selectedPos - 1 : selectedPos;
        super.removeView(view);
        // Forced, so listeners hear about it even when the index is unchanged but the child at
        // that index was removed.
        if (selectedPos != newSelectedPosition || selectedPos == removedViewIdx) {
            changedDispatcher.
                    dispatchSelectedChildChanged(selectedPos, newSelectedPosition,
                            SlidingDirection.SLIDING_DEFAULT,true);
        }
        // Mid-swipe only the pending index is updated; computeScroll commits it when the settle
        // ends.
        if (!isScrolling()) {
            selectedPosition = newSelectedPosition;
        }
        pendingSelectedPosition = newSelectedPosition;
        changedDispatcher.dispatchChildRemoved(newSelectedPosition);
        setAccessibility();
    }

    /**
     * True only after a swipe has moved the pending index off the committed one, and until
     * computeScroll commits it.
     */
    private boolean isScrolling() {
        return pendingSelectedPosition != selectedPosition && pendingSelectedPosition >= 0;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        final int childCount = getChildCount();
        // Snapshot mode needs a valid selected index; otherwise the children draw as usual.
        if (!drawSnapShot || selectedPosition < 0 || selectedPosition >= childCount) {
            super.dispatchDraw(canvas);
        } else {
            drawSnapShot(canvas);
        }
    }

    /**
     * Reset the selected child position for rendering it as selected.
     */
    public void resetSelectedChild() {
        // The next onLayout selects child 0 again and resets the pose; its report is skipped if
        // the dispatcher last reported 0.
        selectedPosition = -1;
        requestLayout();
    }

    private int findViewIndex(View view) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if (getChildAt(i) == view) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Called on each touch down; aligning the pending index with the committed one keeps
     * isScrolling false until the new swipe crosses 0.5.
     */
    private void resetSlidingParams() {
        moveX = 0f;
        moveY = 0f;
        downY = 0f;
        startDragging = false;
        shouldScroll = false;
        pendingSelectedPosition = selectedPosition;
    }

    /**
     * Returns the same registry the dispatcher reads, so listeners added here take effect at once.
     */
    public CarouselChangedListenerRegistry getChangedListenerRegistry() {
        return changedListenerRegistry;
    }

    /**
     * Does not invalidate; the change shows at the next draw.
     */
    public void setDrawSnapShot(boolean drawSnapShot) {
        this.drawSnapShot = drawSnapShot;
    }

    /**
     * Renders the selected child into a bitmap of its own size, rounds its corners, and draws the
     * result at this view's top-left corner. Both bitmaps are allocated and recycled on every
     * call.
     */
    private void drawSnapShot(Canvas c) {
        View view = getChildAt(selectedPosition);
        Bitmap viewBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(viewBitmap);
        view.draw(canvas);
        Bitmap bitmap = clipRoundCorner(viewBitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        c.drawBitmap(bitmap, null,
                new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        viewBitmap.recycle();
        bitmap.recycle();
    }

    /**
     * Returns a new bitmap of the same size, filled through a clamping shader with a rounded
     * rectangle whose radius comes from the same dimension as the outline. Pixels outside the
     * corners stay transparent, and the caller recycles the result.
     */
    private Bitmap clipRoundCorner(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap bitmapRadius = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        paint.setShader(shader);
        float radius = getResources().getDimension(R.dimen.delivery_widget_radius);
        Canvas canvas = new Canvas(bitmapRadius);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        return bitmapRadius;
    }

}
