/*
 * Wraps an android.view.InputMonitor held as a plain Object and forwards three no-argument calls
 * to it through MethodHolders resolved by name. getInputChannel boxes its raw result as an
 * InputChannelExpose, so callers reach the channel object through unbox.
 */
package miui.view;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class InputMonitorExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.InputMonitor");

    private static final MethodHolder getInputChannel = new MethodHolder(CLASS, "getInputChannel", ParameterTypes.EMPTY);
    private static final MethodHolder pilferPointers = new MethodHolder(CLASS, "pilferPointers", ParameterTypes.EMPTY);
    private static final MethodHolder dispose = new MethodHolder(CLASS, "dispose", ParameterTypes.EMPTY);

    private final Object instance;

    private InputMonitorExpose(Object instance) {
        this.instance = instance;
    }

    public InputChannelExpose getInputChannel() {
        // The result is boxed without a null check, so a null return yields a wrapper whose unbox
        // gives null.
        return InputChannelExpose.box(getInputChannel.invoke(instance));
    }

    public void pilferPointers() {
        pilferPointers.invoke(instance);
    }

    public void dispose() {
        dispose.invoke(instance);
    }

    public static InputMonitorExpose box(Object instance) {
        return new InputMonitorExpose(instance);
    }
}
