package android.telephony;

import android.os.PersistableBundle;

/** Stand-in for the OS signal level rules: 5G cells use the OS's five-level scale, others keep the framework's level. */
public class MiuiSignalStrengthStub {

    public static int updateLevel(PersistableBundle cc, ServiceState ss, CellSignalStrength css) {
        if (css instanceof CellSignalStrengthNr) {
            return MiuiCellSignalStrengthNr.updateLevel(cc, ss, ((CellSignalStrengthNr) css).getSsRsrp(),
                    ((CellSignalStrengthNr) css).getSsSinr());
        }
        return css.getLevel();
    }
}
