package miuix.view;

import android.view.View;

/** Stand-in for the miuix view library (not served): plays haptic feedback through the view, off the caller's stack. */
public class HapticCompat {
    /** The platform feedback constant for a miuix one; a platform constant passes through. */
    public static int toPlatform(int feedbackConstant) {
        switch (feedbackConstant) {
            case HapticFeedbackConstants.MIUI_TAP_NORMAL:
                return android.view.HapticFeedbackConstants.VIRTUAL_KEY;
            case HapticFeedbackConstants.MIUI_HOLD:
                return android.view.HapticFeedbackConstants.LONG_PRESS;
            case HapticFeedbackConstants.MIUI_SWITCH:
                return android.view.HapticFeedbackConstants.CLOCK_TICK;
            case HapticFeedbackConstants.MIUI_PICK_UP:
                return android.view.HapticFeedbackConstants.GESTURE_START;
            case HapticFeedbackConstants.MIUI_MESH_NORMAL:
                return android.view.HapticFeedbackConstants.KEYBOARD_TAP;
            case HapticFeedbackConstants.MIUI_MESH_HEAVY:
                return android.view.HapticFeedbackConstants.CONFIRM;
            default:
                return feedbackConstant;
        }
    }

    public static boolean performHapticFeedback(View view, int feedbackConstant) {
        return view != null && view.performHapticFeedback(toPlatform(feedbackConstant));
    }

    /** Queues the feedback on the view's thread. */
    public static void performHapticFeedbackAsync(View view, int feedbackConstant) {
        if (view != null) {
            view.post(() -> performHapticFeedback(view, feedbackConstant));
        }
    }
}
