/*
 * Passes an app-compatibility launch's arguments across a process boundary through three
 * environment variables, then hands off to a native call. execZygoteCompatible joins the remaining
 * arguments and the disabled change IDs with ':' and stores them with the target SDK version
 * before calling the native method. getCompatArgs later reads the same three names back, splits
 * them, and removes them from the environment. needStartAppCompatible decides from the argument
 * list whether this path applies.
 */
package com.android.internal.os;

import android.os.Build;
import android.system.ErrnoException;
import android.system.Os;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/**
 * @hide
 */
public class AppCompatEngineImpl extends AppCompatEngineStub {
    public static final String TAG = "AppCompatEngineImpl";

    @Override
    void execZygoteCompatible(String niceName, boolean is64Bit, CompatArgs compatArgs) {
        // Nothing is written for a null or empty argument array, so getCompatArgs sees no
        // "remain-args" value and returns null.
        if (compatArgs.argv != null) {
            int remainArgsLen = compatArgs.argv.length;
            if (remainArgsLen > 0) {
                // Joins with ':' so getCompatArgs can split the string back apart; for example
                // {"--a", "--b", "--c"} becomes "--a:--b:--c".
                String remainArgs = compatArgs.argv[0];
                for (int i = 1; i < remainArgsLen; i++) {
                    remainArgs += ":";
                    remainArgs += compatArgs.argv[i];
                }
                try {
                    // Each setenv failure is only logged, so the native call below still runs with
                    // whatever variables were set.
                    Os.setenv("remain-args", remainArgs, true);
                } catch (ErrnoException e) {
                    Log.e(TAG, "setenv remain-args failed!!!", e);
                }
            }
        }

        try {
            // Always written, even when there are no arguments.
            Os.setenv("target-sdk-version", String.valueOf(compatArgs.targetSdkVersion), true);
        } catch (ErrnoException e) {
            Log.e(TAG, "setenv target-sdk-version failed!!!", e);
        }

        if (compatArgs.disabledCompatChanges != null) {
            int disabledCompatChangesLen = compatArgs.disabledCompatChanges.length;
            if (disabledCompatChangesLen > 0) {
                // Change IDs are longs rendered in decimal; {5, 12} becomes "5:12", which
                // getCompatArgs parses back with Long.parseLong.
                String disabledCompatChanges = String.valueOf(compatArgs.disabledCompatChanges[0]);
                for (int i = 1; i < disabledCompatChangesLen; i++) {
                    disabledCompatChanges += ":";
                    disabledCompatChanges += compatArgs.disabledCompatChanges[i];
                }
                try {
                    Os.setenv("disabled-compat-changes", disabledCompatChanges, true);
                } catch (ErrnoException e) {
                    Log.e(TAG, "setenv disabled-compat-changes failed!!!", e);
                }
            }
        }
        // Runs only after all three variables are set. The native call receives just the name and
        // bitness.
        AppCompatEngineNative.nativeExecZygoteCompatible(niceName, is64Bit);
    }

    @Override
    CompatArgs getCompatArgs() {
        // A missing "remain-args" variable means no compatible launch is pending. In that case
        // null is returned before the other two variables are parsed or cleared.
        String targetSdkVersionStr = System.getenv("target-sdk-version");
        String disabledCompatChangesStr = System.getenv("disabled-compat-changes");
        String argvStr = System.getenv("remain-args");
        if (TextUtils.isEmpty(argvStr)) {
            return null;
        }

        // Falls back to the device's own SDK level when no target version was recorded. A
        // non-numeric value throws NumberFormatException before the variables are cleared.
        int targetSdkVersion = Build.VERSION.SDK_INT;
        if (!TextUtils.isEmpty(targetSdkVersionStr)) {
            targetSdkVersion = Integer.parseInt(targetSdkVersionStr);
        }

        long[] disabledCompatChanges = null;
        if (!TextUtils.isEmpty(disabledCompatChangesStr)) {
            String[] split = disabledCompatChangesStr.split(":");
            disabledCompatChanges = Arrays.stream(split).mapToLong(Long::parseLong).toArray();
        }

        // Splitting only yields the original elements when no argument itself contained ':'.
        String[] argv = argvStr.split(":");
        // Cleared only after every value has been parsed, so the same arguments are consumed once
        // per process.
        clearCompatArgs();
        return new CompatArgs(targetSdkVersion, disabledCompatChanges, argv);
    }

    private void clearCompatArgs() {
        try {
            // The three unsets share one try, so a failure on one skips the ones after it.
            Os.unsetenv("target-sdk-version");
            Os.unsetenv("disabled-compat-changes");
            Os.unsetenv("remain-args");
        } catch (ErrnoException e) {
            Log.e(TAG, "unsetenv failed!!!", e);
        }
    }

    @Override
    boolean needStartAppCompatible(String[] remainArgs) {
        boolean isAppCompatibleService = false;
        for (int i = 0; i < remainArgs.length; i++) {
            if (remainArgs[i].equals("--set-compatible-true")) {
                isAppCompatibleService = true;
                break;
            }
        }
        return isAppCompatibleService;
    }
}
