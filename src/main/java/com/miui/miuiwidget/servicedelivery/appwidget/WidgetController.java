/*
 * Turns widget items into views, and tears them down, by item type. createWidgetView sends a MAML
 * item with no resource path to the pending factory, and other items to the app widget or MAML
 * factory. Each factory result is cast to View, so implementations must be Views. removeWidgetView
 * frees the host's widget id for app widgets or deletes a MAML item's local files. The host and
 * the three factories are fixed at construction and shared by all calls.
 */
package com.miui.miuiwidget.servicedelivery.appwidget;

import android.appwidget.AppWidgetHost;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.miui.miuiwidget.servicedelivery.bean.ItemInfoType;
import com.miui.miuiwidget.servicedelivery.model.AppWidgetItem;
import com.miui.miuiwidget.servicedelivery.model.MamlWidgetItem;
import com.miui.miuiwidget.servicedelivery.model.WidgetItem;
import com.miui.miuiwidget.servicedelivery.utils.MamlUtil;

public class WidgetController {
    private static final String TAG = "WidgetController";
    private final AppWidgetHost appWidgetHost;
    private final AppWidgetFactory appWidgetFactory;
    private final MamlWidgetFactory mamlWidgetFactory;
    private final PendingWidgetFactory pendingWidgetFactory;

    public WidgetController(AppWidgetHost host, AppWidgetFactory widgetFactory,
            MamlWidgetFactory mamlWidgetFactory, PendingWidgetFactory pendingWidgetFactory) {
        this.appWidgetHost = host;
        this.appWidgetFactory = widgetFactory;
        this.mamlWidgetFactory = mamlWidgetFactory;
        this.pendingWidgetFactory = pendingWidgetFactory;
    }

    public boolean isAppWidgetFactoryInitialized() {
        // Unboxing the factory's Boolean throws NullPointerException if it returns null.
        return appWidgetFactory.isInitialized();
    }

    public View createWidgetView(WidgetItem item) {
        Log.i(TAG, "createWidgetView" + item.toString());
        // For example, a MAML item with an empty resPath gets a pending view, while a type that is
        // neither app widget nor MAML passes checkInstall and createWidget returns null.
        return checkInstall(item) ? createWidget(item) : createPendingWidget(item);
    }

    public void removeWidgetView(Context context, WidgetItem item) {
        if (item == null) {
            Log.e(TAG, "removeWidgetView item == null");
            return;
        }
        if (item.type == ItemInfoType.APP_WIDGET) {
            // Any exception from the host is logged and swallowed, so this branch does not throw.
            try {
                appWidgetHost.deleteAppWidgetId(item.widgetId);
                Log.i(TAG, "removeWidgetView widgetId:" + item.widgetId + "implUniqueCode:");
            } catch (Exception e) {
                Log.e(TAG, "removeWidgetView", e);
            }
        } else if (item.type == ItemInfoType.MAML) {
            // Files are deleted only when the item's class matches; a MAML-typed item of another
            // class is skipped without logging.
            if (item instanceof MamlWidgetItem) {
                MamlUtil.deleteFiles(context, (MamlWidgetItem) item);
            }
        } else {
            Log.e(TAG, "unknown type:" + item.type);
        }
    }

    private boolean checkInstall(WidgetItem item) {
        if (item.type != ItemInfoType.MAML) {
            return true;
        } else {
            // The cast assumes that a MAML-typed item is a MamlWidgetItem; if it isn't, it throws.
            return !TextUtils.isEmpty(((MamlWidgetItem) (item)).resPath);
        }
    }

    private View createPendingWidget(WidgetItem item) {
        return (View) pendingWidgetFactory.create(item);
    }

    private View createWidget(WidgetItem item) {
        int type = item.type;
        if (type == ItemInfoType.APP_WIDGET) {
            return (View) appWidgetFactory.create((AppWidgetItem) item);
        } else if (type == ItemInfoType.MAML) {
            return (View) mamlWidgetFactory.create((MamlWidgetItem) item);
        } else {
            return null;
        }
    }

}
