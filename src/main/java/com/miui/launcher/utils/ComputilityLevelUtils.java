/*
 * Caches the computility version and level read from DeviceUtils and hands them out through static
 * getters. initialize reads them once; a level outside 1..6 is logged and marks the cache as
 * uninitialized, so the next initialize call reads again. The getters never fail: before a
 * successful initialize they log and return whatever is stored, which is 0 if nothing was read.
 */
package com.miui.launcher.utils;

import android.util.Log;

import java.io.PrintWriter;

import miuix.device.DeviceUtils;

public class ComputilityLevelUtils {

    private static final String TAG = "ComputilityLevelUtils";

    private static int sComputilityVersion;
    private static int sComputilityLevel;
    /**
     * Volatile, so a reader on another thread sees the flag once initialize sets it.
     */
    private static volatile boolean sInitialized = false;

    public static void initialize() {
        if (sInitialized) return;

        sComputilityVersion = DeviceUtils.getComputilityVersion();
        sComputilityLevel = DeviceUtils.getComputilityLevel();

        sInitialized = true;

        if (checkLevelIsError()) {
            handleLevelError();
        }
    }

    private static boolean checkLevelIsError() {
        // Valid levels are 1 through 6 inclusive; -1, 0 and 7 are all errors.
        return sComputilityLevel < 1 || sComputilityLevel > 6;
    }

    private static void handleLevelError() {
        Log.i(TAG, "The ComputilityLevel value is invalid: " + sComputilityLevel);
        sInitialized = false;
    }

    public static int getComputilityVersion() {
        checkInitialized();
        return sComputilityVersion;
    }

    public static int getComputilityLevel() {
        checkInitialized();
        return sComputilityLevel;
    }

    /**
     * Checks the range again on each read, so an out-of-range value clears the flag again.
     */
    private static void checkInitialized() {
        if (!sInitialized) {
            handleNotInitialized();
        } else {
            if (checkLevelIsError()) {
                handleLevelError();
            }
        }
    }

    private static void handleNotInitialized() {
        Log.i(TAG, "ComputilityLevelUtils must be initialized first");
    }

    public static void dump(String prefix, PrintWriter writer) {
        checkInitialized();
        writer.print(prefix);
        writer.print(TAG);
        writer.print(" sComputilityVersion:");
        writer.print(sComputilityVersion);
        writer.print(" sComputilityLevel:");
        writer.print(sComputilityLevel);
        writer.println();
    }
}
