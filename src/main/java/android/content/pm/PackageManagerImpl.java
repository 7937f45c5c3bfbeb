/*
 * Chooses which package serves as the permission controller and the one-time permission manager.
 * On non-international builds it redirects to the security app PKG_AUTH_MANAGER, except for the
 * listed CTS packages and packages excepted by the test policy, which keep the default.
 * isOptimizationMode is true only on non-international builds with XOpt mode off.
 */
package android.content.pm;

import android.app.ActivityThread;
import android.content.Context;
import android.miui.AppOpsUtils;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import miui.os.Build;

public class PackageManagerImpl extends PackageManagerStub {
    private static final String PKG_AUTH_MANAGER = "com.lbe.security.miui";
    /**
     * Packages that are never redirected and always receive the default controller name.
     */
    private static Set<String> sCtsPackage;

    @Override
    public boolean isOptimizationMode() {
        return !Build.IS_INTERNATIONAL_BUILD && !AppOpsUtils.isXOptMode();
    }

    static {
        sCtsPackage = new HashSet<>();
        sCtsPackage.add("com.android.cts.usepermission");
        sCtsPackage.add("com.android.cts.permissionapp");
        sCtsPackage.add("android.permission.cts.appthatrequestpermission");
        sCtsPackage.add("android.permission.cts.appthatrequestcustomcamerapermission");
        sCtsPackage.add("android.permission3.cts.usepermission");
        sCtsPackage.add("android.os.cts.autorevokedummyapp");
        sCtsPackage.add("android.os.cts.autorevokeprerapp");
        sCtsPackage.add("android.os.cts.autorevokeqapp");
        sCtsPackage.add("android.os.cts.autorevokerapp");
        sCtsPackage.add("android.permissionui.cts.usepermission");
        sCtsPackage.add("android.virtualdevice.streamedtestapp");
        sCtsPackage.add("android.permissionmultidevice.cts.accessremotedevicecamera");
    }

    public String getPermissionControllerPackageName(String defPackageName) {
        try {
            String currentApp = ActivityThread.currentPackageName();
            // A non-empty current package is redirected directly; an empty one is redirected only
            // in optimization mode and otherwise gets defPackageName. Any exception also yields
            // PKG_AUTH_MANAGER.
            if (!Build.IS_INTERNATIONAL_BUILD && !sCtsPackage.contains(currentApp) && !AppOpsUtils.isExceptionByTestPolicy(currentApp)) {
                if (!TextUtils.isEmpty(currentApp)) {
                    return PKG_AUTH_MANAGER;
                }
                if (isOptimizationMode()) {
                    return PKG_AUTH_MANAGER;
                }
            }
            return defPackageName;
        } catch (Exception e) {
            e.printStackTrace();
            return PKG_AUTH_MANAGER;
        }
    }

    @Override
    public String getOneTimeManagerPackageName(Context context) {
        try {
            // The stock controller name is returned only outside optimization mode; in
            // optimization mode, or if the lookup throws, the result is PKG_AUTH_MANAGER.
            if (!isOptimizationMode()) {
                return context.getPackageManager().getPermissionControllerPackageName();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PKG_AUTH_MANAGER;
    }
}
