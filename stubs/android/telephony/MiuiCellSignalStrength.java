package android.telephony;

import miui.util.FeatureParser;

/** Stand-in for the OS's five-level signal strength rules. */
public final class MiuiCellSignalStrength {
    /** Default rsrp lower bounds (dBm) of levels 1 to 5. */
    private static final int[] DEFAULT_RSRP_THRESHOLDS = {-125, -115, -105, -95, -85};
    /** Rsrp (dBm) and sinr (dB) lower bounds of levels 1 to 5 on Japanese operators. */
    private static final int[] JP_RSRP_THRESHOLDS = {-124, -118, -112, -106, -100};
    private static final int[] JP_SINR_THRESHOLDS = {-5, 0, 5, 10, 15};

    private MiuiCellSignalStrength() {
    }

    /**
     * The rsrp lower bounds of levels 1 to 5: the device's "nr_rsrp_thresholds" feature when it
     * names five values, else the defaults.
     */
    public static int[] getCustomedRsrpThresholds() {
        String[] values = FeatureParser.getStringArray("nr_rsrp_thresholds");
        if (values != null && values.length == DEFAULT_RSRP_THRESHOLDS.length) {
            try {
                int[] thresholds = new int[values.length];
                for (int i = 0; i < values.length; i++) {
                    thresholds[i] = Integer.parseInt(values[i].trim());
                }
                return thresholds;
            } catch (NumberFormatException e) {
                // falls back to the defaults
            }
        }
        return DEFAULT_RSRP_THRESHOLDS.clone();
    }

    /** The level (0 to 5) on Japanese operators: the lower of the rsrp and the sinr level. */
    public static int updateLevelForJpOperator(int rsrp, int sinr) {
        if (rsrp == CellInfo.UNAVAILABLE) {
            return 0;
        }
        return Math.min(level(rsrp, JP_RSRP_THRESHOLDS), level(sinr, JP_SINR_THRESHOLDS));
    }

    private static int level(int value, int[] thresholds) {
        int level = 0;
        while (level < thresholds.length && value >= thresholds[level]) {
            level++;
        }
        return level;
    }
}
