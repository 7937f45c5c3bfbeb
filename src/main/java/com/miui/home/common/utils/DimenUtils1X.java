/*
 * Resolves a dimension by its base name, trying name variants from most to least specific and
 * returning the pixel size of the first one that exists. Each judge in SUFFIX_JUDGES either
 * declines with 0 or asks getIdentifier about one suffixed name. getIdentifier in turn tries
 * navigation-bar variants before the bare candidate. getDimensionPixelSize walks the judges in
 * order, so fold, screen and orientation choices are settled before navigation ones.
 */
package com.miui.home.common.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Log;

import com.miui.home.common.ContextProvider;
import com.miui.home.common.device.DeviceConfigs;

import java.util.function.BiFunction;

import miuix.device.DeviceUtils;

public class DimenUtils1X {
    private static final Boolean DEBUG = false;
    // from dynamic res to static res, the finding will be ordered

    @SuppressWarnings("unchecked")
    private static final BiFunction<Context, String, Integer>[] SUFFIX_JUDGES = new BiFunction[] {
            (BiFunction<Context, String, Integer>) (context, name) -> {
                // For landscape on the internal screen, uses the fold2 suffix when
                // DeviceConfigs.IS_FOLD_DEVICE2 is set and the fold suffix otherwise. A missing
                // resource yields 0, which passes control to the next judge.
                Resources resources = getResources(context);
                if (DeviceUtils.isInternalScreen(context) && resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (DeviceConfigs.IS_FOLD_DEVICE2) {
                        return getIdentifier(context, name + "_fold2_in_land");
                    } else {
                        return getIdentifier(context, name + "_fold_in_land");
                    }
                }
                return 0;
            },
            (BiFunction<Context, String, Integer>) (context, name) -> {
                // Makes the same fold/fold2 choice for the internal screen in any orientation.
                if (!DeviceUtils.isInternalScreen(context)) {
                    return 0;
                }
                if (DeviceConfigs.IS_FOLD_DEVICE2) {
                    return getIdentifier(context, name + "_fold2_in");
                } else {
                    return getIdentifier(context, name + "_fold_in");
                }
            },
            (BiFunction<Context, String, Integer>) (context, name) -> {
                // Relies on isFoldDevice, so the special device never reaches the _fold names and
                // is handled by the next judge.
                if (!DeviceTypeUtils.isFoldDevice()) {
                    return 0;
                }
                if (DeviceConfigs.IS_FOLD_DEVICE2) {
                    return getIdentifier(context, name + "_fold2");
                } else {
                    return getIdentifier(context, name + "_fold");
                }
            },
            (BiFunction<Context, String, Integer>) (context, name) -> {
                if (!DeviceTypeUtils.isSpecialDevice()) {
                    return 0;
                }
                return getIdentifier(context, name + "_fold8");
            },
            (BiFunction<Context, String, Integer>) DimenUtils1X::getIdentifier,
    };

    /**
     * Unless StatusBarUtils.isForceFSGNavBar holds, name_nav is tried first. When it holds and the
     * gesture line is hidden, name_none is tried instead. Any miss falls back to the bare name.
     * Example: for x_fold_in with the nav bar not forced and no x_fold_in_nav, the result is the
     * id of x_fold_in, or 0 if that is also absent.
     */
    private static int getIdentifier(Context context, String name) {
        Resources resources = getResources(context);
        int identifier = !StatusBarUtils.isForceFSGNavBar(context) ? resources.getIdentifier(name + "_nav", "dimen", context.getPackageName()) : 0;
        if (identifier <= 0 && StatusBarUtils.isForceFSGNavBar(context) && CommonRecentAndGestUtils.isHideGestureLine(context)) {
            identifier = resources.getIdentifier(name + "_none", "dimen", context.getPackageName());
        }
        return identifier > 0 ? identifier : resources.getIdentifier(name + "", "dimen", context.getPackageName());
    }

    private static Resources getResources(Context context) {
        return context != null ? context.getResources() : ContextProvider.INSTANCE.getAppContext().getResources();
    }

    public static int getDimensionPixelSize(Context context, String name) {
        Resources resources = getResources(context);
        for (BiFunction<Context, String, Integer> function : SUFFIX_JUDGES) {
            int resId = function.apply(context, name);
            if (resId > 0) {
                int value = resources.getDimensionPixelSize(resId);
                if (DEBUG) {
                    Log.d("DimenUtils1X", "get final resource name: " + resources.getResourceName(resId) + ", with value: " + value);
                }
                return value;
            }
        }
        // Reached only when not even the bare name exists.
        return 0;
    }
}
