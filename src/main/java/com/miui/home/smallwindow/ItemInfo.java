/*
 * Plain data holder for one app entry: its title, icon, badge drawable, package and class name. It
 * also has an optional ImageView for its badge, which starts null and is attached later through
 * setBadgeImage.
 */
package com.miui.home.smallwindow;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class ItemInfo {
    private String mTitle;
    private final Drawable mIcon;
    private final Drawable mBadge;
    private ImageView mBadgeImage;
    private String mPackageName;
    private String mClassName;

    public ItemInfo(String title, Drawable icon, Drawable badge, String packageName, String className) {
        mTitle = title;
        mIcon = icon;
        mBadge = badge;
        mPackageName = packageName;
        mClassName = className;
        mBadgeImage = null;
    }

    public void setBadgeImage(ImageView iv) {
        mBadgeImage = iv;
    }

    public ImageView getBadgeImage() {
        return mBadgeImage;
    }

    public String getTitle() {
        return mTitle;
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
