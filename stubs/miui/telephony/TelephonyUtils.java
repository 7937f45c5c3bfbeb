package miui.telephony;

/** Stand-in for the OS telephony utilities: hides personal data in log lines. */
public class TelephonyUtils {
    /**
     * The IP address for a log line: in full on a verbose debug build, else with every character
     * after its first separator masked.
     */
    public static String piiIP(String address) {
        if (address == null || PhoneDebug.VDBG) {
            return address;
        }
        StringBuilder sb = new StringBuilder(address);
        int start = address.indexOf('.') >= 0 ? address.indexOf('.') : address.indexOf(':');
        for (int i = start + 1; start >= 0 && i < sb.length(); i++) {
            char c = sb.charAt(i);
            if (c != '.' && c != ':' && c != '/') {
                sb.setCharAt(i, '*');
            }
        }
        return sb.toString();
    }
}
