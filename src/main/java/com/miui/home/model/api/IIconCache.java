/*
 * Icon cache contract. getIcon returns void and fills the given ItemInfoWithIconAndMessage,
 * optionally from a LauncherActivityInfo. Entries can be removed or refreshed per component, or
 * per package and user. Big icons are keyed by ComponentName and stored as a Drawable paired with
 * an Integer.
 */
package com.miui.home.model.api;

import android.content.ComponentName;
import android.content.pm.LauncherActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.os.UserHandle;
import android.util.Pair;

public interface IIconCache {
    void updateBigIcons(ComponentName cn, Pair<Drawable, Integer> bigIconPair);

    void getIcon(ItemInfoWithIconAndMessage item);

    void getIcon(ItemInfoWithIconAndMessage item, LauncherActivityInfo info);

    boolean existBigIcon(ItemInfoWithIconAndMessage item);

    Bitmap getMamlDownloadLight();

    Drawable getDefaultIcon(UserHandle user);

    Drawable getDrawable(int resId);

    void setWorkThreadHandler(HandlerThread thread);

    void remove(ComponentName componentName, UserHandle user);

    void removeIconsForPkg(String packageName, UserHandle user);

    void updateIconsForPkg(String packageName, UserHandle user);

    void removeBigIcons(String packageName, String className, UserHandle user);

    /**
     * Both folder checks return a boxed Boolean. A caller that unboxes the result directly gets a
     * NullPointerException if an implementation returns null.
     */
    Boolean isUseDefaultIconFolderLarge(boolean autoUseDefaultIconLarge);

    Boolean isUseDefaultIconFolder1X1(boolean autoUseDefaultIconFolder1X1);
}
