/*
 * Groups binder constants by remote interface: each nested class holds transaction codes and, for
 * most, the descriptor string, the two values MiuiBinderProxy takes per call. Most codes sit just
 * below or at IBinder.LAST_CALL_TRANSACTION (0x00FF_FFFF) and count down from it, while a few
 * small codes start at IBinder.FIRST_CALL_TRANSACTION (1). Equal values appear in different nested
 * classes, such as 0x00FF_FFFE; a code is read together with the interface whose descriptor
 * accompanies it, so such repeats do not clash, but codes within one class must stay distinct.
 */
package android.os;

/**
 * The nested classes are inner classes, but their fields are compile-time constants, so they are
 * read as MiuiBinderTransaction.IClipboard.DESCRIPTOR without creating any instance.
 */
public final class MiuiBinderTransaction {

    /**
     * No descriptor is declared for this group. TRANSACT_ID_SWITCH_RESOLUTION is 0xFF (255), the
     * only code here outside the 0x00FF_xxxx block.
     */
    public final class IWindowManager {
        public static final int TRANSACT_ID_SWITCH_RESOLUTION = 0xFF;
        public static final int TRANSACT_ID_SIMULATE_SLIDE_EVENT = 0x00FF_FFFE;
        public static final int TRANSACT_ID_SHOW_FLOAT_WINDOW = 0x00FF_FC16;
        public static final int TRANSACT_ID_SET_SPLITTABLE = 0x00FF_FFFD;
    }

    public final class ITelephonyRegistry {
        public static final String DESCRIPTOR = "com.android.internal.telephony.ITelephonyRegistry";
        public static final int TRANSACT_ID_GET_MIUI_TELEPHONY = 0x00FF_FFFE;
    }

    /**
     * The descriptor here is named INTERFACE_DESCRIPTOR, as in IDisplayManager, instead of the
     * DESCRIPTOR used elsewhere.
     */
    public final class ITofManager {
        public static final int TRANSACT_ID_GET_AIR_GESTURE_SETTINGS_APP_LIST = 0x00FF_FFFD;
        public static final int TRANSACT_ID_SET_APP_AIR_GESTURE_ENABLE = 0x00FF_FFFE;
        public static final String INTERFACE_DESCRIPTOR = "com.miui.tof.TofManager";
    }

    public final class IMiuiSynergy {
        /**
         * 1 equals IBinder.FIRST_CALL_TRANSACTION, the lowest code available to user transactions.
         */
        public static final int CODE_INPUT_STATUS = 1;
        public static final String DESCRIPTOR = "com.android.synergy.Callback";
    }

    public final class IInputMethodManager {
        public static final String DESCRIPTOR = "com.android.internal.view.IInputMethodManager";
        /**
         * Five consecutive codes count down from 0x00FF_FFFE to 0x00FF_FFFA.
         */
        public static final int CODE_INPUT_TEXT = 0x00FF_FFFE;
        public static final int CODE_REGISTER_MONITER = 0x00FF_FFFD;
        public static final int CODE_UNREGISTER_MONITER = 0x00FF_FFFC;
        public static final int CODE_SYNERGY_OPERATE = 0x00FF_FFFB;
        public static final int CODE_INPUT_REMOTE = 0x00FF_FFFA;
    }

    public final class IMiuiHeartRate {
        public static final String DESCRIPTOR = "com.android.app.HeartRate";
        public static final int HEARTBEAT_RATE_REGISTER = 0x00FF_FFFE;
        public static final int HEARTBEAT_RATE_UNREGISTER = 0x00FF_FFFD;
        /**
         * 0x00FF_FFFF equals IBinder.LAST_CALL_TRANSACTION, the highest user code, so nothing
         * above it can be added to this block.
         */
        public static final int HEARTBEAT_RATE_SEND_CMD = 0x00FF_FFFF;
        public static final int HEARTBEAT_RATE_DATA = 0x00FF_FFFC;
    }

