/*
 * Mutable counter record for one package, with one int slot per fling type that FlingEventReporter
 * increments, reports and resets.
 */
package miui.hardware.input.overscroller;

import java.util.Arrays;

public class FlingInfo {
    /**
     * Sets the length of the counter array, so the only valid type indexes are 0 and 1.
     */
    public static final int MAX_EVENT_NUM = 2;

    public String mPkgName;
    public int[] mEventTimes;

    public FlingInfo(String pkgName) {
        mPkgName = pkgName;
        mEventTimes = new int[MAX_EVENT_NUM];
        Arrays.fill(mEventTimes, 0);
    }

    @Override
    public String toString() {
        return "FlingInfo{" +
                "pkgName='" + mPkgName + '\'' +
                ", times=" + Arrays.toString(mEventTimes) +
                '}';
    }

}
