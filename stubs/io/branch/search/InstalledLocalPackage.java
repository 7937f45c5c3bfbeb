package io.branch.search;

import android.os.UserHandle;

/** Stand-in for the search SDK's indexed app (not served): package, label and user. */
public class InstalledLocalPackage {
    public final String packageName;
    public final String label;
    public final UserHandle user;
    public final long userSerial;

    public InstalledLocalPackage(String packageName, String label, UserHandle user, long userSerial) {
        this.packageName = packageName;
        this.label = label;
        this.user = user;
        this.userSerial = userSerial;
    }
}
