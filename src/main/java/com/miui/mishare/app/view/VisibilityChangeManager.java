/*
 * Tracks the UI's visibility and broadcasts each change while a service is bound. A change
 * reported before binding is held and sent once handleAfterServiceBound runs, so callers must
 * report binding and unbinding.
 */
package com.miui.mishare.app.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 管理onVisibilityChanged事件，解决初始时activity前台，但service还没起来的问题
 */
public class VisibilityChangeManager {
    private static final String TAG = "VisibilityChangeManager";

    private final Context mContext;
    private boolean mIsServiceBind = false;
    private boolean mIsNeedNotify = false;
    /**
     * Null until the first report, so the first report always counts as a change.
     */
    private Boolean mVisibility;

    public VisibilityChangeManager(Context context) {
        mContext = context;
    }

    public void onVisibilityChanged(boolean visibility) {
        // Repeating the current value does nothing.
        if (mVisibility == null || mVisibility != visibility) {
            mVisibility = visibility;
            if (mIsServiceBind) {
                broadcastChange();
            } else {
                mIsNeedNotify = true;
            }
            Log.d(TAG, "onVisibilityChanged,set mVisibility = " + mVisibility);
        }
    }

    public void handleAfterServiceBound() {
        mIsServiceBind = true;
        // Only the latest value is sent, however many changes arrived before binding.
        if (mIsNeedNotify) {
            mIsNeedNotify = false;
            broadcastChange();
        }
    }

    public void handleAfterServiceUnBound() {
        mIsServiceBind = false;
    }

    private void broadcastChange() {
        Intent intent = new Intent("com.miui.mishare.action.VISIBILITY_CHANGED");
        intent.putExtra("visibility", Boolean.TRUE.equals(mVisibility));
        mContext.sendBroadcast(intent);
        Log.d(TAG, "broadcastChange");
    }


}
