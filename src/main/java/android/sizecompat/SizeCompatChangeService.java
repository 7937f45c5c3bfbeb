/*
 * A started service that acts on one notification action chosen by the integer extra_type, then
 * cancels the size compat notification. Type 1 asks IMiuiSizeCompat to restore the previous aspect
 * ratio; type 2 opens the application mode settings page for the current user. Any other value
 * performs no action and cancels with an empty reason. If the IMiuiSizeCompat handle or the intent
 * is null, nothing is done. Binding is not supported, because onBind returns null.
 */
package android.sizecompat;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Log;

public class SizeCompatChangeService extends Service {
    public static final String TAG = "SizeCompatChangeService";
    public static final String SIZE_COMPAT_EXTRA_TYPE = "extra_type";
    public static final String TITLE_PATH = "应用显示布局";
    public static final String PACKAGE_NAME = "com.android.settings";
    public static final String CLASS_NAME = "com.android.settings.applicationmode.ApplicationModeActivity";
    public static final String SPLIT_PAGE_INTENT_KEY = "split_page_intent";
    public static final String SETTINGS_MAIN_INTENT = "android.settings.SETTINGS";
    public static final int RESTORE_ACTION_TYPE = 1;
    public static final int GOTO_SETTING_ACTION_TYPE = 2;

    private Context mContext;
    private IMiuiSizeCompat mIMiuiSizeCompat;

    @Override
    public void onCreate() {
        super.onCreate();
        // A null result marks the device as lacking size compat support, and onStartCommand then
        // skips every action.
        mIMiuiSizeCompat = MiuiSizeCompatManager.getDefault();
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mIMiuiSizeCompat == null || intent == null) {
            Log.d(TAG, "Does not support miui size compat mode or intent is null.");
            return super.onStartCommand(intent, flags, startId);
        }

        // Assigned before the switch because gotoSizeCompatSetting starts its activity through
        // mContext.
        mContext = getBaseContext();
        // A missing extra reads as 0, which falls to the default case.
        int type = intent.getIntExtra(SIZE_COMPAT_EXTRA_TYPE, 0);
        String reason = "";
        switch (type) {
            case RESTORE_ACTION_TYPE:
                try {
                    // A RemoteException is only printed, and the notification is still cancelled
                    // below with this reason.
                    mIMiuiSizeCompat.restorePrevRatio();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                reason = "restore previous aspect ratio";
                break;
            case GOTO_SETTING_ACTION_TYPE:
                gotoSizeCompatSetting();
                reason = "go to settings";
                break;
            default:
                break;
        }

        try {
            // Runs for every type, including unknown ones, so each accepted start dismisses the
            // notification once.
            mIMiuiSizeCompat.cancelSizeCompatNotification(reason);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /***
     * Go to size compatibility settings page
     */
    private void gotoSizeCompatSetting() {
        try {
            // The explicit target activity is not started directly. Its URI form is carried inside
            // the settings embed deep-link intent, which opens the page through that deep-link
            // action.
            Intent originalIntent = new Intent();
            originalIntent.setClassName(PACKAGE_NAME, CLASS_NAME);
            Intent trampolineIntent = new Intent(Settings.ACTION_SETTINGS_EMBED_DEEP_LINK_ACTIVITY);
            trampolineIntent.replaceExtras(originalIntent);
            // NEW_TASK is required when starting an activity from a service context; CLEAR_TASK
            // makes the page open in a fresh task.
            trampolineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            trampolineIntent.putExtra(
                    Settings.EXTRA_SETTINGS_EMBEDDED_DEEP_LINK_INTENT_URI,
                    originalIntent.toUri(Intent.URI_INTENT_SCHEME));
            mContext.startActivityAsUser(trampolineIntent, UserHandle.CURRENT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "onBind");
        return null;
    }
}
