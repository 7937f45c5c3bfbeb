/*
 * Secure.getInt passes straight through to Settings.Secure.getInt, which throws
 * SettingNotFoundException when the name is absent.
 */
package miuix.provider;

import android.content.ContentResolver;
import android.provider.Settings;

public class ExtraSettings {
    public static class Secure {
        public static int getInt(ContentResolver cr, String name) throws Settings.SettingNotFoundException {
            return Settings.Secure.getInt(cr, name);
        }
    }
}
