/*
 * Smooths a reported progress fraction into a displayed one. setProgress records the real fraction
 * and a timestamp, and a self-rescheduling runnable recomputes a virtual fraction every 300 ms
 * from the gap and the elapsed time, reporting it through the callback. The callback also owns
 * scheduling, so the helper needs no timer of its own. A zero timestamp marks the closed state:
 * the first setProgress after close starts the loop, and close resets every value and unschedules
 * it. showSuccess and prepareToFinish drive the display to 1 and then run a completion action.
 */
package com.miui.mishare.app.rom.util;

import android.util.Log;

/**
 * 优化进度条问题。协同几个方面处理问题：
 * 1. 动态调变进度条增减速度
 * 2. 做添加随时间衰减的滞后惩罚
 */
public class OptimizedProgressHelper {
    private static final String TAG = "OptimizedProgressHelper";
    private static final int OUTSIDE_REFRESH_CYCLE = 500;
    public static final int REFRESH_CYCLE = 300;
    /**
     * Increments below this while the virtual value trails the actual one snap it straight to the
     * actual value, so the bar does not creep.
     */
    private static final float MIN_CHANGE = 0.1f;

    private final ProgressCallback mCallback;
    private float mActualProgress = 0;
    private float mVirtualProgress = 0;
    /**
     * Zero doubles as the closed flag checked by isClosed.
     */
    private long mLastUpdateTime = 0;
    private long mTotal = 0;

    private double progressScale = 0.6f; // 速度的缩放系数
    private double progressDecayRate = 2.0; // 进度对速度的影响速度
    private double timeDecayExponent = 0.5; // 时间影响速度的衰减速度,与lastUpdateTime相关
    private double lagPenaltyWeight = 100.0; // 越大增长越快
    private double tMax = 2500.0; // 衰减完全所需的最大时间（毫秒）
    private final UpdateRunnable mUpdatedRunnable = new UpdateRunnable();

    private class UpdateRunnable implements Runnable {
        boolean mFirstUpdate = true;

        public void setFirstUpdate(boolean firstUpdate) {
            mFirstUpdate = firstUpdate;
        }

        @Override
        public void run() {
            float oldProgress = mVirtualProgress;
            final float progress = calculateVirtualProgress();
            boolean finish = isVirtualFinish();
            // The first run after a reset reports even an unchanged value, so the callback always
            // receives an initial update.
            if (mFirstUpdate || oldProgress != progress) {
                mFirstUpdate = false;
                Log.i(TAG, "update:" + progress + ", " + mActualProgress + ",finish=" + finish);
                mCallback.onProgressUpdated(progress, mTotal, finish);
            }

            // Once the actual value reaches 1 the loop stops after this run, so the virtual value
            // may stop short of 1 until showSuccess forces it.
            if (!isActualFinish() && !isClosed()) {
                mCallback.scheduleDelay(this, REFRESH_CYCLE);
            }
        }
    }


    public interface ProgressCallback {
        void onProgressUpdated(float progress, long total, boolean finish);
        void scheduleDelay(Runnable runnable, int timeInMilliSecond);
        void unSchedule(Runnable runnable);
    }

    public OptimizedProgressHelper(ProgressCallback callback) {
        mCallback = callback;
    }

    /**
     * 准备完结进度条，进度满了之后需要调用此逻辑
     * 满100%结束，执行onOver
     *
     * @param success 执行的结果是否成功，true会谈动画100%结束，false无动画直接结束
     * @param onOver 动画结束回调
     */
    public void prepareToFinish(boolean success, Runnable onOver) {
        if (success) {
            showSuccess(onOver);
        } else {
            close();
            onOver.run();
        }
    }

    /**
     * 显示成功后的进度条动画
     */
    public void showSuccess(Runnable onOver) {
        if (isVirtualFinish()) {
            close();
            onOver.run();
            return;
        }
        Log.i(TAG, "showSuccess| virtualProgress=" + mVirtualProgress + ", actualProgress=" + mActualProgress);
        // If the actual value is not yet 1, it is set to 1; this also restarts the loop when the
        // helper was closed.
        if (!isActualFinish()) {
            setProgress(1, mTotal);
        }
        // Gives the loop one refresh cycle to reach 1; if it has not, the value is forced to 1 and
        // reported as finished before closing.
        mCallback.scheduleDelay(() -> {
            if (!isVirtualFinish()) {
                mVirtualProgress = 1;
                Log.i(TAG, "showSuccess| force virtual finish");
                mCallback.onProgressUpdated(1, mTotal, true);
            }
            close();
            onOver.run();
        }, REFRESH_CYCLE);
    }

