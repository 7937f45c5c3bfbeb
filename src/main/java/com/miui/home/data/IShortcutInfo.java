package com.miui.home.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.icon.IShortcutIcon;
import com.miui.home.launcher.BaseLauncher;

/**
 * A launcher item that starts something when tapped (an app, a shortcut, a toggle or a download
 * placeholder), with its icon, the view that shows it and its tracking data.
 */
public interface IShortcutInfo extends IItemInfo {
    String getPackageName();

    /** The filter that tints the item's icon, or null. */
    android.graphics.ColorFilter getColorFilter();

    String getClassName();

    ComponentName getComponentName();

    Intent getIntent();

    void setIntent(Intent intent);

    void setContainer(long container);

    void setScreenId(long screenId);

    void setItemType(int itemType);

    boolean isApplication();

    /** True for an item that launches an app activity. */
    boolean isApp();

    boolean isInRussia();

    /** When the item was last tapped, in milliseconds. */
    long getClickTime();

    boolean isToggle();

    int getToggleId();

    int getIconType();

    void setIconType(int iconType);

    Drawable getIconDrawable();

    /**
     * The icon to draw, loading it when needed; current is what the view shows now.
     */
    Drawable getIconDrawable(Context context, Drawable current);

    void setIconDrawable(Drawable drawable);

    Bitmap getIconBitmap();

    String getMessageText();

    String getInstallerPackageName();

    String getTrackMessage();

    void setTrackMessage(String trackMessage);

    void addRuntimeStatusFlags(int flags);

    boolean handleClick(View view);

    View getBuddyIconView();

    /** The view bound to this item inside the given parent, or null. */
    View getBuddyIconView(ViewGroup parent);

    /** Binds the view that shows this item inside the given parent. */
    void setBuddyIconViewProxy(IShortcutIcon icon, ViewGroup parent);

    /** Refreshes the bound view from this item. */
    void updateBuddyIconViewProxy(BaseLauncher launcher);

    /** Loads the icon of the given item in the background and hands it to the bound view. */
    void getIconAsyncProxy(IShortcutInfo shortcutInfo);
}
