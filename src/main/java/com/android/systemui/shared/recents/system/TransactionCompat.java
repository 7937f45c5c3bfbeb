/*
 * Chainable wrapper over one SurfaceControl.Transaction: each setter unwraps
 * SurfaceControlCompat.mSurfaceControl, queues a change on the transaction and returns this.
 * Nothing reaches the surfaces until apply() or a merge into a transaction that is applied. Calls
 * the platform may not expose (deferTransactionUntilSurface, setEarlyWakeup, setCrop,
 * deferAnimation) go through reflection. setCrop and deferAnimation are probed once in the static
 * block. setRelativeLayer, setCrop, remove and both reparent overloads skip invalid or null
 * surfaces instead of queueing anything.
 */
package com.android.systemui.shared.recents.system;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceControl;

import com.android.systemui.shared.recents.utilities.Utilities;
import com.miui.launcher.utils.ReflectUtils;

import java.lang.reflect.Method;

import miui.view.SurfaceControlExpose;

public class TransactionCompat {

    private static final String TAG = "TransactionCompat";
    /**
     * Computed once at class load: true only if SurfaceControl.Transaction has
     * deferAnimation(SurfaceControl, int), so deferAnimation() never tries a missing method.
     */
    private static final boolean HAS_METHOD_DEFER_ANIMATION;

    private static final Method setCropMethod;

    static {
        HAS_METHOD_DEFER_ANIMATION = ReflectUtils.getMethod(SurfaceControl.Transaction.class, "deferAnimation",
                ReflectUtils.getMethodSignature(void.class, SurfaceControl.class, int.class),
                SurfaceControl.class, int.class) != null;
        // Looked up with getDeclaredMethod and made accessible, so a non-public setCrop can still
        // be invoked. It stays null when absent, and setCrop() then does nothing.
        setCropMethod = ReflectUtils.getDeclaredMethod(SurfaceControl.Transaction.class, "setCrop",
                ReflectUtils.getMethodSignature(void.class, SurfaceControl.class, Rect.class),
                SurfaceControl.class, Rect.class);
        // void setCrop(SurfaceControl sc, Rect crop)
        if (setCropMethod != null) {
            setCropMethod.setAccessible(true);
        }
    }

    /**
     * Scratch buffer for the nine values of a 3x3 Matrix, reused by every setMatrix(surface,
     * Matrix) call on this instance instead of allocating per call.
     */
    final float[] mTmpValues = new float[9];
    final SurfaceControl.Transaction mTransaction;


    public TransactionCompat() {
        mTransaction = new SurfaceControl.Transaction();
    }

    /**
     * Wraps the caller's transaction, so changes made here land in that same object and take
     * effect when whoever holds it applies it.
     */
    public TransactionCompat(SurfaceControl.Transaction transaction) {
        mTransaction = transaction;
    }

    public void apply() {
        mTransaction.apply();
    }

    public void apply(boolean sync) {
        mTransaction.apply(sync);
    }

    public SurfaceControl.Transaction getTransaction() {
        return mTransaction;
    }

    public void merge(SurfaceControl.Transaction other) {
        mTransaction.merge(other);
    }

    public TransactionCompat show(SurfaceControlCompat surface) {
        mTransaction.show(surface.mSurfaceControl);
        return this;
    }

    public TransactionCompat hide(SurfaceControlCompat surface) {
        mTransaction.hide(surface.mSurfaceControl);
        return this;
    }

    public TransactionCompat setVisibility(SurfaceControlCompat surface, boolean visibility) {
        mTransaction.setVisibility(surface.mSurfaceControl, visibility);
        return this;
    }

    public TransactionCompat setPosition(SurfaceControlCompat surface, float x, float y) {
        mTransaction.setPosition(surface.mSurfaceControl, x, y);
        return this;
    }

    /**
     * Sets the buffer size via setBufferSize, not a layer geometry size.
     */
    public TransactionCompat setSize(SurfaceControlCompat surface, int w, int h) {
        mTransaction.setBufferSize(surface.mSurfaceControl, w, h);
        return this;
    }

    public TransactionCompat setLayer(SurfaceControlCompat surface, int z) {
        mTransaction.setLayer(surface.mSurfaceControl, z);
        return this;
    }

    public TransactionCompat setAlpha(SurfaceControlCompat surface, float alpha) {
        mTransaction.setAlpha(surface.mSurfaceControl, alpha);
        return this;
    }

    public TransactionCompat setMatrix(
            SurfaceControlCompat surface, float dsdx, float dtdx, float dtdy, float dsdy) {
        mTransaction.setMatrix(surface.mSurfaceControl, dsdx, dtdx, dtdy, dsdy);
        return this;
    }

    public TransactionCompat setMatrix(SurfaceControlCompat surface, Matrix matrix) {
        mTransaction.setMatrix(surface.mSurfaceControl, matrix, mTmpValues);
        return this;
    }

    public TransactionCompat setWindowCrop(SurfaceControlCompat surface, Rect crop) {
        mTransaction.setWindowCrop(surface.mSurfaceControl, crop);
        return this;
    }

