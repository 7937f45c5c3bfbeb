package com.miui.home.recents;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** Carries out the system's "show recents" command (the recents key or gesture). */
public class OverviewCommandHelper {
    private static final String TAG = "OverviewCommandHelper";
    private final Context mContext;
    private final OverviewComponentObserver mOverviewComponentObserver;

    public OverviewCommandHelper(Context context, OverviewComponentObserver observer) {
        mContext = context;
        mOverviewComponentObserver = observer;
    }

    /** Opens recents through the current overview component. */
    public void onOverviewShown(boolean triggeredFromAltTab) {
        Intent intent = new Intent(mOverviewComponentObserver.getOverviewIntent())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no overview activity", e);
        }
    }
}
