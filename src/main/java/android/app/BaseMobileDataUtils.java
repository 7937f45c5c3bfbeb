/*
 * Base helpers for mobile data: the settings URI of the global mobile-data switch, an enabled
 * check, the subscriber ID from TelephonyManager and a change callback, where this class's enabled
 * check returns false and its callback does nothing.
 */
package android.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class BaseMobileDataUtils {

    /**
     * The returned URI lets a caller observe changes to this global setting.
     */
    public Uri getMobileDataUri() {
        return Settings.Global.getUriFor(Settings.Global.MOBILE_DATA);
    }

    public boolean isMobileEnable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return false;
    }

    public String getSubscriberId(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return telephonyManager.getSubscriberId();
    }

    public void onMobileDataChange(Context context) {
    }
}
