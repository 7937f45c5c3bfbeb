/*
 * Keeps one static flag for old-user pull-up-to-search; it starts false and has no persistence or
 * locking.
 */
package com.miui.home.common.utils;

public class InternationalGlobalSearchUtils {

    private static boolean isOldUserPullUpToSearch;

    public static boolean isOldUserPullUpToSearch() {
        return isOldUserPullUpToSearch;
    }

    public static void setOldUserPullUpToSearch(boolean oldUserPullUpToSearch) {
        isOldUserPullUpToSearch = oldUserPullUpToSearch;
    }
}
