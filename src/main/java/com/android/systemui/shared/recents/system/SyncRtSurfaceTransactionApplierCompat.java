package com.android.systemui.shared.recents.system;

import android.graphics.HardwareRenderer;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceControl;
import android.view.View;
import android.view.ViewRootImpl;

import com.android.systemui.shared.recents.utilities.CornerRadii;

import java.util.ArrayList;

/**
 * Applies surface changes (of app windows under animation) in step with the next frame that the
 * given view draws, so the window and the launcher's views move together. Without a view root
 * the changes are applied at once.
 */
public class SyncRtSurfaceTransactionApplierCompat {
    /** The render threads' ids, learned from the frames drawn for appliers; 0 until then. */
    public static volatile int sHwuiTaskTid0;
    public static volatile int sHwuiTaskTid1;

    private final View mTargetView;
    private final ViewRootImpl mTargetViewRootImpl;
    private final Handler mApplyHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Runnable> mAfterApplyCallbacks = new ArrayList<>();
    private int mPendingApplies;

    public SyncRtSurfaceTransactionApplierCompat(View targetView) {
        mTargetView = targetView;
        mTargetViewRootImpl = targetView != null ? targetView.getViewRootImpl() : null;
    }

    private static void noteRenderThread() {
        int tid = Process.myTid();
        if (sHwuiTaskTid0 == 0) {
            sHwuiTaskTid0 = tid;
        } else if (sHwuiTaskTid0 != tid && sHwuiTaskTid1 == 0) {
            sHwuiTaskTid1 = tid;
        }
    }

    /** Applies the params (and the caller's transaction) with the target view's next frame. */
    public void scheduleApply(TransactionCompat transaction, SurfaceParams... params) {
        if (mTargetViewRootImpl == null || mTargetView == null || !mTargetView.isAttachedToWindow()) {
            applyNow(transaction, params);
            runAfterApplyCallbacks();
            return;
        }
        mPendingApplies++;
        mTargetViewRootImpl.registerRtFrameCallback(new HardwareRenderer.FrameDrawingCallback() {
            @Override
            public void onFrameDraw(long frame) {
                noteRenderThread();
                applyNow(transaction, params);
                mApplyHandler.post(() -> {
                    mPendingApplies--;
                    if (mPendingApplies == 0) {
                        runAfterApplyCallbacks();
                    }
                });
            }
        });
        mTargetView.invalidate();
    }

    private static void applyNow(TransactionCompat transaction, SurfaceParams... params) {
        TransactionCompat t = new TransactionCompat();
        for (SurfaceParams surfaceParams : params) {
            if (surfaceParams != null && surfaceParams.surface != null && surfaceParams.surface.isValid()) {
                applyParams(t, surfaceParams);
            }
        }
        if (transaction != null) {
            t.merge(transaction.getTransaction());
        }
        t.apply();
    }

    /** Runs the callback once the scheduled changes are applied (at once when none is pending). */
    public void addAfterApplyCallback(Runnable callback) {
        if (mPendingApplies == 0) {
            callback.run();
        } else {
            mAfterApplyCallbacks.add(callback);
        }
    }

    private void runAfterApplyCallbacks() {
        ArrayList<Runnable> callbacks = new ArrayList<>(mAfterApplyCallbacks);
        mAfterApplyCallbacks.clear();
        for (Runnable r : callbacks) {
            r.run();
        }
    }

    /** Runs the task once the transaction is committed; the task's own timeout covers a lost commit. */
    public void addCommittedListener(SurfaceControl.Transaction transaction, TimeOutTask task) {
        transaction.addTransactionCommittedListener(task.getExecutors(), task::run);
        task.postTimeout();
    }

    /** Sets the stroke of a small window's leash with the view's next frame, then calls its finish. */
    public boolean strokeSwitch(View view, SmallWindowParams params) {
        if (params.leash == null || !params.leash.isValid()) {
            return false;
        }
        TransactionCompat t = new TransactionCompat();
        t.getTransaction().setColor(params.leash, params.color);
        t.getTransaction().setAlpha(params.leash, params.radio);
        if (applyTransactionOnDraw(view, t.getTransaction())) {
            view.invalidate();
        }
        if (params.finish != null) {
            mApplyHandler.post(params.finish);
        }
        return true;
    }

    /** Puts every field the params set onto the transaction. */
    public static void applyParams(TransactionCompat transaction, SurfaceParams params) {
        SurfaceControl.Transaction t = transaction.getTransaction();
        SurfaceControl sc = params.surface;
        if (params.matrix != null) {
            t.setMatrix(sc, params.matrix, new float[9]);
        }
        if (params.windowCrop != null) {
            t.setWindowCrop(sc, params.windowCrop);
        }
        if (params.alpha != null) {
            t.setAlpha(sc, params.alpha);
        }
        if (params.layer != null) {
            t.setLayer(sc, params.layer);
        }
        if (params.cornerRadius != null) {
            t.setCornerRadius(sc, params.cornerRadius.getOuterCornerRadius());
        }
        if (params.selfBlurRadius != null) {
            t.setBackgroundBlurRadius(sc, params.selfBlurRadius);
        }
        if (params.relativeTo != null && params.relativeTo.isValid()) {
            t.setRelativeLayer(sc, params.relativeTo, params.relativeLayer);
        } else if (params.homeLayer != null && params.homeLayer.isValid()) {
            t.setRelativeLayer(sc, params.homeLayer, 1);
        }
        if (params.show != null) {
            if (params.show) {
                t.show(sc);
            } else {
                t.hide(sc);
            }
        }
    }

