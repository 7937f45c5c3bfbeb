package miui.util;

import android.os.VibrationEffect;

/** Stand-in for the OS vibration helpers: predefined effects by id, and effect data carried in a vibration reason. */
public class VibrateUtils {
    private static final String REASON_PREFIX = "effect:";

    /** The framework's predefined effect {@code id}. */
    public static VibrationEffect getVibrationEffect(int id) {
        return VibrationEffect.get(id);
    }

    /** A vibration reason that carries effect {@code id} and its {@code intensity} (0 to 1). */
    public static String packEffectToReason(int id, double intensity) {
        return REASON_PREFIX + id + "," + intensity;
    }
}
