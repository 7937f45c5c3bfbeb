/*
 * Static helpers for gadgets: fixed id lists, a private app directory for gadget files, and a
 * mapping from gadget id to a clock size string.
 */
package com.miui.home.common.utils;

import android.content.Context;

public class GadgetUtils {
    public static final Integer[] GADGET_ID_LIST = new Integer[]{12, 6, 8};
    public static final int[] ICON_STYLE_ID_LIST = new int[]{12};

    /**
     * getDir creates the directory if it does not exist, using the mode from DeviceConfigUtils.
     */
    public static String getGadgetDir(Context context) {
        return context.getDir("gadget", DeviceConfigUtils.TEMP_SHARE_MODE_FOR_WORLD_READABLE).getAbsolutePath();
    }

    /**
     * Ids 4 to 8 map to row-by-column size strings; any other id returns null, which callers must
     * handle.
     */
    public static String getClockTypeFromGadgetId(int gadgetId) {
        switch (gadgetId) {
            case 4:
                return "1x2";
            case 5:
                return "2x2";
            case 6:
                return "2x4";
            case 7:
                return "1x4";
            case 8:
                return "3x4";
            default:
                return null;
        }
    }

    public static boolean fullScreenWidth(int gadgetId) {
        return gadgetId == 2;
    }
}
