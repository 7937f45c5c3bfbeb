/*
 * Shows or hides the status bar clock by posting a message to a Handler on the given looper, which
 * makes the StatusBarManager call there. Each request first drops any pending show or hide, so
 * only the newest queued request takes effect. The manager is looked up on the first handled
 * message and cached.
 */
package com.miui.launcher.utils;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import miui.util.Log;

public class StatusBarClockController {
    private static final String TAG = "StatusBarClockController";

    private Context mContext;
    private StatusBarManager mStatusBarManager;
    private H mH;

    public StatusBarClockController(Context context, Looper mainLooper) {
        mContext = context;
        mH = new H(mainLooper);
    }

    /**
     * The callback travels in the message's obj and runs only after a show. A hide ignores it, and
     * so does a request replaced before it is handled.
     */
    public void showOrHideClock(boolean show, Runnable callback) {
        mH.removeMessages(H.SHOW);
        mH.removeMessages(H.HIDE);
        mH.obtainMessage(show ? H.SHOW : H.HIDE, callback).sendToTarget();
    }

    /**
     * Bound to the constructor's looper, so the lookup and every disable call run on that thread.
     */
    private class H extends Handler {
        public static final int SHOW = 0;
        public static final int HIDE = 1;

        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message m) {
            if (mStatusBarManager == null) {
                mStatusBarManager = (StatusBarManager) (mContext.getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE));
            }
            // If the lookup yields null, the message is dropped without running its callback, and
            // the lookup is retried on the next message.
            if (mStatusBarManager == null) {
                return;
            }
            switch (m.what) {
                case SHOW:
                    mStatusBarManager.disable(StatusBarManager.DISABLE_NONE);
                    Log.d(TAG, "show status bar clock");
                    if (m.obj instanceof Runnable) {
                        ((Runnable) m.obj).run();
                    }
                    break;
                case HIDE:
                    mStatusBarManager.disable(StatusBarManager.DISABLE_CLOCK);
                    Log.d(TAG, "hide status bar clock");
                    break;
                default:
                    break;
            }
        }
    }
}
