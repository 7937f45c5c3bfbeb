/*
 * Wraps the android.app.IActivityTaskManager service object so that cancelRecentsAnimation can be
 * called on it reflectively, passing the boolean flag through unchanged. unbox returns the raw
 * service object for APIs that need it unwrapped.
 */
package miui.app;

import android.os.Bundle;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class IActivityTaskManagerExpose {
    private final Object instance;
    private static final ClassHolder CLASS = new ClassHolder("android.app.IActivityTaskManager");
    private static final MethodHolder startActivityFromRecents = new MethodHolder(CLASS,
        "startActivityFromRecents", ParameterTypes.of(Bundle.class));
    private static final MethodHolder cancelRecentsAnimation = new MethodHolder(CLASS,
        "cancelRecentsAnimation", ParameterTypes.of(boolean.class));

    private IActivityTaskManagerExpose(Object instance) {
        this.instance = instance;
    }

    public void cancelRecentsAnimation(boolean restoreHomeRootTaskPosition) {
        cancelRecentsAnimation.invoke(instance, restoreHomeRootTaskPosition);
    }

    public Object unbox() {
        return instance;
    }

    /**
     * Any object is accepted; ActivityTaskManagerExpose.getService is the caller here that
     * supplies the service object.
     */
    public static IActivityTaskManagerExpose box(Object object) {
        return new IActivityTaskManagerExpose(object);
    }
}
