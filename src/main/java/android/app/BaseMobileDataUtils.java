package android.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class BaseMobileDataUtils {

    /**
     * Settings URI to observe for changes to the global mobile data switch.
     */
    public Uri getMobileDataUri() {
        return Settings.Global.getUriFor(Settings.Global.MOBILE_DATA);
    }

    public boolean isMobileEnable(Context c) {
        ConnectivityManager connectivityManager = (ConnectivityManager) c.getSystemService(c.CONNECTIVITY_SERVICE);
        return false;
    }

    public String getSubscriberId(Context c) {
        TelephonyManager telephonyManager = (TelephonyManager) c.getSystemService(c.TELEPHONY_SERVICE);
        // Throws if the context returns no telephony service.
        return telephonyManager.getSubscriberId();
    }

    /**
     * Empty by default; overriding classes supply the reaction to a mobile data change.
     */
    public void onMobileDataChange(Context c) {
    }
}
