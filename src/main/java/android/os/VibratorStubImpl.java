/*
 * Decides whether a short one-step vibration is replaced by a predefined haptic effect, and builds
 * that effect and a reason string for it. obtainStepSegment picks the first segment of a composed
 * effect when that segment is a step. The overlay check accepts a step only for durations of 1 to
 * 55 ms on a linear motor, and only when system resources enable the device and list the package.
 * The effect and the reason both take their id from the step's duration through obtainId.
 */
package android.os;

import android.content.res.Resources;
import android.os.vibrator.StepSegment;
import android.os.vibrator.VibrationEffectSegment;
import android.util.Log;

import java.util.Arrays;
import java.util.List;

import miui.util.VibrateUtils;

public class VibratorStubImpl implements VibratorStub {

    private static final boolean LINEAR_MOTOR = SystemProperties.get("sys.haptic.motor", "").equals("linear");
    /**
     * obtainVibrationReason builds a reason string only when this property is true; otherwise it
     * returns null.
     */
    private static final boolean INFINITE_LEVEL = SystemProperties.getBoolean("sys.haptic.infinitelevel", false);

    /**
     * Both fields are filled from system resources on the first overlay check that gets past the
     * duration and motor tests. A null list marks them as not yet loaded.
     */
    private boolean VIBRATE_CONVERT_DEVICE_SUPPORT = false;
    private List<String> VIBRATE_CONVERT_PACKAGE_LIST = null;

    public StepSegment obtainStepSegment(VibrationEffect effect){
        if (effect instanceof VibrationEffect.Composed) {
            List<VibrationEffectSegment> segments = ((VibrationEffect.Composed) effect).getSegments();
            if (segments != null) {
                // Only the first segment is examined; if it is not a step, the method returns
                // null.
                VibrationEffectSegment segment = segments.get(0);
                if (segment instanceof StepSegment) {
                    return (StepSegment) segment;
                }
            }
        }
        return null;
    }

    public VibrationEffect obtainOverlayVibrationEffect(StepSegment step) {
        int id = obtainId(step.getDuration());
        return VibrateUtils.getVibrationEffect(id);
    }

    public String obtainVibrationReason(StepSegment step){
        if (INFINITE_LEVEL) {
            int id = obtainId(step.getDuration());
            int amplitude = obtainAmplitudeFromStepSegment(step);

            // An amplitude of -1, the default amplitude, is treated as full strength 255.
            if (amplitude == -1) {
                amplitude = 255;
            }
            // Maps amplitude 1..255 linearly onto intensity 0.375..1.0. For example, 255 gives
            // 1.0, and 128 gives 127/254*0.625+0.375 = 0.6875. Amplitude 0 gives about 0.3725,
            // which the clamp below raises to 0.375.
            double intensity = (amplitude - 1.0) / (255.0 - 1.0) * (1.0 - 0.375) + 0.375;

            if (intensity < 0.375) {
                intensity = 0.375;
            }
            if (intensity > 1.0) {
                intensity = 1.0;
            }

            Log.i("HapticFeedbackUtil", id + "," + intensity);
            return VibrateUtils.packEffectToReason(id, intensity);
        }
        return null;
    }

    public boolean overlayByMiui(StepSegment stepSegment, String opPkg) {
        long duration = -1L;
        // A null step, or one product build, never takes the overlay.
        if(stepSegment == null || "houji".equals(miui.os.Build.PRODUCT)) {
            return false;
        }
        duration = stepSegment.getDuration();
        // One hard-coded package is forced to 55 ms, so its steps pass the duration check whatever
        // their real duration.
        if (opPkg.equals("com.dragon.read")) {
            duration =55L;
        }
        // Only steps from 1 to 55 ms qualify.
        if (duration <= 0L || duration > 55L) {
            return false;
        }
        if (LINEAR_MOTOR == false) {
            return false;
        }
        boolean result;
        // The resources are read once, by the first call that reaches this point, and then reused.
        // Both the device flag and the package list must allow the package.
        if (VIBRATE_CONVERT_PACKAGE_LIST == null) {
            VIBRATE_CONVERT_DEVICE_SUPPORT = Resources.getSystem().getBoolean(R.bool.config_convertCoreHaptic);
            String[] arr = Resources.getSystem().getStringArray(R.array.config_convertCoreHapticPackages);
            VIBRATE_CONVERT_PACKAGE_LIST = Arrays.asList(arr);
        }
        if (VIBRATE_CONVERT_PACKAGE_LIST.contains(opPkg) && VIBRATE_CONVERT_DEVICE_SUPPORT) {
            result = true;
        }else {
            result = false;
        }
        return result;
    }

    /**
     * Buckets the duration into 10 ms bands above 15 ms: 20 gives 3, 30 gives 9, 40 gives 0 and 50
     * gives 6. Durations of 15 ms or less, or over 55 ms, give 8.
     */
    private static int obtainId(long duration) {
        int id = 8;
        if (duration > 15L && duration <= 25L) {
            id = 3;
        } else if (duration > 25L && duration <= 35L) {
            id = 9;
        } else if (duration > 35L && duration <= 45L) {
            id = 0;
        } else if (duration > 45L && duration <= 55L) {
            id = 6;
        }
        return id;
    }

    private int obtainAmplitudeFromStepSegment(StepSegment step) {
        float amplitude = step.getAmplitude();
        // -1 is passed through so the caller can substitute full strength. Other amplitudes scale
        // by 255 and are truncated; for example, 0.5 gives 127.
        if ((int) amplitude == -1) {
            return -1;
        }
        return (int) (amplitude * 255.0f);
    }
}
