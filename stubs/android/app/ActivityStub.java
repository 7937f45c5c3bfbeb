/*
 * Declares four hooks with no bodies.
 */
package android.app;

import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

/** Stand-in for the host framework's ActivityStub. */
public interface ActivityStub {
    void notifyContentChange();

    void dispatchTouchEventForCatcher(MotionEvent event, View decorView, Activity activity);

    void dispatchKeyEventForCatcher(KeyEvent event, View decorView, Activity activity);

    void notifyWebView(View webView, boolean isLoad);
}
