/*
 * Exposes one shared backup settings helper, created lazily when getInstance first loads the
 * holder class, with JVM class initialization preventing a second instance.
 */
package com.miui.home.launcher.backup;

public class BackupSettingHelper extends BaseBackupSettingHelper {

    private static class Holder {
        private static final BackupSettingHelper sInstance = new BackupSettingHelper();
    }

    public static BackupSettingHelper getInstance() {
        return Holder.sInstance;
    }

    protected BackupSettingHelper() {
        super();
    }
}
