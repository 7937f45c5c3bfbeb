/*
 * Holds one instance, created when the class loads, which fetches the security system service from
 * the initial application context. It answers whether a task's app is currently behind an
 * access-control lock. If no context exists at that moment, the service stays null and every check
 * reports unlocked.
 */
package com.android.systemui.shared.recents.system;

import android.app.AppGlobals;
import android.content.Context;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

import com.android.systemui.shared.recents.model.Task;

/**
 * Wrapper around the MIUI security manager used to check the app lock state of tasks.
 */
public class SecurityManagerWrapper {

    private static final SecurityManagerWrapper sInstance = new SecurityManagerWrapper();

    private miui.security.SecurityManager mSM;
    private Context mContext;

    /**
     * Private constructor.
     */
    private SecurityManagerWrapper() {
        mContext = AppGlobals.getInitialApplication();
        if (mContext != null) {
            mSM = (miui.security.SecurityManager) mContext.getSystemService("security");
        } else {
            Log.e("SecurityManagerWrapper", "Failed to get mContext");
        }
    }

    /**
     * @return the singleton instance.
     */
    public static SecurityManagerWrapper getInstance() {
        return sInstance;
    }

    public boolean isAccessLocked(Task.TaskKey taskKey) {
        Context context = mContext;
        // Any missing piece counts as not locked: the service, active access control, the key or
        // its component.
        if (mSM == null || !mSM.isAccessControlActived(context) || taskKey == null ||
                taskKey.getComponent() == null) {
            return false;
        }

        if (mSM.getApplicationAccessControlEnabledAsUser(taskKey.getComponent().getPackageName(),
                taskKey.userId)) {
            // The lock mode is 1 when the setting is absent. A stored 0 locks regardless of the
            // pass check; otherwise the task is locked only while its package has not passed
            // access control for that user.
            int lockMode = Settings.Secure.getIntForUser(context.getContentResolver(),
                    "access_control_lock_mode", 1, UserHandle.USER_CURRENT);
            if (lockMode == 0 || !mSM.checkAccessControlPassAsUser(
                    taskKey.getComponent().getPackageName(), taskKey.userId)) {
                return true;
            }
        }
        return false;
    }
}
