/*
 * Reads the device computility version and level once and caches them. A level outside 1 to 6 is
 * logged and clears the initialized flag. Reads before a successful initialize log a warning but
 * still return the cached value, which is 0 if initialize never ran.
 */
package com.miui.home.launcher.common;

import android.util.Log;

import java.io.PrintWriter;

import miuix.device.DeviceUtils;

public class ComputilityLevelUtils {
    private static int sComputilityVersion;
    private static int sComputilityLevel;
    /**
     * The flag is volatile so other threads see it once it is set. It is false again after an
     * invalid level.
     */
    private static volatile boolean sInitialized;

    public static void initialize() {
        if (sInitialized) return;
        sComputilityVersion = DeviceUtils.getComputilityVersion();
        sComputilityLevel = DeviceUtils.getComputilityLevel();
        sInitialized = true;
        // An out-of-range level resets the flag, so the next initialize call fetches the values
        // again.
        if (checkLevelIsError()) {
            handleLevelError();
        }
    }

    private static boolean checkLevelIsError() {
        return sComputilityLevel < 1 || sComputilityLevel > 6;
    }

    private static void handleLevelError() {
        Log.i("ComputilityLevelUtils" , "The ComputilityLevel value is invalid: " + sComputilityLevel);
        sInitialized = false;
    }

    /**
     * This never blocks and never throws. When not initialized it only logs, then returns the
     * cached value anyway.
     */
    public static int getComputilityLevel() {
        checkInitialized();
        return sComputilityLevel;
    }

    private static void checkInitialized() {
        if (!sInitialized) {
            handleNotInitialized();
        } else if (checkLevelIsError()) {
            handleLevelError();
        }
    }

    private static void handleNotInitialized() {
        Log.i("ComputilityLevelUtils" , "ComputilityLevelUtils must be initialized first");
    }

    /**
     * The values are printed even when uninitialized or invalid; checkInitialized only adds log
     * lines.
     */
    public static void dump(String prefix, PrintWriter printWriter) {
        checkInitialized();
        printWriter.print(prefix);
        printWriter.print("ComputilityLevelUtils");
        printWriter.print(" sComputilityVersion:");
        printWriter.print(sComputilityVersion);
        printWriter.print(" sComputilityLevel:");
        printWriter.print(sComputilityLevel);
        printWriter.println();
    }
}
