package io.branch.search;

import android.content.Context;
import android.content.SharedPreferences;

/** Stand-in for the search SDK's preference files (not served). */
public final class BranchSharedPrefs {
    /** The preference files, one per concern. */
    public enum Files {
        analytics,
        update_policy
    }

    private BranchSharedPrefs() {
    }

    public static SharedPreferences get(Context context, Files file) {
        return context.getSharedPreferences("branch_search_" + file.name(), Context.MODE_PRIVATE);
    }
}
