/*
 * Adjusts input-method and stylus handwriting behaviour for windows drawn at a scale, such as
 * freeform windows or scaled embedded activities. getWindowInfo writes the window's top-left
 * corner and scale into one reused WindowInfo. unscaleGesture maps gesture coordinates back by the
 * inverse scale, and scaleCursorAnchorInfo applies the scale to the cursor matrix, both around
 * that corner. Whether handwriting is offered combines a system state, cached until
 * invalidateHandwritingEnabledStateCaches clears it, with per-view and per-editor flags.
 * needInterceptGesture tests a gesture's type against the view's bit mask of disabled gestures.
 */
package android.view.inputmethod;

import android.app.Activity;
import android.app.PropertyInvalidatedCache;
import android.app.WindowConfiguration;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.util.Log;
import android.view.IViewStub;
import android.view.View;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import miui.app.MiuiFreeFormManager;
import miui.hardware.input.InputFeature;
import miui.hardware.input.MiuiInputManager;
import miui.window.MiuiEmbeddingWindowStub;

public class InputMethodManagerStubImpl implements InputMethodManagerStub {
    /**
     * Every PropertyInvalidatedCache built with this key is invalidated together;
     * invalidateHandwritingEnabledStateCaches uses the same key.
     */
    public static final String CACHE_KEY_HANDWRITING_ENABLED =
            "cache_key.system_server.handwriting_enable_state";
    /**
     * One entry is enough because isHandwritingEnabled always queries with the same key, false.
     */
    public static final int MAX_CACHE_ENTRIES = 1;
    /** Boolean. Whether the client app supports stylus handwriting. */
    private static final String STYLUS_HANDWRITING_SUPPORT_KEY
            = "com.miui.inputmethod.EditorInfo.HANDWRITING_SUPPORTED";
    /** Boolean. Whether close undo/redo function. */
    private static final String STYLUS_HANDWRITING_UNDO_REDO_DISABLED_KEY =
            "com.miui.inputmethod.EditorInfo.UNDO_REDO_DISABLED";

    private static final String TAG = "InputMethodManagerStub";

    /**
     * Scratch holder overwritten by each getWindowInfo call, so its values are valid only right
     * after that call.
     */
    private final WindowInfo mTempWindowInfo = new WindowInfo();

    /**
     * Created lazily inside isHandwritingEnabled while holding the lock on this instance.
     */
    private PropertyInvalidatedCache<Boolean, Boolean> mHandwritingEnabledPropertyInvalidatedCache;

    /**
     * Input methods for which the option to force-disable handwriting is offered.
     */
    private static final Set<String> sHandwritingSupportedInputMethodPkgName =
            new HashSet<>();
    static {
        sHandwritingSupportedInputMethodPkgName.add("com.baidu.input_mi");
        sHandwritingSupportedInputMethodPkgName.add("com.sohu.inputmethod.sogou.xiaomi");
        sHandwritingSupportedInputMethodPkgName.add("com.iflytek.inputmethod.miui");
    }

    /**
     * Undoes the window scale on a gesture by applying 1/windowScale around the window's top-left
     * corner. Example: scale 0.5, left 100, x 150 becomes (150-100)*2+100 = 200.
     */
    public void unscaleGesture(HandwritingGesture gesture, View servedView) {
        if (servedView == null) {
            // View is unknown. We can not correct its scale.
            return;
        }
        getWindowInfo(servedView, mTempWindowInfo);
        final float windowScale = mTempWindowInfo.windowScale;
        // Detached views, freeform windows without stack info and unscaled activities all leave
        // the scale at 1.0 and return here.
        if (windowScale == 1.0f) {
            return;
        }
        final float scale = 1.0f / windowScale;
        scaleGesture(gesture, mTempWindowInfo.windowLeft, mTempWindowInfo.windowTop,
                scale);
    }

    /**
     * Scales the 3x3 cursor matrix around the window corner. Entries 0 and 4 are the X and Y
     * scale, and 2 and 5 are the translations, rounded to whole pixels. Example: scale 0.5, left
     * 100, X translation 300 becomes round(100)+100 = 200.
     */
    public void scaleCursorAnchorInfo(CursorAnchorInfo cursorAnchorInfo, View view) {
        getWindowInfo(view, mTempWindowInfo);
        final float scale = mTempWindowInfo.windowScale;
        if (scale == 1.0f) {
            return;
        }
        final int windowLeft = mTempWindowInfo.windowLeft;
        final int windowTop = mTempWindowInfo.windowTop;
        // Scale the matrix values around the window's top-left corner
        final float[] matrixValues = cursorAnchorInfo.getMatrixValues();
        matrixValues[0] *= scale;
        matrixValues[4] *= scale;
        matrixValues[2] = Math.round((matrixValues[2] - windowLeft) * scale) + windowLeft;
        matrixValues[5] = Math.round((matrixValues[5] - windowTop) * scale) + windowTop;
    }

    /**
     * Offers the force-disable option only when native handwriting is not supported and the input
     * method's package is in the fixed set.
     */
    public boolean showForceDisableHandwritingSupported(
            InputMethodInfo inputMethodInfo) {
        if (InputFeature.supportNativeHandwriting()) {
            return false;
        }
        return sHandwritingSupportedInputMethodPkgName.contains(
                inputMethodInfo.getPackageName());
    }

