/*
 * Status-bar disable requests are queued as messages on a Handler bound to the given Looper, so
 * StatusBarManager.disable runs on that looper's thread. Each message's what is a disable bit mask
 * and arg1 says whether to set it (1) or clear it. The handler folds that into the single
 * accumulated mask and sends the whole mask, so earlier requests stay in force. The
 * StatusBarManager is looked up lazily on the first handled message.
 */
package com.miui.launcher.utils;

import android.app.StatusBarManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * 控制状态栏组件显示
 * @see android.app.StatusBarManager
 */
public class StatusBarController {
    private static final String TAG = "StatusBarController";

    public static final int DISABLE_EXPAND = StatusBarManager.DISABLE_EXPAND;
    public static final int HIDE_CLOCK = StatusBarManager.DISABLE_CLOCK;
    public static final int DISABLE_HOME = StatusBarManager.DISABLE_HOME;
    public static final int DISABLE_BACK = StatusBarManager.DISABLE_BACK;
    public static final int DISABLE_RECENT = StatusBarManager.DISABLE_RECENT;

    private Context mContext;
    private H mH;
    private StatusBarManager mStatusBarManager;
    /**
     * Running mask of every disable bit currently requested; it is changed only from
     * handleMessage.
     */
    private int mDisableFlag = 0;

    public StatusBarController(Context context, Looper looper) {
        mContext = context;
        mH = new H(looper);
    }

    /**
     * Sets or clears the bits of flag and returns the whole mask. For example, with
     * DISABLE_EXPAND|HIDE_CLOCK set, removing HIDE_CLOCK returns just DISABLE_EXPAND.
     */
    private int getFlagAfterAddOrRemoveFlag(int flag, boolean addOrRemove) {
        if (addOrRemove) {
            mDisableFlag |= flag;
        } else {
            mDisableFlag &= ~flag;
        }
        return mDisableFlag;
    }

    /**
     * 下拉状态栏
     *
     * @param disable true 禁止下拉
     */
    public void disableExpand(boolean disable) {
        Log.d(TAG, "disableExpand: disable= " +disable);
        // Dropping a pending message of the same kind means only the latest request is applied
        // when several arrive before the handler runs.
        mH.removeMessages(DISABLE_EXPAND);
        Message.obtain(mH, DISABLE_EXPAND, disable ? 1 : 0, 0).sendToTarget();
    }

    /**
     * 显示/隐藏 状态栏 时间
     * @param show true 显示时间
     */
    public void showOrHideClock(boolean show, Runnable callback) {
        Log.d(TAG, "showOrHideClock: showClock= " +show);
        mH.removeMessages(HIDE_CLOCK);
        // arg1 is inverted here: showing the clock clears the HIDE_CLOCK bit and hiding sets it.
        // The callback rides in obj and runs after disable.
        Message.obtain(mH, HIDE_CLOCK, show ? 0:1, 0, callback).sendToTarget();
    }

    public void hideNavBarButton(boolean hide) {
        Log.d(TAG, "hideNavBarButton: hide= " +hide);
        // The three navigation bits share one message code, so all three are set or cleared
        // together. Its removeMessages does not cancel a pending disableRecent message, whose code
        // differs.
        int HIDE_NAV_BAR = DISABLE_HOME | DISABLE_BACK | DISABLE_RECENT;
        mH.removeMessages(HIDE_NAV_BAR);
        Message.obtain(mH, HIDE_NAV_BAR, hide ? 1:0, 0).sendToTarget();
    }
    public void disableRecent(boolean disable) {
        Log.d(TAG, "disableRecent: disable= " +disable);
        mH.removeMessages(DISABLE_RECENT);
        Message.obtain(mH, DISABLE_RECENT, disable ? 1:0, 0).sendToTarget();
    }

    private class H extends Handler {
        public H(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mStatusBarManager == null) {
                mStatusBarManager = (StatusBarManager) mContext.getApplicationContext().getSystemService(Context.STATUS_BAR_SERVICE);
            }
            // With no service, the message is dropped: the mask is unchanged and the callback does
            // not run.
            if (mStatusBarManager == null) {
                return;
            }
            mStatusBarManager.disable(getFlagAfterAddOrRemoveFlag(msg.what, msg.arg1 == 1));
            if (msg.obj instanceof Runnable) {
                Runnable callback = (Runnable) msg.obj;
                callback.run();
            }
        }
    }
}
