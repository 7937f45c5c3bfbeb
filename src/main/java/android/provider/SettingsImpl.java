/*
 * Settings-provider hooks, most of which pass straight through to MiuiSettings,
 * SettingProviderHelper or ExtraRingtoneManager. Changes to refresh-rate settings are logged and
 * written to the shared SettingsHistory, which dumpLocked prints. logAtSettingsChanged logs
 * input-related keys and the location mode together with the package of the resolver that made the
 * change.
 */
package android.provider;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.media.ExtraRingtoneManager;
import android.net.Uri;
import android.util.Slog;

import java.io.PrintWriter;

import miui.provider.SettingProviderHelper;

public class SettingsImpl extends SettingsStub {

    private static final String TAG = "SettingsProvider";

    /**
     * Assumes the registered stub is this class; the cast throws ClassCastException for any other
     * implementation.
     */
    public static SettingsImpl get() {
        return (SettingsImpl)SettingsStub.get();
    }

    @Override
    public boolean isMiuiPublicSystemSettings(PackageInfo packageInfo, String name) {
        return MiuiSettings.System.isMiuiPublicSettings(packageInfo, name);
    }

    @Override
    public void loadMiuiDefaultRingtoneSettings(SQLiteStatement stmt, Context context) {
        SettingProviderHelper.loadDefaultRingtoneSettings(stmt, context);
    }

    @Override
    public void loadMiuiDefaultScreenModeType(SQLiteStatement stmt, Context context) {
        SettingProviderHelper.loadDefaultScreenModeType(stmt, context, "screen_mode_type", 285933617);
    }

    @Override
    public void onSettingMutate(int userId, int key, String name, String value, String pkg) {
        recordRefreshRateChange(userId, key, name, value, pkg);
    }

    @Override
    public void dumpLocked(int userId, PrintWriter pw) {
        SettingsHistory.getInstance().dump(pw, "refresh rate");
    }

    private void recordRefreshRateChange(int userId, int key, String name, String value, String pkg) {
        if (MiuiSettings.REFRESH_RATE_SETTING.contains(name)) {
            Slog.i(TAG, "refresh rate settings changed, name:" + name + ",value:" + value + ",pkg:" + pkg);
            SettingsHistory settingsHistory = SettingsHistory.getInstance();
            // No default value is tracked for these entries, so an empty string is stored; key is
            // not used.
            settingsHistory.recordSetting(userId, name, value, "", pkg);
        }
    }

    @Override
    public void getMiuiConfigurationForUser(ContentResolver resolver, Configuration config, int userId) {
        MiuiSettings.getConfigurationForUser(resolver, config, userId);
    }

    @Override
    public void logAtSettingsChanged(ContentResolver resolver, String name, String value) {
        // The two checks are independent, so a name passing both is logged twice; the package
        // comes from the resolver's attribution source.
        if (MiuiSettings.Key.isInputSettingsKey(name)) {
            Slog.i(TAG, "name:" + name + " has changed to " + value + ", because " + resolver.getAttributionSource().getPackageName());
        }
        if (Settings.Secure.LOCATION_MODE.equals(name)) {
            Slog.i(TAG, "name:" + name + " has changed to " + value + ", because " + resolver.getAttributionSource().getPackageName());
        }
    }

    @Override
    public boolean isMiuiRingtoneCacheUri(Uri ringtoneUri) {
        return ExtraRingtoneManager.isMiuiRingtoneCacheUri(ringtoneUri);
    }

    @Override
    public String getMiuiCacheRingtoneSetting(Uri ringtoneUri) {
        return ExtraRingtoneManager.getMiuiCacheRingtoneSetting(ringtoneUri);
    }

    @Override
    public String getMiuiCacheName(Uri uri) {
        return ExtraRingtoneManager.getMiuiCacheName(uri);
    }

    @Override
    public String getMiuiRingtoneCacheName(String cacheDir) {
        return ExtraRingtoneManager.getMiuiRingtoneCacheName(cacheDir);
    }
}
