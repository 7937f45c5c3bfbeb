package miui.provider;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteStatement;
import android.media.ExtraRingtoneManager;
import android.provider.Settings;

/**
 * Stand-in for the OS settings provider helper: writes the OS's extra default settings through
 * the provider's insert statement (name bound first, value second).
 */
public class SettingProviderHelper {
    private static final int[] EXTRA_SOUND_TYPES = {ExtraRingtoneManager.TYPE_SMS_RECEIVED,
            ExtraRingtoneManager.TYPE_CALENDAR, ExtraRingtoneManager.TYPE_NOTES,
            ExtraRingtoneManager.TYPE_SMS_RECEIVED_SLOT_1, ExtraRingtoneManager.TYPE_SMS_RECEIVED_SLOT_2};

    /** Each extra sound starts as the default notification sound. */
    public static void loadDefaultRingtoneSettings(SQLiteStatement stmt, Context context) {
        for (int type : EXTRA_SOUND_TYPES) {
            loadSetting(stmt, ExtraRingtoneManager.getSettingForType(type),
                    Settings.System.DEFAULT_NOTIFICATION_URI.toString());
        }
    }

    /** Stores the integer resource {@code resId} under {@code name}; nothing when it doesn't exist. */
    public static void loadDefaultScreenModeType(SQLiteStatement stmt, Context context, String name, int resId) {
        try {
            loadSetting(stmt, name, String.valueOf(context.getResources().getInteger(resId)));
        } catch (Resources.NotFoundException e) {
            // no default for this device
        }
    }

    private static void loadSetting(SQLiteStatement stmt, String name, String value) {
        stmt.bindString(1, name);
        stmt.bindString(2, value);
        stmt.execute();
    }
}
