/*
 * Pixel sizes for folder previews and launcher icons, with unscaled variants of the icon sizes.
 */
package com.miui.home.launcher.common;

public interface IconSizeProvider {
    int getFolderPreviewItemPadding();
    int getFolderPreviewHeight();
    int getFolderPreviewWidth();
    int getLauncherIconHeight();
    int getLauncherIconWidth();
    int getLauncherIconHeightNoScale();
    int getLauncherIconWidthNoScale();
}