    public TransactionCompat setCornerRadius(
            SurfaceControlCompat surface, float cornerRadius) {
        mTransaction.setCornerRadius(surface.mSurfaceControl, cornerRadius);
        return this;
    }

    public TransactionCompat deferTransactionUntilSurface(
            SurfaceControlCompat surface, Surface barrierSurface, long frameNumber) {
        // Invoked reflectively because the platform method is not public; the transaction waits
        // for barrierSurface to reach frameNumber.
        ReflectUtils.invoke(SurfaceControl.Transaction.class, mTransaction, "deferTransactionUntilSurface",
                void.class, new Class<?>[]{SurfaceControl.class, Surface.class, long.class},
                surface.mSurfaceControl, barrierSurface, frameNumber);
        return this;
    }

    /**
     * On Android S and later this is a no-op; below S it calls setEarlyWakeup on the transaction
     * by reflection.
     */
    public TransactionCompat setEarlyWakeup() {
        if (!Utilities.atLeastAndroidS()) {
            ReflectUtils.callObjectMethod(mTransaction, void.class, "setEarlyWakeup");
        }
        return this;
    }

    public TransactionCompat setColor(SurfaceControlCompat surface, float[] rgb) {
        mTransaction.setColor(surface.mSurfaceControl, rgb);
        return this;
    }

    public TransactionCompat setRelativeLayer(
            SurfaceControlCompat surface, SurfaceControlCompat relativeTo, int z) {
        // Only a non-null, valid relativeTo is used; otherwise no layer change is queued at all,
        // not even an absolute one.
        if (relativeTo != null && relativeTo.isValid()) {
            mTransaction.setRelativeLayer(surface.mSurfaceControl, relativeTo.mSurfaceControl, z);
        }
        return this;
    }

    /**
     * Requires a valid surface and a resolved setCropMethod. Any exception from the reflective
     * call is dropped, so the crop is then simply not queued.
     */
    public TransactionCompat setCrop(SurfaceControlCompat surface, Rect crop) {
        if (surface != null && surface.isValid()) {
            if (setCropMethod != null) {
                try {
                    setCropMethod.invoke(mTransaction, surface.mSurfaceControl, crop);
                } catch (Exception ignore) {

                }
            }
        }
        return this;
    }

    public TransactionCompat remove(SurfaceControlCompat surface) {
        if (surface != null && surface.isValid()) {
            // The remove call is reached through SurfaceControlExpose's boxed transaction, and
            // only for a valid surface.
            SurfaceControlExpose.TransactionExpose.box(mTransaction).remove(surface.mSurfaceControl);
        }
        return this;
    }

    /**
     * Same as reparent, but catches IllegalParamsException, prints it and still returns this, so
     * callers can keep chaining.
     */
    public TransactionCompat tryReparent(SurfaceControlCompat surface, SurfaceControlCompat newParent) {
        try {
            return reparent(surface, newParent);
        } catch (IllegalParamsException exception) {
            exception.printStackTrace();
        }
        return this;
    }

    /**
     * An invalid child or parent is logged through logE and nothing is queued. The method returns
     * this in every path, so callers cannot tell from the result whether the reparent was queued.
     */
    public TransactionCompat reparent(SurfaceControlCompat surface, SurfaceControlCompat newParent) throws IllegalParamsException {
        if (surface == null || !surface.isValid()) {
            logE("sc invalid -> " + surface);
            return this;
        }
        if (newParent == null || !newParent.isValid()) {
            logE("parent invalid -> " + newParent);
            return this;
        }
        mTransaction.reparent(surface.mSurfaceControl, newParent.mSurfaceControl);
        return this;
    }

    private void logE(String msg) throws IllegalParamsException {
        Log.e(TAG, msg);
    }

    /**
     * Same checks as the SurfaceControlCompat overload, for raw SurfaceControl arguments.
     */
    public TransactionCompat reparent(SurfaceControl surface, SurfaceControl newParent) throws IllegalParamsException {
        if (surface == null || !surface.isValid()) {
            logE("sc invalid -> " + surface);
            return this;
        }
        if (newParent == null || !newParent.isValid()) {
            logE("parent invalid -> " + newParent);
            return this;
        }
        mTransaction.reparent(surface, newParent);
        return this;
    }

    /**
     * Does nothing when the static probe found no deferAnimation; otherwise queues it reflectively
     * for surface and frameNumber.
     */
    public TransactionCompat deferAnimation(SurfaceControlCompat surface, int frameNumber) {
        if (HAS_METHOD_DEFER_ANIMATION) {
            ReflectUtils.invokeObject(SurfaceControl.Transaction.class, mTransaction, "deferAnimation",
                    void.class, new Class[]{SurfaceControl.class, int.class}, surface.mSurfaceControl, frameNumber);
        }
        return this;
    }

    public static class IllegalParamsException extends Exception {
        public IllegalParamsException(String message) {
            super(message);
        }

    }

}
