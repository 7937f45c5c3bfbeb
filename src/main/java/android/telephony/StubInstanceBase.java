/*
 * Instantiable class that inherits every IMiuiTelephonyManager default behavior without overriding
 * any.
 */
package android.telephony;

public class StubInstanceBase implements IMiuiTelephonyManager {
}
