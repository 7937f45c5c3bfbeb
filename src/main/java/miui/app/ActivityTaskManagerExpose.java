/*
 * Fetches the task manager service by invoking the static
 * android.app.ActivityTaskManager.getService with a null receiver and wraps the result for typed
 * calls.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class ActivityTaskManagerExpose {
    private static final ClassHolder CLASS = new ClassHolder("android.app.ActivityTaskManager");
    private static final MethodHolder getService = new MethodHolder(CLASS,
        "getService", ParameterTypes.EMPTY);

    public static IActivityTaskManagerExpose getService() {
        return IActivityTaskManagerExpose.box(getService.invoke(null));
    }
}
