/*
 * Converts server widget descriptions into the item models used to build views. An app widget is
 * matched by provider class name against the installed providers passed in. A MAML widget has its
 * size string parsed into grid spans, and a matching local copy is looked up, so resPath is set
 * only when one exists. Both methods return null when the input is missing or cannot be matched.
 */
package com.miui.miuiwidget.servicedelivery.bean;

import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.text.TextUtils;

import com.miui.maml.widget.edit.MamlWidget;
import com.miui.miuiwidget.servicedelivery.model.AppWidgetItem;
import com.miui.miuiwidget.servicedelivery.model.MamlWidgetItem;
import com.miui.miuiwidget.servicedelivery.utils.MamlUtil;

import java.util.List;

public final class BeanUtil {

    private BeanUtil() {
    }

    public static AppWidgetItem toAppWidgetItem(Context context, WidgetImplInfo bean,
            List<AppWidgetProviderInfo> infos) {
        if (bean == null) {
            return null;
        }
        // The first provider whose class name equals widgetProviderName wins; infos must not be
        // null.
        AppWidgetProviderInfo targetInfo = infos.stream()
                .filter(info -> info.provider.getClassName().equals(bean.widgetProviderName))
                .findFirst().orElse(null);
        if (targetInfo == null) {
            return null;
        }
        AppWidgetItem item = new AppWidgetItem();
        // The title stays unset when no Context is given.
        if (context != null) {
            item.title = targetInfo.loadLabel(context.getPackageManager());
        }
        item.appWidgetProviderInfo = targetInfo;
        return item;
    }

    public static MamlWidgetItem toMamlWidgetItem(Context context, MamlImplInfo bean) {
        if (bean == null) {
            return null;
        }
        if (TextUtils.isEmpty(bean.mamlSize)) {
            return null;
        }

        int[] sizes = new int[2];
        // Expects a "WxH" string; for example, "2x4" gives spanX 2 and spanY 4, while fewer than
        // two parts or non-numbers throw.
        String[] widgetSize = bean.mamlSize.split("x");
        for (int index = 0; index < 2; index++) {
            sizes[index] = Integer.parseInt(widgetSize[index]);
        }

        MamlWidgetItem item = new MamlWidgetItem();
        item.title = bean.mamlTitle;
        item.productId = bean.productId;
        item.downloadUrl = bean.mamlDownloadUrl;
        item.versionCode = bean.mamlVersion;
        item.spanX = sizes[0];
        item.spanY = sizes[1];
        item.fileSizeKb = bean.mtzSizeInKb;
        List<MamlWidget> files = MamlUtil.findLocalMamlInfo(context, item.productId, item.spanX,
                item.spanY, item.versionCode, "", true);
        // The first local match supplies resPath; with none, resPath stays unset and the
        // controller shows a pending view.
        if (!files.isEmpty()) {
            item.resPath = files.get(0).getResPath();
        }
        return item;
    }
}
