/*
 * Holds one frequently used app's title, icon, new-install flag and caller-supplied extra data.
 * FrequentUsedAppsGridAdapter reads these values when it binds a row, and clears the new-install
 * flag when the app is tapped.
 */
package com.mi.globallauncher.local;

import android.graphics.drawable.Drawable;

public class FrequentUsedAppInfo {

    private String appTitle;
    private Drawable appIcon;
    private boolean isNewInstall;

    // Extra data of the app, set as the tag of its item container
    private Object originalData;

    public FrequentUsedAppInfo(String appTitle, Drawable appIcon, boolean isNewInstall, Object extraData) {
        this.appTitle = appTitle;
        // When the icon has a constant state, a new Drawable is built from it, so later bounds or
        // alpha changes on this copy do not touch the caller's drawable. Without a constant state,
        // the same instance is stored as is.
        if (appIcon != null && appIcon.getConstantState() != null) {
            this.appIcon = appIcon.getConstantState().newDrawable();
        } else {
            this.appIcon = appIcon;
        }
        this.isNewInstall = isNewInstall;
        this.originalData = extraData;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public void setAppIcon(Drawable appIcon) {
        this.appIcon = appIcon;
    }

    public boolean isNewInstall() {
        return isNewInstall;
    }

    public void setNewInstall(boolean newInstall) {
        this.isNewInstall = newInstall;
    }

    public Object getOriginalData() {
        return originalData;
    }

    public void setOriginalData(Object data) {
        this.originalData = data;
    }
}
