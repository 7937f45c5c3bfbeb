/*
 * Wraps an android.app.WindowConfiguration held as a plain Object and calls its no-argument
 * getters through MethodHolder entries built once for the class. box stores the given reference
 * and unbox hands back that same reference.
 */
package miui.content.res;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class WindowConfigurationExpose {

    /**
     * Package-private so ConfigurationExpose can name this class as its field's type.
     */
    static final ClassHolder CLASS = new ClassHolder("android.app.WindowConfiguration");

    private static final MethodHolder getActivityType =
            new MethodHolder(CLASS, "getActivityType", ParameterTypes.EMPTY);

    private static final MethodHolder getWindowingMode =
            new MethodHolder(CLASS, "getWindowingMode", ParameterTypes.EMPTY);

    private static final MethodHolder getBounds =
            new MethodHolder(CLASS, "getBounds", ParameterTypes.EMPTY);

    private final Object instance;

    private WindowConfigurationExpose(Object instance) {
        this.instance = instance;
    }

    public int getActivityType() {
        // The cast unboxes the Object result, so invoke must return a non-null Integer here.
        return (int) getActivityType.invoke(instance);
    }

    public int getWindowingMode() {
        return (int) getWindowingMode.invoke(instance);
    }

    public Object unbox() {
        return instance;
    }

    public static WindowConfigurationExpose box(Object instance) {
        return new WindowConfigurationExpose(instance);
    }
}
