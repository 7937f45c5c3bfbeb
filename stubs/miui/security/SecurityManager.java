package miui.security;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the OS security manager's app lock and privacy list: the service here keeps no
 * locked and no private app, so nothing is locked and nothing needs unlocking.
 */
public class SecurityManager {
    private final ISecurityManager mService;
    private final Context mContext;
    private final List<String> mLockedApps = new ArrayList<>();
    private final List<String> mPrivacyApps = new ArrayList<>();

    public SecurityManager(ISecurityManager service, Context context) {
        mService = service;
        mContext = context;
    }

    /** Whether app lock is on: only when some app is locked. */
    public boolean isAccessControlActived(Context context) {
        return !mLockedApps.isEmpty();
    }

    public boolean getApplicationAccessControlEnabledAsUser(String packageName, int userId) {
        return mLockedApps.contains(packageName);
    }

    /** Whether {@code packageName} may be shown without the lock: only an unlocked app may. */
    public boolean checkAccessControlPassAsUser(String packageName, int userId) {
        return !mLockedApps.contains(packageName);
    }

    /** Challenges a locked activity on resume; no app is locked here, so nothing is shown. */
    public void checkAccessControl(Activity activity, int userId) {
        if (getApplicationAccessControlEnabledAsUser(activity.getPackageName(), userId)) {
            activity.finish();
        }
    }

    /** The packages that {@code userId} keeps private. */
    public List<String> getAllPrivacyApps(int userId) {
        return new ArrayList<>(mPrivacyApps);
    }
}