    public final class IActivityManager {
        public static final String ACTIVITYMANAGER_DESCRIPTOR = "android.app.IActivityManager";
        /**
         * These three codes run from 0x00FF_FFFC to 0x00FF_FFFE; the split group below uses a
         * separate block further down.
         */
        public static final int GET_LAST_RESUMED_ACTIVITY_TRANSACTION = 0x00FF_FFFC;
        public static final int TRANSACT_ID_GET_PACKAGE_HOLD_ON = 0x00FF_FFFD;
        public static final int TRANSACT_ID_SET_PACKAGE_HOLD_ON = 0x00FF_FFFE;

        // APP Split binder call
        public static final int GET_SPLIT_TASK_INFO_TRANSACTION = 0x00FF_FD9F;
        /**
         * The split codes run consecutively from 0x00FF_FD9F to 0x00FF_FDA6, eight values in all.
         */
        public static final int GET_TOP_SPLIT_ACTIVITY_TRANSACTION = 0x00FF_FDA0;
        public static final int IS_TOP_SPLIT_ACTIVITY_TRANSACTION = 0x00FF_FDA1;
        public static final int REMOVE_FROM_ENTRY_STACK_TRANSACTION = 0x00FF_FDA2;
        public static final int CLEAR_ENTRY_STACK_TRANSACTION = 0x00FF_FDA3;
        public static final int ADD_TO_ENTRY_STACK_TRANSACTION = 0x00FF_FDA4;
        public static final int GET_LAST_SPLIT_ACTIVITY_TRANSACTION = 0x00FF_FDA5;
        public static final int SET_LAST_SPLIT_ACTIVITY_TRANSACTION = 0x00FF_FDA6;
    }

    public final class IClipboard {
        public static final String DESCRIPTOR = "android.content.IClipboard";
        public static final int GET_CLIPBOARD_CLICKTRACE = 0x00FF_FFFE;
    }

    public final class ILockSettings {
        public static final String DESCRIPTOR = "com.android.internal.widget.ILockSettings";
        public static final int  CHECK_PRIVACY_PASSWORD_PATTERN = 0x00FF_FFFE;
        public static final int SAVE_PRIVACY_PASSWORD_PATTERN = 0x00FF_FFFD;
    }

    public final class IUiModeManager {
        public static final String DESCRIPTOR = "android.app.IUiModeManager";
        /**
         * The eight codes fill 0x00FF_FFF7 to 0x00FF_FFFE and are declared out of numeric order,
         * so a new code must be checked against the whole list, not just the last entry.
         */
        public static final int GET_FORCE_DARK_CHECK_APP_ORIGIN_STATE = 0x00FF_FFF9;
        public static final int GET_SHOULD_INTERCEPT_RELAUNCH = 0x00FF_FFF8;
        public static final int GET_FORCE_DARK_FOR_SPLASH_SCREEN = 0x00FF_FFF7;
        public static final int GET_FORCE_DARK_SETTINGS_APP_LIST = 0x00FF_FFFA;
        public static final int GET_FORCE_DARK_CONFIG_INFO = 0x00FF_FFFB;
        public static final int GET_APP_DARK_MODE_ENABLE = 0x00FF_FFFD;
        public static final int REGISTER_APP_DARK_MODE_OBSERVER = 0x00FF_FFFC;
        public static final int SET_APP_DARK_MODE_ENABLE = 0x00FF_FFFE;
    }

    public final class IDisplayManager {
        public static final String INTERFACE_DESCRIPTOR = "android.view.android.hardware.display.IDisplayManager";
        /**
         * Thirteen codes fill 0x00FF_FFF2 to 0x00FF_FFFE, one per step, in ascending order.
         */
        public static final int TRANSACT_ID_GET_BRIGHTNESS_ANIMATE_VALUE = 0x00FF_FFF2;
        public static final int TRANSACT_ID_NOTIFY_SCREEN_OFF_ANIMATOR_END = 0x00FF_FFF3;
        public static final int TRANSACT_ID_SET_MULTI_DISPLAYS_LIMIT = 0x00FF_FFF4;
        public static final int TRANSACT_ID_SET_BRIGHTNESS_BOOST = 0x00FF_FFF5;
        public static final int TRANSACT_ID_UPDATE_CINE_LOOK_BOOST_STATE = 0x00FF_FFF6;
        public static final int TRANSACT_ID_GET_DOZE_BRIGHTNESS_THRESHOLD = 0x00FF_FFF7;
        public static final int TRANSACT_ID_SET_SCENE_FRAME_RATE = 0x00FF_FFF8;
        public static final int TRANSACT_ID_SET_BRIGHTNESS = 0x00FF_FFF9;
        public static final int TRANSACT_ID_SET_VIDEO_INFORMATION = 0x00FF_FFFA;
        public static final int TRANSACT_ID_GET_SCREEN_EFFECT_DISPLAY_INDEX = 0x00FF_FFFB;
        public static final int TRANSACT_ID_GET_SCREEN_EFFECT_DISPLAY = 0x00FF_FFFC;
        public static final int TRANSACT_ID_SET_BRIGHTNESS_RATE = 0x00FF_FFFD;
        public static final int TRANSACT_ID_RESET_SHORT_MODEL = 0x00FF_FFFE;
    }

