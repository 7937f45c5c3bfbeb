/*
 * Delays a back-invoked callback until its window has input focus. If the window already has
 * focus, the callback is posted to the given handler right away. Otherwise it is stored along with
 * the handler, and a 5000 ms timeout is armed. When focus arrives while the timeout is still
 * pending, the timeout is cancelled and the stored callback is posted. If the timeout fires first,
 * the stored callback is dropped. The class listens to focus changes through a ViewTreeObserver,
 * so attach must be called first for focus gains to be seen.
 */
package android.view;

import android.os.Handler;
import android.util.Log;

/** @hide **/
public class BackFocusKeeperStubImpl implements BackFocusKeeperStub {
    private static final String TAG = "MIUIInput";

    /**
     * Updated only by onWindowFocusChanged; it stays false until the first focus event.
     */
    private boolean mHasWindowFocus;
    /**
     * Non-null only while a callback is waiting for focus; cleared after the callback runs or on
     * detach.
     */
    private Handler mHander;

    private Runnable mOnBackInvokedCallback;
    /**
     * A single shared instance, so hasCallbacks and removeCallbacks can find the timeout on the
     * handler.
     */
    private Runnable mBackFocusTimeOutCallback = () -> {
        Log.e(TAG, "back focus timeout");
        handleBackFocusTimeout();
    };

    static final int BACK_FOCUS_TIMEOUT = 5000;

    /**
     * 设置OnBackInvokedCallback,当且仅当Window拥有焦点的时执行callback。
     * @param callback 此callback即OnBackInvokedCallback。
     */
    public void setOnBackInvokedCallbackIfUnFocused(Handler handler, Runnable callback) {
        if (hasWindowFocus()) {
            handler.post(() -> {
                InputEventManagerStub.getInstance().logMIUIInputMajorOrDetailMessage("onBackInvokedCallback invoked: " + callback);
                callback.run();
            });
        } else {
            // A newer request replaces an earlier waiting callback. The timeout is not re-armed if
            // it is already pending, so the 5000 ms counts from the first waiting request.
            Log.w(TAG, "focus waiting. will wait for " + BACK_FOCUS_TIMEOUT + " ms");
            setOnBackInvokedCallback(callback);
            if (!handler.hasCallbacks(getBackFocusTimeOutCallbck())) {
                handler.postDelayed(getBackFocusTimeOutCallbck(), BACK_FOCUS_TIMEOUT);
            }
            mHander = handler;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean isFocus) {
        mHasWindowFocus = isFocus;
        performOnBackInvokedCallbackIfFocused();
    }

    public void attach(ViewTreeObserver vto) {
        vto.addOnWindowFocusChangeListener(this);
    }

    public void detach(ViewTreeObserver vto) {
        if (vto != null) {
            vto.removeOnWindowFocusChangeListener(this);
        }

        // Drops any waiting callback and its pending timeout so neither runs after detach.
        if (mHander != null) {
            mHander.removeCallbacks(getBackFocusTimeOutCallbck());
        }
        mOnBackInvokedCallback = null;
        mHander = null;
    }

    /**
     * The timeout still being pending is what marks an unexpired wait. After it fires,
     * hasCallbacks is false and focus gain runs nothing.
     */
    private void performOnBackInvokedCallbackIfFocused() {
        if (!hasWindowFocus() || mHander == null) {
            return;
        }

        if (mHander.hasCallbacks(getBackFocusTimeOutCallbck())) {
            mHander.removeCallbacks(getBackFocusTimeOutCallbck());
            Log.d(TAG, "focus entering. performOnBackInvokedCallback");
            // The posted task reads mOnBackInvokedCallback when it runs, so a detach that happens
            // before then makes it do nothing.
            mHander.post(() -> performOnBackInvokedCallback());
        }
    }

    /**
     * Runs the callback at most once; clearing the handler ends the wait, so later focus changes
     * are ignored.
     */
    private void performOnBackInvokedCallback() {
        if (mOnBackInvokedCallback != null) {
            mOnBackInvokedCallback.run();
            mOnBackInvokedCallback = null;
            mHander = null;
        }
    }

    private void setOnBackInvokedCallback(Runnable callback) {
        mOnBackInvokedCallback = callback;
    }

    private void handleBackFocusTimeout() {
        mOnBackInvokedCallback = null;
    }

    private Runnable getBackFocusTimeOutCallbck() {
        return mBackFocusTimeOutCallback;
    }

    private boolean hasWindowFocus() {
        return mHasWindowFocus;
    }

}
