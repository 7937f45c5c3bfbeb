/*
 * Builds the title, preview drawable and detail flags for an item. queryPreview picks a branch by
 * the item's runtime type and fills a fresh QueryResult. It routes every drawable through
 * compressDrawableToQueryResult, which scales the drawable down to the requested bounds. App
 * widgets also get a badge for their user profile and, on Android S and later, a layout preview
 * and description from assignmentHostViewPreview. Other item types throw a RuntimeException, and
 * failed package lookups propagate NameNotFoundException to the caller.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.common.utils.AndroidVersionUtils;
import com.miui.home.common.utils.DeviceLevelUtils;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.compat.ShortcutConfigActivityInfo;
import com.miui.home.launcher.gadget.GadgetInfo;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.views.LauncherWidgetHostView;

public class WidgetPreviewLoader {
    /**
     * Density passed when loading widget preview images and icons: 160 on low-level or lite
     * devices, otherwise 0, which the framework treats as the current display's density.
     */
    private static final int DEFAULT_DENSITY = DeviceLevelUtils.isLowLevelOrLiteDevice() ? 160 : 0;
    private final Context mContext;
    private final PackageManager mPackageManager;

    /**
     * Result of queryPreview; mIsPreview is false when a branch fell back to an icon instead of a
     * preview image.
     */
    public static class QueryResult {
        public Drawable mBadge;
        public String mDescription;
        public View mDetailsPreview;
        public boolean mIsPreview;
        public boolean mIsShowDetails;
        public Drawable mPreview;
        public String mTitle;
    }

    public WidgetPreviewLoader(Context context) {
        this.mContext = context;
        this.mPackageManager = context.getPackageManager();
    }

    /**
     * Every branch sets mTitle and mPreview, but mPreview may still be null when the item yields
     * no drawable.
     */
    public QueryResult queryPreview(ItemInfo itemInfo, int previewWidth, int previewHeight) throws PackageManager.NameNotFoundException {
        if (itemInfo instanceof ShortcutConfigActivityInfo) {
            QueryResult res = new QueryResult();
            res.mTitle = ((ShortcutConfigActivityInfo) itemInfo).getLabel().toString();
            compressDrawableToQueryResult(res, ((ShortcutConfigActivityInfo) itemInfo).getFullResIcon(), previewWidth, previewHeight);
            res.mIsPreview = true;
            res.mIsShowDetails = false;
            return res;
        } else if (itemInfo instanceof ShortcutProviderInfo) {
            QueryResult res = new QueryResult();
            Resources resources = this.mPackageManager.getResourcesForActivity(((ShortcutProviderInfo) itemInfo).getComponentName());
            ActivityInfo activityInfo = this.mPackageManager.getActivityInfo(((ShortcutProviderInfo) itemInfo).getComponentName(), 0);
            res.mTitle = String.valueOf(resources.getText(activityInfo.labelRes));
            compressDrawableToQueryResult(res, activityInfo.loadIcon(this.mPackageManager), previewWidth, previewHeight);
            res.mIsPreview = true;
            res.mIsShowDetails = false;
            return res;
        } else if (itemInfo instanceof GadgetInfo) {
            QueryResult res = new QueryResult();
            res.mTitle = ((GadgetInfo) itemInfo).getTitle(this.mContext);
            compressDrawableToQueryResult(res, ((GadgetInfo) itemInfo).getPreviewImage(this.mContext), previewWidth, previewHeight);
            res.mIsPreview = true;
            // compressDrawableToQueryResult overwrites mPreview, so a null here means the gadget
            // had no preview image; its icon is used instead and mIsPreview is cleared.
            if (res.mPreview == null) {
                compressDrawableToQueryResult(res, ((GadgetInfo) itemInfo).getIcon(this.mContext), previewWidth, previewHeight);
                res.mIsPreview = false;
            }
            // A gadget with id 12 keeps mIsShowDetails false, and every other gadget enables it.
            if (((GadgetInfo) itemInfo).getGadgetId() != 12) {
                res.mIsShowDetails = true;
            }
            return res;
        } else if (itemInfo instanceof ShortcutPlaceholderProviderInfo) {
            QueryResult res = new QueryResult();
            ShortcutPlaceholderProviderInfo placeholderProviderInfo = (ShortcutPlaceholderProviderInfo) itemInfo;
            res.mIsPreview = true;
            res.mTitle = String.valueOf(placeholderProviderInfo.getTitle(this.mContext));
            compressDrawableToQueryResult(res, placeholderProviderInfo.getIconDrawable(this.mContext, null), previewWidth, previewHeight);
            if (res.mPreview != null) {
                // mutate gives this drawable its own state, so later changes to the preview do not
                // spread to other drawables loaded from the same resource.
                res.mPreview.mutate();
            }
            res.mIsShowDetails = false;
            return res;
        } else if (!(itemInfo instanceof LauncherAppWidgetProviderInfo)) {
            throw new RuntimeException("not support");
        } else {
            QueryResult res = new QueryResult();
            LauncherAppWidgetProviderInfo providerInfo = (LauncherAppWidgetProviderInfo) itemInfo;
            res.mTitle = providerInfo.providerInfo.label;
            assignmentHostViewPreview(providerInfo, res);
            // A non-zero previewImage means the provider declares a preview. If that preview fails
            // to load, the provider icon is compressed instead, but mIsPreview stays true.
            if (providerInfo.providerInfo.previewImage != 0) {
                res.mIsPreview = true;
                Drawable draw = providerInfo.providerInfo.loadPreviewImage(this.mContext, DEFAULT_DENSITY);
                if (draw == null) {
                    draw = providerInfo.providerInfo.loadIcon(this.mContext, DEFAULT_DENSITY);
                }
                compressDrawableToQueryResult(res, draw, previewWidth, previewHeight);
            } else {
                res.mIsPreview = false;
                try {
                    ActivityInfo rinfo = this.mPackageManager.getReceiverInfo(providerInfo.providerInfo.provider, 0);
                    // The receiver's icon is used only when its application icon is the same
                    // resource as the provider icon. A failed lookup is printed and falls through
                    // to the fallback below.
                    if (rinfo.applicationInfo.icon == providerInfo.providerInfo.icon) {
                        compressDrawableToQueryResult(res, rinfo.loadIcon(this.mPackageManager), previewWidth, previewHeight);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                // The last fallback loads the provider's icon resource directly from its package.
                if (res.mPreview == null) {
                    compressDrawableToQueryResult(res, this.mPackageManager.getDrawable(providerInfo.providerInfo.provider.getPackageName(), providerInfo.providerInfo.icon, null), previewWidth, previewHeight);
                }
            }
            res.mBadge = Utilities.getBadgeForUser(providerInfo.providerInfo.getProfile(), this.mContext);
            res.mIsShowDetails = true;
            return res;
        }
    }

    private void assignmentHostViewPreview(LauncherAppWidgetProviderInfo providerInfo, QueryResult res) throws PackageManager.NameNotFoundException {
        // Below Android S, neither mDetailsPreview nor mDescription is set.
        if (AndroidVersionUtils.ATLEAST_S) {
            if (providerInfo.providerInfo.previewLayout != 0) {
                LauncherWidgetHostView hostView = new LauncherWidgetHostView(this.mContext);
                providerInfo.setAppWidgetHostViewPreview(hostView, providerInfo, null);
                res.mDetailsPreview = hostView;
            }
            if (providerInfo.providerInfo.descriptionRes != 0) {
                String packageName = providerInfo.providerInfo.getActivityInfo().packageName;
                // The description string lives in the provider's package, so it is read through a
                // context for that package; a NameNotFoundException here escapes queryPreview.
                Context remoteContext = this.mContext.createPackageContext(packageName, 2);
                res.mDescription = remoteContext.getString(providerInfo.providerInfo.descriptionRes);
            }
        }
    }

    /**
     * Stores draw in res.mPreview and scales it to a thumbnail when either intrinsic side exceeds
     * the bounds. With 300x300 bounds, a 400x200 drawable is thumbnailed because 400 > 300, while
     * a 300x300 one is stored as is. A null draw is stored as null.
     */
    private void compressDrawableToQueryResult(QueryResult res, Drawable draw, int previewWidth, int previewHeight) {
        if (draw != null && (draw.getIntrinsicWidth() > previewWidth || draw.getIntrinsicHeight() > previewHeight)) {
            Application app = Application.getInstance();
            res.mPreview = Utilities.getThumbnail(draw, app, previewWidth, previewHeight);
            return;
        }
        res.mPreview = draw;
    }
}
