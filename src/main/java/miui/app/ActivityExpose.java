/*
 * Wraps an arbitrary object as an android.app.Activity so that registerRemoteAnimations can be
 * called on it reflectively. The definition argument is first unwrapped from its own Expose
 * wrapper.
 */
package miui.app;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

import miui.view.RemoteAnimationDefinitionExpose;

public class ActivityExpose {
    private final Object instance;
    private static final ClassHolder CLASS = new ClassHolder("android.app.Activity");
    private static final MethodHolder registerRemoteAnimations = new MethodHolder(CLASS, "registerRemoteAnimations",
        ParameterTypes.of(RemoteAnimationDefinitionExpose.CLASS));

    private ActivityExpose(Object instance) {
        this.instance = instance;
    }

    public void registerRemoteAnimations(RemoteAnimationDefinitionExpose definition) {
        registerRemoteAnimations.invoke(instance, definition.unbox());
    }

    /**
     * Wraps the object without any type check.
     */
    public static ActivityExpose box(Object instance) {
        return new ActivityExpose(instance);
    }
}
