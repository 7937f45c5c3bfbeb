/*
 * Wraps an android.view.InputChannel instance held as a plain Object; box makes a wrapper and
 * unbox hands the same object back.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;

public class InputChannelExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.InputChannel");

    private final Object instance;

    private InputChannelExpose(Object instance) {
        this.instance = instance;
    }

    public Object unbox() {
        return this.instance;
    }

    public static InputChannelExpose box(Object instance) {
        return new InputChannelExpose(instance);
    }
}