    /** Applies the transaction with the view's next draw; false (and applied at once) without a view root. */
    public static boolean applyTransactionOnDraw(View view, SurfaceControl.Transaction transaction) {
        ViewRootImpl viewRoot = view != null ? view.getViewRootImpl() : null;
        if (viewRoot == null || !viewRoot.applyTransactionOnDraw(transaction)) {
            transaction.apply();
            return false;
        }
        view.invalidate();
        return true;
    }

    /** Runs the task when the view's next drawn frame is committed, or at its timeout. */
    public static void execRunnableWhenViewTransactionCommit(View view, TimeOutTask task) {
        if (view == null || view.getViewRootImpl() == null) {
            task.run();
            return;
        }
        SurfaceControl.Transaction t = new SurfaceControl.Transaction();
        t.addTransactionCommittedListener(task.getExecutors(), task::run);
        task.postTimeout();
        applyTransactionOnDraw(view, t);
    }

    /** The stroke of a small (freeform) window: its leash, color, width and alpha, and what follows. */
    public static class SmallWindowParams {
        public final SurfaceControl leash;
        public final float[] color;
        public final float width;
        public final float radio;
        public final Runnable finish;

        public SmallWindowParams(SurfaceControl leash, float[] color, float width, float radio, Runnable finish) {
            this.leash = leash;
            this.color = color;
            this.width = width;
            this.radio = radio;
            this.finish = finish;
        }
    }

    /** The changes to one surface; a field left null is not changed. */
    public static class SurfaceParams {
        public final SurfaceControl surface;
        public final Float alpha;
        public final Matrix matrix;
        public final Rect windowCrop;
        public final Integer layer;
        public final CornerRadii cornerRadius;
        public final Boolean show;
        /** Whether the params leave the surface shown. */
        public final boolean isShow;
        public final boolean deferAnimation;
        public final SurfaceControl relativeTo;
        public final int relativeLayer;
        public final SurfaceControl homeLayer;
        public final Integer selfBlurRadius;

        private SurfaceParams(Builder b) {
            surface = b.mSurface;
            alpha = b.mAlpha;
            matrix = b.mMatrix;
            windowCrop = b.mWindowCrop;
            layer = b.mLayer;
            cornerRadius = b.mCornerRadius;
            show = b.mShow;
            isShow = b.mShow != null && b.mShow;
            deferAnimation = b.mDeferAnimation;
            relativeTo = b.mRelativeTo;
            relativeLayer = b.mRelativeLayer;
            homeLayer = b.mHomeLayer;
            selfBlurRadius = b.mSelfBlurRadius;
        }

        /** Puts these params onto the given transaction. */
        public void applyTo(SurfaceControl.Transaction transaction) {
            applyParams(new TransactionCompat(transaction), this);
        }

        /** Builds the params of one surface. */
        public static class Builder {
            private final SurfaceControl mSurface;
            private Float mAlpha;
            private Matrix mMatrix;
            private Rect mWindowCrop;
            private Integer mLayer;
            private CornerRadii mCornerRadius;
            private Boolean mShow;
            private boolean mDeferAnimation;
            private SurfaceControl mRelativeTo;
            private int mRelativeLayer;
            private SurfaceControl mHomeLayer;
            private Integer mSelfBlurRadius;

            public Builder(SurfaceControl surface) {
                mSurface = surface;
            }

            public Builder withAlpha(float alpha) {
                mAlpha = alpha;
                return this;
            }

            public Builder withMatrix(Matrix matrix) {
                mMatrix = new Matrix(matrix);
                return this;
            }

            public Builder withWindowCrop(Rect windowCrop) {
                mWindowCrop = windowCrop != null ? new Rect(windowCrop) : null;
                return this;
            }

            public Builder withLayer(int layer) {
                mLayer = layer;
                return this;
            }

            public Builder withCornerRadius(float radius) {
                mCornerRadius = new CornerRadii(radius);
                return this;
            }

            public Builder withCornerRadius(CornerRadii radii) {
                mCornerRadius = radii != null ? new CornerRadii(radii) : null;
                return this;
            }

            public Builder withShow(boolean show) {
                mShow = show;
                return this;
            }

            /** Marks params applied without a frame to wait for (no sync applier). */
            public Builder withDeferAnimation(boolean deferAnimation) {
                mDeferAnimation = deferAnimation;
                return this;
            }

            public Builder withRelativeLayerTo(SurfaceControl relativeTo, int layer) {
                mRelativeTo = relativeTo;
                mRelativeLayer = layer;
                return this;
            }

            /** Keeps the surface just above the home surface. */
            public Builder withHomeLayer(SurfaceControl homeLayer) {
                mHomeLayer = homeLayer;
                return this;
            }

            public Builder withSelfBlurRadius(int radius) {
                mSelfBlurRadius = radius;
                return this;
            }

            public Builder withSelfBlurRadius(float radius) {
                mSelfBlurRadius = (int) radius;
                return this;
            }

            public SurfaceParams build() {
                return new SurfaceParams(this);
            }
        }
    }
}
