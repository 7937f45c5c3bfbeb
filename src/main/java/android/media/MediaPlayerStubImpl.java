/*
 * Supplies media playback helpers: it finds the class name of a resumed activity by reflecting on
 * the activity thread's private records, resolves default and notification sound URIs through the
 * ringtone managers and the audio service, and packs the activity name with a start-up flag into a
 * parcel under a fixed key. The reflective field lookups run once in the static initializer. Every
 * activity-name path depends on whether those lookups succeeded.
 */
package android.media;

import android.app.Activity;
import android.app.ActivityThread;
import android.content.Context;
import android.net.Uri;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemClock;
import android.util.Log;
import android.util.Pair;

import java.lang.reflect.Field;
import java.util.Map;

class MediaPlayerStubImpl implements MediaPlayerStub {
    private static final String TAG = "MediaPlayer";
    private static final String CALENDAR_URI = "content://settings/system/calendar_alert";
    private static final String NOTES_URI = "content://settings/system/notes_alert";
    private static final String NOTIFICATION_URI = "content://settings/system/notification_sound";
    private static final String SMS_URI = "content://settings/system/sms_received_sound";
    private static final String SMS_SLOT1_URI = "content://settings/system/sms_received_sound_slot_1";
    private static final String SMS_SLOT2_URI = "content://settings/system/sms_received_sound_slot_2";
    /**
     * Set true only after all three fields were found and made accessible; while false, the name
     * lookup returns the string "null".
     */
    private static boolean sReflectUseful = false;
    private static Field sActivitiesField;
    private static Field sPausedField;
    private static Field sActivityField;
    private static final int KEY_PARAMETER_APP_ACTIVITY = 10000;
    private static final int APP_BOOT_INTERVAL = 5000;
    /**
     * Starts true and is cleared at most once; once false it is never recomputed.
     */
    private static volatile boolean sIsInBootTime = true;

    static {
        // Any failure here leaves sReflectUseful false, so later lookups return "null" instead of
        // throwing.
        try {
            sActivitiesField = ActivityThread.class.getDeclaredField("mActivities");
            sActivitiesField.setAccessible(true);
            sPausedField = ActivityThread.ActivityClientRecord.class.getDeclaredField("paused");
            sPausedField.setAccessible(true);
            sActivityField = ActivityThread.ActivityClientRecord.class
                    .getDeclaredField("activity");
            sActivityField.setAccessible(true);
            sReflectUseful = true;
        } catch (NoSuchFieldException e) {
            Log.e(TAG, e.toString());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
    }

    /**
     * Returns the class name of the first record whose activity is non-null, has a component and
     * is not paused, in the map's iteration order. It returns the string "null" when reflection is
     * unusable, there is no activity thread, no record qualifies or field access fails.
     */
    private String getActivityNameAosp() {
        if (!sReflectUseful) {
            return "null";
        }
        ActivityThread activityThread = ActivityThread.currentActivityThread();
        if (activityThread == null) {
            return "null";
        }

        String ret = "null";
        try {
            Map activities = (Map) sActivitiesField.get(activityThread);

            if (activities == null) {
                return ret;
            }

            for (Object record : activities.values()) {
                Activity activity = record == null ? null : (Activity) sActivityField.get(record);
                if (activity != null && activity.getComponentName() != null) {
                    if (!sPausedField.getBoolean(record)) {
                        ret = activity.getComponentName().getClassName();
                        break;
                    }
                }
            }
        } catch (IllegalAccessException e) {
            Log.e(TAG, e.toString());
            return "null";
        }

        return ret;
    }

    /**
     * Returns null when the user has no actual default sound of this type, or when the injector's
     * status check is true for that URI string. Otherwise it returns the per-user cache URI, which
     * may itself be null.
     */
    public Uri getCacheForType(int type, Context context) {
        Uri cacheUri = RingtoneManager.getCacheForType(type, context.getUserId());
        Uri actualDefaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(context, type);
        Log.d(TAG, "getCacheForType() cacheUri=" + cacheUri + "  actualDefaultRingtoneUri = "
                + actualDefaultRingtoneUri + "type = " + type);
        if (actualDefaultRingtoneUri == null) {
            return null;
        }
        if (AudioServiceInjector.getMiuiNatureSoundStatus(actualDefaultRingtoneUri.toString())) {
            return null;
        }
        return cacheUri;
    }

    public Uri getMiuiActualDefaultRingtoneUri(Uri uri, Context context, int type) {
        Uri actualUri = ExtraRingtoneManager.getActualDefaultRingtoneUri(context, type);
        // Only these six settings URIs are redirected; any other URI gets the extra ringtone
        // manager's default unchanged.
        if (NOTIFICATION_URI.equals(uri.toString()) || CALENDAR_URI.equals(uri.toString())
                || SMS_URI.equals(uri.toString()) || SMS_SLOT1_URI.equals(uri.toString())
                || SMS_SLOT2_URI.equals(uri.toString()) || NOTES_URI.equals(uri.toString())) {
            String randomUri = getNotificationUri(uri.toString());
            if (randomUri == null) {
                Log.w(TAG, "setDataSource() randomUri = null");
            } else if (!"normal_notification".equals(randomUri)) {
                actualUri = Uri.parse(randomUri);
            }
            Log.d(TAG, "setDataSource() actualUri=" + actualUri);
        }
        return actualUri;
    }

    private String getNotificationUri(String type) {
        IBinder b = ServiceManager.getService(Context.AUDIO_SERVICE);
        IAudioService service = IAudioService.Stub.asInterface(b);
        try {
            // A RemoteException is logged and becomes null, which the caller treats as "keep the
            // default".
            return service.getNotificationUri(type);
        } catch (RemoteException e) {
            Log.e(TAG, "cannot getNotificationUri(): " + e);
        }
        return null;
    }

    public Pair<Integer, Parcel> getActivityNamePair() {
        String activityName = getActivityNameAosp();
        // Failure is marked by the string sentinel rather than a null reference, and no parcel is
        // obtained in that case.
        if ("null".equals(activityName)) {
            return null;
        }
        if (sIsInBootTime) {
            // Example: if the process started 3000 ms ago the flag stays true; at 6000 ms it
            // becomes false and stays false for the life of the process.
            sIsInBootTime = SystemClock.elapsedRealtime() - android.os.Process.getStartElapsedRealtime() <=
                APP_BOOT_INTERVAL;
        }
        // A reader must take the string before the boolean; the caller receives this parcel paired
        // with key 10000.
        Parcel parcel = Parcel.obtain();
        parcel.writeString(activityName);
        parcel.writeBoolean(sIsInBootTime);
        return Pair.create(KEY_PARAMETER_APP_ACTIVITY, parcel);
    }
}
