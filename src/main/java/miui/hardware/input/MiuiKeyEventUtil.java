/*
 * Remaps key codes from keys on Xiaomi keyboards to six custom codes, 9994 to 9999, so that later
 * handling can tell these keys apart. Events from any other keyboard, and events with no device at
 * all, keep their original code. matchMiuiKey checks where the event came from, and
 * matchMiuiKeyForIICKeyboard holds the mapping table.
 */
package miui.hardware.input;

import android.view.InputDevice;
import android.view.KeyEvent;

public class MiuiKeyEventUtil {
    public static final String TAG = "MiuiKeyEventUtil";

    public static final int KEYCODE_SCREEN_SHOT = 9994;
    public static final int KEYCODE_VOICE_TO_WORDS = 9995;
    public static final int KEYCODE_MUTE_MIC = 9996;
    public static final int KEYCODE_XIAOAI = 9997;
    public static final int KEYCODE_ZEN = 9998;
    public static final int KEYCODE_LOCK_SCREEN = 9999;

    public static int matchMiuiKey(final KeyEvent event) {
        final InputDevice device = event.getDevice();
        // With no source device there is no product or vendor id to check, so the raw key code is
        // returned as it is.
        if (device == null) {
            return event.getKeyCode();
        }
        int resultKeyCode = event.getKeyCode();
        int productId = device.getProductId();
        int vendorId = device.getVendorId();
        // The helper takes the product id first and the vendor id second. Swapping them would
        // change which devices match.
        if (MiuiKeyboardHelper.isXiaomiKeyboard(productId, vendorId)) {
            resultKeyCode = matchMiuiKeyForIICKeyboard(resultKeyCode);
        }
        return resultKeyCode;
    }

    /**
     * Example: KEYCODE_SYSRQ becomes 9994 (screenshot) and KEYCODE_BUTTON_1 becomes 9999 (lock
     * screen). Any key other than SYSRQ and BUTTON_1 through BUTTON_5 passes through unchanged.
     */
    private static int matchMiuiKeyForIICKeyboard(int keycode) {
        switch (keycode) {
            case KeyEvent.KEYCODE_SYSRQ:
                return MiuiKeyEventUtil.KEYCODE_SCREEN_SHOT;
            case KeyEvent.KEYCODE_BUTTON_1:
                return MiuiKeyEventUtil.KEYCODE_LOCK_SCREEN;
            case KeyEvent.KEYCODE_BUTTON_2:
                return MiuiKeyEventUtil.KEYCODE_ZEN;
            case KeyEvent.KEYCODE_BUTTON_3:
                return MiuiKeyEventUtil.KEYCODE_XIAOAI;
            case KeyEvent.KEYCODE_BUTTON_4:
                return MiuiKeyEventUtil.KEYCODE_MUTE_MIC;
            case KeyEvent.KEYCODE_BUTTON_5:
                return MiuiKeyEventUtil.KEYCODE_VOICE_TO_WORDS;
            default:
                return keycode;
        }
    }
}
