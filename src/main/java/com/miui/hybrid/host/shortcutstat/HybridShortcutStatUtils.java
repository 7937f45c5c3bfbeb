/*
 * Reports hybrid-shortcut events. The view event is tracked through an analytics Tracker, using an
 * ex value taken from the JSON in the intent's EXTRA_SOURCE extra. Each event (view, move_out and
 * remove) is also broadcast to the xmsf package through sendToXmsf. getExFromSource and isQuickApp
 * are standalone helpers that catch parse failures and fall back to null or false.
 */
package com.miui.hybrid.host.shortcutstat;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.analytics.Actions;
import com.xiaomi.analytics.AdAction;
import com.xiaomi.analytics.Analytics;
import com.xiaomi.analytics.Tracker;

import java.net.URISyntaxException;

import org.json.JSONObject;

public class HybridShortcutStatUtils {

    public static void onHybridShortcutView(Context context, String intentUri) {
        try {
            Intent intent = Intent.parseUri(intentUri, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                String source = intent.getStringExtra("EXTRA_SOURCE");
                // ex is null when the extra is missing, empty or not valid JSON, and it is added
                // to the action as it is.
                String ex = getExFromSource(source);

                AdAction viewAction = Actions.newAdAction("VIEW");
                viewAction.addParam("ex", ex);
                viewAction.addParam("e", "VIEW");
                // Timestamp in milliseconds since the epoch.
                viewAction.addParam("t", System.currentTimeMillis());

                Analytics analytics = Analytics.getInstance(context);
                analytics.setDontUseSystemAnalytics(false);
                Tracker tracker = analytics.getTracker("hybridplatform_shortcutpreinstalled");
                tracker.track("com.miui.hybrid", viewAction);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs outside the try block, so the broadcast is sent even when the URI fails to parse or
        // tracking throws.
        sendToXmsf(context, "view", intentUri);
    }

    public static void onHybridShortcutMoveOut(Context context, String intentUri) {
        sendToXmsf(context, "move_out", intentUri);
    }

    public static void onHybridShortcutRemove(Context context, String intentUri) {
        sendToXmsf(context, "remove", intentUri);
    }

    private static void sendToXmsf(Context context, String eventName, String intentUri) {
        // The broadcast is limited to the xmsf package, and the raw intent URI travels unparsed in
        // the data extra.
        Intent intent = new Intent("com.xiaomi.xmsf.push.XMSF_UPLOAD_ACTIVE");
        intent.setPackage("com.xiaomi.xmsf");
        intent.putExtra("pkgname", context.getPackageName());
        intent.putExtra("category", "hybrid_shortcut_ad");
        intent.putExtra("name", eventName);
        intent.putExtra("data", intentUri);
        context.sendBroadcast(intent);
    }

    public static String getExFromSource(String source) {
        String ex = null;
        // A null or empty source skips parsing and yields null. For example,
        // {"internal":{"ex":"a"}} yields a, a top-level object without internal yields null, and
        // an internal object without ex yields an empty string from optString.
        if (!TextUtils.isEmpty(source)) {
            try {
                JSONObject object = new JSONObject(source);
                JSONObject internalObject = object.optJSONObject("internal");
                if (internalObject != null) {
                    ex = internalObject.optString("ex");
                }
            } catch (Exception e) {
                Log.e("HybridShortcutStatUtils", "Fail get ex from source", e);
            }
        }
        return ex;
    }

    public static boolean isQuickApp(String intentUrl, String pkgName) {
        // Any package other than the hybrid host returns false before the URI is parsed.
        if (!"com.miui.hybrid".equals(pkgName)) {
            return false;
        }

        try {
            Intent intent = Intent.parseUri(intentUrl, 0);
            // A missing IS_QUICK_APP extra defaults to true, so a parsable hybrid intent counts as
            // a quick app unless the extra is false; a malformed URI gives false.
            return intent.getBooleanExtra("IS_QUICK_APP", true);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return false;
    }
}
