package miui.mihome.os;

import android.os.Build;

/**
 * The device's identity as the reports name it.
 */
public class DeviceInfo {
    public static final String MODEL = Build.MODEL;

    private DeviceInfo() {
    }
}
