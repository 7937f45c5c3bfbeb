/*
 * Sends the text cursor's screen position and the TextView's input type to a mirror service,
 * fetching that service and its support flag on first use. A position is sent only when it differs
 * from the last one, and x and y are offset by the view's on-screen location, so a cursor at (10,
 * 20) in a view at (100, 300) is sent as (110, 320).
 */
package android.widget;

import android.util.Log;

import com.xiaomi.mirror.MiuiMirrorStub;

public class TextViewImpl extends TextViewStub {

    private static final String TAG = "TextViewImpl";
    private boolean mModelSupport = false;
    private int mLastX = -1;
    private int mLastY = -1;
    private MiuiMirrorStub mStub = null;

    public void sendCursorInfo(int x, int y, TextView textview) {
        if (mStub == null) {
            mStub = MiuiMirrorStub.getInstance();
            mModelSupport = mStub.isModelSupport();

            Log.v(TAG, "sendCursorInfo support:" + mModelSupport);
        }
        if (mModelSupport) {
            // The comparison uses the view-relative input, so repeating the same x and y is
            // skipped even if the view has moved since.
            if (mLastX != x || mLastY != y) {
                int type = textview.getInputType();
                int[] location = new int[2];
                textview.getLocationOnScreen(location);
                mLastX = x;
                mLastY = y;
                mStub.notifyInputTypeAndPos(type, x + location[0], y + location[1]);
            }
        }
    }
}
