package com.miui.home.data;

/**
 * A widget of the system's own widget kind, with its edit page, status and background blur.
 */
public interface IMIUIWidgetBasicInfo extends IItemInfo {
    String getUniqueTag();

    boolean getSupportBackgroundBlur();

    void setEditable(boolean isEditable);

    void setEditUri(String uri);

    void setStatus(int status);

    void onUpgrade(int oldVersion, int newVersion);
}
