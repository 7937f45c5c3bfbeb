/*
 * Reports the outcome of a request to add a shortcut back to the requesting app. It sends a
 * package-targeted broadcast, built and sent on a background thread.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.miui.home.launcher.common.BackgroundThread;

public class InstallShortcutBroadcastUtils {
    public static void sendFailedBroadcast(Context context, String appPackageName) {
        sendBroadcastToSenderAppAsync(context, appPackageName, null /* shortcutIntent */, Result.FAILED);
    }

    /**
     * Without a shortcut intent, neither the intent extra nor a shortcut id is added; the id is
     * only logged. The result travels as the enum's name, e.g. "FAILED".
     */
    public static void sendBroadcastToSenderAppAsync(final Context context, final String appPackageName,
            final Intent shortcutIntent, Result result) {
        BackgroundThread.post(() -> {
            Intent intent = new Intent("com.miui.add_shortcut_to_launcher_result");
            // setPackage limits delivery to the requesting app.
            intent.setPackage(appPackageName);
            String shortcutId = "";
            if (shortcutIntent != null) {
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                shortcutId = shortcutIntent.getStringExtra("shortcut_id");
            }
            intent.putExtra("result", result.toString());
            Log.d("InstallShortcutBroadcastUtils",
                    "add " + appPackageName + " shortcut " + result + ", " +
                            "intent=" + shortcutIntent + ", shortcutId=" + shortcutId);
            context.sendBroadcast(intent);
        });
    }

    /**
     * Each constant's name is what receivers get in the "result" extra.
     */
    public enum Result {
        SUCCEED,
        FAILED,
        OVERFLOW,
        DUPLICATE,
    }
}