    @Override
    public boolean isHandwritingEnabled() {
        // Without the handwriting feature, handwriting is always reported as enabled.
        if (!InputFeature.supportHandwriting()) {
            return true;
        }

        // The lock covers both the lazy creation and the query, so two threads cannot each build a
        // cache.
        synchronized (this) {
            if (null == mHandwritingEnabledPropertyInvalidatedCache) {
                mHandwritingEnabledPropertyInvalidatedCache
                        = new PropertyInvalidatedCache<Boolean, Boolean>(
                        MAX_CACHE_ENTRIES, CACHE_KEY_HANDWRITING_ENABLED) {
                    @Override
                    public Boolean recompute(Boolean query) {
                        MiuiInputManager miuiInputManager = MiuiInputManager.getInstance();
                        // A missing input manager counts as enabled.
                        if (miuiInputManager == null) return true;
                        return miuiInputManager.isHandwritingEnabled();
                    }
                };
            }

            // The value is computed once and reused until the cache key is invalidated.
            return mHandwritingEnabledPropertyInvalidatedCache.query(false);
        }
    }

    /**
     * Depends only on the view's force-disable flag, and logs the outcome of every request.
     */
    public boolean canStartHandwriting(View view) {
        final boolean supported = !view.isForceDisableHandwriting();
        Log.i(TAG, "[IMM] request start handwriting, supported = " + supported);
        return supported;
    }

    public void appendHandwritingInfo(View view, EditorInfo info) {
        // The extras are written only on devices with native handwriting.
        if (!InputFeature.supportNativeHandwriting()) {
            return;
        }
        // Creates extras when absent so that the putBoolean calls have a bundle to write into.
        if (info.extras == null) {
            info.extras = new Bundle();
        }
        info.extras.putBoolean(
                STYLUS_HANDWRITING_SUPPORT_KEY,
                supportHandwriting(view, info));

        // The undo/redo key is written only when undo/redo is disabled; otherwise it is left out
        // rather than set to false.
        if (view.isDisableUndoRedo()) {
            info.extras.putBoolean(
                    STYLUS_HANDWRITING_UNDO_REDO_DISABLED_KEY,
                    true);
        }
    }

    /**
     * Checks run in order and the first decisive one wins: global state off, view force-disabled
     * and password input all refuse. Auto-handwriting on the view accepts. Otherwise the editor
     * must declare at least one supported gesture.
     */
    private boolean supportHandwriting(View view, EditorInfo info) {
        if (!isHandwritingEnabled()) {
            return false;
        }

        if (view.isForceDisableHandwriting()) {
            return false;
        }

        final boolean passwordInputType = IViewStub.isAnyPasswordInputType(info.inputType);
        if (passwordInputType) {
            return false;
        }

        if (view.isAutoHandwritingEnabled()) {
            return true;
        }

        List<Class<? extends HandwritingGesture>> supportedHandwritingGestures =
                info.getSupportedHandwritingGestures();
        return !supportedHandwritingGestures.isEmpty();
    }

    /**
     * Drops the cached state in every cache using the key, so the next isHandwritingEnabled call
     * recomputes it.
     */
    public static void invalidateHandwritingEnabledStateCaches() {
        PropertyInvalidatedCache.invalidateCache(CACHE_KEY_HANDWRITING_ENABLED);
    }

