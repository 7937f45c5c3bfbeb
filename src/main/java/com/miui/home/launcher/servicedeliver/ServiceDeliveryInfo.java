/*
 * Home-screen item model for a service-delivery widget, built on MIUIWidgetBasicInfo with itemType
 * fixed at 23. It clamps its spans to the device grid and persists widgetId alongside the base
 * fields. It also round-trips pending-add parameters through Intent extras. hostView links the
 * item to its view, and getDeliveryLayout reads the layout through it, returning null while no
 * view is attached.
 */
package com.miui.home.launcher.servicedeliver;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.utils.HyperOsVersionUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.MIUIWidgetBasicInfo;
import com.miui.miuiwidget.servicedelivery.view.ServiceDeliveryLayout;

public class ServiceDeliveryInfo extends MIUIWidgetBasicInfo {
    public int widgetId = 0;
    public ServiceDeliveryLayoutHost mLayoutHost = null;
    public ServiceDeliveryWidgetView hostView;
    public String packageName;

    public ServiceDeliveryInfo() {
        itemType = 23;
        isMIUIWidget = true;
        status = 1;
        appVersionName = "";
        // Application.getInstance() supplies the resources because this constructor receives no
        // Context.
        refreshAppNameByType(Application.getInstance());
    }

    public ServiceDeliveryInfo(int spanx, int spany) {
        this();

        spanX = spanx;
        spanY = spany;
        // Clamping runs after the requested spans are stored, so it acts on them and not on the
        // defaults.
        calculateSpan();
    }

    @Override
    public void load(Context context, Cursor c) {
        super.load(context, c);

        // Read by the fixed column index 9 rather than by name, so this depends on the cursor's
        // column order.
        widgetId = c.getInt(9);
        calculateSpan();

        // Runs after super.load, so it sees the itemType loaded from the row, and appName is
        // replaced only when that is 23.
        refreshAppNameByType(context);
    }

    private void refreshAppNameByType(Context context) {
        if (itemType == 23) {
            appName = context.getResources().getString(R.string.name_aireco_name);
        }
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);

        values.put("appWidgetId", widgetId);
    }

    @Override
    protected void parsePendingWidgetParams(Intent intent) {
        pickerID = intent.getStringExtra("pickerID");
        appName = intent.getStringExtra("appName");
        addSource = intent.getIntExtra("source", 0);
        // An absent "ver" keeps the current appVersion, whereas an absent "status" falls to 0, not
        // the 1 set in the constructor.
        appVersion = intent.getIntExtra("ver", appVersion);
        appVersionName = intent.getStringExtra("verName");
        status = intent.getIntExtra("status", 0);
        defaultSource = intent.getIntExtra("default_source", 0);
    }

    @Override
    protected Intent getExtraIntentParams() {
        // Writes the same keys that parsePendingWidgetParams reads, so the two must change
        // together.
        Intent extraIntent = new Intent();
        extraIntent.putExtra("pickerID", pickerID);
        extraIntent.putExtra("appName", appName);
        extraIntent.putExtra("source", addSource);
        extraIntent.putExtra("ver", appVersion);
        extraIntent.putExtra("status", status);
        extraIntent.putExtra("default_source", defaultSource);
        extraIntent.putExtra("verName", appVersionName);
        return extraIntent;
    }

    private void calculateSpan() {
        int spanXCopy = spanX;
        int spanYCopy = spanY;

        // Spans are left unclamped when spanX is below the grid's minimum column count.
        if (spanXCopy < DeviceConfigs.getCellCountXMin()) {
            return;
        }

        // Example with cellCountX 6 and cellCountY 4: spanX 6, spanY 5 becomes spanX 6, spanY 4,
        // and then spanX drops to 4 on OS2 or later.
        spanX = Math.min(spanX, DeviceConfigs.getCellCountX());
        spanY = Math.min(spanYCopy, DeviceConfigs.getCellCountY());
        if (HyperOsVersionUtils.ATLEAST_OS2 && spanX > 4) {
            spanX = 4;
        }
    }

    public ServiceDeliveryLayout getDeliveryLayout() {
        if (hostView == null) {
            return null;
        }
        return this.hostView.getDeliveryLayout();
    }

}
