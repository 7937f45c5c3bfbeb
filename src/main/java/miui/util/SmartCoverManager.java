/*
 * Turns lid-switch changes into a sticky smart-cover broadcast plus a screen sleep or wake. Three
 * gates apply: a system resource flag, a boot flag and the secure setting miui_smart_cover_mode.
 * init must run first: it stores the context, handler and PowerManager, registers a settings
 * observer and reads the current mode, and enableLidAfterBoot then opens the boot gate. The
 * observer keeps mSmartCoverModeSettings in step with the setting, running on the given handler.
 */
package miui.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.os.UserHandle;
import android.provider.Settings;
import android.util.Slog;

import java.io.PrintWriter;

public class SmartCoverManager {
    private static final String TAG = "SmartCoverManager";
    private static final boolean SUPPORT_SMART_COVER = Resources.getSystem().getBoolean(285540477);
    private Context mContext;
    private Handler mHandler;
    private volatile boolean mAfterBooted = false;
    private boolean mSmartCoverLidOpen = true;
    /**
     * Volatile because the settings observer writes it on the handler's thread while other threads
     * may read it.
     */
    private volatile int mSmartCoverModeSettings = 0;
    private PowerManager mPowerManager;
    private SettingsObserver mSettingsObserver;

    public void init(Context context, PowerManager pm, Handler handler) {
        mContext = context;
        mHandler = handler;
        mSettingsObserver = new SettingsObserver(mHandler);
        mPowerManager = pm;
        registerSmartCoverSettingObserver();
        // The mode is read even when smart cover is unsupported and no observer was registered.
        // The setting defaults to 1, the only value under which lid events act.
        mSmartCoverModeSettings
                = Settings.Secure.getInt(
                mContext.getContentResolver(),
                "miui_smart_cover_mode", 1);
    }

    private void registerSmartCoverSettingObserver() {
        if (!SUPPORT_SMART_COVER) return;
        mContext.getContentResolver().registerContentObserver(
                Settings.Secure.getUriFor("miui_smart_cover_mode"), false,
                mSettingsObserver,
                UserHandle.USER_ALL);
    }

    private void updateSmartCoverFromSettings() {
        int newSettings = Settings.Secure.getInt(mContext.getContentResolver(), "miui_smart_cover_mode", 1);
        if (mSmartCoverModeSettings == newSettings) return;
        mSmartCoverModeSettings = newSettings;
    }

    public void enableLidAfterBoot() {
        if (!SUPPORT_SMART_COVER) return;
        mAfterBooted = true;
    }

    public void notifyLidSwitchChanged(boolean newState, boolean enableLid) {
        // Events are dropped before enableLidAfterBoot, when the mode is anything but 1, or on a
        // fold device unless the caller passes enableLid. In those cases mSmartCoverLidOpen keeps
        // its previous value.
        if (!SUPPORT_SMART_COVER
                || !mAfterBooted
                || mSmartCoverModeSettings != 1
                || (MiuiMultiDisplayTypeInfo.isFoldDevice() && !enableLid)) return;
        mSmartCoverLidOpen = newState;
        mContext.sendStickyBroadcastAsUser(new Intent("miui.intent.action.SMART_COVER")
                        .putExtra("is_smart_cover_open", newState),
                UserHandle.CURRENT);
        // A closed lid (false) puts the device to sleep with the lid-switch reason; an open lid
        // wakes it with WAKE_REASON_LID.
        if (!newState) {
            mPowerManager.goToSleep(SystemClock.uptimeMillis(),
                    PowerManager.GO_TO_SLEEP_REASON_LID_SWITCH, 0);
        } else {
            mPowerManager.wakeUp(SystemClock.uptimeMillis(),
                    PowerManager.WAKE_REASON_LID, "lid_switch_open");
        }
    }

    private final class SettingsObserver extends ContentObserver {
        public SettingsObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            updateSmartCoverFromSettings();
        }
    }

    public static boolean deviceDisableKeysWhenLidClose() { return true; }

    public void dump(String prefix, PrintWriter pw) {
        pw.print(prefix); pw.println("Smart Cover Mode:");
        pw.println(" SUPPORT_SMART_COVER: " + SUPPORT_SMART_COVER);
        pw.println(" mSmartCoverLidOpen : " + (mSmartCoverLidOpen ? "open" : "close"));
        pw.println(" mSmartCoverModeSettings : " + mSmartCoverModeSettings);
    }

    public int getSmartCoverMode() {
        return 1;
    };
    public boolean getSmartCoverLidOpen() {
        return true;
    };

    public void onUserSwitch(int userId) {
        Slog.d("SmartCover", "Stub.");
    }

}
