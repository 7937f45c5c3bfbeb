/*
 * Keeps a fixed-size ring of the most recent setting changes in a process-wide instance and prints
 * it oldest first. recordSetting writes the slot at mHistoryIndex, reusing the Setting object
 * already there, then advances the index. dump starts at mHistoryIndex, which is the oldest entry
 * once the ring is full.
 */
package android.provider;

import android.app.ActivityManager;

import java.io.PrintWriter;
import java.sql.Date;
import java.text.SimpleDateFormat;

public class SettingsHistory {
    public static final String TAG = "SettingsHistory";
    /**
     * Ring capacity: 10 slots on low-RAM devices, 30 otherwise.
     */
    private static final int SETTINGS_HISTORY_COUNT_FOR_LOW_RAM_DEVICE = 10;
    private static final int SETTINGS_HISTORY_COUNT_FOR_HIGH_RAM_DEVICE = 30;

    private final int mSettingsHistoryCount;
    private final SimpleDateFormat mDateFormat;
    /**
     * Next slot to write; once every slot is filled it is also the oldest record.
     */
    private int mHistoryIndex;
    private Setting[] mSettings;

    private SettingsHistory() {
        mSettingsHistoryCount = ActivityManager.isLowRamDeviceStatic() ? SETTINGS_HISTORY_COUNT_FOR_LOW_RAM_DEVICE : SETTINGS_HISTORY_COUNT_FOR_HIGH_RAM_DEVICE;
        mDateFormat = new SimpleDateFormat("MM-dd HH:mm:ss.SSS");
        mHistoryIndex = 0;
        mSettings = new Setting[mSettingsHistoryCount];
    }

    /**
     * Holder class, so the instance is built on the first getInstance call.
     */
    private static class Inner {
        private static final SettingsHistory settingsHistory = new SettingsHistory();
    }

    public static SettingsHistory getInstance() {
        return Inner.settingsHistory;
    }

    /**
     * The returned Setting is the same object that is overwritten after capacity more calls. With
     * 10 slots and mHistoryIndex 9, slot 9 is written and the index wraps to 0.
     */
    public Setting recordSetting(int userId, String name, String value, String defaultValue, String packageName) {
        if (mSettings[mHistoryIndex] != null) {
            mSettings[mHistoryIndex].timesTamp = System.currentTimeMillis();
            mSettings[mHistoryIndex].userId = userId;
            mSettings[mHistoryIndex].name = name;
            mSettings[mHistoryIndex].value = value;
            mSettings[mHistoryIndex].defaultValue = defaultValue;
            mSettings[mHistoryIndex].packageName = packageName;
        } else {
            mSettings[mHistoryIndex] = new Setting(System.currentTimeMillis(), userId,
                    name, value, defaultValue, packageName);
        }
        Setting record = mSettings[mHistoryIndex];
        mHistoryIndex = (mHistoryIndex + 1) % mSettingsHistoryCount;
        return record;
    }

    public void dump(PrintWriter pw, String varName) {
        pw.println("History of " + varName);
        // Before the ring fills, empty slots are skipped: with 30 slots and 3 records, index is 3,
        // so slots 3 to 29 are null and 0, 1, 2 print in order.
        for (int i = 0; i < mSettingsHistoryCount; i++) {
            int index = (mHistoryIndex + i) % mSettingsHistoryCount;
            Setting record = mSettings[index];
            if (record != null) {
                // java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it.
                pw.println(mDateFormat.format(new Date(record.timesTamp))
                        + " userId:" + record.userId + ", name:" + record.name
                        + ", value:" + record.value
                        + ", defaultValue:" + record.defaultValue
                        + ", packageName:" + record.packageName);
            }
        }
    }

    /**
     * Fields are private, but the enclosing class can still read and write them.
     */
    public static final class Setting {
        private long timesTamp;
        private int userId;
        private String name;
        private String value;
        private String defaultValue;
        private String packageName;
        public Setting(long timesTamp, int userId, String name, String value,
                String defaultValue, String packageName) {
            this.timesTamp = timesTamp;
            this.userId = userId;
            this.name = name;
            this.value = value;
            this.defaultValue = defaultValue;
            this.packageName = packageName;
        }
    }
}
