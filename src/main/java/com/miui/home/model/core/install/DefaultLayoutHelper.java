/*
 * Fills a caller-supplied ContentValues row for one default-layout item and returns that same
 * object. The item can be an app shortcut, an auto-install placeholder, a built-in gadget, an app
 * widget, a theme gadget or a URI shortcut. A builder returns null instead of the row when the
 * item cannot be placed, so callers can skip it, and by then the passed-in object may already be
 * partly written. Each successful row takes a fresh _id from the launcher provider, so each
 * successful call uses up one id. Spans are set here, but cell positions are never written by
 * these helpers.
 */
package com.miui.home.model.core.install;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.install.MIUIAutoInstallsHelper;
import com.miui.home.common.utils.PackageUtils;
import com.miui.home.common.utils.WidgetUtils;
import com.miui.home.data.ComponentKey;
import com.miui.home.data.IGadgetInfo;
import com.miui.home.data.IItemInfo;
import com.miui.home.model.api.IModel;
import com.miui.home.model.core.infofactory.ItemInfoFactory;
import com.miui.home.temp_business_api.IProgressManager;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

public class DefaultLayoutHelper {
    /**
     * Resolves the component in one of three ways. System apps use the given package and class as
     * they are, with no lookup. Other apps must match a launcher activity in the collection; if
     * the package is missing, the result is an auto-install placeholder when the package can be
     * auto-installed and null otherwise. The auto-install branch returns before the hidden-app
     * check below, so only resolved components can be dropped as hidden.
     */
    public static ContentValues getAppShortcutValues(Collection<LauncherActivityInfo> launcherActivityInfos, ContentValues values, String appName, String className, boolean isSystemApp) {
        Intent intent = new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER);
        ComponentName componentName;
        if (isSystemApp) {
            componentName = new ComponentName(appName, className);
        } else if (getActivityInfo(launcherActivityInfos, appName, className) == null) {
            ContentValues contentValues;
            if (MIUIAutoInstallsHelper.getInstance().canAutoInstall(appName)) {
                Log.d("Launcher.DefaultLayoutHelper", "add auto install info " + appName);
                contentValues = createAutoInstallValues(values, appName);
            } else {
                Log.d("Launcher.DefaultLayoutHelper", "package = " + appName + ", class = " + className + " does not exist.");
                contentValues = null;
            }
            return contentValues;
        } else {
            // The lookup may return a different activity of the same package when the class is not
            // found: asking for class X in a package that exposes only A and B yields A's
            // component.
            componentName = getActivityInfo(launcherActivityInfos, appName, className).getComponentName();
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("add favorite: ");
            stringBuilder.append(componentName);
            Log.d("Launcher.DefaultLayoutHelper", stringBuilder.toString());
        }
        // The hidden check uses the component together with the current process's user.
        if (IModel.Companion.getInstance().getLauncherHideApp().isHideApp(new ComponentKey(componentName, android.os.Process.myUserHandle()))) {
            Log.d("Launcher.DefaultLayoutHelper", "app was hidden = " + componentName);
            return null;
        }
        // The component and the two task flags are set before the intent is stored in URI form
        // below.
        intent.setComponent(componentName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        values.put("intent", intent.toUri(0));
        // Item type 0 is what this helper writes for resolved app shortcuts, while the
        // auto-install placeholder writes 11.
        values.put("itemType", Integer.valueOf(0));
        values.put("iconPackage", appName);
        values.put("spanX", Integer.valueOf(1));
        values.put("spanY", Integer.valueOf(1));
        values.put("_id", Long.valueOf(IModel.Companion.getInstance().getLauncherProvider().generateNewId()));
        return values;
    }

    /**
     * Returns the package's activity whose class name matches exactly. If none matches, it returns
     * the package's first activity in collection order. It returns null when the collection is
     * null or empty, or when no activity belongs to the package.
     */
    private static LauncherActivityInfo getActivityInfo(Collection<LauncherActivityInfo> launcherActivityInfos, String packageName, String activityClassName) {
        if (launcherActivityInfos == null || launcherActivityInfos.size() == 0) {
            return null;
        }
        // Narrowing to the package first is what allows the fallback to the first activity when
        // the class is not found.
        List<LauncherActivityInfo> activityInfoList = (List) launcherActivityInfos.stream().filter(info -> info.getComponentName().getPackageName().equals(packageName)).collect(Collectors.toList());
        if (activityInfoList.size() > 0) {
            for (LauncherActivityInfo info : activityInfoList) {
                if (info.getComponentName().getClassName().equals(activityClassName)) {
                    return info;
                }
            }
            return (LauncherActivityInfo) activityInfoList.get(0);
        }
        return null;
    }

