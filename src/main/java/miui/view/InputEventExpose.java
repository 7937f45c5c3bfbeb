/*
 * Wraps an android.view.InputEvent held as a plain Object and forwards setDisplayId to it through
 * a MethodHolder looked up by name with one int parameter.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class InputEventExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.InputEvent");

    private static final MethodHolder setDisplayId = new MethodHolder(CLASS, "setDisplayId", ParameterTypes.of(
        int.class
    ));

    private final Object instance;

    private InputEventExpose(Object instance) {
        this.instance = instance;
    }

    /**
     * The static holder is built once when the class initializes and is shared by every wrapper.
     */
    public void setDisplayId(int displayId) {
        setDisplayId.invoke(instance, displayId);
    }

    public static InputEventExpose box(Object instance) {
        return new InputEventExpose(instance);
    }
}
