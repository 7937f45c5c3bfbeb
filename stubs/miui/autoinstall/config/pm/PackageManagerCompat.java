package miui.autoinstall.config.pm;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the OS auto-install package helper: asks the package manager whether a package is installed. */
public class PackageManagerCompat {
    private final Context mContext;

    public PackageManagerCompat(Context context) {
        mContext = context;
    }

    public boolean packageExists(PackageManager packageManager, String packageName) {
        try {
            packageManager.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
