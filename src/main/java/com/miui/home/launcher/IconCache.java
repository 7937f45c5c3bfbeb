package com.miui.home.launcher;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherApps;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.UserHandle;
import android.util.Pair;

import com.miui.home.model.api.IIconCache;
import com.miui.home.model.api.ItemInfoWithIconAndMessage;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the icons of app activities, per component and user, so an app's icon is read from the
 * package manager once.
 */
public class IconCache implements IIconCache {
    private final HashMap<Pair<ComponentName, UserHandle>, Drawable> mCache = new HashMap<>();

    /** Sets the app's icon on the info, from the cache or from the launcher apps service. */
    public synchronized void getIcon(AppInfo info) {
        Pair<ComponentName, UserHandle> key = Pair.create(info.getComponentName(), info.user);
        Drawable icon = mCache.get(key);
        if (icon == null) {
            LauncherApps launcherApps = Application.getInstance().getSystemService(LauncherApps.class);
            List<LauncherActivityInfo> infos = launcherApps.getActivityList(info.getPackageName(), info.user);
            for (LauncherActivityInfo activityInfo : infos) {
                if (activityInfo.getComponentName().equals(key.first)) {
                    icon = activityInfo.getIcon(0);
                    mCache.put(key, icon);
                    break;
                }
            }
        }
        if (icon != null) {
            info.setIconDrawable(icon);
        }
    }

    public synchronized void removeIconsForPkg(String packageName, UserHandle user) {
        Iterator<Pair<ComponentName, UserHandle>> it = mCache.keySet().iterator();
        while (it.hasNext()) {
            Pair<ComponentName, UserHandle> key = it.next();
            if (key.first.getPackageName().equals(packageName) && key.second.equals(user)) {
                it.remove();
            }
        }
    }

    /** Big icons that replace an app's icon, with their type, per component. */
    private final HashMap<ComponentName, Pair<Drawable, Integer>> mBigIcons = new HashMap<>();
    private Handler mWorkerHandler;

    @Override
    public synchronized void updateBigIcons(ComponentName cn, Pair<Drawable, Integer> bigIconPair) {
        if (bigIconPair == null) {
            mBigIcons.remove(cn);
        } else {
            mBigIcons.put(cn, bigIconPair);
        }
    }

    /** Sets the icon of the item's component, from the cache or from the launcher apps service. */
    @Override
    public void getIcon(ItemInfoWithIconAndMessage item) {
        if (item instanceof AppInfo) {
            getIcon((AppInfo) item);
            return;
        }
        Intent intent = item.getIntent();
        ComponentName cn = intent != null ? intent.getComponent() : null;
        if (cn == null) {
            return;
        }
        LauncherApps launcherApps = Application.getInstance().getSystemService(LauncherApps.class);
        LauncherActivityInfo info = launcherApps.resolveActivity(intent, item.user);
        if (info != null) {
            getIcon(item, info);
        }
    }

    @Override
    public synchronized void getIcon(ItemInfoWithIconAndMessage item, LauncherActivityInfo info) {
        Pair<ComponentName, UserHandle> key = Pair.create(info.getComponentName(), info.getUser());
        Drawable icon = mCache.get(key);
        if (icon == null) {
            icon = info.getIcon(0);
            mCache.put(key, icon);
        }
        item.setIconDrawable(icon);
    }

    @Override
    public synchronized boolean existBigIcon(ItemInfoWithIconAndMessage item) {
        Intent intent = item.getIntent();
        return intent != null && intent.getComponent() != null && mBigIcons.containsKey(intent.getComponent());
    }

    /** No light layer is loaded for the maml download animation, so it draws without one. */
    @Override
    public Bitmap getMamlDownloadLight() {
        return null;
    }

    @Override
    public Drawable getDefaultIcon(UserHandle user) {
        android.content.pm.PackageManager pm = Application.getInstance().getPackageManager();
        return pm.getUserBadgedIcon(pm.getDefaultActivityIcon(), user);
    }

    /**
     * The launcher's own drawables by key: the grid cell's activated (4101) and hovered (4102)
     * frames, shapes that GridCell colours, the background of a pair of apps' icon (4103) and the
     * folder background of a folder being made (4104); other values are resource ids.
     */
    @Override
    public Drawable getDrawable(int resId) {
        if (resId == 4101 || resId == 4102) {
            return new android.graphics.drawable.GradientDrawable();
        }
        if (resId == 4103) {
            resId = R.drawable.pair_icon_background;
        }
        if (resId == 4104) {
            resId = R.drawable.icon_folder1x1;
        }
        try {
            return Application.getInstance().getDrawable(resId);
        } catch (android.content.res.Resources.NotFoundException e) {
            // MaMlHostView shows no placeholder without one.
            return null;
        }
    }

    @Override
    public void setWorkThreadHandler(HandlerThread thread) {
        mWorkerHandler = new Handler(thread.getLooper());
    }

    @Override
    public synchronized void remove(ComponentName componentName, UserHandle user) {
        mCache.remove(Pair.create(componentName, user));
    }

    /** Drops the package's cached icons so that the next lookup reads the new ones. */
    @Override
    public void updateIconsForPkg(String packageName, UserHandle user) {
        removeIconsForPkg(packageName, user);
    }

    @Override
    public synchronized void removeBigIcons(String packageName, String className, UserHandle user) {
        mBigIcons.remove(new ComponentName(packageName, className));
    }

    /** No theme folder icon is cached here, so the wallpaper-based choice stands. */
    @Override
    public Boolean isUseDefaultIconFolderLarge(boolean autoUseDefaultIconLarge) {
        return autoUseDefaultIconLarge;
    }

    @Override
    public Boolean isUseDefaultIconFolder1X1(boolean autoUseDefaultIconFolder1X1) {
        return autoUseDefaultIconFolder1X1;
    }
}
