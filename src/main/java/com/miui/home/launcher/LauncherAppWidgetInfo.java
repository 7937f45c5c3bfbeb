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
    private static final int COLUMN_APPWIDGET_ID = 9;

    private int mAppWidgetId;
    private ComponentName mProvider;
    public String packageName;
    public LauncherAppWidgetHostView hostView;
    private Drawable mDrawable;
    private boolean mRestore;
    private boolean mRemovePending;
    private boolean mNeedPending;
    private int mProgress;

    public LauncherAppWidgetInfo(int appWidgetId) {
        itemType = 4;
        mAppWidgetId = appWidgetId;
    }

    @Override
    public int getAppWidgetId() {
        return mAppWidgetId;
    }

    @Override
    public void setAppWidgetId(int appWidgetId) {
        mAppWidgetId = appWidgetId;
    }

    @Override
    public ComponentName getProvider() {
        return mProvider;
    }

    @Override
    public void setProvider(ComponentName provider) {
        mProvider = provider;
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
        mNeedPending = needPending;
    }

    @Override
    public void setRemovePending(boolean removePending) {
        mRemovePending = removePending;
    }

    @Override
    public boolean getRemovePending() {
        return mRemovePending;
    }

    @Override
    public void resetPendingInfo() {
        mNeedPending = false;
        mRemovePending = false;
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
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        if (widgetExtras != null) {
            intent.putExtras(widgetExtras);
        }
        return intent;
    }

    /** The provider's info for this widget, or null when the widget is not bound. */
    @Override
    public ILauncherAppWidgetProviderInfo getLauncherProviderInfo() {
        AppWidgetProviderInfo info = AppWidgetManager.getInstance(Application.getInstance())
                .getAppWidgetInfo(mAppWidgetId);
        return info == null ? null : LauncherAppWidgetProviderInfo.fromProviderInfo(Application.getInstance(), info);
    }

    @Override
    public void load(Context context, Cursor c) {
        super.load(context, c);
        mAppWidgetId = c.getInt(COLUMN_APPWIDGET_ID);
    }

    @Override
    public void onAddToDatabase(Context context, ContentValues values) {
        super.onAddToDatabase(context, values);
        values.put("appWidgetId", mAppWidgetId);
    }

    @Override
    public LauncherAppWidgetInfo clone() {
        return (LauncherAppWidgetInfo) super.clone();
    }
}
