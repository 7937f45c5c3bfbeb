/*
 * Maps between platform pointer icon type codes and a separate range of magic pointer type codes,
 * and hands out a per-view pointer hook object. The static part reads a boolean system property
 * once, when the class loads. When that property is true, the class registers itself with the stub
 * registry and get() returns the registered implementation; otherwise get() returns a subclass
 * whose view callbacks do nothing. Both conversion methods use isMagicPointerType to tell which
 * code space an int is already in, so a value from either range can be passed to either converter.
 */
package android.magicpointer;

import android.os.SystemProperties;
import android.view.View;

import com.miui.base.MiuiStubRegistry;
import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(classPath = "/system_ext/framework/miui-framework-pointer-pad.jar", internal = true, manifestName = "android.magicpointer.MiuiMagicPointerStubManifest$$")
public class MiuiMagicPointerStub {

    /**
     * Pointer style values accepted by isLegalPointerStyle; the value 2 is not among them.
     */
    public static final int POINTER_STYLE_DEFAULT = 0;
    public static final int POINTER_STYLE_NONE = 3;
    public static final int POINTER_STYLE_SOLID = 1;

    /**
     * INVALID and CUSTOM sit outside the 3000 to 3007 block; isValidMagicPointerType accepts
     * CUSTOM but not INVALID, while isMagicPointerType accepts both.
     */
    public static final int MAGIC_POINTER_TYPE_INVALID = -3000;
    public static final int MAGIC_POINTER_TYPE_CUSTOM = -2999;
    public static final int MAGIC_POINTER_TYPE_DEFAULT = 3000;

    public static final int MAGIC_POINTER_TYPE_CELL = 3001;
    public static final int MAGIC_POINTER_TYPE_HORIZONTAL_ARROW = 3002;

    public static final int MAGIC_POINTER_TYPE_SPOT = 3003;
    public static final int MAGIC_POINTER_TYPE_TEXT = 3004;
    public static final int MAGIC_POINTER_TYPE_VERTICAL_ARROW = 3005;
    public static final int MAGIC_POINTER_TYPE_TOP_LEFT_ARROW = 3006;

    public static final int MAGIC_POINTER_TYPE_TOP_RIGHT_ARROW = 3007;
    /**
     * Equals the highest type constant, 3007, which is also the upper bound written into
     * isValidMagicPointerType.
     */
    public static final int LAST_MAGIC_POINTER_TYPE = 3007;

    // Must be initialized before the static block below reads it.
    private static final boolean IS_SUPPORT_MAGIC_POINTER = SystemProperties.getBoolean("ro.config.miui_activity_Magic_Point", false);

    static {
        // Registration happens only when the property is true, which matches get() using the
        // registry-backed holder only in that case.
        if (isSupportMagicPointer()) {
            MiuiStubRegistry.init(MiuiMagicPointerStub.class, true);
        }
    }

    /**
     * The instance callbacks are empty here. The anonymous subclass that get() returns when the
     * feature is unsupported inherits them, so calls on it have no effect.
     */
    public void updateMagicPointer(View view) {
    }

    public void onWindowFocusChanged(View view, boolean hasFocus) {
    }

    public void updatePointerState(View v, int pointerState) {
    }

    public void onWindowDie(View v) {
    }

    public void onMagicPointerInfoChanged(View view) {
    }

    public void onWindowNotVisible(View view) {
    }

    public static boolean isLegalPointerStyle(int pointerStyle) {
        return pointerStyle == 3 || pointerStyle == 0 || pointerStyle == 1;
    }

    /**
     * Any code that is not one of the ten constants, such as 3008, gives "NONE".
     */
    public static String magicPointerTypeToString(int magicPointerType) {
        switch (magicPointerType) {
            case -3000:
                return "MAGIC_POINTER_TYPE_INVALID";
            case -2999:
                return "MAGIC_POINTER_TYPE_CUSTOM";
            case 3000:
                return "MAGIC_POINTER_TYPE_DEFAULT";
            case 3001:
                return "MAGIC_POINTER_TYPE_CELL";
            case 3002:
                return "MAGIC_POINTER_TYPE_HORIZONTAL_ARROW";
            case 3003:
                return "MAGIC_POINTER_TYPE_SPOT";
            case 3004:
                return "MAGIC_POINTER_TYPE_TEXT";
            case 3005:
                return "MAGIC_POINTER_TYPE_VERTICAL_ARROW";
            case 3006:
                return "MAGIC_POINTER_TYPE_TOP_LEFT_ARROW";
            case 3007:
                return "MAGIC_POINTER_TYPE_TOP_RIGHT_ARROW";
            default:
                return "NONE";
        }
    }

