/*
 * Wraps an android.view.RemoteAnimationDefinition held as a plain Object and calls nothing on it;
 * unlike most wrappers here, its ClassHolder is public.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;

public class RemoteAnimationDefinitionExpose {
    public static final ClassHolder CLASS = new ClassHolder("android.view.RemoteAnimationDefinition");

    private final Object instance;

    private RemoteAnimationDefinitionExpose(Object instance) {
        this.instance = instance;
    }

    public Object unbox() {
        return this.instance;
    }

    public static RemoteAnimationDefinitionExpose box(Object instance) {
        return new RemoteAnimationDefinitionExpose(instance);
    }
}
