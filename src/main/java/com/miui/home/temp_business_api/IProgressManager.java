/*
 * Contract for tracking app progress entries by string key: recording, reading into progress
 * shortcut info, binding, updating, removing and clearing them, plus loading progress from a cloud
 * app backup.
 */
package com.miui.home.temp_business_api;

import android.content.Context;
import android.net.Uri;

import com.miui.home.data.IProgressShortcutInfo;
import com.miui.home.data.ProgressUpdateParams;

import java.util.ArrayList;
import java.util.List;

public interface IProgressManager {
    public ArrayList<String> getAllAppProgressKeys();

    void recordProgressInfo(String key, int progress, String value);

    void onAppInProgressInstalled(String packageName);

    void removeProgressingInfo(String launcher);

    void getInfo(String key, IProgressShortcutInfo info);

    boolean bindAppProgressItem(IProgressShortcutInfo params, boolean flag);

    void updateProgress(ProgressUpdateParams params, boolean flag);

    String loadingProgressFromCloudAppBackup(Context context, Runnable obj, List<String> names, List<Uri> utils);

    void clear();

    public static class Companion {
        /**
         * This is a public static mutable slot for the implementation; it stays null until
         * something assigns it, so readers must check it first.
         */
        public static IProgressManager instance;
    }
}
