package android.media;

import android.content.ContentProvider;
import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

/**
 * Stand-in for the OS's extra ringtone manager: the three standard sound types go to
 * {@link RingtoneManager}; the extra sounds (messages, calendar, notes) are system settings of
 * their own, each with a cache setting named after it.
 */
public class ExtraRingtoneManager {
    public static final int TYPE_SMS_RECEIVED = 8;
    public static final int TYPE_CALENDAR = 16;
    public static final int TYPE_NOTES = 32;
    public static final int TYPE_SMS_RECEIVED_SLOT_1 = 64;
    public static final int TYPE_SMS_RECEIVED_SLOT_2 = 128;

    private static final String CACHE_SUFFIX = "_cache";
    private static final int[] EXTRA_TYPES = {TYPE_SMS_RECEIVED, TYPE_CALENDAR, TYPE_NOTES,
            TYPE_SMS_RECEIVED_SLOT_1, TYPE_SMS_RECEIVED_SLOT_2};
    private static final String[] EXTRA_SETTINGS = {"sms_received_sound", "calendar_alert",
            "notes_alert", "sms_received_sound_slot_1", "sms_received_sound_slot_2"};

    private static int indexOfType(int type) {
        for (int i = 0; i < EXTRA_TYPES.length; i++) {
            if (EXTRA_TYPES[i] == type) {
                return i;
            }
        }
        return -1;
    }

    private static boolean isStandardType(int type) {
        return type == RingtoneManager.TYPE_RINGTONE || type == RingtoneManager.TYPE_NOTIFICATION
                || type == RingtoneManager.TYPE_ALARM;
    }

    /** The system setting that holds the sound of {@code type}, or null for an unknown type. */
    public static String getSettingForType(int type) {
        if (type == RingtoneManager.TYPE_RINGTONE) {
            return Settings.System.RINGTONE;
        } else if (type == RingtoneManager.TYPE_NOTIFICATION) {
            return Settings.System.NOTIFICATION_SOUND;
        } else if (type == RingtoneManager.TYPE_ALARM) {
            return Settings.System.ALARM_ALERT;
        }
        int i = indexOfType(type);
        return i < 0 ? null : EXTRA_SETTINGS[i];
    }

    /** The settings uri of the cached copy of the sound of {@code type} for {@code userId}. */
    public static Uri getCacheForType(int type, int userId) {
        if (isStandardType(type)) {
            return RingtoneManager.getCacheForType(type, userId);
        }
        int i = indexOfType(type);
        if (i < 0) {
            return null;
        }
        return ContentProvider.maybeAddUserId(
                Uri.withAppendedPath(Settings.System.CONTENT_URI, EXTRA_SETTINGS[i] + CACHE_SUFFIX), userId);
    }

    /** The sound type whose default uri is {@code defaultRingtoneUri}, or -1. */
    public static int getDefaultSoundType(Uri defaultRingtoneUri) {
        if (defaultRingtoneUri == null) {
            return -1;
        }
        int standard = RingtoneManager.getDefaultType(defaultRingtoneUri);
        if (standard != -1) {
            return standard;
        }
        String name = ContentProvider.getUriWithoutUserId(defaultRingtoneUri).getLastPathSegment();
        for (int i = 0; i < EXTRA_SETTINGS.length; i++) {
            if (EXTRA_SETTINGS[i].equals(name)) {
                return EXTRA_TYPES[i];
            }
        }
        return -1;
    }

    /** The settings uri that stands for the default sound of {@code type}. */
    public static Uri getDefaultRingtoneUri(int type) {
        if (isStandardType(type)) {
            return RingtoneManager.getDefaultUri(type);
        }
        int i = indexOfType(type);
        return i < 0 ? null : Settings.System.getUriFor(EXTRA_SETTINGS[i]);
    }

    /** The sound currently set for {@code type}, or null when none is set. */
    public static Uri getActualDefaultRingtoneUri(Context context, int type) {
        if (isStandardType(type)) {
            return RingtoneManager.getActualDefaultRingtoneUri(context, type);
        }
        String setting = getSettingForType(type);
        if (setting == null) {
            return null;
        }
        String value = Settings.System.getString(context.getContentResolver(), setting);
        return value == null ? null : Uri.parse(value);
    }

    /** Whether {@code ringtoneUri} is the cache uri of one of the extra sounds. */
    public static boolean isMiuiRingtoneCacheUri(Uri ringtoneUri) {
        return getMiuiCacheRingtoneSetting(ringtoneUri) != null;
    }

    /** The extra sound setting whose cache {@code ringtoneUri} is, or null. */
    public static String getMiuiCacheRingtoneSetting(Uri ringtoneUri) {
        if (ringtoneUri == null) {
            return null;
        }
        String name = ContentProvider.getUriWithoutUserId(ringtoneUri).getLastPathSegment();
        for (String setting : EXTRA_SETTINGS) {
            if ((setting + CACHE_SUFFIX).equals(name)) {
                return setting;
            }
        }
        return null;
    }

    /** The cache name of the extra sound setting that {@code uri} names, or null. */
    public static String getMiuiCacheName(Uri uri) {
        if (uri == null) {
            return null;
        }
        String name = ContentProvider.getUriWithoutUserId(uri).getLastPathSegment();
        for (String setting : EXTRA_SETTINGS) {
            if (setting.equals(name)) {
                return setting + CACHE_SUFFIX;
            }
        }
        return null;
    }

    /** {@code cacheName} when it is the cache name of an extra sound, else null. */
    public static String getMiuiRingtoneCacheName(String cacheName) {
        for (String setting : EXTRA_SETTINGS) {
            if ((setting + CACHE_SUFFIX).equals(cacheName)) {
                return cacheName;
            }
        }
        return null;
    }
}
