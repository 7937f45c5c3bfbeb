/*
 * Maps an NR RSRP reading to a signal level from 0 to 5. Some Japanese carrier customizations hand
 * off to an operator-specific rule that also uses SINR. Otherwise RSRP is compared against five
 * customized thresholds, from strongest down.
 */
package android.telephony;

import android.os.Build;
import android.os.PersistableBundle;

public final class MiuiCellSignalStrengthNr {
    public static int updateLevel(PersistableBundle cc, ServiceState ss, int rsrp) {
        // Passes SINR as 0; SINR is used only on the Japanese operator paths.
        return updateLevel(cc, ss, rsrp, 0);
    }

    public static int updateLevel(PersistableBundle cc, ServiceState ss, int rsrp, int sinr) {
        // For this customization only the listed device models use the operator rule; other models
        // fall through to the later checks.
        if (miui.telephony.TelephonyManager.isCustForJpKd()) {
            if ("XIG02".equals(Build.DEVICE) || "XIG03".equals(Build.DEVICE)
                    || "XIG04".equals(Build.DEVICE) || "XIG05".equals(Build.DEVICE)
                    || "XIG06".equals(Build.DEVICE) || "XIG07".equals(Build.DEVICE)) {
                return MiuiCellSignalStrength.updateLevelForJpOperator(rsrp, sinr);
            }
        }
        if (miui.telephony.TelephonyManager.isCustForJpSb()) {
            return MiuiCellSignalStrength.updateLevelForJpOperator(rsrp, sinr);
        }
        if ("jp_rk".equals(miui.telephony.TelephonyManager.CUSTOMIZED_REGION)) {
            return MiuiCellSignalStrength.updateLevelForJpOperator(rsrp, sinr);
        }
        // MIUI uses five signal levels (0..5) rather than the framework's four
        int[] rsrpThresholds = MiuiCellSignalStrength.getCustomedRsrpThresholds();
        // Checked first because the unavailable sentinel is Integer.MAX_VALUE and would otherwise
        // reach level 5.
        if (rsrp == CellInfo.UNAVAILABLE) {
            return 0;
        } else if (rsrp >= rsrpThresholds[4]) {
            return 5;
        } else if (rsrp >= rsrpThresholds[3]) {
            return 4;
        } else if (rsrp >= rsrpThresholds[2]) {
            return 3;
        } else if (rsrp >= rsrpThresholds[1]) {
            return 2;
        } else if (rsrp >= rsrpThresholds[0]) {
            return 1;
        } else {
            return 0;
        }
    }
}
