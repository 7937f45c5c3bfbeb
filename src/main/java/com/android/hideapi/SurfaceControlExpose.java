/*
 * Wraps SurfaceControl.Transaction and SurfaceControl.Builder so that methods which cannot be
 * called directly on them are invoked by name through ReflectUtils. Each wrapper is made with box,
 * forwards each call to the object it wraps, and returns itself so calls can be chained.
 */
package com.android.hideapi;

import android.view.SurfaceControl;

import com.miui.launcher.utils.ReflectUtils;

public class SurfaceControlExpose {

    public static class TransactionExpose {
        private final SurfaceControl.Transaction instance;

        private TransactionExpose(SurfaceControl.Transaction instance) {
            this.instance = instance;
        }

        public static TransactionExpose box(SurfaceControl.Transaction transaction) {
            return new TransactionExpose(transaction);
        }

        /**
         * Calls the Transaction's remove(SurfaceControl) by reflection and throws away its return
         * value. It returns this wrapper instead, so chained calls keep going through reflection.
         */
        public TransactionExpose remove(SurfaceControl sc) {
            // Transaction remove(SurfaceControl sc)
            ReflectUtils.callObjectMethod(instance, SurfaceControl.Transaction.class,
                    "remove", new Class[]{SurfaceControl.class}, sc);
            return this;
        }
    }

    public static class BuilderExpose {
        private final SurfaceControl.Builder instance;

        private BuilderExpose(SurfaceControl.Builder instance) {
            this.instance = instance;
        }

        public SurfaceControl.Builder unbox() {
            return instance;
        }

        public static BuilderExpose box(SurfaceControl.Builder builder) {
            return new BuilderExpose(builder);
        }

        /**
         * Reflectively calls the builder's no-argument setContainerLayer. Use unbox afterwards to
         * get the same builder back and continue with its public methods.
         */
        public BuilderExpose setContainerLayer() {
            // Builder setContainerLayer()
            ReflectUtils.callObjectMethod(instance, SurfaceControl.Builder.class,
                    "setContainerLayer", new Class[]{});
            return this;
        }
    }

}
