package com.market.sdk.homeguide;

import android.net.Uri;

/** Stand-in for the market SDK's guide data (not served): the home screen snapshot and the target's view config. */
public class HomeUserGuideData {
    private Uri mHomeScreenUri;
    private String mLocalFilePath;
    private ViewConfig mViewConfig;

    public void setHomeScreenUri(Uri homeScreenUri) {
        mHomeScreenUri = homeScreenUri;
    }

    public void setLocalFilePath(String localFilePath) {
        mLocalFilePath = localFilePath;
    }

    public void setViewConfig(ViewConfig viewConfig) {
        mViewConfig = viewConfig;
    }
}
