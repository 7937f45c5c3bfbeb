/*
 * Static probes that tell audio-effect code what the device offers and what is plugged in. Feature
 * checks read system properties or a boolean resource that is looked up by name. Connection checks
 * ask AudioManager or AudioSystem about current output devices. isHeadSetOn combines the wired,
 * USB and Bluetooth checks, and the Bluetooth check first rules out the device names in the two
 * arrays below.
 */
package android.media.audiofx;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.os.Build;
import android.os.SystemProperties;

public class EffectUtils {
    /**
     * Build.DEVICE values compared by exact equality in isBluetoothSetOn; on a match, Bluetooth
     * output is reported as not connected even when it is.
     */
    private static final String[] NOT_SUPPORT_BLUETOOTH_EFFECT = {
            "atom", "bomb", "cezanne", "cannon", "cannong", "lancelot",
            "pyxis", "grus", "vela", "camellia", "camellian", "galahad", "rosemary", "secret", "maltose",
            "begonia", "begoniain", "biloba", "dandelion", "angelica", "angelicain", "cattail", "angelican",
            "ares", "aresin", "chopin", "choping", "chopinin", "eos", "selene", "agate", "amber",
            "pissarro", "pissarropro", "pissarroin", "evergo", "evergreen", "fleur", "miel", "lilac",
            "matisse", "rubens", "viva", "vida", "opal", "frost"
    };
    /**
     * Compared by prefix rather than equality, so any Build.DEVICE that begins with an entry also
     * matches.
     */
    private static final String[] NOT_SUPPORT_BLUETOOTH_EFFECT_BATCH = {
            "pissarro"
    };
    /**
     * ANDed into isSupportMiSound; while it is false, that method reports no support whatever the
     * resource says.
     */
    private static boolean isMiSoundCanInitialize = true;

    public static boolean isSupportADSPSpatial() {
        return SystemProperties.getBoolean("ro.vendor.audio.adsp.spatial", false);
    }

    public static boolean isSupportMiSound(Context context) {
        // Resolved by name at runtime; getIdentifier returns 0 when nothing matches, and
        // getBoolean(0) then throws Resources.NotFoundException instead of returning false.
        int idDiracSupport = context.getResources().getIdentifier("support_dirac", "bool", "com.miui.misound");

        return context.getResources().getBoolean(idDiracSupport) && isMiSoundCanInitialize;
    }

    public static boolean isSupportDolby() {
        return SystemProperties.getBoolean("ro.vendor.audio.dolby.dax.support", false);
    }

    public static boolean isSupportSurround() {
        // Tests bit 1 of the feature word: 2 or 3 gives true, and 0 or 1 gives false; a missing
        // property reads as 0.
        return (SystemProperties.getInt("ro.vendor.audio.feature.spatial", 0) >> 1 & 0x1) == 1;
    }

    public static boolean isSupportAudioEnhancer() {
        return SystemProperties.getBoolean("ro.vendor.audio.feature.enhancer", false);
    }

    public static boolean isHeadSetOn(Context context) {
        // Short-circuits left to right, so the USB and Bluetooth queries only run when no wired
        // headset is reported.
        return EffectUtils.isWiredHeadsetOn(context) || EffectUtils.isUsbHeadsetOn() || EffectUtils.isBluetoothSetOn();
    }

    public static boolean isWiredHeadsetOn(Context context) {
        AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return manager.isWiredHeadsetOn();
    }

    public static boolean isUsbHeadsetOn() {
        // Only DEVICE_STATE_AVAILABLE counts as connected; any other state gives false.
        return AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_USB_HEADSET, "") ==
                AudioSystem.DEVICE_STATE_AVAILABLE;
    }

    public static boolean isBluetoothSetOn() {
        // The exact-name and prefix exclusions run before any audio query, so a listed device gets
        // false without AudioSystem being asked.
        for (String device : NOT_SUPPORT_BLUETOOTH_EFFECT) {
            if (Build.DEVICE.equals(device)) {
                return false;
            }
        }

        for (String prefix : NOT_SUPPORT_BLUETOOTH_EFFECT_BATCH) {
            if (Build.DEVICE.startsWith(prefix)) {
                return false;
            }
        }

        int a2dpState = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_BLUETOOTH_A2DP, "");
        int bleState = AudioSystem.getDeviceConnectionState(AudioSystem.DEVICE_OUT_BLE_HEADSET, "");

        // Either an A2DP or an LE audio headset being available is enough.
        return a2dpState == AudioSystem.DEVICE_STATE_AVAILABLE || bleState == AudioSystem.DEVICE_STATE_AVAILABLE;
    }

    public static boolean isQcomPlatform() {
        // String.matches needs the whole HARDWARE string to match the literal, so a longer value
        // that merely contains it fails, unlike the contains test in isFranklinPlatform.
        return Build.HARDWARE.matches("qcom");
    }

    public static boolean isMTKPlatform() {
        return Build.SOC_MANUFACTURER.matches("Mediatek");
    }

    public static boolean isFranklinPlatform() {
        return Build.HARDWARE.contains("franklin");
    }

}
