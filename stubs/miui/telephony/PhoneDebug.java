package miui.telephony;

import android.os.Build;

/** Stand-in for the OS's telephony debug switches: verbose logging in debuggable builds only. */
public class PhoneDebug {
    public static final boolean VDBG = Build.IS_DEBUGGABLE;

    private PhoneDebug() {
    }
}
