package miui.hardware.input;

/** Stand-in for the OS keyboard helper: tells the device maker's own keyboards by their USB vendor id. */
public class MiuiKeyboardHelper {
    private static final int MAKER_VENDOR_ID = 0x2717;

    public static boolean isXiaomiKeyboard(int productId, int vendorId) {
        return vendorId == MAKER_VENDOR_ID;
    }
}
