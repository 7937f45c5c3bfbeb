/*
 * Holds the state of one app widget placed on the home screen: its widget id, its provider
 * component, the package name taken from that provider, the view bound to it, and its restore and
 * pending flags. One constructor takes only the id and is used when a row is loaded. The other
 * also copies spans, position, user, title and the MIUI attributes from a provider's info for a
 * new placement. The provider setter keeps packageName in step. onAddToDatabase writes the id and
 * the flattened provider, while load reads the id back from a fixed cursor column.
 */
package com.miui.home.launcher;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

import com.miui.home.data.ILauncherAppWidgetInfo;
import com.miui.home.data.ILauncherAppWidgetProviderInfo;
import com.miui.home.launcher.widget.MIUIAppWidgetInfo;

/**
 * An app widget placed on the home screen: its widget id, provider and host view, plus the
 * pending state it has while the widget is being restored or set up.
 */
public class LauncherAppWidgetInfo extends MIUIAppWidgetInfo implements ILauncherAppWidgetInfo {
    /**
     * Cursor column of the widget id; the model's loader reads the same index 9 when it builds
     * this item, so both must change together.
     */
    private static final int COLUMN_APPWIDGET_ID = 9;

    public int appWidgetId;
    /**
     * Only setProvider assigns this, so packageName is refreshed whenever a non-null provider is
     * set.
     */
    private ComponentName mProvider;
    /**
     * Also set directly through setPackageName; a null provider does not overwrite it.
     */
    public String packageName;
    public LauncherWidgetView hostView;
    private Drawable mDrawable;
    /**
     * Only setRestore writes this, and resetPendingInfo leaves it set.
     */
    private boolean mRestore;
    public boolean removePending;
    public boolean needPending;
    private int mProgress;

    public LauncherAppWidgetInfo(int appWidgetId) {
        // Item type 4 is the value the loader maps to this class when it reads a favorites row.
        itemType = 4;
        this.appWidgetId = appWidgetId;
    }

    /** A new placement of the provider's widget: its spans, position, title and MIUI attributes. */
    public LauncherAppWidgetInfo(int appWidgetId, LauncherAppWidgetProviderInfo providerInfo) {
        this(appWidgetId);
        // This also fills packageName from the target component; a null target leaves packageName
        // null.
        setProvider(providerInfo.getTargetComponent());
        copyPosition(providerInfo);
        spanX = providerInfo.spanX;
        spanY = providerInfo.spanY;
        minSpanX = providerInfo.minSpanX;
        minSpanY = providerInfo.minSpanY;
        user = providerInfo.user;
        setTitle(providerInfo.getTitle());
        isMIUIWidget = providerInfo.isMIUIWidget;
        supportBackgroundBlur = providerInfo.supportBackgroundBlur;
        miuiWidgetRefresh = providerInfo.miuiWidgetRefresh;
        miuiWidgetRefreshMinInterval = providerInfo.miuiWidgetRefreshMinInterval;
        miuiAutoScale = providerInfo.miuiAutoScale;
        widgetExtras = providerInfo.widgetExtras;
        pickerID = providerInfo.pickerID;
        addSource = providerInfo.addSource;
    }

    /** Attaches the view that shows this widget. */
    public void onBindAppWidget(BaseLauncher launcher, LauncherWidgetView view) {
        hostView = view;
    }

    @Override
    public int getAppWidgetId() {
        return appWidgetId;
    }

    @Override
    public void setAppWidgetId(int appWidgetId) {
        this.appWidgetId = appWidgetId;
    }

    @Override
    public ComponentName getProvider() {
        return mProvider;
    }

    @Override
    public void setProvider(ComponentName provider) {
        mProvider = provider;
        // A null provider clears mProvider but keeps any earlier package name.
        if (provider != null) {
            packageName = provider.getPackageName();
        }
    }

    @Override
    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public boolean getIsMiuiWidget() {
        return isMIUIWidget;
    }

    public Drawable getDrawable() {
        return mDrawable;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public void setProgress(int progress) {
        mProgress = progress;
    }

    @Override
    public void setNeedPending(boolean needPending) {
        this.needPending = needPending;
    }

    @Override
    public void setRemovePending(boolean removePending) {
        this.removePending = removePending;
    }

    @Override
    public boolean getRemovePending() {
        return removePending;
    }

    @Override
    public void resetPendingInfo() {
        needPending = false;
        removePending = false;
        // The progress returns to 0 together with both pending flags, while the restore flag stays
        // as it was.
        mProgress = 0;
    }

    @Override
    public void setRestore() {
        mRestore = true;
    }

    public boolean isRestore() {
        return mRestore;
    }

    @Override
    public void setPickerId(String pickerId) {
        pickerID = pickerId;
    }

    @Override
    public void setAddSource(int addSource) {
        this.addSource = addSource;
    }

    /** Extras that go with the intents sent to the widget: its id and the MIUI widget data. */
    @Override
    public Intent getExtraIntentParams() {
        Intent intent = new Intent();
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The extras are added after the id, so a widgetExtras entry with the same key replaces
        // the id.
        if (widgetExtras != null) {
            intent.putExtras(widgetExtras);
        }
        return intent;
    }

    /** The provider's info for this widget, or null when the widget is not bound. */
    @Override
    public ILauncherAppWidgetProviderInfo getLauncherProviderInfo() {
        // The lookup runs on every call, so the result follows the widget's current binding; an
        // unbound id gives null, and spans come from the current grid.
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(Application.getInstance())
                .getAppWidgetInfo(appWidgetId);
        return info == null ? null : LauncherAppWidgetProviderInfo.fromProviderInfo(Application.getInstance(), info);
    }

    @Override
    public void load(Context context, Cursor c) {
        super.load(context, c);
        // The superclass fills its own fields first; then the widget id is read from its fixed
        // column.
        appWidgetId = c.getInt(COLUMN_APPWIDGET_ID);
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        values.put("appWidgetId", appWidgetId);
        // When there is no provider, no provider column is written.
        if (mProvider != null) {
            values.put("appWidgetProvider", mProvider.flattenToString());
        }
    }

    @Override
    public LauncherAppWidgetInfo clone() {
        return (LauncherAppWidgetInfo) super.clone();
    }
}
