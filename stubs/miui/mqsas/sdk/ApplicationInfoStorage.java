package miui.mqsas.sdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/** Stand-in for the OS's per-process app-info cache: remembers whether this app is a system app. */
public final class ApplicationInfoStorage {
    private static final ApplicationInfoStorage sInstance = new ApplicationInfoStorage();

    private volatile boolean mIsSystem;

    private ApplicationInfoStorage() {
    }

    public static ApplicationInfoStorage getInstance() {
        return sInstance;
    }

    public void init(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        mIsSystem = info != null && (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    public boolean getIsSystem() {
        return mIsSystem;
    }
}