    private boolean isActualFinish() {
        return mActualProgress == 1;
    }

    private boolean isVirtualFinish() {
        return mActualProgress == 1 && mVirtualProgress == mActualProgress;
    }

    public void close() {
        // close is a no-op when already closed, so calling it again does not log or unschedule
        // twice.
        if (isClosed()) {
            return;
        }
        Log.i(TAG, "close|ActualProgress=" + mActualProgress + ", VirtualProgress=" + mVirtualProgress);
        mVirtualProgress = 0;
        mActualProgress = 0;
        mLastUpdateTime = 0;
        mCallback.unSchedule(mUpdatedRunnable);
    }

    private boolean isClosed() {
        return mLastUpdateTime == 0;
    }

    /**
     * 设置实际的进度条
     *
     * @param percent 百分比,范围（0～1）
     */
    public void setProgress(float percent, long total) {
        boolean needReset = isClosed();
        // Decreases are ignored, so the actual value only moves forward until close resets it.
        if (percent < mActualProgress) {
            Log.i(TAG, "setProgress| illegal progress:percent=" + percent + ", actual=" + mActualProgress);
            return;
        }
        // The timestamp changes only on a real change or a restart, so timeDiff measures time
        // since the last actual change and repeated equal values do not reset the time decay.
        if (percent != mActualProgress || needReset) {
            mLastUpdateTime = System.currentTimeMillis();
        }
        mTotal = total;
        mActualProgress = percent;
        // needReset was read before the timestamp was set; any pending run is removed before
        // scheduling one immediately, so only one loop runs.
        if (needReset) {
            mCallback.unSchedule(mUpdatedRunnable);
            // 初始化虚拟进度条及速度
            mUpdatedRunnable.setFirstUpdate(true);
            mCallback.scheduleDelay(mUpdatedRunnable, 0);
        }
    }

    private float calculateVirtualProgress() {
        float actualProgress = mActualProgress;
        long timeDiff = System.currentTimeMillis() - mLastUpdateTime;
        float progressIncrement = calculateProgressIncrement(actualProgress, mVirtualProgress, timeDiff);
        Log.i(TAG, "progressIncrement=" + progressIncrement);
        // Example: actual 0.5, virtual 0.2, increment 0.18 gives 0.38; next the gap is 0.12, the
        // increment is about 0.072, below MIN_CHANGE, so virtual snaps to 0.5.
        mVirtualProgress = progressIncrement < MIN_CHANGE && mVirtualProgress < actualProgress ? actualProgress : Math.min(mVirtualProgress + progressIncrement, 1);
        return mVirtualProgress;
    }

    /**
     * Example: actual 0.5, virtual 0.2, timeDiff 0 gives speed 0.3, no penalty and exponent 0, so
     * 0.6 × 0.3 = 0.18; at timeDiff 2500 the divisor is sqrt(1 + 2 × 0.8) ≈ 1.61, giving about
     * 0.112. The penalty applies only when the virtual value is ahead, turning the negative gap
     * into a positive one that fades to zero after tMax.
     */
    public float calculateProgressIncrement(double actualProgress, double virtualProgress, long timeDiff) {
        double speed = actualProgress - virtualProgress;
        // 计算时间系数tFactor，时间越长，tFactor越接近0，用于惩罚作用的逐渐消失
        double tFactor = 1 - Math.min(1, timeDiff / tMax);
        // 计算惩罚项
        double penalty = lagPenaltyWeight * Math.max(0, -speed) * tFactor;
        // 调整后的速度，加上惩罚项
        double adjustedSpeed = speed + penalty;
        // 动态衰减速度，根据当前虚拟进度和时间进行调整
        double dynamicSpeed = progressScale * adjustedSpeed / Math.pow(1 + progressDecayRate * (1 - virtualProgress), timeDecayExponent * timeDiff / tMax);
        return (float) Math.min(dynamicSpeed, 1);
    }
}
