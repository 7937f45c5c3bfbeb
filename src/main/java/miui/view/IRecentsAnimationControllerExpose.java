/*
 * Wraps an android.view.IRecentsAnimationController object, looked up by class name, so its
 * no-argument cleanupScreenshot method can be called through a MethodHolder that the static
 * initializer builds once for the class.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class IRecentsAnimationControllerExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.IRecentsAnimationController");
    private static final MethodHolder cleanupScreenshot;

    static {
        cleanupScreenshot = new MethodHolder(CLASS, "cleanupScreenshot", ParameterTypes.EMPTY);
    }

    private final Object instance;

    private IRecentsAnimationControllerExpose(Object controller) {
        this.instance = controller;
    }

    public void cleanupScreenshot() {
        cleanupScreenshot.invoke(this.instance);
    }

    /**
     * The controller is stored as given, with no check of its type.
     */
    public static IRecentsAnimationControllerExpose box(Object controller) {
        return new IRecentsAnimationControllerExpose(controller);
    }
}
