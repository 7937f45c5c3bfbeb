/*
 * Detects a long press on an activity's decor view and reports it through DragModeCallback.
 * ACTION_DOWN on the decor view records the point and schedules a message LONG_PRESS_MILLIS later
 * on the free-drag thread. A move beyond TOUCH_SLOP, an ACTION_UP, or an ACTION_CANCEL removes the
 * message. The handler calls onDragLongPress only if the stored view has not been cleared by then.
 */
package miui.freedrag;

import android.app.Activity;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;

public class MiuiFreeDragInputListener {
    private static final String TAG = "MiuiFreeDragInputListener";

    private static final int MSG_DRAG_LONG_PRESS = 1;
    private PointF mPoint = null;
    /**
     * Tracks the last view seen without keeping it alive. When a different view arrives, mPoint is
     * cleared so a move is not measured against another view's press.
     */
    private WeakReference<View> mDecorViewRef;
    /**
     * Strong reference to the pressed view. The handler reads it on the free-drag thread, and
     * cancelEvent sets it to null.
     */
    private View mDecorViewForLongClick;
    private final DragModeCallback mDragModeCallback;
    private final LongPressHandler mHandler;

    public interface DragModeCallback {
        void onDragLongPress(PointF pointF, View view);
    }

    public MiuiFreeDragInputListener(DragModeCallback dragModeCallback) {
        mDragModeCallback = dragModeCallback;
        mHandler = new LongPressHandler();
    }

    public void dispatchTouchEvent(MotionEvent ev, View view) {
        if (mDecorViewRef == null || view != mDecorViewRef.get()) {
            mDecorViewRef = new WeakReference<>(view);
            mPoint = null;
        }

        switch (ev.getActionMasked()) {
            // Only the decor view of the attached activity starts a long press. A down event on
            // any other view leaves mPoint unchanged.
            case MotionEvent.ACTION_DOWN:
                Activity activity = view.mIViewStub.getAttachedActivityInstance();
                if (activity == null || view != activity.getWindow().getDecorView()) {
                    break;
                }
                mPoint = new PointF(ev.getX(), ev.getY());
                mDecorViewForLongClick = mDecorViewRef.get();
                final Message msg = Message.obtain();
                msg.obj = mPoint;
                msg.what = MSG_DRAG_LONG_PRESS;
                mHandler.sendMessageDelayed(msg, MiuiFreeDragConstants.LONG_PRESS_MILLIS);
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPoint == null) {
                    break;
                }
                // For example, with the default slop of 1, a move of 3 px in x and 4 px in y gives
                // a distance of 5. That exceeds 1, so the pending long press is cancelled.
                final float moveDistance = (float) Math.hypot(ev.getX() - mPoint.x, ev.getY() - mPoint.y);
                if (moveDistance > MiuiFreeDragConstants.TOUCH_SLOP) {
                    cancelEvent();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                cancelEvent();
                break;
        }
    }

    /**
     * Removing the message and clearing the view and the point together stops both any queued long
     * press and further move checks.
     */
    private void cancelEvent() {
        mHandler.removeMessages(MSG_DRAG_LONG_PRESS);
        mDecorViewForLongClick = null;
        mPoint = null;
    }

    /**
     * Bound to the looper of the shared MiuiFreeDragThread, so onDragLongPress and the whole drag
     * lookup run off the thread that delivered the touch events.
     */
    private final class LongPressHandler extends Handler {
        public LongPressHandler() {
            super(MiuiFreeDragThread.getInstance().getLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_DRAG_LONG_PRESS:
                    try {
                        if (mDecorViewForLongClick != null) {
                            final PointF point = (PointF) msg.obj;
                            mDragModeCallback.onDragLongPress(
                                    point,
                                    mDecorViewForLongClick
                            );
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "MSG_DRAG_LONG_PRESS-Exception", e);
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
