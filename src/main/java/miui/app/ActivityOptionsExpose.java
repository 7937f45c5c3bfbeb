/*
 * Wraps an android.app.ActivityOptions object and forwards the launch windowing mode and launch
 * activity type to its platform setters by reflection, each int passed straight through.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class ActivityOptionsExpose {
    private final Object instance;
    private static final ClassHolder CLASS = new ClassHolder("android.app.ActivityOptions");
    private static final MethodHolder setLaunchWindowingMode = new MethodHolder(
        CLASS, "setLaunchWindowingMode", ParameterTypes.of(int.class) );
    private static final MethodHolder setLaunchActivityType = new MethodHolder(
        CLASS, "setLaunchActivityType", ParameterTypes.of(int.class) );

    private ActivityOptionsExpose(Object object) {
        instance = object;
    }

    public void setLaunchWindowingMode(int value) {
        setLaunchWindowingMode.invoke(instance, value);
    }

    public void setLaunchActivityType(int value) {
        setLaunchActivityType.invoke(instance, value);
    }

    /**
     * Accepts any object without a type check, and both setters then act on that same wrapped
     * instance.
     */
    public static ActivityOptionsExpose box(Object object) {
        return new ActivityOptionsExpose(object);
    }
}
