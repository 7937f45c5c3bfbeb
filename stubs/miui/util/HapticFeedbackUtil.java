package miui.util;

import android.content.Context;
import android.os.SystemProperties;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.HapticFeedbackConstants;

/**
 * Stand-in for the OS haptic helper: plays each effect as the closest predefined vibration
 * through the Vibrator, honouring the haptic-feedback setting unless told to always play.
 */
public class HapticFeedbackUtil {
    private final Context mContext;
    private final Vibrator mVibrator;

    public HapticFeedbackUtil(Context context, boolean onlyLinearMotor) {
        mContext = context;
        mVibrator = context.getSystemService(Vibrator.class);
    }

    public static boolean isSupportLinearMotorVibrate() {
        return "linear".equals(SystemProperties.get("sys.haptic.motor"));
    }

    public boolean performHapticFeedback(int effectId, boolean always) {
        int effect = effectId == HapticFeedbackConstants.LONG_PRESS
                ? VibrationEffect.EFFECT_HEAVY_CLICK : VibrationEffect.EFFECT_CLICK;
        return vibrate(effect, always);
    }

    /** Named effects have no table here: each plays as a tick. */
    public boolean performHapticFeedback(String effectName, boolean always) {
        return vibrate(VibrationEffect.EFFECT_TICK, always);
    }

    /** The level has no table either: plays as a tick like any named effect. */
    public boolean performHapticFeedback(String effectName, boolean always, int level) {
        return performHapticFeedback(effectName, always);
    }

    public boolean performExtHapticFeedback(int effectId) {
        return vibrate(VibrationEffect.EFFECT_CLICK, false);
    }

    private boolean vibrate(int effect, boolean always) {
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return false;
        }
        if (!always && Settings.System.getInt(mContext.getContentResolver(),
                Settings.System.HAPTIC_FEEDBACK_ENABLED, 1) == 0) {
            return false;
        }
        mVibrator.vibrate(VibrationEffect.createPredefined(effect));
        return true;
    }
}
