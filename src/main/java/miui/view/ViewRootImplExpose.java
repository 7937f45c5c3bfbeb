/*
 * Wraps an android.view.ViewRootImpl held as a plain Object and forwards two calls to it through
 * MethodHolders resolved by name. registerRtFrameCallback unwraps a FrameDrawingCallbackExpose
 * before passing it on, and getSurfaceControl casts its result to the public SurfaceControl type.
 */
package miui.view;

import android.view.SurfaceControl;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

import miui.graphics.HardwareRendererExpose;

public class ViewRootImplExpose {
    static final ClassHolder CLASS = new ClassHolder("android.view.ViewRootImpl");

    private static final MethodHolder registerRtFrameCallback = new MethodHolder(CLASS, "registerRtFrameCallback", ParameterTypes.of(
        HardwareRendererExpose.FrameDrawingCallbackExpose.CLASS
    ));

    private static final MethodHolder getSurfaceControl = new MethodHolder(CLASS, "getSurfaceControl", ParameterTypes.EMPTY);

    private final Object instance;

    private ViewRootImplExpose(Object instance) {
        this.instance = instance;
    }

    public void registerRtFrameCallback(HardwareRendererExpose.FrameDrawingCallbackExpose callback) {
        // A null callback throws NullPointerException at unbox before the framework call is
        // reached.
        registerRtFrameCallback.invoke(instance, callback.unbox());
    }

    public SurfaceControl getSurfaceControl() {
        // A null result passes the cast and is returned as null.
        return (SurfaceControl) getSurfaceControl.invoke(instance);
    }

    public static ViewRootImplExpose box(Object instance) {
        return new ViewRootImplExpose(instance);
    }
}
