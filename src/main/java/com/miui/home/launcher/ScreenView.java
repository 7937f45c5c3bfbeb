/*
 * Horizontally paged container of screens. onInterceptTouchEvent first decides between horizontal
 * paging and a vertical gesture that a subclass may take. onTouchEvent then drags the scroll, and
 * on release picks a target screen from the position and fling speed and passes it to
 * snapToScreen. snapToScreen starts the Scroller, which computeScroll advances frame by frame.
 * mCurrentScreenIndex is the shared state: setCurrentScreen, snapToScreen and removeAllScreens
 * change it and call onScreenChanged so an attached SeekBarIndicator redraws its dots, and
 * SavedState saves and restores it. Screens sit side by side, or centred with gaps in uniform
 * mode, where the scroll position stays 0.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

/**
 * A horizontally paged container: each child is a screen as wide as the view, one screen shows at a
 * time, a horizontal swipe scrolls and snaps to the nearest screen, and an optional indicator shows
 * which screen is current.
 */
public class ScreenView extends FrameLayout {
    /**
     * REST is idle, SCROLLING is a horizontal drag or a running snap seen at touch down, and
     * VERTICAL is a vertical swipe that a subclass accepted.
     */
    public static final int TOUCH_STATE_REST = 0;
    public static final int TOUCH_STATE_SCROLLING = 1;
    public static final int TOUCH_STATE_VERTICAL = 2;
    public static final int VERTICAL_GESTURE_UP = 1;
    public static final int VERTICAL_GESTURE_DOWN = 2;
    public static final int SCREEN_LAYOUT_MODE_NORMAL = 0;
    public static final int SCREEN_LAYOUT_MODE_UNIFORM = 3;
    /**
     * Fling speed in pixels per second above which a release moves one screen over instead of to
     * the nearest screen. DEFAULT_SNAP_DURATION is the snap time in ms when none is given, and
     * also the cap on fling time.
     */
    private static final int SNAP_VELOCITY = 300;
    private static final int DEFAULT_SNAP_DURATION = 300;

    /**
     * Static, yet every constructor sets it, so it holds the slop of the context used most
     * recently.
     */
    public static int VIEW_CONFIGURATION_TOUCH_SLOP;

