package miui.mqsas.sdk;

import android.os.Debug;

import java.io.IOException;

/** Stand-in for the OS's cropped heap dump: writes a full heap dump, since no cropper is here. */
public class MiuiHprofCrop {
    private MiuiHprofCrop() {
    }

    public static void dumpHprofData(String fileName, boolean crop) throws IOException {
        Debug.dumpHprofData(fileName);
    }
}