    /**
     * Writes a placeholder for a package that is not installed but can be auto-installed. The
     * intent names the package with the literal class "invalidClassName", and the title and icon
     * come from the auto-install helper because there is no installed app to read them from.
     * Before returning, it records install progress for the package under item type 11.
     */
    private static ContentValues createAutoInstallValues(ContentValues values, String packageName) {
        values.put("intent", new Intent(Intent.ACTION_MAIN, null).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(new ComponentName(packageName, "invalidClassName")).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED).toUri(0));
        values.put("title", MIUIAutoInstallsHelper.getInstance().getPackageTitle(packageName, null));
        values.put("itemType", Integer.valueOf(11));
        values.put("iconPackage", packageName);
        values.put("iconType", Integer.valueOf(4));
        values.put("itemFlags", Integer.valueOf(16));
        values.put("iconResource", MIUIAutoInstallsHelper.getInstance().getPackageIcon(packageName, null));
        values.put("spanX", Integer.valueOf(1));
        values.put("spanY", Integer.valueOf(1));
        values.put("_id", Long.valueOf(IModel.Companion.getInstance().getLauncherProvider().generateNewId()));
        IProgressManager.Companion.instance.recordProgressInfo(packageName, 11, "com.miui.core");
        return values;
    }

    /**
     * The four named gadget helpers differ only in the fixed gadget id they pass on: 7 for the 1x4
     * clock, 6 for the 2x4 clock, 8 for the 3x4 clock and 3 for the search widget.
     */
    public static ContentValues addClock1x4(ContentValues values) {
        return addNoMtzGadget(values, 7);
    }

    public static ContentValues addClock2x4(ContentValues values) {
        return addNoMtzGadget(values, 6);
    }

    public static ContentValues addClock3x4(ContentValues values) {
        return addNoMtzGadget(values, 8);
    }

    public static ContentValues addSearchWidget(ContentValues values) {
        return addNoMtzGadget(values, 3);
    }

    /**
     * Spans come from the info object the factory creates for this gadget id. The same id is
     * written into appWidgetId, so the row identifies the gadget by this number and not by a bound
     * widget id.
     */
    public static ContentValues addNoMtzGadget(ContentValues values, int noMtzGadgetID) {
        IItemInfo info = ItemInfoFactory.Companion.getInstance().createNoMtzInfo(noMtzGadgetID);
        values.put("spanX", Integer.valueOf(info.getSpanX()));
        values.put("spanY", Integer.valueOf(info.getSpanY()));
        values.put("itemType", Integer.valueOf(5));
        values.put("appWidgetId", Integer.valueOf(noMtzGadgetID));
        values.put("_id", Long.valueOf(IModel.Companion.getInstance().getLauncherProvider().generateNewId()));
        return values;
    }

    /**
     * Returns null when the search widget provider is not available. Non-positive spans take
     * defaults: a spanX of 0 on a grid 4 cells wide becomes 4, and a spanY of 0 or less becomes 1.
     */
    public static ContentValues addGoogleOriginalSearchWidget(ContentValues values, int spanX, int spanY) {
        ComponentName cn = new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchWidgetProvider");
        Context appContext = ContextProvider.INSTANCE.getAppContext();
        if (WidgetUtils.isProviderAvailable(appContext, cn)) {
            if (spanX <= 0) {
                spanX = DeviceConfigs.getCellCountX();
            }
            if (spanY <= 0) {
                spanY = 1;
            }
            return addAppWidget(values, cn, spanX, spanY);
        }
        return null;
    }

    /**
     * Writes an unbound widget row: appWidgetId is -1, so no widget id is allocated here, and the
     * provider is stored in flattened component form. A RuntimeException while filling the row is
     * logged and returns null, and some keys may already have been written.
     */
    private static ContentValues addAppWidget(ContentValues values, ComponentName componentName, int cellX, int cellY) {
        try {
            values.put("itemType", Integer.valueOf(4));
            values.put("spanX", Integer.valueOf(cellX));
            values.put("spanY", Integer.valueOf(cellY));
            values.put("appWidgetId", Integer.valueOf(-1));
            values.put("appWidgetProvider", componentName.flattenToString());
            values.put("_id", Long.valueOf(IModel.Companion.getInstance().getLauncherProvider().generateNewId()));
            return values;
        } catch (RuntimeException ex) {
            Log.e("TAG", "Problem allocating appWidgetId", ex);
        }
        return null;
    }

    /**
     * Both names must be non-null and the provider must be available. Spans pass through
     * unchanged, so zero or negative values are not replaced with defaults as they are for the
     * search widget.
     */
    public static ContentValues addAppWidget(ContentValues values, String packageName, String className, int spanX, int spanY, Context context) {
        if (packageName != null && className != null) {
            ComponentName cn = new ComponentName(packageName, className);
            if (WidgetUtils.isProviderAvailable(context, cn)) {
                return addAppWidget(values, cn, spanX, spanY);
            }
        }
        return null;
    }

    /**
     * Returns null for a null URI, when the gadget does not load, or when loading throws an
     * IOException. On success, the spans, item type, gadget id and URI all come from the loaded
     * gadget info, not from the caller.
     */
    public static ContentValues addMtzGadget(ContentValues values, String mtzUri) {
        ContentValues ret = null;
        if (mtzUri != null) {
            IGadgetInfo gadgetInfo = ItemInfoFactory.Companion.getInstance().createGadgetInfo(Uri.parse(mtzUri));
            try {
                if (gadgetInfo.loadMtzGadget()) {
                    values.put("spanX", Integer.valueOf(gadgetInfo.getSpanX()));
                    values.put("spanY", Integer.valueOf(gadgetInfo.getSpanY()));
                    values.put("itemType", Integer.valueOf(gadgetInfo.getItemType()));
                    values.put("appWidgetId", Integer.valueOf(gadgetInfo.getGadgetId()));
                    values.put("uri", gadgetInfo.getMtzUri().toString());
                    values.put("_id", Long.valueOf(IModel.Companion.getInstance().getLauncherProvider().generateNewId()));
                    ret = values;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * A shortcut needs an icon resource. With a non-empty app name, that app must also be
     * installed; an empty app name skips the check and builds a generic intent from only the
     * action and URI. The intent gets an explicit class only when both the app name and the class
     * name are non-empty, and it always carries the DEFAULT category.
     */
    public static ContentValues addUriShortcut(ContentValues values, String appName, String className, String iconResource, String iconPackage, String title, String action, String uri, boolean shortcut) {
        if (iconResource == null) {
            return null;
        }
        if (!(TextUtils.isEmpty(appName) || PackageUtils.isAlreadyInstalled(appName, ContextProvider.INSTANCE.getAppContext()))) {
            return null;
        }
        Intent intent = new Intent();
        values.put("iconType", Integer.valueOf(0));
        values.put("iconResource", iconResource);
        values.put("iconPackage", iconPackage);
        values.put("spanX", Integer.valueOf(1));
        values.put("spanY", Integer.valueOf(1));
        intent.setAction(action);
        if (!(TextUtils.isEmpty(appName) || TextUtils.isEmpty(className))) {
            intent.setClassName(appName, className);
        }
        if (uri != null) {
            intent.setData(Uri.parse(uri));
        }
        intent.addCategory("android.intent.category.DEFAULT");
        values.put("intent", intent.toUri(0));
        values.put("title", title);
        values.put("itemType", Integer.valueOf(1));
        values.put("iconType", Integer.valueOf(0));
        // The isShortcut key is written only when the flag is true, so a false flag leaves
        // whatever the values already held.
        if (shortcut) {
            values.put("isShortcut", Integer.valueOf(1));
        }
        values.put("_id", Long.valueOf(IModel.Companion.getInstance().getLauncherProvider().generateNewId()));
        return values;
    }
}