    /**
     * No descriptor is declared; the six codes run from 1 to 6, starting at
     * IBinder.FIRST_CALL_TRANSACTION.
     */
    public final class IOpsCallback {
        public static final int ASK_OPERATION = 1;
        public static final int GET_DEFAULT_OP = 2;
        public static final int IS_APP_PERMISSION_CONTROL_OPEN = 3;
        public static final int ON_APP_APPLY_OPERATION = 4;
        public static final int UPDATE_PROCESSSTATE = 5;
        public static final int APP_PERM_FLAGS_MODIFIED=6;
    }


    /**
     * RECEIVER_ codes lie between 0xC9 (201) and 0x12D (301) and go with RECEIVER_DESCRIPTOR,
     * while CODE_ codes lie between 2 and 101 and go with SERVICE_DESCRIPTOR, so no value is
     * shared between the two sets.
     */
    public final class IMiuiFaceManager {
        public static final String RECEIVER_DESCRIPTOR = "receiver.FaceService";
        // Face operation callback codes.
        public static final int RECEIVER_ON_ENROLL_RESULT = 0xC9;
        /**
         * With RECEIVER_ON_ENROLL_RESULT, the codes 0xC9 to 0xCF run from 201 to 207
         * consecutively; 0x105 is 261 and 0x12D is 301.
         */
        public static final int RECEIVER_ON_ON_ACQUIRED = 0xCA;
        public static final int RECEIVER_ON_AUTHENTICATION_SUCCEEDED = 0xCB;
        public static final int RECEIVER_ON_AUTHENTICATION_FAILED = 0xCC;
        public static final int RECEIVER_ON_ERROR = 0xCD;
        public static final int RECEIVER_ON_REMOVED = 0xCE;

        public static final int RECEIVER_ON_PRE_INIT = 0xCF;

        public static final int RECEIVER_ON_EXT_CMD = 0x12D;
        public static final int RECEIVER_ON_LOCKOUT_RESET = 0x105;

        /**
         * SERVICE_DESCRIPTOR and SERVICE_NAME are separate constants holding the same string, so
         * changing one leaves the other as it is.
         */
        public static final String SERVICE_DESCRIPTOR = "miui.face.FaceService";
        public static final String SERVICE_NAME = "miui.face.FaceService";
        public static final int CODE_PRE_INIT_AUTHEN = 2;
        public static final int CODE_AUTHENTICATE = 3;
        public static final int CODE_CANCEL_AUTHENTICATE = 4;
        public static final int CODE_ENROLL = 5;
        public static final int CODE_CANCEL_ENROLL = 6;
        public static final int CODE_REMOVE = 7;
        public static final int CODE_RENAME = 8;
        public static final int CODE_GET_ENROLLED_FACE_LIST = 9;
        public static final int CODE_PRE_ENROLL = 10;
        public static final int CODE_POST_ENROLL = 11;
        public static final int CODE_HAS_ENROLLED_FACES = 12;
        public static final int CODE_GET_AUTHENTICATOR_ID = 14;
        public static final int CODE_ADD_LOCKOUT_RESET_CALLBACK = 16;
        public static final int CODE_GET_VENDOR_INFO = 17;
        /**
         * CODE_RESET_TIMEOUT (15) is declared out of numeric order, and 13 is not assigned in this
         * class.
         */
        public static final int CODE_RESET_TIMEOUT = 15;
        public static final int CODE_EXT_CMD = 101;
    }
}
