package com.miui.home.launcher.allapps.search;

import android.os.Handler;
import android.os.Looper;

import com.miui.home.data.ComponentKey;
import com.miui.home.launcher.AppInfo;
import com.miui.home.launcher.allapps.AllAppsStore;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Finds the apps whose label holds the query, ignoring case: labels that start with it first,
 * then those with a word that starts with it, then any other match.
 */
public class DefaultAppSearchAlgorithm {
    private final AllAppsStore mAppsStore;
    private final Handler mResultHandler = new Handler(Looper.getMainLooper());

    public DefaultAppSearchAlgorithm(AllAppsStore appsStore) {
        mAppsStore = appsStore;
    }

    /** Drops results not yet delivered when interruptActiveRequests is set. */
    public void cancel(boolean interruptActiveRequests) {
        if (interruptActiveRequests) {
            mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    /** Searches now and delivers the result on the main thread. */
    public void doSearch(String query, AllAppsSearchBarController.Callbacks callback) {
        ArrayList<ComponentKey> result = getTitleMatchResult(query);
        mResultHandler.post(() -> callback.onSearchResult(query, result));
    }

    public ArrayList<ComponentKey> getTitleMatchResult(String query) {
        String q = query.toLowerCase(Locale.getDefault()).trim();
        ArrayList<ComponentKey> prefix = new ArrayList<>();
        ArrayList<ComponentKey> wordStart = new ArrayList<>();
        ArrayList<ComponentKey> other = new ArrayList<>();
        for (AppInfo info : mAppsStore.getApps()) {
            String label = info.getLable();
            if (label == null || q.isEmpty()) {
                continue;
            }
            String title = label.toLowerCase(Locale.getDefault());
            int index = title.indexOf(q);
            if (index == 0) {
                prefix.add(info.toComponentKey());
            } else if (index > 0 && title.contains(" " + q)) {
                wordStart.add(info.toComponentKey());
            } else if (index > 0) {
                other.add(info.toComponentKey());
            }
        }
        prefix.addAll(wordStart);
        prefix.addAll(other);
        return prefix;
    }
}
