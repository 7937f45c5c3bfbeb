package miui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.Scroller;

/**
 * Stand-in for the OS paged view: lays its children side by side, one screen wide each, pages
 * between them by swipes or calls, and draws a row of dots for the pages when its indicator is
 * visible. Every transition type slides.
 */
public class ScreenView extends ViewGroup {
    /** Told when another screen becomes the current one. */
    public interface ScreenChangeListener {
        void onScreenChanged(int currentScreen);
    }

    private static final int SNAP_DURATION = 300;

    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private ScreenChangeListener mScreenChangeListener;
    private int mCurrentScreen;
    private int mIndicatorVisibility = VISIBLE;
    private float mOverScrollRatio;
    private int mScreenTransitionType;
    private float mLastMotionX;
    private float mDownX;
    private boolean mDragging;

    public ScreenView(Context context) {
        this(context, null);
    }

    public ScreenView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScreenView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mScroller = new Scroller(context);
        setWillNotDraw(false);
    }

    public int getScreenCount() {
        return getChildCount();
    }

    public View getScreen(int index) {
        return getChildAt(index);
    }

    public int getCurrentScreenIndex() {
        return mCurrentScreen;
    }

    /** Shows the screen at once, without sliding. */
    public void setCurrentScreen(int screen) {
        mScroller.forceFinished(true);
        setCurrent(clamp(screen));
        scrollTo(mCurrentScreen * getWidth(), 0);
        invalidate();
    }

    public void setScreenChangeListener(ScreenChangeListener listener) {
        mScreenChangeListener = listener;
    }

    public void setIndicatorVisibility(int visibility) {
        mIndicatorVisibility = visibility;
        invalidate();
    }

    /** How far past the first and last screen a drag may go, as a share of the width. */
    public void setOverScrollRatio(float ratio) {
        mOverScrollRatio = ratio;
    }

    /** The overshoot of the slide onto a screen; 0 stops without overshoot. */
    public void setOvershootTension(float tension) {
        mScroller = new Scroller(getContext(), new OvershootInterpolator(tension));
    }

    public void setScreenTransitionType(int type) {
        mScreenTransitionType = type;
    }

    /** Slides to the screen; settle has no other meaning here than a plain slide. */
    protected void snapToScreen(int whichScreen, int velocity, boolean settle) {
        setCurrent(clamp(whichScreen));
        int dx = mCurrentScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, dx, 0, SNAP_DURATION);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        if (changed && mScroller.isFinished()) {
            scrollTo(mCurrentScreen * width, 0);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), 0);
            postInvalidateOnAnimation();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastMotionX = ev.getX();
                mDragging = !mScroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastMotionX = ev.getX();
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mDownX = mLastMotionX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE: {
                int width = getWidth();
                float overScroll = width * mOverScrollRatio;
                float x = getScrollX() + mLastMotionX - ev.getX();
                float max = Math.max(0, (getChildCount() - 1) * width);
                scrollTo((int) Math.max(-overScroll, Math.min(max + overScroll, x)), 0);
                mLastMotionX = ev.getX();
                break;
            }
            case MotionEvent.ACTION_UP: {
                mVelocityTracker.computeCurrentVelocity(1000);
                int velocity = (int) mVelocityTracker.getXVelocity();
                int width = Math.max(1, getWidth());
                int target = (getScrollX() + width / 2) / width;
                if (Math.abs(velocity) > mMinFlingVelocity) {
                    target = velocity > 0 ? mCurrentScreen - 1 : mCurrentScreen + 1;
                }
                snapToScreen(target, velocity, false);
                recycleVelocityTracker();
                break;
            }
            case MotionEvent.ACTION_CANCEL:
                snapToScreen(mCurrentScreen, 0, false);
                recycleVelocityTracker();
                break;
            default:
                break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (mIndicatorVisibility != VISIBLE || count < 2) {
            return;
        }
        float radius = 3 * getResources().getDisplayMetrics().density;
        float gap = radius * 4;
        float startX = getScrollX() + (getWidth() - gap * (count - 1)) / 2f;
        float y = getHeight() - radius * 4;
        for (int i = 0; i < count; i++) {
            mDotPaint.setColor(i == mCurrentScreen ? 0xffffffff : 0x80ffffff);
            canvas.drawCircle(startX + i * gap, y, radius, mDotPaint);
        }
    }

    private void setCurrent(int screen) {
        if (screen != mCurrentScreen) {
            mCurrentScreen = screen;
            if (mScreenChangeListener != null) {
                mScreenChangeListener.onScreenChanged(screen);
            }
        }
    }

    private int clamp(int screen) {
        return Math.max(0, Math.min(screen, getChildCount() - 1));
    }

    private void recycleVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