    /**
     * Codes already in the magic space, including INVALID, come back unchanged. The value -1
     * becomes CUSTOM, and listed icon codes get their magic equivalent. Everything else falls to
     * DEFAULT, so 42 yields 3000.
     */
    public static int convertPointerIconTypeToMagicPointerType(int pointerType) {
        if (isMagicPointerType(pointerType)) {
            return pointerType;
        }
        int magicPointerType = MAGIC_POINTER_TYPE_DEFAULT;
        switch (pointerType) {
            case -1:
                return MAGIC_POINTER_TYPE_CUSTOM;
            case 1013:
            case 1020:
            case 1021:
                return MAGIC_POINTER_TYPE_SPOT;
            case 1006:
                return MAGIC_POINTER_TYPE_CELL;
            case 1008:
                return MAGIC_POINTER_TYPE_TEXT;
            case 1014:
                return MAGIC_POINTER_TYPE_HORIZONTAL_ARROW;
            case 1015:
                return MAGIC_POINTER_TYPE_VERTICAL_ARROW;
            case 1016:
                return MAGIC_POINTER_TYPE_TOP_RIGHT_ARROW;
            case 1017:
                return MAGIC_POINTER_TYPE_TOP_LEFT_ARROW;
            default:
                return magicPointerType;
        }
    }

    /**
     * Non-magic codes pass through untouched, and DEFAULT, CUSTOM and INVALID all map to 1000. The
     * mapping is not a full inverse: 1013 converts to SPOT, and SPOT converts back to 1002.
     */
    public static int convertMagicPointerTypeToPointerIconType(int type) {
        if (!isMagicPointerType(type)) {
            return type;
        }
        switch (type) {
            case MAGIC_POINTER_TYPE_CELL /* 3001 */:
                return 1006;
            case MAGIC_POINTER_TYPE_HORIZONTAL_ARROW /* 3002 */:
                return 1014;
            case MAGIC_POINTER_TYPE_SPOT /* 3003 */:
                return 1002;
            case MAGIC_POINTER_TYPE_TEXT /* 3004 */:
                return 1008;
            case MAGIC_POINTER_TYPE_VERTICAL_ARROW /* 3005 */:
                return 1015;
            case MAGIC_POINTER_TYPE_TOP_LEFT_ARROW /* 3006 */:
                return 1017;
            case MAGIC_POINTER_TYPE_TOP_RIGHT_ARROW /* 3007 */:
                return 1016;
            default:
                return 1000;
        }
    }

    public static boolean isMagicPointerType(int pointerType) {
        return pointerType == -3000 || isValidMagicPointerType(pointerType);
    }

    public static boolean isValidMagicPointerType(int pointerType) {
        return (pointerType >= 3000 && pointerType <= 3007) || pointerType == -2999;
    }

    /**
     * Each holder class is initialized on first access, so the registry lookup runs only when the
     * property is true and get() is first called.
     */
    public static MiuiMagicPointerStub get() {
        if (isSupportMagicPointer()) {
            return MiuiMagicPointerStubImplInstanceHolder.sInstance;
        }
        return MiuiMagicPointerStubEmptyImplInstanceHolder.sInstance;
    }

    public static boolean isSupportMagicPointer() {
        return IS_SUPPORT_MAGIC_POINTER;
    }

    /**
     * Holder class, so the registered implementation is looked up on first use.
     */
    private static final class MiuiMagicPointerStubImplInstanceHolder {
        private static final MiuiMagicPointerStub sInstance = MiuiStubRegistry.get(MiuiMagicPointerStub.class);
    }

    private static final class MiuiMagicPointerStubEmptyImplInstanceHolder {
        private static final MiuiMagicPointerStub sInstance = new MiuiMagicPointerStub() {};
    }
}
