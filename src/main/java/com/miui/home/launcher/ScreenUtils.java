package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.miui.home.common.utils.PackageUtils;
import com.miui.home.launcher.common.ResultRunnable;

import java.util.ArrayList;

/**
 * Screen and package helpers of the launcher, on top of the shared ones.
 */
public class ScreenUtils extends com.miui.home.common.utils.ScreenUtils {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static boolean isAlreadyInstalled(String packageName, Context context) {
        return PackageUtils.isAlreadyInstalled(packageName, context);
    }

    /**
     * Checks on the launcher's worker thread whether the package is installed, then runs the
     * callback on the main thread with the answer as its result.
     */
    public static void asynIsAlreadyInstalled(String packageName, Context context, ResultRunnable<Boolean> callback) {
        Context app = context.getApplicationContext();
        new Handler(LauncherModel.getWorkerLooper()).post(() -> {
            callback.setResult(isAlreadyInstalled(packageName, app));
            MAIN.post(callback);
        });
    }

    /** The grid sizes the menu offers: each allowed column count with the current row count. */
    public static ArrayList<CharSequence> getScreenCellsSizeOptions(Launcher launcher) {
        ArrayList<CharSequence> options = new ArrayList<>();
        for (int x = DeviceConfig.getCellCountXMin(); x <= DeviceConfig.getCellCountXMax(); x++) {
            options.add(DeviceConfig.getCellSizeVal(x, DeviceConfig.getCellCountY()));
        }
        return options;
    }
}
