/*
 * Manages one shared color layer that dims launcher surfaces. The layer is created under a given
 * parent surface, then dim sets its alpha and stacks it just above or below another surface, with
 * a lock guarding the layer across these calls. When dimming drops to zero on a layer made under
 * another parent, the layer is moved back under the launcher's root surface. When dimming is
 * unsupported, creation removes any layer and dim does nothing.
 */
package com.miui.home.recents;

import android.util.Log;

import com.android.systemui.shared.recents.system.SurfaceControlCompat;
import com.android.systemui.shared.recents.system.SurfaceControlUtils;
import com.android.systemui.shared.recents.system.TransactionCompat;
import com.miui.home.common.MiuiHomeLog;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.DeviceConfig;

public class DimLayer {
    private static final String TAG = "DimLayer";
    private static final DimLayer sInstance = new DimLayer();
    private SurfaceControlCompat mDimLayer;
    private float mCurrentAlpha;
    private TransactionCompat mTransaction = new TransactionCompat();
    private boolean mIsSupportDim = false;
    private final Object mLock = new Object();
    /**
     * True while the layer lives under a parent other than the launcher root, telling
     * reparentToLauncher to move it once dimming ends.
     */
    private boolean mIsNeedReparent;

    private DimLayer() {
    }

    public static DimLayer getInstance() {
        return sInstance;
    }

    private boolean isSupportDim() {
        boolean isSupportDim = mIsSupportDim && !DeviceConfig.isInMultiWindowModeCompatAndroidT();
        return isSupportDim;
    }

    public void createDimLayer() {
        if (!isSupportDim()) {
            removeDimLayer();
            return;
        }
        if (Application.getLauncher() == null) {
            return;
        }

        createDimLayer(SurfaceControlUtils.getSurfaceControlCompat(Application.getLauncher().getRootView()));
        // Cleared after the overload sets it, because this layer already sits under the launcher
        // root.
        mIsNeedReparent = false;
    }

    public void createDimLayer(SurfaceControlCompat surfaceControlCompat) {
        if (!isSupportDim()) {
            removeDimLayer();
            return;
        }
        synchronized (mLock) {
            // Any old layer is removed first; if that removal throws, the old layer stays and no
            // new one is created.
            if (mDimLayer != null) {
                removeDimLayer();
            }
            if (mDimLayer == null) {
                mDimLayer = SurfaceControlUtils.getColorLayer("Launcher Dim", surfaceControlCompat);
                Log.w(TAG, "createDimLayer");
                mIsNeedReparent = true;
            }
        }
    }

    public void removeDimLayer() {
        synchronized (mLock) {
            try {
                if (mDimLayer != null) {
                    mTransaction.remove(mDimLayer);
                    mTransaction.apply();
                    mDimLayer = null;
                    Log.w(TAG, "removeDimLayer");
                }
            } catch (Exception e) {
                Log.e(TAG, "removeDimLayer error", e);
            }
        }
    }

    public void dim(float alpha, SurfaceControlCompat relativeSurfaceControl, boolean isDimSelf) {
        if (!isSupportDim()) {
            return;
        }
        synchronized (mLock) {
            try {
                if (mDimLayer != null && mDimLayer.isValid()) {
                    // Alpha is clamped to 0..1 and then scaled by 0.7, so 0.5 shows at 0.35 and
                    // 1.4 at 0.7. Z-order +1 puts the layer above the relative surface when
                    // isDimSelf, and -1 puts it below.
                    mCurrentAlpha = Math.min(1.0f, Math.max(0.0f, alpha));
                    mTransaction.setAlpha(mDimLayer, mCurrentAlpha * 0.7f);
                    mTransaction.setRelativeLayer(mDimLayer, relativeSurfaceControl, isDimSelf ? 1 : -1);
                    if (mCurrentAlpha > 0f) {
                        mTransaction.show(mDimLayer);
                    } else {
                        mTransaction.hide(mDimLayer);
                        // Reparenting waits until the layer is hidden, that is, until the clamped
                        // alpha reaches 0.
                        reparentToLauncher();
                    }
                    mTransaction.setEarlyWakeup();
                    mTransaction.apply();
                    MiuiHomeLog.debug(TAG, "dim mCurrentAlpha="+mCurrentAlpha + "   isDimSelf=" + isDimSelf);
                }
            } catch (Exception e) {
                Log.e(TAG, "dim error", e);
            }
        }
    }

    private void reparentToLauncher() {
        if (!mIsNeedReparent) {
            return;
        }
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            return;
        }

        try {
            SurfaceControlCompat launcherSC = SurfaceControlUtils.getSurfaceControlCompat(launcher.getRootView());
            // The flag is cleared only after a successful apply, so a failed reparent is tried
            // again on the next zero-alpha dim.
            mTransaction.reparent(mDimLayer, launcherSC);
            mTransaction.apply();
            mIsNeedReparent = false;
        } catch (TransactionCompat.IllegalParamsException e) {
            e.printStackTrace();
        }
    }
}
