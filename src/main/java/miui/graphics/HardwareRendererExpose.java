/*
 * Wraps an object as a HardwareRenderer.FrameDrawingCallback handle; box stores it without a type
 * check and unbox returns the same reference, while CLASS holds the platform type by its binary
 * name.
 */
package miui.graphics;

import com.miui.expose.utils.ClassHolder;

public class HardwareRendererExpose {
    public static class FrameDrawingCallbackExpose {
        public static final ClassHolder CLASS = new ClassHolder("android.graphics.HardwareRenderer$FrameDrawingCallback");

        private final Object instance;

        private FrameDrawingCallbackExpose(Object instance) {
            this.instance = instance;
        }

        public Object unbox() {
            return instance;
        }

        public static FrameDrawingCallbackExpose box(Object o) {
            return new FrameDrawingCallbackExpose(o);
        }
    }
}
