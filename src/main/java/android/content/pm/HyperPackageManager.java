/*
 * Client wrapper over IHyperPackageManager for parental control: maintaining the controlled app
 * list, reading usage times and gating an activity when it resumes. checkParentalControl asks the
 * service for a flag word through activityResume and then either lets the activity through,
 * finishes it, or launches the protection intent the service returns. Remote failures are logged
 * and turned into an empty list, 0 or no action. A static initializer looks up
 * Activity.finish(int) by reflection, and activityFinish uses it as a fallback.
 */
package android.content.pm;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.os.RemoteException;
import android.os.UserHandle;
import android.util.Log;
import android.util.Slog;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;

public class HyperPackageManager {
    /**
     * Bits of the word returned by activityResume: control and package-enabled must both be set to
     * act, CANCELED finishes the activity, and PASSED lets it through.
     */
    public static final int FLAG_PARENT_CONTROL_ENABLED = 1;
    public static final int FLAG_PARENT_CONTROL_PACKAGE_CANCELED = 8;
    public static final int FLAG_PARENT_CONTROL_PACKAGE_ENABLED = 2;
    public static final int FLAG_PARENT_CONTROL_PACKAGE_PASSED = 4;
    public static final String SERVICE_NAME = "HyperPackageManager";
    private static final String TAG = HyperPackageManager.class.getSimpleName();
    private static Method sActivityFinishMethod;
    private IHyperPackageManager mService;

    static {
        try {
            sActivityFinishMethod = Activity.class.getDeclaredMethod("finish", Integer.TYPE);
            sActivityFinishMethod.setAccessible(true);
        } catch (Exception e) {
            Log.e(TAG, " HyperPackageManager static init error", e);
        }
    }

    public HyperPackageManager(IHyperPackageManager service) {
        this.mService = service;
    }

    public void updateParentalControlApps(List<String> pkgList, boolean isEnable) {
        try {
            this.mService.updateParentalControlApps(pkgList, isEnable);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when update parental control apps");
        }
    }

    public void clearParentalControlApps() {
        try {
            this.mService.clearParentalControlApps();
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when clear parental control apps");
        }
    }

    public List<String> getParentControlAppList() {
        try {
            return this.mService.getParentControlAppList();
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when get parent control app list");
            // Returns an immutable empty list, so callers must not try to add to the result.
            return Collections.emptyList();
        }
    }

    public long getLastPackageUsageTimeForApp(String packageName) {
        try {
            return this.mService.getLastPackageUsageTimeForApp(packageName);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when get last package usage time for app");
            return 0L;
        }
    }

    public void checkParentalControl(Activity activity, int userId) {
        // Skips child activities and windowing mode 2, which WindowConfiguration defines as
        // pinned.
        if (activity == null || activity.getParent() != null || activity.getResources().getConfiguration().windowConfiguration.getWindowingMode() == 2) {
            return;
        }
        String callingPackage = activity.getPackageName();
        Intent callingIntent = new Intent();
        callingIntent.setComponent(new ComponentName(callingPackage, activity.getClass().getName()));
        // The service sees the activity only as a component built from its package and class
        // names.
        int flags = activityResume(callingIntent);
        // Example: flags 3 with neither bit 8 nor bit 4 set asks for the protection intent; flags
        // 1 returns at once; flags 11 finishes the activity with result 0.
        if ((flags & 1) == 0 || (flags & 2) == 0) {
            return;
        }
        if ((flags & 8) != 0) {
            activity.setResult(0);
            activityFinish(activity);
            return;
        }
        if ((flags & 4) != 0) {
            return;
        }
        try {
            // The token extra lets the protection screen refer back to this activity; a request
            // code of -1 means no result is delivered.
            Intent protectIntent = this.mService.getCheckParentalIntent(callingPackage, null, -1, true, userId, null);
            if (protectIntent != null) {
                protectIntent.putExtra("android.app.extra.PROTECTED_APP_TOKEN", activity.getActivityToken());
                activity.startActivityForResult(protectIntent, -1, null);
            }
        } catch (RemoteException | ActivityNotFoundException e) {
            Slog.e(TAG, "Occur RemoteException when check parental control", e);
        }
    }

    /**
     * Any exception gives 0, which makes checkParentalControl return without acting.
     */
    private int activityResume(Intent intent) {
        try {
            return this.mService.activityResume(intent);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * This overload uses the calling user id, while finishParentalControl's short form uses
     * UserHandle.myUserId().
     */
    public void addParentalControlPass(String packageName) {
        addParentalControlPass(packageName, UserHandle.getCallingUserId());
    }

    public void addParentalControlPass(String packageName, int userId) {
        try {
            this.mService.addParentalControlPassForUser(packageName, userId);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when add parental control pass for user");
        }
    }

    public void finishParentalControl(String packageName) {
        finishParentalControl(packageName, UserHandle.myUserId());
    }

    public void finishParentalControl(String packageName, int userId) {
        try {
            this.mService.finishParentalControl(packageName, userId);
        } catch (RemoteException e) {
            Log.e(TAG, "Occur RemoteException when finish parental control by user");
        }
    }

    /**
     * Calls the public finish first; only if the activity is still not finishing does it invoke
     * finish(int) with 0 by reflection, or finishAffinity for a top-level activity when that
     * method could not be found.
     */
    private void activityFinish(Activity activity) {
        activity.finish();
        if (activity.isFinishing()) {
            return;
        }
        try {
            if (sActivityFinishMethod != null) {
                sActivityFinishMethod.invoke(activity, 0);
            } else if (activity.getParent() == null) {
                activity.finishAffinity();
            }
        } catch (Exception e) {
            Log.e(TAG, " FinishMethod.invoke error ", e);
        }
    }
}
