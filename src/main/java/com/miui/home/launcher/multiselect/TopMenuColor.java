/*
 * Resolves light and dark colors for top-menu text and icons from resource IDs once, at
 * construction, and chooses the current pair from the wallpaper: dark colors when a light
 * wallpaper is applied, light colors otherwise. onWallpaperColorChanged repeats that choice, and
 * the getters return its latest result.
 */
package com.miui.home.launcher.multiselect;

import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.launcher.Application;

public class TopMenuColor implements WallpaperColorChangedListener {

    private final int mTextViewLightColor;
    private final int mImageViewLightColor;
    private final int mTextViewDarkColor;
    private final int mImageViewDarkColor;

    private int mCurrentTextViewColor;
    private int mCurrentImageViewColor;

    /**
     * Text and icon share one light and one dark color here.
     */
    public TopMenuColor(int textLightColorId, int textDarkColorId) {
        mTextViewLightColor = getColorByResId(textLightColorId);
        mImageViewLightColor = mTextViewLightColor;

        mTextViewDarkColor = getColorByResId(textDarkColorId);
        mImageViewDarkColor = mTextViewDarkColor;

        onWallpaperColorChanged();
    }

    /** Text and icon take separate light and dark colors. */
    public TopMenuColor(int textLightColorId, int textDarkColorId, int imageLightColorId, int imageDarkColorId) {
        mTextViewLightColor = getColorByResId(textLightColorId);
        mTextViewDarkColor = getColorByResId(textDarkColorId);
        mImageViewLightColor = getColorByResId(imageLightColorId);
        mImageViewDarkColor = getColorByResId(imageDarkColorId);
        onWallpaperColorChanged();
    }

    public int getTextViewColor() {
        return mCurrentTextViewColor;
    }

    public int getImageViewColor() {
        return mCurrentImageViewColor;
    }

    /**
     * Needs the Application instance to be available, because colors are read from its resources
     * while the object is built.
     */
    private static int getColorByResId(int colorId) {
        return Application.getInstance().getResources().getColor(colorId);
    }

    @Override
    public void onWallpaperColorChanged() {
        mCurrentTextViewColor = WallpaperUtil.hasAppliedLightWallpaper() ? mTextViewDarkColor : mTextViewLightColor;
        mCurrentImageViewColor = WallpaperUtil.hasAppliedLightWallpaper() ? mImageViewDarkColor : mImageViewLightColor;
    }

}
