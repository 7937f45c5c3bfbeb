package miui.telephony;

import android.os.ServiceManager;
import android.os.SystemProperties;

/** Stand-in for the OS's extended telephony manager: finds the phone service through the service manager. */
public class TelephonyManagerEx {
    private static final TelephonyManagerEx sInstance = new TelephonyManagerEx();

    public static TelephonyManagerEx getDefault() {
        return sInstance;
    }

    /** Whether the SIM configuration is dual-SIM dual-active. */
    public boolean isDsdaSupported() {
        return "dsda".equals(SystemProperties.get("persist.radio.multisim.config", ""));
    }

    /** The phone service, or null when the device has none. */
    public IMiuiTelephony getMiuiTelephony() {
        return IMiuiTelephony.Stub.asInterface(ServiceManager.getService("miui.phone"));
    }
}
