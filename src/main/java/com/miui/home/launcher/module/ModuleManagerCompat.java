/*
 * Tracks external modules by package name as they are loaded through the platform `ModuleManager`.
 * `loadModules` marks each package as processing, then asks the manager to load them. The listener
 * that the private constructor registers on the single instance then records success or failure,
 * reports it to analytics and posts a `ModuleLoadMessage` on the event bus. `isModuleLoadSuccess`
 * reads the same status map. Once loading finishes, on Android versions before P the launcher's
 * own dex entries are sorted ahead of the others.
 */
package com.miui.home.launcher.module;

import android.os.Build;
import android.util.Log;

import com.miui.home.launcher.AnalyticalDataCollector;
import com.miui.home.launcher.Application;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.Arrays;
import java.util.concurrent.ConcurrentHashMap;

import miui.module.ModuleManager;

public class ModuleManagerCompat {
    /**
     * Holds each package's latest status. A package never passed to `loadModules` has no entry
     * here.
     */
    private final ConcurrentHashMap<String, Status> mModuleStatusMap = new ConcurrentHashMap<>();

    public static ModuleManagerCompat getInstance() {
        return Holder.sInstance;
    }

    private ModuleManagerCompat() {
        // If the listener can't be registered, the error is only logged and the instance is still
        // built. Packages then keep `LOAD_PROCESSING` after `loadModules`.
        try {
            ModuleManager.getInstance().setModuleLoadListener(new ModuleManager.ModuleLoadListener() {
                @Override
                public void onLoadSuccess(String packageName, String moduleVersion) {
                    Log.d("Launcher.ModuleManager", "onLoadSuccess:" + packageName);
                    mModuleStatusMap.put(packageName, Status.LOAD_SUCCESS);
                    // The success path passes -1 as the fail reason.
                    AnalyticalDataCollector.trackModuleLoad(packageName, true, -1);
                    AsyncTaskExecutorHelper.getEventBus().post(new ModuleLoadMessage(packageName, true));

                }

                @Override
                public void onLoadFinish() {
                    makeMiuiHomeLoadClassFirst(Application.getInstance());
                }

                @Override
                public void onLoadFail(String packageName, int failReason) {
                    Log.d("Launcher.ModuleManager", "onLoadFail:" + packageName + "," + failReason);
                    mModuleStatusMap.put(packageName, Status.LOAD_FAILED);
                    AnalyticalDataCollector.trackModuleLoad(packageName, false, failReason);
                    AsyncTaskExecutorHelper.getEventBus().post(new ModuleLoadMessage(packageName, false));
                }
            });
        } catch (Exception e) {
            Log.w("Launcher.ModuleManager", "ModuleManagerCompat", e);
        }
    }

    public void loadModules(String... packageNames) {
        // Null or empty input returns early, so no status entries are added.
        if (packageNames == null || packageNames.length < 1) {
            return;
        }
        for (String packageName : packageNames) {
            // Each status is set before the manager call, so an entry exists even if that call
            // throws. A later success or fail callback overwrites it.
            mModuleStatusMap.put(packageName, Status.LOAD_PROCESSING);
        }
        try {
            ModuleManager.getInstance().loadModules(packageNames);
        } catch (Exception e) {
            Log.w("Launcher.ModuleManager", "loadModules", e);
        }
    }

    // Moves the launcher's own dex elements to the front of the class loader's lookup path.
    private void makeMiuiHomeLoadClassFirst(android.app.Application context) {
        // On P and later nothing is reordered; only the class loader is logged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            Object dexPathList = ClassLoaderCompat.getDexPathList(context.getClassLoader());
            if (dexPathList != null) {
                Object[] element = DexPathListCompat.getDexElements(dexPathList);
                if (element != null) {
                    Log.d("Launcher.ModuleManager", "before:" + Arrays.toString(element));

                    String miuiHomeApkPath = context.getApplicationInfo().sourceDir;

                    // Sorts elements whose string form contains the APK path ahead of the rest.
                    // `Arrays.sort` on objects is stable, so elements the comparator ranks equal
                    // keep their relative order.
                    Arrays.sort(element, (o1, o2) -> {
                        if (o1.toString().contains(miuiHomeApkPath))
                            return -1;

                        if (o2.toString().contains(miuiHomeApkPath))
                            return 1;

                        return 0;
                    });

                    Log.d("Launcher.ModuleManager", "after:" + Arrays.toString(element));
                } else {
                    Log.d("Launcher.ModuleManager", "element is null");
                }
            } else {
                Log.d("Launcher.ModuleManager", "dexPathList is null");
            }
        }

        Log.d("Launcher.ModuleManager", "classLoader:" + context.getClassLoader());
    }

    public boolean isModuleLoadSuccess(String packageName) {
        // A missing entry yields null, and `LOAD_PROCESSING` or `LOAD_FAILED` also give false.
        // Only a recorded success returns true.
        return mModuleStatusMap.get(packageName) == Status.LOAD_SUCCESS;
    }

    /**
     * The JVM initializes this holder on the first `getInstance` call. That is when the listener
     * gets registered.
     */
    private static class Holder {
        private static final ModuleManagerCompat sInstance = new ModuleManagerCompat();
    }


    private enum Status {
        LOAD_PROCESSING,
        LOAD_SUCCESS,
        LOAD_FAILED
    }
}
