package android.view;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the OS gesture detector that needs no Context: detects long presses and double taps
 * from raw touch events, with the given touch slop and the platform's default timeouts.
 */
public class MiuiGestureDetector {
    /** Listener with empty defaults for every gesture. */
    public static class SimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener {
    }

    private final int mTouchSlopSquare;
    private final int mDoubleTapSlopSquare;
    private final GestureDetector.OnGestureListener mListener;
    private final Handler mHandler = new Handler(Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    private final Runnable mLongPress = this::dispatchLongPress;

    private MotionEvent mCurrentDown;
    private boolean mMoved;
    private boolean mInLongPress;
    private boolean mIsDoubleTap;
    private long mLastTapUpTime;
    private float mLastTapX;
    private float mLastTapY;

    public MiuiGestureDetector(int touchSlop, GestureDetector.OnGestureListener listener) {
        mTouchSlopSquare = touchSlop * touchSlop;
        int doubleTapSlop = ViewConfiguration.getDoubleTapSlop();
        mDoubleTapSlopSquare = doubleTapSlop * doubleTapSlop;
        mListener = listener;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        boolean handled = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mIsDoubleTap = isDoubleTap(ev);
                mLastTapUpTime = 0;
                if (mIsDoubleTap && mListener instanceof GestureDetector.OnDoubleTapListener) {
                    handled = ((GestureDetector.OnDoubleTapListener) mListener).onDoubleTap(ev);
                }
                if (mCurrentDown != null) {
                    mCurrentDown.recycle();
                }
                mCurrentDown = MotionEvent.obtain(ev);
                mMoved = false;
                mInLongPress = false;
                mHandler.removeCallbacks(mLongPress);
                mHandler.postAtTime(mLongPress, ev.getDownTime() + ViewConfiguration.getLongPressTimeout());
                handled |= mListener.onDown(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mCurrentDown != null && !mMoved) {
                    float dx = ev.getX() - mCurrentDown.getX();
                    float dy = ev.getY() - mCurrentDown.getY();
                    if (dx * dx + dy * dy > mTouchSlopSquare) {
                        mMoved = true;
                        mHandler.removeCallbacks(mLongPress);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                mHandler.removeCallbacks(mLongPress);
                if (mCurrentDown != null && !mMoved && !mInLongPress && !mIsDoubleTap) {
                    handled = mListener.onSingleTapUp(ev);
                    mLastTapUpTime = ev.getEventTime();
                    mLastTapX = mCurrentDown.getX();
                    mLastTapY = mCurrentDown.getY();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mHandler.removeCallbacks(mLongPress);
                mLastTapUpTime = 0;
                break;
            default:
                break;
        }
        return handled;
    }

    private boolean isDoubleTap(MotionEvent down) {
        if (mLastTapUpTime == 0 || down.getEventTime() - mLastTapUpTime > ViewConfiguration.getDoubleTapTimeout()) {
            return false;
        }
        float dx = down.getX() - mLastTapX;
        float dy = down.getY() - mLastTapY;
        return dx * dx + dy * dy <= mDoubleTapSlopSquare;
    }

    private void dispatchLongPress() {
        if (mCurrentDown != null) {
            mInLongPress = true;
            mLastTapUpTime = 0;
            mListener.onLongPress(mCurrentDown);
        }
    }
}
