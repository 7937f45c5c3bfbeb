/*
 * Wraps SurfaceControl.Builder and SurfaceControl.Transaction objects, each held as a plain
 * Object, and forwards calls to them through MethodHolders resolved by class and method name. The
 * outer class only supplies the SurfaceControl ClassHolder, which the Transaction remove lookup
 * uses as its parameter type. Both forwarding methods return the wrapper itself so calls can be
 * chained.
 */
package miui.view;

import android.view.SurfaceControl;

import com.miui.expose.utils.ClassHolder;
import com.miui.expose.utils.MethodHolder;
import com.miui.expose.utils.ParameterTypes;

public class SurfaceControlExpose {
    public static final ClassHolder CLASS = new ClassHolder("android.view.SurfaceControl");

    public static class Builder {
        public static final ClassHolder CLASS = new ClassHolder("android.view.SurfaceControl$Builder");

        private static final MethodHolder setColorLayer = new MethodHolder(CLASS, "setColorLayer", ParameterTypes.EMPTY);

        private final Object instance;

        private Builder(Object instance) {
            this.instance = instance;
        }

        /**
         * The framework call's own return value is dropped and this wrapper is returned instead.
         */
        public Builder setColorLayer() {
            setColorLayer.invoke(instance);

            return this;
        }

        public Object unbox() {
            return instance;
        }

        public static Builder box(Object instance) {
            return new Builder(instance);
        }
    }

    public static class TransactionExpose {
        public static final ClassHolder CLASS = new ClassHolder("android.view.SurfaceControl$Transaction");

        private static final MethodHolder remove = new MethodHolder(CLASS, "remove", ParameterTypes.of(
            SurfaceControlExpose.CLASS
        ));

        private final Object instance;

        private TransactionExpose(Object instance) {
            this.instance = instance;
        }

        /**
         * Takes a real SurfaceControl, not a wrapper, and passes it straight to the wrapped
         * transaction's remove.
         */
        public TransactionExpose remove(SurfaceControl sc) {
            remove.invoke(instance, sc);

            return this;
        }

        public static TransactionExpose box(Object instance) {
            return new TransactionExpose(instance);
        }
    }
}
