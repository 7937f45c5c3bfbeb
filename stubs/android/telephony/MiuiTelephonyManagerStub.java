package android.telephony;

import android.app.ActivityThread;
import android.content.Context;

/** Stand-in for the host framework's telephony holder: the process's telephony and subscription managers. */
public class MiuiTelephonyManagerStub {
    public static final TelephonyManager sTm = TelephonyManager.getDefault();

    public static final SubscriptionManager sSm = subscriptionManager();

    /** Whether the modem supports 5G NR, read once. */
    public static final boolean sIsFiveGCapable = fiveGCapable();

    private static SubscriptionManager subscriptionManager() {
        Context context = ActivityThread.currentApplication();
        return context != null ? SubscriptionManager.from(context) : null;
    }

    private static boolean fiveGCapable() {
        try {
            return (sTm.getSupportedRadioAccessFamily() & TelephonyManager.NETWORK_TYPE_BITMASK_NR) != 0;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
