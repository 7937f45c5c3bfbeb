/*
 * Abstract in-process contract through which system code asks a security component to decide on
 * and record app behaviour. It covers whether activity starts, broadcasts and wake paths between
 * packages are allowed, and whether access-control and game-booster features are active on a
 * display. It also covers per-user app dark mode and compatibility-dialog settings, and recording
 * of app behaviour, call chains and durations. It holds no state or logic itself. Every method is
 * abstract, so behaviour comes entirely from a subclass.
 */
package miui.security;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.IBinder;

public abstract class SecurityManagerInternal {

    public abstract boolean isVirtualIdVisible(String pkg, String privatePkg);

    public abstract boolean checkAccessControlPassAsUser(String privatePkg, Intent intent, int userId);

    public abstract boolean checkGameBoosterPayPassAsUser(String pkg, Intent intent, int uid,
                                                          String result);

    public abstract boolean checkGameBoosterAntiMsgPassAsUser(String privatePkg, Intent intent);

    public abstract boolean isBlockActivity(Intent intent);

    public abstract boolean isApplicationLockActivity(String privatePkg);

    public abstract boolean checkAllowStartActivity(String secondaryFreeformPkg, String privatePkg, Intent intent, int startMode,
                                                    int callingUid);

    public abstract boolean isAllowedDeviceProvision();

    public abstract boolean isGameBoosterActive(int displayId);

    public abstract boolean isAccessControlActive(int displayId);

    /**
     * Returns nothing, so a caller gets no confirmation that the behaviour was recorded.
     */
    public abstract void recordAppBehaviorAsync(int type, String pkg, long recentTriggerTime,
                                                String extraInfo);
    public abstract void recordAppChainAsync(int type, String callerPackage, String targetPackage, String action);

    public abstract void onDisplayDeviceEvent(String pkg, String reason, IBinder avoidTokenList, int displayId);

    public abstract long getThreshold(int type);

    public abstract void recordDurationInfo(int type, IBinder token, int id, String pkg, boolean isWakeWakeup);

    public abstract boolean checkBroadcastWakePath(Intent intent, String pkg, ApplicationInfo applicationInfo,
                                                   ResolveInfo info, int userId);

    public abstract boolean isAllowedByWakePathRule(String pkg, String targetPkg, String toString, String name, int uid, int callingUid, int type, int evtType);

    public abstract void recordWakePathCall(String pkg, String targetPkg, int uid, int callingUid, int type, boolean isAllow);

    /**
     * Paired with getAppDarkModeForUser; both are keyed by the same package name and user id.
     */
    public abstract void setAppDarkModeForUser(String pkg, boolean enabled, int userId);

    public abstract boolean getAppDarkModeForUser(String pkg, int userId);

    /**
     * Paired with getRemindAppCompatibilityDialogForUser; both are keyed by the same package name
     * and user id.
     */
    public abstract void setRemindAppCompatibilityDialogForUser(String pkg, boolean remind, int userId);

    public abstract boolean getRemindAppCompatibilityDialogForUser(String pkg, int userId);

    public abstract void updateAdbNotificationShown(boolean notificationShown);

    public abstract boolean exemptByRestrictChain(String pkg, String targetPkg);

    public abstract void handleIsolateAppMountState(String pkg, int pid, int mode);

    public abstract boolean isAppDisallowRunning(String pkg, int userId);

    public abstract boolean isForceLaunchNewTask(String pkg, String fromActivity);

    /**
     * enable is an int rather than a boolean, so its accepted values are set by the
     * implementation.
     */
    public abstract boolean calleeAliveMatchBlackRule(String pkg, String targetPkg, String callerActivity, String calleeActivity, int enable, int pid, boolean processIsAlive);

    public abstract void removeCalleeRestrictChain(String removePkg);
}
