/*
 * Describes an app entry whose package name, app id, local icon URI and network icon URL are
 * supplied through setters rather than read from an installed package. The icon is resolved lazily
 * according to the item type. Type 15 items keep reloading from the URI while the shared download
 * placeholder is shown, can be deleted, and pass clicks to their folder's preinstall manager.
 * Types 11 and 13 try a customized icon for the package first and fall back to the URI. All other
 * types use the base class behaviour, and Generator creates an instance for a given item type.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;

import com.miui.home.app.R;
import com.miui.home.common.utils.TempLog;
import com.miui.home.data.IRemoteShortcutInfo;
import com.miui.home.folder.api.IFolderInfoEx;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.model.api.infofactory.IRemoteShortcutInfoGenerator;

import miui.content.res.IconCustomizer;

public class RemoteShortcutInfo extends AppInfo implements IRemoteShortcutInfo {
    protected String mRemotePkgName;
    private Uri mLocalIconUri;
    private String mNetIconUrl;
    private String mAppId;
    /**
     * Built once and shared, so every item showing the placeholder returns the same drawable
     * object.
     */
    private static Drawable sDefaultIcon;
    /**
     * True while the last URI load fell back to the placeholder; this makes type 15 items retry
     * the load on the next request.
     */
    private boolean mShowDefaultIcon;

    public RemoteShortcutInfo() {
    }

    public RemoteShortcutInfo(int itemType) {
        this.itemType = itemType;
        spanX = 1;
        spanY = 1;
    }

    public Uri getLocalIconUri() {
        return mLocalIconUri;
    }

    @Override
    public void setLocalIconUri(Uri uri) {
        mLocalIconUri = uri;
    }

    @Override
    public String getNetIconUrl() {
        return mNetIconUrl;
    }

    @Override
    public void setNetIconUrl(String url) {
        mNetIconUrl = url;
    }

    @Override
    public String getPackageName() {
        return mRemotePkgName;
    }

    @Override
    public void setPackageName(String packageName) {
        mRemotePkgName = packageName;
    }

    @Override
    public String getAppId() {
        return mAppId;
    }

    @Override
    public void setAppId(String appId) {
        mAppId = appId;
    }

    private Drawable getIconFromUri(Context context) {
        TempLog.w("ProgressIcon", "packageName: " + mRemotePkgName + ",getLocalIconUri src: " + getLocalIconUri());
        // A URI with the android.resource scheme is decoded as a drawable. If the scheme differs,
        // or decoding yields null, the URI is read as a bitmap instead.
        if (getLocalIconUri() != null && "android.resource".equals(getLocalIconUri().getScheme())) {
            Drawable base = Utilities.getDrawableFromUri(context, getLocalIconUri());
            if (base != null) {
                return IconCustomizer.generateIconStyleDrawable(base, false);
            }
        }

        Bitmap bitmap = getLocalIconUri() != null ? Utilities.getBitmapFromUri(context, getLocalIconUri()) : null;
        TempLog.w("ProgressIcon", "packageName: " + mRemotePkgName + ",getBitmapFromUri: " + bitmap);
        // A null URI or an unreadable bitmap selects the placeholder. For example, a file URI that
        // cannot be read yet returns the default icon and sets mShowDefaultIcon.
        if (bitmap == null) {
            mShowDefaultIcon = true;
            return getDefaultProgressIcon(context);
        } else {
            mShowDefaultIcon = false;
            Drawable icon = new BitmapDrawable(context.getResources(), bitmap);
            icon = IconCustomizer.generateIconStyleDrawable(icon, false);
            return icon;
        }
    }

    @Override
    public Drawable getIconDrawable(Context context, Drawable defaultDrawable) {
        if (itemType == 15) {
            // Reloads on every call while the placeholder is shown, so the real icon replaces it
            // once the URI becomes readable. Otherwise the cached icon is returned.
            if (mShowDefaultIcon || getIconDrawable() == null) {
                Drawable icon = getIconFromUri(context);
                setIconDrawable(icon);
                return icon;
            } else {
                return getIconDrawable();
            }
        } else if (itemType == 11 || itemType == 13) {
            // Each step runs only if the previous one left no icon, and the result is cached. If
            // the URI step produces the placeholder, that placeholder is kept, because these types
            // never check mShowDefaultIcon.
            if (getIconDrawable() == null) {
                setIconDrawable(IconCustomizer.getCustomizedIcon(context, getPackageName(), null, null));
            }
            if (getIconDrawable() == null) {
                setIconDrawable(getIconFromUri(context));
            }
            return getIconDrawable();
        } else {
            return super.getIconDrawable(context, defaultDrawable);
        }
    }

    @Override
    public boolean canBeDeleted(Context context) {
        return itemType == 15;
    }

    @Override
    public boolean handleClick(BaseLauncher launcher, View v) {
        // Base click handling gets the first chance. Only when it declines does a type 15 item
        // look up its folder by the container id and let the preinstall manager handle the click.
        if (super.handleClick(launcher, v)) {
            return true;
        }

        if (itemType == 15) {
            IFolderInfoEx folderInfo = (IFolderInfoEx) launcher.getFolderInfoById(container);
            folderInfo.getPreinstallManager().handleClick(this);
            return true;
        }
        return false;
    }

    public Drawable getDefaultProgressIcon(Context context) {
        // Later calls return the cached drawable without calling setIconDrawable; only the first
        // build also stores it on this item.
        if (sDefaultIcon != null) {
            sDefaultIcon.mutate();
            return sDefaultIcon;
        }

        Resources resources = context.getResources();
        Bitmap b = ((BitmapDrawable) resources.getDrawable(R.drawable.default_downloading_icon)).getBitmap();
        Drawable icon;
        icon = new BitmapDrawable(resources, b);
        sDefaultIcon = icon = IconCustomizer.generateIconStyleDrawable(icon, true);
        setIconDrawable(icon);
        sDefaultIcon.mutate();
        return sDefaultIcon;
    }

    /**
     * Factory that creates entries through the model's generator interface, fixing the item type
     * and a 1x1 span.
     */
    public static class Generator implements IRemoteShortcutInfoGenerator {

        @Override
        public IRemoteShortcutInfo generateRemoteShortcutInfo(int itemType) {
            return new RemoteShortcutInfo(itemType);
        }
    }
}
