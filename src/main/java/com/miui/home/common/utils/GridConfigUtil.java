/*
 * Supplies icon scale factors per grid cell count and per-device side scales for an inner screen.
 * For cell count 4 the default scale is computed by linear interpolation between two
 * cell-width-relative sizes from ICON_SIZE_SCALE and checked against that range. Other counts use
 * fixed values, and any failed check falls back to 0.63.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.util.Pair;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.gridconfig.GridConfig;

import java.util.HashMap;

public class GridConfigUtil {

    /**
     * Maps cell count to a pair whose first element calDefaultScale reads as the scale at the
     * smallest size and whose second is the scale at the largest; every entry has first >= second,
     * which the range check in calDefaultScale relies on.
     */
    private static final HashMap<Integer, Pair<Float, Float>> ICON_SIZE_SCALE = new HashMap<>();

    static {
        ICON_SIZE_SCALE.put(0, new Pair<>(0.72f, 0.54f));
        ICON_SIZE_SCALE.put(3, new Pair<>(0.52f, 0.52f));
        ICON_SIZE_SCALE.put(4, new Pair<>(0.69f, 0.52f));
        ICON_SIZE_SCALE.put(5, new Pair<>(0.68f, 0.54f));
        ICON_SIZE_SCALE.put(8, new Pair<>(0.68f, 0.54f));
    }

    /**
     * Keyed by the exact deviceName string passed to getInnerScreenSideScale; unknown names get a
     * default pair.
     */
    private static final HashMap<String, Pair<Float, Float>> INNER_SCREEN_SIDE_SCALE = new HashMap<>();

    static {
        INNER_SCREEN_SIDE_SCALE.put("c7f993c51ecf1d101a005e64e94ddbf0", new Pair<>(0.0609103f, 0.1109134f));
        INNER_SCREEN_SIDE_SCALE.put("970a3145a0df5dc97e909223299d49b9", new Pair<>(0.0609103f, 0.1109134f));
        INNER_SCREEN_SIDE_SCALE.put("bef27466a245ce3ec692bd25409c2549", new Pair<>(0.0640642f, 0.1098947f));
    }

    public static Pair<Float, Float> getScaleScopeByCellCount(int cellCount) {
        Pair<Float, Float> range = ICON_SIZE_SCALE.get(cellCount);
        if (range == null) {
            // Unknown counts get (1, 1), and equal ends make calDefaultScale return 0.63.
            return new Pair<>(1.0f, 1.0f);
        }
        return range;
    }

    public static Pair<Float, Float> getInnerScreenSideScale(String deviceName) {
        Pair<Float, Float> range = INNER_SCREEN_SIDE_SCALE.get(deviceName);
        if (range == null) {
            return new Pair<>(0.05172414f, 0.1037037f);
        }
        return range;
    }

    private static float calDefaultScale(int cellCount) {
        GridConfig gridConfig = DeviceConfigs.getActiveGridConfig();
        if (gridConfig == null) {
            return 0.63f;
        }
        int cellWidth = DeviceConfigs.getCellWidth();
        if (cellWidth == 0) {
            return 0.63f;
        }
        Pair<Float, Float> scaleRange = getScaleScopeByCellCount(cellCount);
        float scaleOfSmallest = scaleRange.first;
        float scaleOfLargest = scaleRange.second;
        if (scaleOfSmallest == scaleOfLargest) {
            return 0.63f;
        }
        Context context = ContextProvider.INSTANCE.getAppContext();
        int defaultValue = context.getResources().getDimensionPixelSize(R.dimen.default_icon_size);
        // Example for count 4 (0.69, 0.52) with cellWidth 200 and default icon size 120: sLargest
        // is 104 and sSmallest is 138, so (120 - 104) * (0.17 / 34) + 0.52 = 0.60. If truncation
        // makes sSmallest equal sLargest, the float division yields Infinity or NaN.
        int sLargest = (int) (cellWidth * scaleOfLargest);
        int sSmallest = (int) (cellWidth * scaleOfSmallest);
        // linear interpolation of the default icon size between the two cell-relative sizes
        float resultScale = (defaultValue - sLargest) * ((scaleOfSmallest - scaleOfLargest) / (sSmallest - sLargest)) + scaleOfLargest;
        // NaN fails both comparisons, so it also gets 0.63; a result outside [largest, smallest]
        // is not clamped but replaced by 0.63.
        if (!(resultScale <= scaleOfSmallest && resultScale >= scaleOfLargest)) {
            return 0.63f;
        }
        return resultScale;
    }

    public static float getDefaultScaleByCellCount(int cellCount) {
        // Branch order matters: the operator check for 5 must come before the shared 5-or-8
        // branch, which would otherwise return 0.65.
        if (cellCount == 0) {
            return 0.68f;
        } else if (cellCount == 4) {
            return calDefaultScale(cellCount);
        } else if (OperatorGridUtils.is2LineOperators() && cellCount == 5) {
            return 0.60f;
        } else if (cellCount == 5 || cellCount == 8) {
            return 0.65f;
        } else {
            return 0.52f;
        }
    }
}
