package miuix.view;

/** Stand-in for the miuix view library (not served): the kinds of haptic feedback; {@link HapticCompat} maps each to the platform's. */
public class HapticFeedbackConstants {
    private static final int BASE = 0x10000000;
    public static final int MIUI_TAP_NORMAL = BASE + 1;
    public static final int MIUI_HOLD = BASE + 2;
    public static final int MIUI_SWITCH = BASE + 3;
    public static final int MIUI_PICK_UP = BASE + 4;
    public static final int MIUI_MESH_NORMAL = BASE + 5;
    public static final int MIUI_MESH_HEAVY = BASE + 6;
}
