/*
 * Classifies multi-window actions and reports their start and end to the smart power service. An
 * action code combines a category in its upper bits with a detail in its low 12 bits, so masking
 * with BASE_TYPE_MASK yields the category that the isXxxAction checks compare against. ActionInfo
 * carries the code, a uid and an array of thread ids across Binder. The notify methods pass it
 * through the SmartPowerManager singleton, which sends it as a one-way call.
 */
package miui.smartpower;

import android.os.Parcel;
import android.os.Parcelable;
import android.os.Process;
import android.util.Log;

import java.util.Arrays;

import miui.process.ProcessManager;

public class MultiTaskActionManager {
    /**
     * -4096 has every bit set except the low 12, making it the complement of DETAIL_TYPE_MASK
     * (4095), so ANDing with it clears the detail part and leaves the category.
     */
    private static final int BASE_TYPE_MASK = -4096;
    public static final int CVW_ACTION_RESIZE = 12289;
    private static final int DETAIL_TYPE_MASK = 4095;
    public static final int FREEFORM_ACTION_CLOSE = 4099;
    public static final int FREEFORM_ACTION_ELUDE = 4102;
    public static final int FREEFORM_ACTION_ENTER_FULL_SCREEN = 4101;
    public static final int FREEFORM_ACTION_MOVE = 4097;
    public static final int FREEFORM_ACTION_RESIZE = 4100;
    public static final int FREEFORM_ACTION_SHOW = 4098;
    public static final int FW_ACTION_CLOSE = 20483;
    public static final int FW_ACTION_MOVE = 20481;
    public static final int FW_ACTION_SHOW = 20482;
    /**
     * Categories are multiples of 4096, and each action in a family is its base plus a small
     * detail, e.g. FW_ACTION_CLOSE 20483 = 20480 + 3.
     */
    public static final int MULTI_TASK_TYPE_CVW = 12288;
    public static final int MULTI_TASK_TYPE_FREE_FORM = 4096;
    public static final int MULTI_TASK_TYPE_FW = 20480;
    public static final int MULTI_TASK_TYPE_MWS = 16384;
    public static final int MULTI_TASK_TYPE_SPLICT_SCREEN = 8192;
    public static final int MWS_ACTION_DRAG_ICON_RESIZE = 16387;
    public static final int MWS_ACTION_DRAG_WINDOW_RESIZE = 16386;
    public static final int MWS_ACTION_MOVE = 16385;
    public static final int MWS_ACTION_WINDOW_CONTROLLER_RESIZE = 16388;
    public static final int SPLITSCREEN_ACTION_MINIMIZED = 8194;
    public static final int SPLITSCREEN_ACTION_MOVE_DIVIDER = 8193;
    private static final String TAG = "MultiTaskActionManager";

    /**
     * Looks up the render thread id for the current process's pid through ProcessManager.
     */
    public int getRenderThreadTid() {
        return ProcessManager.getRenderThreadTidByPid(Process.myPid());
    }

    /**
     * The service call goes through SmartPowerManager, which silently drops it when the service
     * was not found or the remote call fails, and the log line is written afterwards in either
     * case.
     */
    public void notifyMultiTaskActionStart(ActionInfo info) {
        SmartPowerManager.getService().onMultiTaskActionStart(info);
        Log.d(TAG, "notifyMultiTaskActionStart: " + info);
    }

    public void notifyMultiTaskActionEnd(ActionInfo info) {
        SmartPowerManager.getService().onMultiTaskActionEnd(info);
        Log.d(TAG, "notifyMultiTaskActionEnd: " + info);
    }

    /**
     * Example: FREEFORM_ACTION_RESIZE 4100 & -4096 = 4096, the free-form category, while 4100 &
     * 4095 = 4 is its detail.
     */
    public static int getBaseActionType(int type) {
        return BASE_TYPE_MASK & type;
    }

    /**
     * Only the category bits are compared, so the bare base value 4096 and unlisted codes such as
     * 4200 also count as free-form.
     */
    public static boolean isFreeFormAction(int type) {
        return getBaseActionType(type) == 4096;
    }

    public static boolean isSplictScreenAction(int type) {
        return getBaseActionType(type) == 8192;
    }

    public static boolean isCVWAction(int type) {
        return getBaseActionType(type) == 12288;
    }

