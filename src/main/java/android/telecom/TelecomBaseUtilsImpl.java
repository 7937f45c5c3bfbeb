/*
 * Supplies telecom helper values: whether private info may be shown follows the telephony
 * verbose-debug flag, and the emergency dialer is given as a fixed class name.
 */
package android.telecom;

import com.android.telephony.Rlog;

import miui.telephony.PhoneDebug;

public class TelecomBaseUtilsImpl extends TelecomBaseUtilsStub.StubInstanceBase {
    private static final String LOG_TAG = "TelecomBaseUtilsImpl";

    public boolean canShowPrivateInfo() {
        return PhoneDebug.VDBG;
    }

    /**
     * Private helpers that write info-level telephony logs under LOG_TAG.
     */
    private static void logi(String msg) {
        Rlog.i(LOG_TAG, msg);
    }

    private static void logi(String msg, Exception e) {
        Rlog.i(LOG_TAG, msg, e);
    }

    public String getEmergencyDialerClassName() {
        return "com.android.phone.EmergencyDialer";
    }
}
