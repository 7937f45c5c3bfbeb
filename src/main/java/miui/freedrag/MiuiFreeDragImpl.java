/*
 * Turns a long press on an activity's decor view into a free drag of the touched view. Touch
 * events go to a lazily created MiuiFreeDragInputListener, which calls back onDragLongPress.
 * performDrag refreshes the filter rules and finds the touched leaf view. It filters that view,
 * extracts a bitmap through the handler chain, and passes the bitmap to
 * MiuiFreeDragViewImpl.freeDragImage.
 */
package miui.freedrag;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class MiuiFreeDragImpl implements IMiuiFreeDragInterface, MiuiFreeDragInputListener.DragModeCallback {
    private static final String TAG = "MiuiFreeDragImpl";

    private Context mContext;
    private MiuiFreeDragInputListener mInputEventListener;

    @Override
    public void initialize(Context context) {
        // The context stored here is later passed to freeDragImage, so initialize must run before
        // any drag.
        mContext = context;
        MiuiFreeDragConstants.TOUCH_SLOP = ViewConfiguration.get(context).getScaledTouchSlop();
        MiuiFreeDragFilter.init();
        Log.i(TAG, "initialize.");
    }

    @Override
    public void dispatchTouchEvent(MotionEvent ev, View v) {
        if (mInputEventListener == null) {
            mInputEventListener = new MiuiFreeDragInputListener(this);
        }

        mInputEventListener.dispatchTouchEvent(ev, v);
    }

    @Override
    public void onDragLongPress(PointF point, View dragView) {
        if (MiuiFreeDragConstants.DEBUG) {
            Log.i(TAG, "onDragLongPress: point=" + point + ", rootView=" + dragView);
        }
        performDrag(point, dragView);
    }

    /**
     * Runs only when rootView is the decor view of its attached activity. The rules are fetched
     * again on each drag so the filter reflects the service's current list. Nothing is dragged
     * when no view is found, the filter refuses the view, or no bitmap is produced.
     */
    private void performDrag(PointF point, View rootView) {
        Activity activity = rootView.mIViewStub.getAttachedActivityInstance();
        if (activity == null || rootView != activity.getWindow().getDecorView()) {
            return;
        }

        MiuiFreeDragFilter.init();

        View view = findTouchView(rootView, (int) point.x, (int) point.y);
        if (MiuiFreeDragConstants.DEBUG) {
            Log.i(TAG, "performDrag. Find view: " + view);
        }

        if (!MiuiFreeDragFilter.allowDrag(view)) {
            return;
        }

        Bitmap bitmap = MiuiFreeDragBitmapHandler.getInstance().getBitmap(view);
        if (MiuiFreeDragConstants.DEBUG) {
            Log.i(TAG, "performDrag. Get bitmap: " + bitmap);
        }

        if (bitmap != null) {
            MiuiFreeDragViewImpl.freeDragImage(view, mContext, bitmap);
        }
    }

    /**
     * Only the first collected leaf is used. Because children are visited from last to first, that
     * leaf is the one drawn on top at the touch point. If that leaf is the navigation bar
     * background, the result is null.
     */
    private View findTouchView(View rootView, int x, int y) {
        List<View> result = new ArrayList<>();
        findTouchViewRecursive(rootView, x, y, result);

        if (MiuiFreeDragConstants.DEBUG) {
            Log.i(TAG, "Find view count=" + result.size() + ", results=" + result);
        }

        if (result.size() >= 1) {
            if (isNavigationBarBackground(result.get(0))) {
                return null;
            }
            return result.get(0);
        }

        return null;
    }

    private boolean isNavigationBarBackground(View view) {
        final int swId = view.getId();
        if (swId != View.NO_ID && android.R.id.navigationBarBackground == swId) {
            return true;
        }
        return false;
    }

    /**
     * A subtree is skipped when the touch falls outside it or the filter refuses its root. This
     * means a matching rule on a container hides all of its children. Only non-ViewGroup views are
     * collected as results.
     */
    private void findTouchViewRecursive(View view, int touchX, int touchY, List<View> res) {
        if (!MiuiFreeDragViewUtils.isTouchOnDragView(view, touchX, touchY)) {
            return;
        }

        if (!MiuiFreeDragFilter.allowDrag(view)) {
            return;
        }

        if (view instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) view;
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                findTouchViewRecursive(child, touchX, touchY, res);
            }
        } else {
            res.add(view);
        }
    }
}
