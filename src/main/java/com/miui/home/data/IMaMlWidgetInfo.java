package com.miui.home.data;

import android.content.Intent;

/**
 * A widget drawn from a downloadable layout package, named by its product id and version.
 */
public interface IMaMlWidgetInfo extends IMIUIWidgetBasicInfo {
    String getProductId();

    void setProductId(String productId);

    void setPickerID(String pickerID);

    int getGadgetId();

    String getResPath();

    void setResPath(String resPath);

    int getVersionCode();

    int getConfigSpanX();

    int getConfigSpanY();

    void setCustomEditUri(String uri);

    void setPermissionInfo(WidgetBackgroundPermissionInfo permissionInfo);

    /** The intent stored with the widget, carrying its package data. */
    Intent getExtraIntentParams();

    void setResources(int configSpanX, int configSpanY, String productId, String pickerId,
            int addSource, int versionCode, String maMlDownloadUrl, String title, int gadgetId, String appPackage);
}
