/*
 * Defines one backup unit per key. backup() copies the live setting into the store behind
 * BackupSettingHelper, and restore() copies the stored value back into the live setting.
 * Subclasses supply the live read and write, and the nested Integer, Boolean and String variants
 * read and write the store under mKey. When either step gets a null value, it logs and writes
 * nothing.
 */
package com.miui.home.launcher.backup.settings;

import android.util.Log;

import com.miui.home.launcher.backup.BackupSettingHelper;

public abstract class BackupSettingsBase<T> {
    /**
     * Names the entry in the backup store; most subclasses also use it as the live setting's key,
     * but some read or write the setting through helpers that ignore it.
     */
    final String mKey;

    BackupSettingsBase(String key) {
        mKey = key;
    }

    public void backup() {
        T value = getSettingsValue();
        if (value != null) {
            putBackupValue(value);
            Log.d("Launcher.Backup", "backup setting success:" + mKey + ":" + value);
        } else {
            Log.d("Launcher.Backup", "backup setting failed for null:" + mKey);
        }
    }

    public void restore() {
        T value = getBackupValue();
        if (value != null) {
            putSettingsValue(value);
            Log.d("Launcher.Backup", "restore setting success:" + mKey + ":" + value);
        } else {
            Log.d("Launcher.Backup", "restore setting failed for null:" + mKey);
        }
    }

    abstract T getSettingsValue();

    public abstract T getBackupValue();

    abstract void putSettingsValue(T value);

    public abstract void putBackupValue(T value);

    /**
     * Lets getBackupValue tell an absent entry apart from a stored value.
     */
    boolean isBackupContains(){
        return BackupSettingHelper.getInstance().contains(mKey);
    }

    abstract static class BackupSettingsBaseInteger extends BackupSettingsBase<Integer> {
        BackupSettingsBaseInteger(String key) {
            super(key);
        }

        @Override
        public Integer getBackupValue() {
            // Starts at 0, not null, so restore writes 0 when the backup lacks the key instead of
            // skipping it; only a stored value replaces it.
            Integer value = 0;
            if (isBackupContains()) {
                value = BackupSettingHelper.getInstance().getInt(mKey, value);
            }
            return value;
        }

        @Override
        public void putBackupValue(Integer value) {
            BackupSettingHelper.getInstance().putInt(mKey, value);
        }
    }

    public abstract static class BackupSettingsBaseBoolean extends BackupSettingsBase<Boolean> {
        BackupSettingsBaseBoolean(String key) {
            super(key);
        }

        @Override
        public Boolean getBackupValue() {
            // Stays null when the key is absent, so restore skips the setting; false is only the
            // fallback given to the store read once the key is known to exist.
            Boolean value = null;
            if (isBackupContains()) {
                value = BackupSettingHelper.getInstance().getBoolean(mKey, false);
            }
            return value;
        }

        @Override
        public void putBackupValue(Boolean value) {
            BackupSettingHelper.getInstance().putBoolean(mKey, value);
        }
    }

    static abstract class BackupSettingsBaseString extends BackupSettingsBase<String> {
        BackupSettingsBaseString(String key) {
            super(key);
        }

        @Override
        public String getBackupValue() {
            // A missing key leaves null, which makes restore skip the setting unless a subclass
            // overrides this method.
            String value = null;
            if (isBackupContains()) {
                value = BackupSettingHelper.getInstance().getString(mKey, value);
            }
            return value;
        }

        @Override
        public void putBackupValue(String value) {
            BackupSettingHelper.getInstance().putString(mKey, value);
        }
    }
}
