package com.miui.maml.widget.edit;

import android.content.Context;
import android.net.Uri;

import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the markup renderer's widget helpers (not served): no widget resources can be read
 * or fetched here, so lookups find nothing and downloads don't start.
 */
public final class MamlutilKt {
    private MamlutilKt() {
    }

    public static List<MamlWidget> findLocalMamlInfo(Context context, String dir, String productId) {
        return Collections.emptyList();
    }

    public static List<MamlWidget> findLocalMamlInfo(Context context, String dir, String productId, int spanX, int spanY) {
        return Collections.emptyList();
    }

    public static List<MamlWidget> findLocalMamlInfo(Context context, String dir, String productId, int spanX, int spanY,
            int version, String deliveryId) {
        return Collections.emptyList();
    }

    /** Copies the widget from the theme app: there is none to copy from. */
    public static List<MamlWidget> copyMamlResourceAndRight(Context context, String productId, String dir) {
        return Collections.emptyList();
    }

    /** Asks the store to download the widget: there is no store, so nothing starts and the caller's timeout reports it. */
    public static void startDownloadMamlAndRight(Context context, String productId, String title, String url,
            int versionCode, int sizeInKb) {
    }

    public static String createLink(String productId, String type, String resUri, String paUri, boolean editable,
            String from) {
        return createLink(productId, type, resUri, paUri, editable, from, null, null);
    }

    /** The edit link of a widget, its parameters in the query. */
    public static String createLink(String productId, String type, String resUri, String paUri, boolean editable,
            String from, String customEditUri, String localId) {
        Uri.Builder b = customEditUri != null ? Uri.parse(customEditUri).buildUpon()
                : new Uri.Builder().scheme("maml").authority("widget").path("edit");
        b.appendQueryParameter("productId", productId);
        append(b, "type", type);
        append(b, "resUri", resUri);
        append(b, "paUri", paUri);
        b.appendQueryParameter("editable", String.valueOf(editable));
        append(b, "from", from);
        append(b, "localId", localId);
        return b.build().toString();
    }

    private static void append(Uri.Builder b, String key, String value) {
        if (value != null) {
            b.appendQueryParameter(key, value);
        }
    }
}
