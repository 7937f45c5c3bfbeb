/*
 * Classifies MaMl widgets as clocks, either by a fixed set of product ids or by the category read
 * from their resources. It also pushes widget visibility changes to the system "security" service.
 * tryUpdateMaMlWidgetVisibility first checks that the widget's permission info lists the action's
 * bindAction. It then resolves the package uid on a background thread and calls
 * updateAppWidgetVisibility through reflection. Any failure there is logged and dropped.
 */
package com.miui.home.launcher.maml;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;
import com.miui.home.data.WidgetBackgroundPermissionInfo;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.WidgetPermissionAction;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.utils.ReflectUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MaMlWidgetUtilities {
    /**
     * Product ids matched by exact string comparison against MaMlWidgetInfo.productId.
     */
    private static HashSet<String> CLOCK_MAMLS = new HashSet<String>(
            Arrays.asList(
                    "bc128052-1c50-4da8-b920-0728aa957a98",
                    "060fd4b1-8f58-4af2-a735-75c33090066a",
                    "b9884f60-2597-4e66-b94e-cffe97be3b69",
                    "d7b7cf12-29ab-4cd6-afe5-f006d5112d48",
                    "7165281e-a932-42ac-a068-f35238a4e6f0",
                    "52b8238d-848f-4608-a0e6-28458d4b1f2c",
                    "2353f0c3-6c7c-4404-8a5d-27d4a679c55c",
                    "1831fda4-f55f-46e1-a0fe-bedc37f340f2",
                    "7c194239-ef61-4760-848e-8997409a049b",
                    "48bcd7fb-c679-456c-a78e-dde4433defdd",
                    "eb043630-44cd-4012-87d8-bd35f08d31eb",
                    "2353f0c3-6c7c-4404-8a5d-27d4a679c55c"));

    /**
     * Checks the id set only; a null info gives false.
     */
    public static boolean isMaMlClassicClock(MaMlWidgetInfo info) {
        return info != null && CLOCK_MAMLS.contains(info.productId);
    }

    /**
     * Also accepts widgets whose loaded category is "clock", so it is true in more cases than
     * isMaMlClassicClock.
     */
    public static boolean isClock(MaMlWidgetInfo info) {
        return info != null &&
                (CLOCK_MAMLS.contains(info.productId) || TextUtils.equals("clock", info.getWidgetCategory()));
    }

    @SuppressLint("WrongConstant")
    public static void tryUpdateMaMlWidgetVisibility(ItemInfo itemInfo, WidgetPermissionAction action) {
        // Non-MaMl items and widgets whose resources supplied no permission info are ignored
        // without logging.
        if (!(itemInfo instanceof MaMlWidgetInfo)) {
            return;
        }

        MaMlWidgetInfo maMlWidgetInfo = (MaMlWidgetInfo) itemInfo;
        WidgetBackgroundPermissionInfo info = maMlWidgetInfo.permissionInfo;
        if (info == null) {
            return;
        }

        // Actions the widget did not declare are logged and skipped, so the service is never asked
        // to change them.
        if (!info.getActions().contains(action.bindAction)) {
            Log.w("MaMlWidgetUtilities", "tryUpdateMaMlWidgetVisibility: unsupported action " + action);
            return;
        }

        // The package lookup and the service call run off the caller's thread; the lambda captures
        // the permission info as it was at call time.
        BackgroundThread.post(() -> {
            try {
                Context context = Application.getInstance();
                // Throws if the package is not installed, and that is caught and logged below.
                int uid = context.getPackageManager().getPackageInfo(info.getPackageName(), 0).applicationInfo.uid;
                Class<?> cls = Class.forName("miui.security.SecurityManager");
                Object target = context.getSystemService("security");

                // The argument order must match the parameter type array: package, uid,
                // visibility, permissions, action name.
                ReflectUtils.invokeObject(cls,
                        target,
                        "updateAppWidgetVisibility",
                        Void.class,
                        new Class[]{String.class, int.class, boolean.class, List.class, String.class},

                        info.getPackageName(), uid, action.visible, info.getPermissions(), action.name
                );
            } catch (Exception e) {
                Log.e("MaMlWidgetUtilities", "tryUpdateMaMlWidgetVisibility error!", e);
            }
        });
    }
}
