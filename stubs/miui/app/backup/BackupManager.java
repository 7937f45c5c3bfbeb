package miui.app.backup;

import android.content.Context;

/** Stand-in for the OS backup service's client: no backup or restore runs here, so it is always idle. */
public class BackupManager {
    public static final int STATE_IDLE = 0;

    private static BackupManager sInstance;

    private boolean mIsNeedBeKilled;

    private BackupManager() {
    }

    public static synchronized BackupManager getBackupManager(Context context) {
        if (sInstance == null) {
            sInstance = new BackupManager();
        }
        return sInstance;
    }

    public int getState() {
        return STATE_IDLE;
    }

    /** The package being backed up or restored: none. */
    public String getCurrentRunningPackage() {
        return null;
    }

    /** Records that the caller may be killed when a backup of it starts. */
    public void setIsNeedBeKilled(boolean isNeedBeKilled) {
        mIsNeedBeKilled = isNeedBeKilled;
    }
}
