/*
 * A mutable holder of per-package transaction figures (balance, tag, delta, counts and total time)
 * that a caller fills through the constructor and can render as a single debug string.
 */
package com.miui.whetstone;

public class TransactionData {

    public String mPackageName;  //null
    public long mCurrentBalance;  //0
    public String mTag;  //null
    public long mDelta = 0;
    public long mCtp = 0;
    public int mCount = 0;
    public int mControllerCount = 0;
    public long mTotalTime = 0;

    /**
     * Copies each argument straight into its field with no checks, so null strings and negative
     * numbers are stored as given.
     */
    public TransactionData(String packageName, long currentBalance, String tag, long delta, long ctp, int count, int controllerCount, long totalTime) {
        this.mPackageName = packageName;
        this.mCurrentBalance = currentBalance;
        this.mTag = tag;
        this.mDelta = delta;
        this.mCtp = ctp;
        this.mCount = count;
        this.mControllerCount = controllerCount;
        this.mTotalTime = totalTime;
    }

    public String toString() {
        // String fields are wrapped in single quotes, so a null package name prints as 'null'.
        return "TransactionData{mPackageName='" + this.mPackageName + "', mCurrentBalance=" + this.mCurrentBalance + ", mTag='" + this.mTag + "', mDelta=" + this.mDelta + ", mCtp=" + this.mCtp + ", mCount=" + this.mCount + ", mControllerCount=" + this.mControllerCount + ", mTotalTime=" + this.mTotalTime + '}';
    }
}
