package io.branch.search;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the search SDK's bundle update policy (not served): one successful update a day. */
public final class UpdatePolicy {
    private static final String KEY_LAST_SUCCESS = "last_success";
    private static final long INTERVAL_MS = 24L * 60 * 60 * 1000;

    private final SharedPreferences mPrefs;

    private UpdatePolicy(Context context) {
        mPrefs = BranchSharedPrefs.get(context, BranchSharedPrefs.Files.update_policy);
    }

    public static UpdatePolicy get(Context context) {
        return new UpdatePolicy(context);
    }

    public boolean isUpdateAllowed() {
        return System.currentTimeMillis() - mPrefs.getLong(KEY_LAST_SUCCESS, 0L) >= INTERVAL_MS;
    }

    public void onUpdateSucceeded() {
        mPrefs.edit().putLong(KEY_LAST_SUCCESS, System.currentTimeMillis()).apply();
    }
}
