/*
 * Decides whether a denoise mode can be used on the current audio route. Each mode maps to a
 * bitmask of allowed devices. The check first validates the mode and applies system-property gates
 * to the voice-print mode. It then rejects the mode when a wired headset output or a wireless
 * communication device is present and that device's bit is missing from the mask.
 */
package android.media.audiofx;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemProperties;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class DeNoiseUtils {
    private final static String TAG = "DeNoiseUtils";
    /**
     * Keys are the DENOISE_ mode constants 0 to 5, and values are bitmasks of the device constants
     * below: 7 is earpiece, speaker and wired headset (1|2|4), and 3 is earpiece and speaker
     * (1|2).
     */
    private static final Map<Integer, Integer> SUPPORTED_DEVICES_MAP = new HashMap<>();

    static {
        SUPPORTED_DEVICES_MAP.put(0, 7); // Built-in Mic
        SUPPORTED_DEVICES_MAP.put(1, 7); // Speaker
        SUPPORTED_DEVICES_MAP.put(2, 7); // Surround
        SUPPORTED_DEVICES_MAP.put(3, 3); // Multi-Talking
        SUPPORTED_DEVICES_MAP.put(4, 3); // Single-Talking
        SUPPORTED_DEVICES_MAP.put(5, 3); // Voice Print
    }

    private static final String VPNR_PROP = "ro.vendor.audio.vpnr.support";
    private static final String VPNR_RECORD_PROP = "persist.vendor.audio.vpnr.config";

    public static final int DENOISE_OFF = -1;
    public static final int DENOISE_MICROPHONE = 0;
    public static final int DENOISE_SPEAKER = 1;
    public static final int DENOISE_SURROUND = 2;
    public static final int DENOISE_MULTI = 3;
    public static final int DENOISE_SINGLE = 4;
    public static final int DENOISE_VOICEPRINT = 5;

    /**
     * Bit flags combined in the map values; only the wired and wireless bits are tested.
     */
    private static final int SPEAKER = 2;
    private static final int EARPIECE = 1;
    private static final int WIRED_HEADSET = 4;
    private static final int WIREDLESS_HEADSET = 8;

    public static boolean isDeNoiseAvailable(Context context, int deNoiseMode) {
        if (deNoiseMode < DENOISE_OFF || deNoiseMode > DENOISE_VOICEPRINT) {
            Log.d(TAG, "isDeNoiseAvailable: invalid deNoiseMode");
            return false;
        }

        // Returning before the map lookup matters because -1 has no map entry, and unboxing its
        // null value would throw.
        if (deNoiseMode == DENOISE_OFF) {
            return true;
        }

        // check vpnr support
        if (deNoiseMode == DENOISE_VOICEPRINT) {
            if (!isVpnrSupported() || !isRecordVoicePrint()) {
                return false;
            }
        }

        // Example: DENOISE_MULTI maps to 3; with a wired headset attached, 3 & 4 is 0, so the mode
        // is reported unavailable.
        return isDeNoiseAvailableForDevices(context, SUPPORTED_DEVICES_MAP.get(deNoiseMode));
    }

    private static boolean isDeNoiseAvailableForDevices(Context context, int supportedDevices) {
        // check headset support
        if (isWiredHeadsetOn(context)) {
            if ((supportedDevices & WIRED_HEADSET) == 0) {
                Log.d(TAG, "isDeNoiseAvailableForDevices: does not support wired headset");
                return false;
            }
        }

        if (isWirelessHeadsetOn(context)) {
            // No map value contains bit 8, so every mode other than off is reported unavailable
            // while a wireless communication device is set.
            if ((supportedDevices & WIREDLESS_HEADSET) == 0) {
                Log.d(TAG, "isDeNoiseAvailableForDevices: does not support wireless headset");
                return false;
            }
        }

        return true;
    }

    private static boolean isVpnrSupported() {
        return SystemProperties.getBoolean(VPNR_PROP, false);
    }

    private static boolean isRecordVoicePrint() {
        // Any value other than "0" counts as enabled; an unset property defaults to "0".
        return !SystemProperties.get(VPNR_RECORD_PROP, "0").equals("0");
    }

    /**
     * Any wired headphone, wired headset or USB headset among the outputs counts, whether or not
     * audio is routed to it.
     */
    private static boolean isWiredHeadsetOn(Context context) {
        AudioDeviceInfo[] devices = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
                .getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        for (AudioDeviceInfo device : devices) {
            if ((device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) ||
                    (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET) ||
                    (device.getType() == AudioDeviceInfo.TYPE_USB_HEADSET)) {
                Log.d(TAG, "isWiredHeadsetOn: device" + device.getType());
                return true;
            }
        }
        return false;
    }

    /**
     * Only the current communication device counts, and only when it is a Bluetooth SCO or BLE
     * headset; a null manager yields false.
     */
    private static boolean isWirelessHeadsetOn(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (manager != null) {
            AudioDeviceInfo info = manager.getCommunicationDevice();
            if (info != null && (info.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    info.getType() == AudioDeviceInfo.TYPE_BLE_HEADSET)) {
                Log.d(TAG, "isWirelessHeadsetOn: device " + info.getType());
                return true;
            }
        }
        return false;
    }
}
