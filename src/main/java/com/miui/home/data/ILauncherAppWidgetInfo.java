/*
 * Contract for a placed app widget. It holds the provider, widget id, the widget's MIUI attributes
 * and pending or restore state, loaded from a Cursor. The pending flags are set and read through
 * separate setters and getRemovePending.
 */
package com.miui.home.data;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;

public interface ILauncherAppWidgetInfo extends IItemInfo {
    ComponentName getProvider();
    int getAppWidgetId();
    void setProgress(int progress);
    void setAppWidgetId(int appWidgetId);
    void load(Context context, Cursor c);
    boolean getIsMiuiWidget();
    void setNeedPending(boolean needPending);
    void setRemovePending(boolean ori);
    boolean getRemovePending();
    void setPickerId(String pickerId);
    void setAddSource(int addSource);
    void setPackageName(String packageName);
    void setDrawable(Drawable drawable);
    void initMiuiAttribute(ComponentName provider);
    void setProvider(ComponentName provider);
    void setRestore();
    Intent getExtraIntentParams();
    /**
     * Clears pending state separately from setNeedPending and setRemovePending.
     */
    void resetPendingInfo();
    ILauncherAppWidgetProviderInfo getLauncherProviderInfo();

    /**
     * Narrows clone's return type, so callers get an ILauncherAppWidgetInfo without casting.
     */
    ILauncherAppWidgetInfo clone();
}