    public static boolean isMultiWindowSwitchAction(int type) {
        return getBaseActionType(type) == 16384;
    }

    public static boolean isFloatingWindowAction(int type) {
        return getBaseActionType(type) == MULTI_TASK_TYPE_FW;
    }

    /**
     * Matches whole codes only, so a bare category value such as 4096 or any unlisted detail gives
     * "unknown type".
     */
    public static String actionTypeToString(int type) {
        switch (type) {
            case FREEFORM_ACTION_MOVE /*4097*/:
                return "free form action: move";
            case FREEFORM_ACTION_SHOW /*4098*/:
                return "free form action: show";
            case FREEFORM_ACTION_CLOSE /*4099*/:
                return "free form action: close";
            case FREEFORM_ACTION_RESIZE /*4100*/:
                return "free form action: resize";
            case FREEFORM_ACTION_ENTER_FULL_SCREEN /*4101*/:
                return "free form action: enter full screen";
            case FREEFORM_ACTION_ELUDE /*4102*/:
                return "free form action: elude";
            case SPLITSCREEN_ACTION_MOVE_DIVIDER /*8193*/:
                return "split screen action: move divider";
            case SPLITSCREEN_ACTION_MINIMIZED /*8194*/:
                return "split screen action: minimized";
            case CVW_ACTION_RESIZE /*12289*/:
                return "cvw action: resize";
            case MWS_ACTION_MOVE /*16385*/:
                return "multi window swtich action: move";
            case MWS_ACTION_DRAG_WINDOW_RESIZE /*16386*/:
                return "multi window swtich action: drag window resize";
            case MWS_ACTION_DRAG_ICON_RESIZE /*16387*/:
                return "multi window swtich action: drag icon resize";
            case MWS_ACTION_WINDOW_CONTROLLER_RESIZE /*16388*/:
                return "multi window swtich action: window controller resize";
            case FW_ACTION_MOVE /*20481*/:
                return "floating window action: move";
            case FW_ACTION_SHOW /*20482*/:
                return "floating window action: show";
            case FW_ACTION_CLOSE /*20483*/:
                return "floating window action: close";
            default:
                return "unknown type";
        }
    }

    /**
     * Only mType, mUid and mDrawnTids are written to the Parcel; callingPid and mObject stay in
     * the local object, so on the receiving side they are 0 and null until set through their
     * setters.
     */
    public static class ActionInfo implements Parcelable {
        public static final Parcelable.Creator<ActionInfo> CREATOR = new Parcelable.Creator<ActionInfo>() {
            public ActionInfo createFromParcel(Parcel in) {
                return new ActionInfo(in);
            }

            public ActionInfo[] newArray(int size) {
                return new ActionInfo[size];
            }
        };
        private int callingPid;
        private Object mObject;
        private int mType;
        private int mUid;
        private int[] mDrawnTids;

        public ActionInfo(int type, int uid, int[] drawnTids) {
            this.mType = type;
            this.mUid = uid;
            this.mDrawnTids = drawnTids;
        }

        /**
         * Reads fields in the same order writeToParcel writes them; a null array written by
         * writeIntArray comes back as null from createIntArray.
         */
        protected ActionInfo(Parcel in) {
            this.mType = in.readInt();
            this.mUid = in.readInt();
            this.mDrawnTids = in.createIntArray();
        }

        public int getType() {
            return this.mType;
        }

        public int getUid() {
            return this.mUid;
        }

        /**
         * Returns the stored array itself, so callers that modify it change this ActionInfo.
         */
        public int[] getDrawnTids() {
            return this.mDrawnTids;
        }

        public int getCallingPid() {
            return this.callingPid;
        }

        public Object getObject() {
            return this.mObject;
        }

        public void setCallingPid(int callingPid) {
            this.callingPid = callingPid;
        }

        public void setObject(Object object) {
            this.mObject = object;
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mType);
            dest.writeInt(this.mUid);
            dest.writeIntArray(this.mDrawnTids);
        }

        /**
         * Shows the type as readable text through actionTypeToString, and Arrays.toString prints
         * "null" when there is no tid array.
         */
        public String toString() {
            return "ActionInfo{type=" + MultiTaskActionManager.actionTypeToString(this.mType) + ", uid=" + this.mUid + ", drawnTids=" + Arrays.toString(this.mDrawnTids) + '}';
        }
    }
}
