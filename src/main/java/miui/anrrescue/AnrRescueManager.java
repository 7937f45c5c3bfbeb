/*
 * Client for the "anrrescue" binder service that records an application ANR only for callers that
 * pass a local check. getInstance creates a single shared instance under a class lock the first
 * time it is called. recordApplicationAnr runs the check before it makes the remote call.
 */
package miui.anrrescue;

import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Slog;

import java.util.HashSet;
import java.util.Set;

public class AnrRescueManager {

    private static final String TAG = "AnrRescueManager";

    public static final String SERVICE_NAME = "anrrescue";
    public static final int SYSTEM_UID = 1000; /* Process.SYSTEM_UID */

    private static final Set<String> APP_WHITE_LIST = new HashSet<String>() {
        {
            add("com.android.systemui");
        } };

    private final IAnrRescueManager mService;

    private static AnrRescueManager sInstance = null;

    private AnrRescueManager(IAnrRescueManager service) {
        Slog.d(TAG, "init");
        mService = service;
    }

    public static AnrRescueManager getInstance() {
        synchronized (AnrRescueManager.class) {
            if (sInstance == null) {
                try {
                    sInstance =
                            new AnrRescueManager(
                                    IAnrRescueManager.Stub.asInterface(
                                            ServiceManager.getServiceOrThrow(SERVICE_NAME)));
                } catch (ServiceManager.ServiceNotFoundException e) {
                    // On lookup failure sInstance stays null and null is returned, so callers must
                    // check for it. The next call tries the lookup again.
                    Slog.wtf(TAG, "getInstance error!" + e.toString());
                }
            }
            return sInstance;
        }
    }

    private boolean checkAppPermission(String packageName, int uid) {
        if (packageName == null) {
            return false;
        }
        // Both conditions must hold. For example, com.android.systemui with uid 1000 passes, but
        // the same package with uid 10050, or another package with uid 1000, fails.
        return (uid == SYSTEM_UID)
                && APP_WHITE_LIST.contains(packageName);
    }

    public boolean recordApplicationAnr(String packageName, int uid) {
        if (!checkAppPermission(packageName, uid)) {
            Slog.wtf(TAG, "checkAppPermission is fail");
            return false;
        }
        try {
            mService.recordApplicationAnr(packageName);
            return true;
        } catch (RemoteException e) {
            // A remote failure is reported as false, the same as a failed check, so callers cannot
            // tell the two apart.
            return false;
        }
    }
}
