package android.provider;

import com.miui.base.MiuiStubUtil;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import java.io.PrintWriter;

/** Stand-in for the host framework's SettingsStub. */
public class SettingsStub {
    public boolean isMiuiPublicSystemSettings(PackageInfo packageInfo, String name) { return false; }

    public void loadMiuiDefaultRingtoneSettings(SQLiteStatement stmt, Context context) { }

    public void loadMiuiDefaultScreenModeType(SQLiteStatement stmt, Context context) { }

    public void onSettingMutate(int userId, int key, String name, String value, String pkg) { }

    public void dumpLocked(int userId, PrintWriter pw) { }

    public void getMiuiConfigurationForUser(ContentResolver resolver, Configuration config, int userId) { }

    public void logAtSettingsChanged(ContentResolver resolver, String name, String value) { }

    public boolean isMiuiRingtoneCacheUri(Uri ringtoneUri) { return false; }

    public String getMiuiCacheRingtoneSetting(Uri ringtoneUri) { return null; }

    public String getMiuiCacheName(Uri uri) { return null; }

    public String getMiuiRingtoneCacheName(String cacheDir) { return null; }

    public static SettingsStub get() {
        return MiuiStubUtil.getInstance(SettingsStub.class);
    }
}
