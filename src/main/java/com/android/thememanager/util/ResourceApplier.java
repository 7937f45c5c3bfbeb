/*
 * Applies a resource chosen on the theme screens. A self-describing context hands its one content
 * file to applyFile, which sets it as home or lock wallpaper or as a default sound. Otherwise each
 * sub-resource of the theme is checked against the remove and apply flags through selected, copied
 * into place and recorded through ThemeHelper as in use. The context's own code is recorded only
 * when every chosen part copied.
 */
package com.android.thememanager.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import com.android.thememanager.ThemeConstants;

import java.io.File;

import miui.mihome.common.FileHelper;
import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.RelatedResourcePaths;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;

import com.miui.home.resourcebrowser.util.FileUtils;

/**
 * Applies a resource. A theme's components, chosen by the apply flags (-1 for all), are copied
 * into the system theme folder, after removing those of the remove flags; a wallpaper is set as
 * wallpaper, a sound as the default sound of its kind. Each applied code is recorded as in use.
 */
public class ResourceApplier implements ThemeConstants {
    private static final String TAG = "ResourceApplier";

    private final Context mContext;
    private final ResourceContext mResourceContext;
    private final Resource mResource;
    private final long mApplyFlags;
    private final long mRemoveFlags;

    public ResourceApplier(Context context, ResourceContext resourceContext, Resource resource, long applyFlags,
            long removeFlags) {
        mContext = context;
        mResourceContext = resourceContext;
        mResource = resource;
        mApplyFlags = applyFlags;
        mRemoveFlags = removeFlags;
    }

    /**
     * Walks each power of two up to flags and maps each set bit to its code; -1 selects every
     * code. Example: flags 10 sets bits 2 and 8, which map to "wallpaper" and "icons", so "icons"
     * is selected and "framework" is not. The bit != 0 test stops the loop if the shift runs past
     * the top bit.
     */
    private static boolean selected(long flags, String code) {
        if (flags == -1L) {
            return true;
        }
        for (long bit = 1; bit != 0 && bit <= flags; bit <<= 1) {
            if ((flags & bit) != 0 && ResourceTypeUtils.getResourceCode(bit).equals(code)) {
                return true;
            }
        }
        return false;
    }

    /** True when everything chosen was applied; the dialog shows while it works. */
    public boolean applyResource(Resource resource, long applyFlags, long removeFlags, ProgressDialog dialog) {
        // A null dialog is allowed, and the finally block dismisses a shown one on every return or
        // exception.
        if (dialog != null) {
            dialog.show();
        }
        try {
            // A self-describing context applies the resource's single content file and ignores
            // both flag sets.
            if (mResourceContext.isSelfDescribing()) {
                return applyFile(new ResourceDataModel(resource, mResourceContext).getContentPath());
            }
            boolean ok = true;
            for (RelatedResource part : resource.getSubResources()) {
                String code = part.getResourceCode();
                File target = new File(baseDir + ThemeHelper.getComponentFileName(code));
                // Removal is checked before the apply test. A component in both sets is deleted
                // and then copied fresh, and one only in the remove set is just deleted.
                if (selected(removeFlags, code)) {
                    FileHelper.deleteRecursively(target);
                }
                if (!selected(applyFlags, code)) {
                    continue;
                }
                File content = new File(new RelatedResourcePaths(part, mResourceContext).getContentPath());
                // A missing or failed copy marks the whole apply as failed, but the loop goes on
                // with the other parts.
                if (!content.exists() || !FileUtils.copy(content, target)) {
                    Log.w(TAG, "cannot apply " + code + " of " + resource.getTitle());
                    ok = false;
                    continue;
                }
                // Mode 0755 lets other processes read the copied component.
                FileUtils.setPermissions(target, 0755, -1, -1);
                ThemeHelper.setCurrentUsingPath(mContext, code, resource.getDownloadPath());
            }
            // The context's own code is marked in use only when no part failed.
            if (ok) {
                ThemeHelper.setCurrentUsingPath(mContext, mResourceContext.getResourceCode(), resource.getDownloadPath());
            }
            return ok;
        } finally {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** Sets a wallpaper or sound file of the context's code. */
    private boolean applyFile(String path) {
        // A null or missing path fails without touching the wallpaper or sounds.
        if (path == null || !new File(path).exists()) {
            return false;
        }
        String code = mResourceContext.getResourceCode();
        Uri uri = Uri.fromFile(new File(path));
        boolean ok;
        if ("wallpaper".equals(code)) {
            ok = WallpaperSetter.setHomeWallpaper(mContext, null, uri);
        } else if ("lockscreen".equals(code)) {
            ok = WallpaperSetter.setLockWallpaper(mContext, null, uri);
        } else {
            // Any code other than wallpaper, lockscreen, notification or alarm is set as the
            // ringtone.
            int type = "notification".equals(code) ? RingtoneManager.TYPE_NOTIFICATION
                    : "alarm".equals(code) ? RingtoneManager.TYPE_ALARM : RingtoneManager.TYPE_RINGTONE;
            RingtoneManager.setActualDefaultRingtoneUri(mContext, type,
                    miui.resourcebrowser.util.RingtoneUriHelper.getRingtoneUri(path));
            ok = true;
        }
        // Only a successful set is recorded, under the context's code with the file path.
        if (ok) {
            ThemeHelper.setCurrentUsingPath(mContext, code, path);
        }
        return ok;
    }
}