    /**
     * Rewrites in place the areas or points returned by each gesture's getters; gesture types not
     * listed are left untouched.
     */
    private static void scaleGesture(HandwritingGesture gesture, int windowLeft,
            int windowTop, float scale) {
        if (gesture instanceof SelectGesture) {
            final SelectGesture selectGesture = ((SelectGesture) gesture);
            scaleRectF(selectGesture.getSelectionArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof SelectRangeGesture) {
            final SelectRangeGesture selectRangeGesture = ((SelectRangeGesture) gesture);
            scaleRectF(selectRangeGesture.getSelectionStartArea(), windowLeft, windowTop,
                    scale);
            scaleRectF(selectRangeGesture.getSelectionEndArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof DeleteGesture) {
            final DeleteGesture deleteGesture = ((DeleteGesture) gesture);
            scaleRectF(deleteGesture.getDeletionArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof DeleteRangeGesture) {
            final DeleteRangeGesture deleteRangeGesture = ((DeleteRangeGesture) gesture);
            scaleRectF(deleteRangeGesture.getDeletionStartArea(), windowLeft, windowTop,
                    scale);
            scaleRectF(deleteRangeGesture.getDeletionEndArea(), windowLeft, windowTop, scale);
        } else if (gesture instanceof JoinOrSplitGesture) {
            final JoinOrSplitGesture joinOrSplitGesture = ((JoinOrSplitGesture) gesture);
            scalePointF(joinOrSplitGesture.getJoinOrSplitPoint(), windowLeft, windowTop, scale);
        } else if (gesture instanceof RemoveSpaceGesture) {
            final RemoveSpaceGesture removeSpaceGesture = ((RemoveSpaceGesture) gesture);
            scalePointF(removeSpaceGesture.getStartPoint(), windowLeft, windowTop, scale);
            scalePointF(removeSpaceGesture.getEndPoint(), windowLeft, windowTop, scale);
        } else if (gesture instanceof InsertModeGesture) {
            final InsertModeGesture insertModeGesture = ((InsertModeGesture) gesture);
            scalePointF(insertModeGesture.getInsertionPoint(), windowLeft, windowTop, scale);
        } else if (gesture instanceof InsertGesture) {
            final InsertGesture insertGesture = ((InsertGesture) gesture);
            scalePointF(insertGesture.getInsertionPoint(), windowLeft, windowTop, scale);
        }
    }

    /**
     * Shifting to the window corner, scaling and shifting back keeps that corner fixed. Example:
     * left 100, scale 2, rect left 150 becomes 200.
     */
    private static void scaleRectF(RectF rectF, int windowLeft, int windowTop, float scale) {
        rectF.offset(-windowLeft, -windowTop);
        rectF.scale(scale);
        rectF.offset(windowLeft, windowTop);
    }

    /**
     * Same shift, scale and shift as scaleRectF, applied to a single point.
     */
    private static void scalePointF(PointF pointF, int windowLeft, int windowTop, float scale) {
        pointF.offset(-windowLeft, -windowTop);
        pointF.x = pointF.x * scale;
        pointF.y = pointF.y * scale;
        pointF.offset(windowLeft, windowTop);
    }

    /**
     * The defaults stand for an unscaled window at the origin. They remain when the view is
     * detached, freeform info is missing, no activity is attached, or the embedding scale is 1.
     */
    private static void getWindowInfo(View view, WindowInfo outWindowInfo) {
        // Initialize using default values
        outWindowInfo.windowScale = 1.0f;
        outWindowInfo.windowTop = 0;
        outWindowInfo.windowLeft = 0;
        if (!view.isAttachedToWindow()) {
            return;
        }
        final Context context = view.getContext();
        // Freeform windows take their corner and scale from the freeform stack; all other windows
        // take them from the attached activity's embedding parameters.
        if (context.getResources().getConfiguration().windowConfiguration.getWindowingMode()
                == WindowConfiguration.WINDOWING_MODE_FREEFORM) {
            final MiuiFreeFormManager.MiuiFreeFormStackInfo ffsi = MiuiFreeFormManager
                    .getFreeFormStackInfoByView(view);
            if (ffsi == null) {
                return;
            }
            outWindowInfo.windowLeft = ffsi.bounds.left;
            outWindowInfo.windowTop = ffsi.bounds.top;
            outWindowInfo.windowScale = ffsi.freeFormScale;
        } else {
            final Activity activity = view.getAttachedActivity();
            if (activity == null) {
                return;
            }
            final MiuiEmbeddingWindowStub.EmbeddingScaleParameter ecp =
                    activity.getEmbeddingScaleParameter();
            // A scale of 1 keeps the defaults, including a corner of 0,0.
            if (ecp.scale == 1.0f) {
                return;
            }
            outWindowInfo.windowLeft = ecp.bounds.left;
            outWindowInfo.windowTop = ecp.bounds.top;
            outWindowInfo.windowScale = ecp.scale;
        }
    }

    /**
     * Intercepts when the view's mask has the bit for this gesture type: select 1, insert 2,
     * delete 4, remove space 8, join or split 16, select range 32, delete range 64, insert mode
     * 128. Example: mask 5 intercepts select and delete gestures.
     */
    public boolean needInterceptGesture(HandwritingGesture gesture, View view) {
        if (view == null) return false;
        int handwritingGesture = view.getDisabledGestures();
        // A mask of 0 means no gesture is disabled.
        if (handwritingGesture == 0) return false;
        boolean interceptGesture = false;
        if (gesture instanceof SelectGesture && (handwritingGesture
                & 1) == 1) {
            interceptGesture = true;
        } else if (gesture instanceof SelectRangeGesture && (handwritingGesture
                & 32) == 32) {
            interceptGesture = true;
        } else if (gesture instanceof DeleteGesture && (handwritingGesture
                & 4) == 4) {
            interceptGesture = true;
        } else if (gesture instanceof DeleteRangeGesture && (handwritingGesture
                & 64) == 64) {
            interceptGesture = true;
        } else if (gesture instanceof JoinOrSplitGesture && (handwritingGesture
                & 16) == 16) {
            interceptGesture = true;
        } else if (gesture instanceof RemoveSpaceGesture && (handwritingGesture
                & 8) == 8) {
            interceptGesture = true;
        } else if (gesture instanceof InsertModeGesture && (handwritingGesture
                & 128) == 128) {
            interceptGesture = true;
        } else if (gesture instanceof InsertGesture && (handwritingGesture
                & 2) == 2) {
            interceptGesture = true;
        }
        return interceptGesture;
    }

    /**
     * Window top-left corner in pixels and its scale, where 1.0 means no scaling.
     */
    private static final class WindowInfo {
        int windowLeft;
        int windowTop;
        float windowScale;
    }
}
