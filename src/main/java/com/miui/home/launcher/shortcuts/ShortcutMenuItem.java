package com.miui.home.launcher.shortcuts;

import android.content.ComponentName;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.view.View;

import com.miui.home.model.api.ItemInfo;
import com.miui.home.launcher.ShortcutInfo;

import java.util.Objects;

/**
 * One entry of an icon's shortcut menu: its titles, icon, the app it belongs to and what a tap
 * does.
 */
public abstract class ShortcutMenuItem {
    private CharSequence mShortTitle;
    private CharSequence mLongTitle;
    private int mShortTitleId;
    private Drawable mIconDrawable;
    private UserHandle mUserHandle;
    private ComponentName mComponentName;
    private ItemInfo mBoundInfo;

    public ItemInfo getBoundInfo() {
        return mBoundInfo;
    }

    /** The launcher item whose menu shows this entry. */
    public void setBoundInfo(ItemInfo boundInfo) {
        mBoundInfo = boundInfo;
    }

    /** True when the shortcut is of this item's component and user. */
    public boolean isEquals(ShortcutInfo info) {
        return info != null && Objects.equals(mComponentName, info.getComponentName())
                && Objects.equals(mUserHandle, info.getUser());
    }

    public CharSequence getShortTitle() {
        return mShortTitle;
    }

    public void setShortTitle(CharSequence shortTitle) {
        mShortTitle = shortTitle;
    }

    public CharSequence getLongTitle() {
        return mLongTitle;
    }

    public void setLongTitle(CharSequence longTitle) {
        mLongTitle = longTitle;
    }

    public int getShortTitleId() {
        return mShortTitleId;
    }

    public void setShortTitleId(int shortTitleId) {
        mShortTitleId = shortTitleId;
    }

    public Drawable getIconDrawable() {
        return mIconDrawable;
    }

    public void setIconDrawable(Drawable iconDrawable) {
        mIconDrawable = iconDrawable;
    }

    public UserHandle getUserHandle() {
        return mUserHandle;
    }

    public void setUserHandle(UserHandle userHandle) {
        mUserHandle = userHandle;
    }

    public ComponentName getComponentName() {
        return mComponentName;
    }

    public void setComponentName(ComponentName componentName) {
        mComponentName = componentName;
    }

    /** The package of the app the item belongs to, or null when no component is set. */
    public String getPackage() {
        return mComponentName == null ? null : mComponentName.getPackageName();
    }

    /** The short title as a string, for analytics. */
    public String getTrackShortTitle() {
        return mShortTitle == null ? "" : mShortTitle.toString();
    }

    /** What a tap on the item does. */
    public abstract View.OnClickListener getOnClickListener();

    /** Sets the titles for the item whose menu shows this entry; most entries keep theirs. */
    public void updateTitle(ItemInfo itemInfo) {
    }

    /** An item is shown only with a title. */
    public boolean isValid() {
        return mShortTitle != null;
    }
}
