package io.branch.search;

import android.content.Context;

/** Stand-in for the search SDK's context helper (not served): answers what the device can show. */
public class ContextDelegate {
    private final Context mContext;

    public ContextDelegate(Context context) {
        mContext = context;
    }

    /** An installed app's own icon can be shown. */
    public boolean canShowAppIcon(String packageName) {
        return Util.isAppInstalled(mContext, packageName);
    }
}
