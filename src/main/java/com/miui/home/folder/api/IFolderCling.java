/*
 * Declares a folder panel that also takes event-bus and wallpaper-colour callbacks through its two
 * parent interfaces. It exposes the folder record, its inner folder view and icon, its open state,
 * and controls for content alpha and translation.
 */
package com.miui.home.folder.api;

import android.content.Intent;
import android.graphics.Rect;
import android.view.ViewGroup;

import com.miui.home.launcher.interfaces.EventBusHandlerHolder;
import com.miui.home.dragdrop.DragSource;
import com.miui.home.dragdrop.IDragController;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.model.api.IFolderInfo;

public interface IFolderCling extends EventBusHandlerHolder, WallpaperColorChangedListener {
    long getFolderId();

    void enableInteractive(boolean enable);

    void setup(IDragController dragLayer);

    void onDestory();

    IFolderInfo getFolderInfo();

    IFolderView getFolder();

    IFolderIcon getFolderAnimIcon();

    boolean isOpened();

    boolean stepClose();

    Rect getContentOriginalLocation();

    void onScreenSizeChanged();

    void setContentAlpha(float alpha);

    void setContentTranslationY(float translationY);

    /**
     * Casts this to ViewGroup, so any implementation not extending ViewGroup throws
     * ClassCastException when this default runs.
     */
    default ViewGroup getView() {
        return (ViewGroup) this;
    }

    void onRequestMarketDetail(Intent marketIntent);

    void scrollToLast();

    DragSource getRecommendScreenDragSource();
}
