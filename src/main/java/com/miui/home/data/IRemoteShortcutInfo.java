/*
 * Contract for a shortcut whose icon and metadata come from a remote source. It covers package and
 * app ids, icon URL, local icon Uri or drawable, title updates persisted to the database, and
 * container and cell position.
 */
package com.miui.home.data;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import java.util.function.Consumer;

public interface IRemoteShortcutInfo extends IItemInfo {

    void setPackageName(String packageName);

    void setAppId(String appId);

    void setNetIconUrl(String iconUrl);

    void setTitleAndUpdateDB(CharSequence title, Context context);

    void setIntent(Intent intent);

    void setLocalIconUri(Uri localIconUri);

    void setIconDrawable(Drawable icon);

    /**
     * The icon is delivered through the callback, with defaultIcon passed for when no other icon
     * is available.
     */
    void getIconAsync(Context context, Drawable defaultIcon, Consumer<Drawable> callback);

    String getPackageName();

    String getAppId();

    String getNetIconUrl();

    Drawable getIconDrawable();

    void setContainer(long container);

    void setCellX(int cellX);
}
