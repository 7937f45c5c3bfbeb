/*
 * Holds int codes for split-screen snap positions. Values 0 to 4 are shared between the SNAP_TO_2_
 * names and the shorter two-part names, so a stored value doesn't tell which name produced it. The
 * special targets start at 10, above every ratio code.
 */
package com.android.wm.shell.common;

import androidx.annotation.IntDef;

public class SplitScreenConstants {

    /**
     * Only codes 0 to 7 are listed here. The shorter names and the codes 10 to 13 aren't included.
     */
    @IntDef({SNAP_TO_2_33_66, SNAP_TO_2_50_50, SNAP_TO_2_66_33, SNAP_TO_2_90_10, SNAP_TO_2_10_90,
        SNAP_TO_3_33_33_33, SNAP_TO_3_45_45_10, SNAP_TO_3_10_45_45})
    public @interface SnapPosition {
    }

    public static final int SNAP_TO_2_33_66 = 0;
    public static final int SNAP_TO_2_50_50 = 1;
    public static final int SNAP_TO_2_66_33 = 2;
    public static final int SNAP_TO_2_90_10 = 3;
    public static final int SNAP_TO_2_10_90 = 4;
    public static final int SNAP_TO_3_33_33_33 = 5;
    public static final int SNAP_TO_3_45_45_10 = 6;
    public static final int SNAP_TO_3_10_45_45 = 7;

    /**
     * These reuse codes 0 to 4, so for example SNAP_TO_50_50 equals SNAP_TO_2_50_50 (both 1).
     */
    public static final int SNAP_TO_30_70 = 0;
    public static final int SNAP_TO_50_50 = 1;
    public static final int SNAP_TO_70_30 = 2;
    public static final int SNAP_TO_90_10 = 3;
    public static final int SNAP_TO_10_90 = 4;

    /**
     * Kept at 10 or above so they never clash with the ratio codes 0 to 7.
     */
    public static final int SNAP_TO_NONE = 10;
    public static final int SNAP_TO_START_AND_DISMISS = 11;
    public static final int SNAP_TO_END_AND_DISMISS = 12;
    public static final int SNAP_TO_MINIMIZE = 13;
}