    protected int mCurrentScreenIndex;
    /**
     * Target of a running snap, -1 when there is none; computeScroll resets it once a frame finds
     * the scroller done.
     */
    protected int mNextScreenIndex = -1;
    protected boolean mOnlyDrawCurrentScreen;
    protected View mScreenSeekBar;
    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchState = TOUCH_STATE_REST;
    private float mLastMotionX;
    private float mDownMotionX;
    private float mDownMotionY;
    private int mMaximumSnapVelocity;
    private int mScreenLayoutMode = SCREEN_LAYOUT_MODE_NORMAL;
    private int mScreenTransitionType;
    /**
     * The uniform-mode gap has no cap until setUniformLayoutModeMaxGap sets one.
     */
    private int mUniformLayoutModeMaxGap = Integer.MAX_VALUE;
    private boolean mReverseDrawingMode;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        VIEW_CONFIGURATION_TOUCH_SLOP = configuration.getScaledTouchSlop();
        mMaximumSnapVelocity = configuration.getScaledMaximumFlingVelocity();
        // Needed for getChildDrawingOrder to be called at all, which is how reverse drawing mode
        // takes effect.
        setChildrenDrawingOrderEnabled(true);
    }

    public int getScreenCount() {
        return getChildCount();
    }

    /**
     * An index out of range yields null instead of throwing.
     */
    public View getScreen(int index) {
        return index >= 0 && index < getScreenCount() ? getChildAt(index) : null;
    }

    public View getCurrentScreen() {
        return getScreen(mCurrentScreenIndex);
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreenIndex;
    }

    /** How many screens show at once. */
    public int getVisibleRange() {
        return 1;
    }

    public int getTouchState() {
        return mTouchState;
    }

    public boolean isScrolling() {
        // True while a finger drags and also while a snap animation is still running.
        return mTouchState == TOUCH_STATE_SCROLLING || !mScroller.isFinished();
    }

    public boolean isScrollingOrSlidingState() {
        return isScrolling();
    }

    public void setCurrentScreen(int index) {
        int count = getScreenCount();
        if (count == 0) {
            mCurrentScreenIndex = 0;
            return;
        }
        // Clamped to the screens present: with 3 screens, 5 becomes 2 and -1 becomes 0.
        mCurrentScreenIndex = Math.max(0, Math.min(index, count - 1));
        // A running snap is stopped so it cannot move the view away from the position jumped to.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        scrollTo(getScreenScrollX(mCurrentScreenIndex), 0);
        // Called even when the index is unchanged, so the indicator is refreshed every time.
        onScreenChanged();
    }

    public void snapToScreen(int index) {
        snapToScreen(index, 0, false);
    }

    /**
     * Goes to a screen: at once when immediate, else scrolling over the duration (the default
     * when 0). Answers the duration used.
     */
    public int snapToScreen(int whichScreen, int duration, boolean immediate) {
        int count = getScreenCount();
        // With no screens there is nothing to scroll, and the duration reported is 0.
        if (count == 0) {
            return 0;
        }
        whichScreen = Math.max(0, Math.min(whichScreen, count - 1));
        if (immediate) {
            setCurrentScreen(whichScreen);
            return 0;
        }
        mNextScreenIndex = whichScreen;
        // Distance from the current scroll: with 1080-px screens at scrollX 500, snapping to
        // screen 1 scrolls 580 px.
        int delta = getScreenScrollX(whichScreen) - getScrollX();
        int time = duration > 0 ? duration : DEFAULT_SNAP_DURATION;
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
        }
        mScroller.startScroll(getScrollX(), 0, delta, 0, time);
        // The index changes when the animation starts, not when it ends, so getCurrentScreenIndex
        // already reports the target while scrolling.
        if (mCurrentScreenIndex != whichScreen) {
            mCurrentScreenIndex = whichScreen;
            onScreenChanged();
        }
        invalidate();
        return time;
    }

    /** The scroll time for a fling: shorter the faster the fling, never above the default. */
    private int getFlingDuration(int index, int velocity) {
        // The target is clamped the same way snapToScreen clamps it.
        int delta = Math.abs(getScreenScrollX(Math.max(0, Math.min(index, getScreenCount() - 1))) - getScrollX());
        if (velocity == 0) {
            return DEFAULT_SNAP_DURATION;
        }
        // Time is distance divided by speed, held between 100 and 300 ms. For example, 540 px at
        // 3000 px/s gives 180 ms, 100 px at 3000 gives 33 and is raised to 100, and 1080 px at
        // 1000 gives 1080 and is cut to 300. The speed is capped at the maximum snap velocity and
        // floored at 1, so the division is never by zero.
        return Math.max(100, Math.min(DEFAULT_SNAP_DURATION,
                delta * 1000 / Math.max(1, Math.min(Math.abs(velocity), mMaximumSnapVelocity))));
    }

    /** Called when the current screen changes; keeps the indicator in step. */
    protected void onScreenChanged() {
        if (mScreenSeekBar instanceof SeekBarIndicator) {
            ((SeekBarIndicator) mScreenSeekBar).updatePosition(mCurrentScreenIndex, getScreenCount());
        }
    }

    @Override
    public void computeScroll() {
        // True while the scroll runs: each frame moves to the scroller's offset and asks for
        // another frame.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidateOnAnimation();
        } else if (mNextScreenIndex != -1) {
            mNextScreenIndex = -1;
        }
    }

    public void setMaximumSnapVelocity(int velocity) {
        mMaximumSnapVelocity = velocity;
    }

    public void setScreenLayoutMode(int mode) {
        mScreenLayoutMode = mode;
        requestLayout();
    }

    public void setScreenTransitionType(int type) {
        mScreenTransitionType = type;
    }

    public int getScreenTransitionType() {
        return mScreenTransitionType;
    }

    public void setEnableReverseDrawingMode(boolean reverse) {
        mReverseDrawingMode = reverse;
        invalidate();
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Reverse mode draws the last child first, so the earlier screens end up drawn on top.
        return mReverseDrawingMode ? childCount - 1 - drawingPosition : drawingPosition;
    }

    public void setUniformLayoutModeMaxGap(int gap) {
        mUniformLayoutModeMaxGap = gap;
        requestLayout();
    }

    public int getUniformLayoutModeMaxGap() {
        return mUniformLayoutModeMaxGap;
    }

    /** The gap between screens in uniform mode: the free width shared out, no more than the maximum. */
    public int getUniformLayoutModeCurrentGap() {
        int count = getScreenCount();
        if (mScreenLayoutMode != SCREEN_LAYOUT_MODE_UNIFORM || count == 0) {
            return 0;
        }
        // For example, width 1080 with no padding and 2 screens 400 wide leave 280 free, giving a
        // gap of 280/3 = 93 unless the maximum is smaller. A negative free width gives 0.
        int free = getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - count * getChildScreenMeasureWidth();
        return Math.max(0, Math.min(mUniformLayoutModeMaxGap, free / (count + 1)));
    }

    /** The width a screen is measured at. */
    public int getChildScreenMeasureWidth() {
        if (mScreenLayoutMode == SCREEN_LAYOUT_MODE_UNIFORM && getScreenCount() > 0) {
            return getChildAt(0).getMeasuredWidth();
        }
        // In normal mode a screen is as wide as the padded content area. In uniform mode the first
        // child's measured width stands for every screen.
        return Math.max(0, getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
    }

    /** The left edge of a screen within this view's content. */
    public int getScreenLayoutX(int index) {
        if (mScreenLayoutMode == SCREEN_LAYOUT_MODE_UNIFORM) {
            int count = getScreenCount();
            int gap = getUniformLayoutModeCurrentGap();
            int childWidth = getChildScreenMeasureWidth();
            // Screens and gaps are centred. With the numbers above, used = 800 + 93 = 893 and
            // start = (1080 - 893) / 2 = 93, so screen 1 is placed at 93 + 493 = 586.
            int used = count * childWidth + (count - 1) * gap;
            int start = getPaddingLeft() + (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - used) / 2;
            return start + index * (childWidth + gap);
        }
        return getPaddingLeft() + index * getChildScreenMeasureWidth();
    }

    private int getScreenScrollX(int index) {
        if (mScreenLayoutMode == SCREEN_LAYOUT_MODE_UNIFORM) {
            return 0;
        }
        // Scroll that brings a screen into view in normal mode; padding is left out because layout
        // already offsets every child by it.
        return index * getChildScreenMeasureWidth();
    }

    public void removeAllScreens() {
        removeAllViews();
        // The index and scroll are reset so that screens added later start from screen 0.
        // onScreenChanged then reports a count of 0, which removes every dot.
        mCurrentScreenIndex = 0;
        scrollTo(0, 0);
        onScreenChanged();
    }

    public View getScreenIndicator() {
        return mScreenSeekBar;
    }

    /** Shows the current position on the new indicator; the screen itself did not change. */
    public void setScreenIndicator(View indicator) {
        mScreenSeekBar = indicator;
        if (mScreenSeekBar instanceof SeekBarIndicator) {
            ((SeekBarIndicator) mScreenSeekBar).updatePosition(mCurrentScreenIndex, getScreenCount());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The spec sizes are taken as given, whatever the mode; children get exact sizes from the
        // padded area.
        setMeasuredDimension(width, height);
        int childHeight = Math.max(0, height - getPaddingTop() - getPaddingBottom());
        int childWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // In uniform mode a child with a fixed layout width keeps that width; otherwise, and
            // always in normal mode, it fills the content width.
            int widthSpec = mScreenLayoutMode == SCREEN_LAYOUT_MODE_UNIFORM && lp != null && lp.width >= 0
                    ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY);
            child.measure(widthSpec, MeasureSpec.makeMeasureSpec(childHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int x = getScreenLayoutX(i);
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
        }
        // After layout, the scroll is realigned with the current screen's new position. A running
        // snap is left alone, since its frames set the positions.
        if (mScroller.isFinished()) {
            scrollTo(getScreenScrollX(mCurrentScreenIndex), 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMotionX = mLastMotionX = ev.getX();
                mDownMotionY = ev.getY();
                // A touch down during a running snap counts as scrolling at once, so the gesture
                // is intercepted and the finger catches the moving page.
                mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mTouchState == TOUCH_STATE_REST) {
                    float dy = ev.getY() - mDownMotionY;
                    // A vertical gesture wins only when it is past the slop, more vertical than
                    // horizontal, and accepted by the subclass; otherwise horizontal paging is
                    // checked.
                    if (Math.abs(dy) > VIEW_CONFIGURATION_TOUCH_SLOP && Math.abs(dy) > Math.abs(ev.getX() - mDownMotionX)
                            && onVerticalGesture(dy < 0 ? VERTICAL_GESTURE_UP : VERTICAL_GESTURE_DOWN, ev)) {
                        mTouchState = TOUCH_STATE_VERTICAL;
                    } else if (scrolledFarEnough(ev)) {
                        mTouchState = TOUCH_STATE_SCROLLING;
                        // Resetting the last X here keeps the first drag step from jumping by the
                        // whole slop distance.
                        mLastMotionX = ev.getX();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTouchState = TOUCH_STATE_REST;
                break;
            default:
                break;
        }
        // Children keep the touch until a drag or a vertical gesture starts.
        return mTouchState == TOUCH_STATE_SCROLLING || mTouchState == TOUCH_STATE_VERTICAL;
    }

    /** Whether the pointer has moved far enough sideways to start paging. */
    protected boolean scrolledFarEnough(MotionEvent ev) {
        // A view with a single screen never pages.
        return getScreenCount() > 1 && Math.abs(ev.getX() - mDownMotionX) > VIEW_CONFIGURATION_TOUCH_SLOP;
    }

    /** A vertical swipe began (direction up or down); true when the subclass takes it. */
    protected boolean onVerticalGesture(int direction, MotionEvent event) {
        return false;
    }

    /** A vertical swipe that was taken has ended with the given speed at the point. */
    protected void onVerticalFling(int velocityY, float x, float y) {
        // The default only ends the gesture: a horizontal drag snaps back, then the touch state
        // resets.
        finishCurrentGesture();
    }

    /** The activity resumed. */
    public void onResume() {
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running snap where it is, so the finger takes over the page.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }
                mDownMotionX = mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Also starts the drag for touches that reach this view without passing
                // interception, as when no child takes the down event.
                if (mTouchState == TOUCH_STATE_REST && scrolledFarEnough(ev)) {
                    mTouchState = TOUCH_STATE_SCROLLING;
                }
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    // Content moves against the finger: when the finger moves right, X rises and
                    // scrollX falls.
                    scrollBy((int) (mLastMotionX - ev.getX()), 0);
                }
                mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                if (mTouchState == TOUCH_STATE_VERTICAL) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumSnapVelocity);
                    onVerticalFling((int) mVelocityTracker.getYVelocity(), ev.getX(), ev.getY());
                } else if (mTouchState == TOUCH_STATE_SCROLLING) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaximumSnapVelocity);
                    int velocityX = (int) mVelocityTracker.getXVelocity();
                    // Floored at 1 so the division cannot be by zero before the view is measured.
                    int width = Math.max(1, getChildScreenMeasureWidth());
                    // Nearest screen by position: with 1080-px screens, scrollX 600 gives (600 +
                    // 540) / 1080 = 1. A fast fling overrides this with a neighbour of the current
                    // screen, and positive velocity (finger moving right) goes back one.
                    int target = (getScrollX() + width / 2) / width;
                    if (velocityX > SNAP_VELOCITY && mCurrentScreenIndex > 0) {
                        target = mCurrentScreenIndex - 1;
                    } else if (velocityX < -SNAP_VELOCITY && mCurrentScreenIndex < getScreenCount() - 1) {
                        target = mCurrentScreenIndex + 1;
                    }
                    snapToScreen(target, getFlingDuration(target, velocityX), false);
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mTouchState == TOUCH_STATE_SCROLLING) {
                    snapToScreen(mCurrentScreenIndex);
                }
                endTouch();
                break;
            default:
                break;
        }
        // Always consumed, so the rest of the gesture keeps arriving here.
        return true;
    }

    private void endTouch() {
        mTouchState = TOUCH_STATE_REST;
        if (mVelocityTracker != null) {
            // The tracker is recycled after each gesture and obtained again on the next event.
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /** Stops any drag the user is making and settles on the nearest screen. */
    public void finishCurrentGesture() {
        if (mTouchState == TOUCH_STATE_SCROLLING) {
            snapToScreen(mCurrentScreenIndex);
        }
        endTouch();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The parent's state is wrapped, so the base view gets its own part back on restore.
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentScreen = mCurrentScreenIndex;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State this class did not create goes to the parent unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // -1 means no index was saved. Otherwise the view jumps there without animation, clamped
        // to the screens present at restore time.
        if (savedState.currentScreen != -1) {
            setCurrentScreen(savedState.currentScreen);
        }
    }

    /** A view that shows which screen is current. */
    public interface Indicator {
        void onScreenSizeChanged();

        void onWallpaperColorChanged();
    }

    /** An indicator of plain dots, one a screen, the current one opaque. */
    public static class IndicatorView extends LinearLayout {
        private final int mDotSize;

        public IndicatorView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            // Dots are 6 dp across, with half a dot of margin on each side.
            mDotSize = (int) (6 * context.getResources().getDisplayMetrics().density);
        }

        public void update(int current, int count) {
            // Dots are added or removed at the end until one exists per screen. The current dot is
            // then made opaque and the others 40%; a current index out of range leaves all of them
            // dim.
            while (getChildCount() < count) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(android.R.drawable.presence_invisible);
                LayoutParams lp = new LayoutParams(mDotSize, mDotSize);
                lp.leftMargin = lp.rightMargin = mDotSize / 2;
                addView(dot, lp);
            }
            while (getChildCount() > count) {
                removeViewAt(getChildCount() - 1);
            }
            for (int i = 0; i < count; i++) {
                getChildAt(i).setAlpha(i == current ? 1.0f : 0.4f);
            }
        }
    }

    /** Base of the page indicators: holds the dot row for the screens beside whatever else a subclass adds. */
    public static class SeekBarIndicator extends FrameLayout implements Indicator {
        private final IndicatorView mScreenIndicator;
        private boolean mIsDrawingInScreenPreview;

        public SeekBarIndicator(Context context) {
            super(context);
            mScreenIndicator = new IndicatorView(context);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.CENTER;
            addView(mScreenIndicator, params);
        }

        public View getScreenIndicator() {
            return mScreenIndicator;
        }

        public void updatePosition(int current, int count) {
            mScreenIndicator.update(current, count);
        }

        @Override
        public void onScreenSizeChanged() {
            requestLayout();
        }

        @Override
        public void onWallpaperColorChanged() {
            invalidate();
        }

        public boolean getIsDrawingInScreenPreview() {
            return mIsDrawingInScreenPreview;
        }

        public void setIsDrawingInScreenPreview(boolean drawingInScreenPreview) {
            mIsDrawingInScreenPreview = drawingInScreenPreview;
        }

        /** Puts a point view into the dot row at the given child index. */
        public void addScreenIndicatorPoint(View view, int index, LinearLayout.LayoutParams layoutParam) {
            mScreenIndicator.addView(view, index, layoutParam);
        }

        public void removeScreenIndicatorPoint(int index) {
            mScreenIndicator.removeViewAt(index);
        }

        public void removeScreenIndicatorPoint(int index, int count) {
            mScreenIndicator.removeViews(index, count);
        }

        public View getScreenIndicatorPoint(int index) {
            return mScreenIndicator.getChildAt(index);
        }

        public int getScreenIndicatorPointIndex(View indicatorPoint) {
            return mScreenIndicator.indexOfChild(indicatorPoint);
        }
    }

    /** Saved state: the current screen. */
    public static class SavedState extends BaseSavedState {
        /**
         * -1 until onSaveInstanceState fills it in.
         */
        public int currentScreen = -1;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Reads fields in the same order that writeToParcel writes them; the two must stay in
         * step.
         */
        private SavedState(Parcel in) {
            super(in);
            currentScreen = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentScreen);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
