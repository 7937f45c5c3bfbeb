/*
 * Reads the int displayId field of a boxed android.app.TaskInfo object by reflection, unboxing the
 * returned Integer to an int.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.FieldHolder;

public class TaskInfoExpose {
    private final Object instance;
    private static final ClassHolder CLASS = new ClassHolder("android.app.TaskInfo");
    private static final FieldHolder displayId = new FieldHolder(CLASS, "displayId", int.class);

    private TaskInfoExpose(Object instance) {
        this.instance = instance;
    }

    public int getDisplayId() {
        return (Integer) displayId.get(instance);
    }

    public static TaskInfoExpose box(Object instance) {
        return new TaskInfoExpose(instance);
    }
}
