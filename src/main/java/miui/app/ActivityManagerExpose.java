/*
 * Gives typed access to the icon filename of an ActivityManager.TaskDescription held only as
 * Object, calling the platform method through a MethodHolder built from the class name and an
 * empty parameter list.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class ActivityManagerExpose {
    public static class TaskDescriptionExpose {
        private static final ClassHolder CLASS = new ClassHolder("android.app.ActivityManager$TaskDescription");

        private static final MethodHolder getIconFilename = new MethodHolder(CLASS, "getIconFilename",
                ParameterTypes.EMPTY);

        private final Object instance;

        private TaskDescriptionExpose(Object instance) {
            this.instance = instance;
        }

        public String getIconFilename() {
            // The invoke result is cast to String; box does not check the wrapped object's type.
            return (String) getIconFilename.invoke(instance);
        }

        public static TaskDescriptionExpose box(Object o) {
            return new TaskDescriptionExpose(o);
        }
    }
}
