/*
 * Moves a single scroll position over time: startAnim sets the start state, computeScrollOffset is
 * then called once per frame to advance it, and getPosition reads the result. A fling decays its
 * velocity exponentially and switches to a spring if it crosses the min or max boundary. A start
 * that is too slow, or aimed away from the target, runs as a spring straight to the target. The
 * static getEndPosition predicts where a fling from a given velocity will stop.
 */
package com.miui.home.recents.util;

import android.view.animation.AnimationUtils;

import com.miui.home.launcher.MiuiHomeLog;

public class PhysicalScroller {

    /**
     * Spring stiffness applied to the offset from mEndPosition in the spring step.
     */
    private static final double TENSION = 1 * Math.pow(15.707963033882077, 2); // w^2
    private double mEndPosition;

    private double mCurrentPosition;
    private double mCurrentVelocity;
    private boolean mIsFinish;
    private long mLastTime;
    private int mState;
    private static final int FLING = 1;
    private static final int SPRING = 2;
    /**
     * Computed so that the exponential decay brings the velocity down to the minimum visible
     * velocity exactly at mEndPosition; -1 means no fling is possible.
     */
    private double mFriction;// 摩擦因子

    private double mMinEndPosition;
    private double mMaxEndPosition;

    public void startAnim(double startPos, double startVel, double endPos, double minEndPos, double maxEndPos) {
        mMaxEndPosition = maxEndPos;
        mMinEndPosition = minEndPos;
        mFriction = getFriction(startVel, startPos, endPos);
        mIsFinish = false;
        mLastTime = AnimationUtils.currentAnimationTimeMillis();
        mCurrentPosition = startPos;
        mCurrentVelocity = startVel;
        mEndPosition = endPos;
        // The -1 sentinel from getFriction skips the fling phase and springs directly to endPos.
        mState = mFriction == -1 ? SPRING : FLING;
        MiuiHomeLog.log("HorizontalRecentsScroller", "startAnim, startPos=" + startPos
                + ", endPos=" + endPos
                + ", vel=" + startVel
                + ", minEndPos=" + mMinEndPosition
                + ", maxEndPos=" + mMaxEndPosition
                + ", state=" + getStateName());
    }

    private String getStateName() {
        return mState != SPRING ? "fling" : "spring";
    }

    public static double getEndPosition(double startPos, double startVel) {
        return getEndPosition(startPos, startVel, getMinVisibleVelocity(), 1);
    }

    public boolean isFinish() {
        return mIsFinish;
    }

    public double getPosition() {
        return mCurrentPosition;
    }

    public void stopScroll() {
        mIsFinish = true;
    }

    /**
     * v(t) = v0 * e^(-4.2 * friction * t) with t in seconds; e.g. v0 = 3000, friction 0.7, 100 ms
     * gives about 3000 * e^(-0.294) ≈ 2235.
     */
    private static double getEndVelocity(double originalVel, double friction, double deltaTimeMillis) {
        return originalVel * Math.pow(Math.pow(Math.E, -4.2 * friction), deltaTimeMillis / 1000);
    }

    public boolean computeScrollOffset() {
        if (isFinish()) {
            return false;
        }
        long currentTime = AnimationUtils.currentAnimationTimeMillis();
        long deltaTimeMillis = Math.max(1, currentTime - mLastTime);// 果然，不能让deltaTimeMillis等于0，不然v(t+1)就永远等于v(t)
        mLastTime = currentTime;
        if (mState == FLING) {
            double nextVel = getEndVelocity(mCurrentVelocity, mFriction, deltaTimeMillis);
            // Ends the fling once it would move too slowly to see or is within 2 units of the
            // target, snapping to the target.
            if (Math.abs(nextVel) < getMinVisibleVelocity() || Math.abs(mCurrentPosition - mEndPosition) < 2) {
                // fling结束
                mCurrentPosition = mEndPosition;
                mIsFinish = true;
                return false;
            }
            double deltaDistance = getDistance(mCurrentVelocity, nextVel, deltaTimeMillis);
            mCurrentVelocity = nextVel;
            mCurrentPosition += deltaDistance;
            // Overshooting a boundary retargets to that boundary and lets the spring pull the
            // position back.
            if (mCurrentPosition > mMaxEndPosition || mCurrentPosition < mMinEndPosition) {
                // 越界后改为回弹到越过的那一侧边界
                mState = SPRING;
                mEndPosition = mCurrentPosition > mMaxEndPosition ? mMaxEndPosition : mMinEndPosition;
            }
        } else {
            // spring
            if (mCurrentPosition == mEndPosition) {
                mIsFinish = true;
                return false;
            }
            // Euler
            double a = TENSION * (mEndPosition - mCurrentPosition) - 31.415926067764154 * mCurrentVelocity;
            double nextVel = mCurrentVelocity + a * (deltaTimeMillis / 1000.0);
            // Velocity is updated first and the new velocity moves the position, which keeps the
            // step stable at frame-sized intervals.
            mCurrentPosition = mCurrentPosition + nextVel * deltaTimeMillis / 1000;
            mCurrentVelocity = nextVel;
            if (Math.abs(mCurrentPosition - mEndPosition) < 2) {
                mCurrentPosition = mEndPosition;
                mIsFinish = true;
                return false;
            }
            mIsFinish = mCurrentPosition == mEndPosition;
            return !mIsFinish;
        }
        return true;
    }

    public static double getEndPosition(double startPos, double startVel, double minVisibleVelocity, double friction) {
        // Must match the 1000 threshold in getFriction so predicted end positions agree with what
        // startAnim will animate.
        if (Math.abs(startVel) < 1000) {
            return startPos; // 取消小速度的fling
        }
        // Integrating the decay until speed reaches the minimum gives (v0 - vmin) / (4.2 *
        // friction); e.g. start 0, velocity 3000, min 45, friction 1 gives 2955 / 4.2 ≈ 703.6.
        return startPos + (startVel - (startVel * minVisibleVelocity < 0 ? -minVisibleVelocity : minVisibleVelocity)) / (friction * 4.2);
    }

    /**
     * 根据startVel、startPos和endPos推算出摩擦因子
     */
    private static double getFriction(double startVel, double startPos, double endPos) {
        return getFriction(startPos, endPos, startVel, getMinVisibleVelocity());
    }

    /**
     * 计算摩擦因子，速度过小或方向与位移相反时返回-1
     *@param initPos 初始的位置
     *@param finalPos 滑动的驻点
     *@param initVec 初始的速度
     *@param minVec 能接受的驻点的速度
     */
    private static double getFriction(double initPos, double finalPos, double initVec, double minVec) {
        if (Math.abs(initVec) < 1000) {
            return -1; // 速度过小，直接取消惯性滑动
        }
        // minVec takes the sign of initVec so the subtraction below always shrinks the speed.
        if (minVec * initVec < 0) {
            minVec = - minVec;// 方向和init保持一致
        }
        double distance = finalPos - initPos;

        // A target at the start or behind the throw direction cannot be reached by a decaying
        // fling.
        if (distance * initVec <= 0) {
            return -1;
        }
        // Inverse of getEndPosition: e.g. 0 to 1000 at velocity 3000 gives (3000 - 45) / 4200 ≈
        // 0.704.
        return (initVec - minVec) / (4.2 * distance);
    }

    /**
     * 用平均速度估算这段时间内的位移
     */
    private double getDistance(double originalVel, double endVel, double deltaTimeMillis) {
        return ((originalVel + endVel) / 2) * deltaTimeMillis / 1000;
    }

    private static double getMinVisibleVelocity() {
        return 45.0;
    }
}
