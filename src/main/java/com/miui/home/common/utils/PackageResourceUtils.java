/*
 * Lazily creates one shared holder of six package-name lists, each loaded from a string-array
 * resource through the app context from ContextProvider. The constructor fills every list once,
 * and each getter calls initializeList again, so a list still empty, for example after a load
 * error, is retried on the next access. Getters return read-only views of the synchronized backing
 * lists. getResourceFromId reads a single string resource.
 */
package com.miui.home.common.utils;

import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PackageResourceUtils {
    private static final String TAG = PackageResourceUtils.class.getSimpleName();
    /**
     * volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile PackageResourceUtils mInstance = null;

    private final List<String> mForceFastLaunchWhiteList;
    private final List<String> mBlackColorApps;
    private final List<String> mBlackColorAppsOfWarmStart;
    private final List<String> mUseForegroundClipPathPkgList;
    private final List<String> mNotUseAdaptiveIconPkgList;
    private final List<String> mNeedPauseAdvancedList;

    private PackageResourceUtils() {
        // Each list is wrapped by Collections.synchronizedList, so single add, addAll and read
        // calls from different threads see a consistent list.
        mForceFastLaunchWhiteList = Collections.synchronizedList(new ArrayList<>());
        mBlackColorApps = Collections.synchronizedList(new ArrayList<>());
        mBlackColorAppsOfWarmStart = Collections.synchronizedList(new ArrayList<>());
        mUseForegroundClipPathPkgList = Collections.synchronizedList(new ArrayList<>());
        mNotUseAdaptiveIconPkgList = Collections.synchronizedList(new ArrayList<>());
        mNeedPauseAdvancedList = Collections.synchronizedList(new ArrayList<>());
        initializeAllLists();
    }

    public static PackageResourceUtils getInstance() {
        if (mInstance == null) {
            synchronized (PackageResourceUtils.class) {
                if (mInstance == null) {
                    mInstance = new PackageResourceUtils();
                }
            }
        }
        return mInstance;
    }

    private void initializeAllLists() {
        initializeList(mForceFastLaunchWhiteList, R.array.force_fast_launch_white_list, "forceFastLaunchWhiteList");
        initializeList(mBlackColorApps, R.array.black_color_apps, "blackColorApps");
        initializeList(mBlackColorAppsOfWarmStart, R.array.black_color_apps_of_warm_start, "blackColorAppsOfWarmStart");
        initializeList(mUseForegroundClipPathPkgList, R.array.use_foreground_clip_path_pkgs, "useForegroundClipPathPkgList");
        initializeList(mNotUseAdaptiveIconPkgList, R.array.not_use_adaptive_icon_pkgs, "notUseAdaptiveIconPkgList");
        initializeList(mNeedPauseAdvancedList, R.array.need_pause_advanced_list, "needPauseAdvancedList");
    }

    /**
     * Loads only when the list is empty, so once loading has succeeded, repeated getter calls add
     * no duplicates. Any exception is logged with fieldName and leaves the list empty, to be
     * retried by the next getter call.
     */
    private void initializeList(List<String> list, int resourceId, String fieldName) {
        try {
            if (list.isEmpty()) {
                list.addAll(Arrays.asList(ContextProvider.INSTANCE.getAppContext().getResources().getStringArray(resourceId)));
            }
        } catch (Exception e) {
            Log.e(TAG, "Failed to initialize list: " + fieldName, e);
        }

    }

    public List<String> getForceFastLaunchWhiteList() {
        initializeList(mForceFastLaunchWhiteList, R.array.force_fast_launch_white_list, "forceFastLaunchWhiteList");
        // Read-only for callers but not a copy: the view reflects the backing list, including a
        // later reload by initializeList.
        return Collections.unmodifiableList(mForceFastLaunchWhiteList);
    }

    public List<String> getBlackColorApps() {
        initializeList(mBlackColorApps, R.array.black_color_apps, "blackColorApps");
        return Collections.unmodifiableList(mBlackColorApps);
    }

    public List<String> getBlackColorAppsOfWarmStart() {
        initializeList(mBlackColorAppsOfWarmStart, R.array.black_color_apps_of_warm_start, "blackColorAppsOfWarmStart");
        return Collections.unmodifiableList(mBlackColorAppsOfWarmStart);
    }

    public List<String> getUseForegroundClipPathPkgList() {
        initializeList(mUseForegroundClipPathPkgList, R.array.use_foreground_clip_path_pkgs, "useForegroundClipPathPkgList");
        return Collections.unmodifiableList(mUseForegroundClipPathPkgList);
    }

    public List<String> getNotUseAdaptiveIconPkgList() {
        initializeList(mNotUseAdaptiveIconPkgList, R.array.not_use_adaptive_icon_pkgs, "notUseAdaptiveIconPkgList");
        return Collections.unmodifiableList(mNotUseAdaptiveIconPkgList);
    }

    public List<String> getNeedPauseAdvancedList() {
        initializeList(mNeedPauseAdvancedList, R.array.need_pause_advanced_list, "needPauseAdvancedList");
        return Collections.unmodifiableList(mNeedPauseAdvancedList);
    }

    public String getResourceFromId(int id) {
        try {
            return ContextProvider.INSTANCE.getAppContext().getResources().getString(id);
        } catch (Exception e) {
            // Logs only the exception message and returns an empty string instead of throwing, so
            // callers cannot tell a failed lookup from an empty resource.
            Log.e(TAG, "getResourceFromId error : " + e.getMessage());
            return "";
        }
    }
}
