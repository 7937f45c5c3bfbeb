package android.window;

import android.graphics.Rect;
import android.view.SurfaceControl;

/** Stand-in for the OS record of an activity start that a remote transition gets: the task, its window and the home leashes. */
public class ActivityStartInfo {
    public int taskId = -1;
    public String packageName;
    public int transitionSyncId = -1;
    public boolean isLaunchSuccess;
    public boolean isTranslucent;
    public int startingWindowColor;
    public int startingWindowType;
    public Rect bounds = new Rect();

    private int mWindowRotation;
    private SurfaceControl mHomeActivityLeash;
    private SurfaceControl mHomeTaskLeash;

    public int getWindowRotation() {
        return mWindowRotation;
    }

    @Override
    public String toString() {
        return "ActivityStartInfo{taskId=" + taskId + ", packageName=" + packageName + ", transitionSyncId="
                + transitionSyncId + ", isLaunchSuccess=" + isLaunchSuccess + ", bounds=" + bounds + "}";
    }
}
