package miui.app;

import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the OS free-form (small window) manager: no free-form window exists here. */
public final class MiuiFreeFormManager {

    public static final int ACTION_FULLSCREEN_TO_FREEFORM = 0;

    private static final List<IFreeformCallback> sCallbacks = new CopyOnWriteArrayList<>();

    private MiuiFreeFormManager() {
    }

    public static boolean supportFreeform() {
        return false;
    }

    public static List<MiuiFreeFormStackInfo> getAllFreeFormStackInfosOnDisplay(int displayId) {
        return new ArrayList<>();
    }

    public static MiuiFreeFormStackInfo getFreeFormStackInfoByView(View view) {
        return null;
    }

    public static boolean isFrontFreeFormStackInfo(int taskId) {
        return false;
    }

    /** Keeps the callback; with no free-form window, no mode change is ever dispatched. */
    public static void registerFreeformCallback(IFreeformCallback callback) {
        sCallbacks.add(callback);
    }

    /** Tip views point at a free-form window; with none there is nothing to show or remove. */
    public static void showFreeFormTipView(int type, int x, int y, int gravity) {
    }

    public static void showFreeFormTipViewByClassName(int type, int x, int y, int gravity, String className) {
    }

    public static void removeFreeFormTipView(int type) {
    }

    /** One free-form window stack. */
    public static class MiuiFreeFormStackInfo {
        public static final int STATE_FREEFORM = 0;
        public static final int STATE_MINI_FREEFORM = 1;

        public int stackId;
        public int userId;
        public String packageName;
        public Rect bounds = new Rect();
        public float freeFormScale = 1.0f;
        public boolean inPinMode;
        public int windowState = -1;

        public boolean isInFreeFormMode() {
            return windowState == STATE_FREEFORM;
        }

        public boolean isInMiniFreeFormMode() {
            return windowState == STATE_MINI_FREEFORM;
        }

        @Override
        public String toString() {
            return "MiuiFreeFormStackInfo{stackId=" + stackId + ", userId=" + userId + ", packageName="
                    + packageName + ", bounds=" + bounds + ", windowState=" + windowState + "}";
        }
    }
}
