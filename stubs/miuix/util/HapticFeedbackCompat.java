package miuix.util;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;

/**
 * Stand-in for the miuix haptics (not served): plays vibration effects by id. An extended effect
 * is the platform's predefined effect of that id, played only where the vibrator supports it.
 */
public class HapticFeedbackCompat {
    private final Vibrator mVibrator;

    public HapticFeedbackCompat(Context context) {
        mVibrator = context.getSystemService(Vibrator.class);
    }

    public boolean isSupportExtHapticFeedback(int effectId) {
        return mVibrator != null && mVibrator.hasVibrator()
                && mVibrator.areAllEffectsSupported(effectId) == Vibrator.VIBRATION_EFFECT_SUPPORT_YES;
    }

    /** Plays the effect; false when the vibrator lacks it. */
    public boolean performExtHapticFeedback(int effectId) {
        if (!isSupportExtHapticFeedback(effectId)) {
            return false;
        }
        mVibrator.vibrate(VibrationEffect.createPredefined(effectId));
        return true;
    }

    /**
     * Plays a platform effect for the feedback; the level picks its strength: 0 a tick, 1 a
     * click, 2 or more a heavy click.
     */
    public boolean performHapticFeedback(int feedbackConstant, int level) {
        if (mVibrator == null || !mVibrator.hasVibrator()) {
            return false;
        }
        int effect = level <= 0 ? VibrationEffect.EFFECT_TICK
                : level == 1 ? VibrationEffect.EFFECT_CLICK : VibrationEffect.EFFECT_HEAVY_CLICK;
        mVibrator.vibrate(VibrationEffect.createPredefined(effect));
        return true;
    }
}
