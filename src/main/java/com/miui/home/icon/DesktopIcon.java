/*
 * Contract for an icon placed on the desktop, extending LocatableIcon. It covers geometry queries
 * (location, sizes, padding, bounds, center point) and flags for drawing in a screen preview or
 * thumbnail. It also has hooks for pause, resume, animation and wallpaper color changes, plus
 * access to the backing view, drawable, tag and context. Every method here is abstract, so
 * implementations supply all behavior.
 */
package com.miui.home.icon;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.miui.home.common.LocatableIcon;
import com.miui.home.library.mirror.MirrorContextView;

public interface DesktopIcon extends LocatableIcon {

    Rect getIconLocation();

    void setIsDrawingInScreenPreview(boolean drawingInScreenPreview);

    void setIsDrawingInThumbnailView(boolean thumbnailView);

    void onWallpaperColorChanged();

    void onAnimation(boolean isAnimation);

    void onPause();

    void onResume();

    View getView();

    int getHeight();

    int getWidth();

    int getIconWidth();

    int getIconHeight();

    int getPaddingTop();

    void setAlpha(float alpha);

    MirrorContextView getMirrorContextView();

    Drawable getIconDrawable();

    Bitmap getBoomAnimBitmap();

    Object getTag();

    boolean isHintClick(ViewGroup parent, int x, int y);

    void resetMaskHintClick();

    boolean isMessageVisible();

    void setIsHideTitle(boolean isHideTitle);

    void folmeUp();

    void updateMamlDownloadVisible();

    void getIconBounds(Rect rect);

    boolean getIconImageViewCenterPoint(int[] iArr);

    void setVisibility(int visibility);

    Context getContext();
}
