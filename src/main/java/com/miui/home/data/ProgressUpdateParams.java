package com.miui.home.data;

import android.net.Uri;

/**
 * One progress report for a downloading app: package, status, title, icon, the operation icon
 * data that came with it, and whether it came from an intent.
 */
public class ProgressUpdateParams {
    private final String mPackageName;
    private final int mStatus;
    private final String mTitle;
    private final Uri mIconUri;
    private final String mOperationIconInfo;
    private final boolean mFromIntentSource;

    public ProgressUpdateParams(String packageName, int status, String title, Uri iconUri,
            String operationIconInfo, boolean fromIntentSource) {
        mPackageName = packageName;
        mStatus = status;
        mTitle = title;
        mIconUri = iconUri;
        mOperationIconInfo = operationIconInfo;
        mFromIntentSource = fromIntentSource;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getTitle() {
        return mTitle;
    }

    public Uri getIconUri() {
        return mIconUri;
    }

    /** The operation icon data sent with the report, or null. */
    public String getOperationIconInfo() {
        return mOperationIconInfo;
    }

    public boolean isFromIntentSource() {
        return mFromIntentSource;
    }
}
