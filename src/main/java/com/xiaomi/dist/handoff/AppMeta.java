/*
 * Immutable value object describing one app: its numeric id, display name, Android and Windows
 * package names, icon URI, icon drawable and whether it supports handoff. Every field is final and
 * set only by the constructor, and the getters read those fields back. Equality and hashing cover
 * every field except the handoff flag.
 */
package com.xiaomi.dist.handoff;

import android.graphics.drawable.Drawable;

import java.util.Objects;

/**
 * App meta data
 *
 */
public final class AppMeta {

    /**
     * App ID
     */
    private final int appId;

    /**
     * App name
     */
    private final String name;

    /**
     * Android package name
     */
    private final String androidPackageName;

    /**
     * Windows package name
     */
    private final String winPackageName;

    /**
     * icon uri
     */
    private final String iconUri;

    /**
     * App icon drawable
     */
    private final Drawable iconDrawable;

    /**
     * support handoff or not
     */
    private final boolean supportHandoff;

    /**
     * Stores each argument exactly as given. No argument is checked for null, and the drawable
     * reference is kept as is, not copied.
     */
    public AppMeta(int appId,
            String name,
            String androidPackageName,
            String winPackageName,
            String iconUri,
            Drawable iconDrawable,
            boolean supportHandoff) {
        this.appId = appId;
        this.name = name;
        this.androidPackageName = androidPackageName;
        this.winPackageName = winPackageName;
        this.iconUri = iconUri;
        this.iconDrawable = iconDrawable;
        this.supportHandoff = supportHandoff;
    }

    public int getAppId() {
        return appId;
    }

    public String getName() {
        return name;
    }

    public String getAndroidPackageName() {
        return androidPackageName;
    }

    public String getIconUri() {
        return iconUri;
    }

    public Drawable getIconDrawable() {
        return iconDrawable;
    }

    public boolean isSupportHandoff() {
        return supportHandoff;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || getClass() != o.getClass()) {
            return false;
        } else {
            AppMeta that = (AppMeta) o;
            // Compares the id directly and the five reference fields with the null-tolerant
            // Objects.equals. supportHandoff is not compared, so two instances that differ only in
            // that flag are equal.
            return appId == that.appId
                    && Objects.equals(name, that.name)
                    && Objects.equals(androidPackageName, that.androidPackageName)
                    && Objects.equals(winPackageName, that.winPackageName)
                    && Objects.equals(iconUri, that.iconUri)
                    && Objects.equals(iconDrawable, that.iconDrawable);
        }
    }

    @Override
    public int hashCode() {
        // Hashes the same six fields that equals compares, so equal instances always get equal
        // hashes. The handoff flag is left out of both.
        return Objects.hash(appId, name, androidPackageName, winPackageName, iconUri,
                iconDrawable);
    }

    @Override
    public String toString() {
        // In this text the icon drawable is printed under the key iconBitmap.
        return "AppMeta{"
                + "appId=" + appId
                + ", name=" + name
                + ", androidPackageName=" + androidPackageName
                + ", winPackageName=" + winPackageName
                + ", iconUri=" + iconUri
                + ", iconBitmap=" + iconDrawable
                + ", supportHandoff=" + supportHandoff + '}';
    }
}
