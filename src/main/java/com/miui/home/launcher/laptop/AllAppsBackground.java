/*
 * Paints this view's background with a blurred copy of the current wallpaper, or solid black when
 * no wallpaper bitmap is returned, and always lays a light black foreground on top. showBlurEffect
 * then stores a hint color mode through WallpaperUtils and notifies the bound AllAppsController,
 * so setAllAppsController must be called before it. release undoes the drawables and resets the
 * hint mode to -1. The Palette pass only writes the wallpaper's dominant color and its alpha to
 * the log and changes nothing on screen.
 */
package com.miui.home.launcher.laptop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.palette.graphics.Palette;

import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.rs.ImageProcessor;
import com.miui.home.library.rs.RenderEffectImageProcessor;

public class AllAppsBackground extends View {
    /**
     * Set only through setAllAppsController; showBlurEffect calls it without a null check.
     */
    private AllAppsController mAllAppsController;
    public AllAppsBackground(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public void setAllAppsController(AllAppsController allAppsController) {
        mAllAppsController = allAppsController;
    }

    public void showBlurEffect() {
        // 获取到当前壁纸的bitmap
        Bitmap bitmap = WallpaperManagerCompat.getInstance(getContext()).getCurrentWallpaper();
        Log.d(TAG, "showBlurEffect bitmap:" + bitmap);
        // Hint mode handed to WallpaperUtils: stays 0 when there is no wallpaper bitmap and
        // becomes -1 once the blurred wallpaper is applied.
        int i = 0;
        if (bitmap != null) {
            // 使用Android的RenderEffect进行高斯模糊
            Bitmap blurBitmap = blur(bitmap);
            setBackground(new BitmapDrawable(getResources(), blurBitmap));
            // 使用Palette获取壁纸的主色以及颜色的透明度并打印
            logPaletteTransparency(bitmap.copy(Bitmap.Config.ARGB_8888, true));
            i = -1;
        } else {
            setBackgroundColor(Color.BLACK);
        }
        // Float alpha 0.15 maps to about 38 of 255, a dark tint over either the blurred wallpaper
        // or the black fallback.
        setForeground(new ColorDrawable(Color.argb(0.15f, 0, 0, 0)));
        WallpaperUtils.setWallpaperHintColorMode(i);
        // Runs after the background and hint mode are set, so the controller sees the new
        // wallpaper color state.
        mAllAppsController.onAllAppsWallpaperColorChanged();
    }

    /**
     * Returns early on a null or recycled bitmap; Palette.generate with a listener works
     * asynchronously, so the result arrives later in onGenerated and is only logged.
     */
    public void logPaletteTransparency(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            Log.d(TAG, "Bitmap is null or recycled");
            return;
        }

        Palette.from(bitmap).generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                if (palette == null) {
                    Log.d(TAG, "Palette generation failed");
                    return;
                }

                // 获取主色调
                Palette.Swatch dominantSwatch = palette.getDominantSwatch();
                // A palette can have no dominant swatch, in which case nothing is logged beyond
                // this message.
                if (dominantSwatch == null) {
                    Log.d(TAG, "No dominant color extracted. The image might be fully transparent or without significant color.");
                    return;
                }

                int dominantColor = dominantSwatch.getRgb();

                // 获取透明度值
                int alpha = Color.alpha(dominantColor);
                Log.d(TAG, "onGenerated alpha: " + alpha + " dominantColor:" + dominantColor);
            }
        });
    }

    /**
     * Clears both drawables and restores hint mode -1, the same value showBlurEffect uses when a
     * wallpaper was found.
     */
    public void release() {
        Log.d(TAG, "release");
        WallpaperUtils.setWallpaperHintColorMode(-1);
        setForeground(null);
        setBackground(null);
    }

    /**
     * Configures a RenderEffect-based processor with the source bitmap, blurs with radius 18, then
     * calls cleanup after the output bitmap has been taken, and returns that bitmap for use as the
     * background.
     */
    private Bitmap blur(Bitmap bitmap) {
        ImageProcessor imageRendererImpl = new RenderEffectImageProcessor();
        imageRendererImpl.configureInputAndOutput(bitmap, 1);

        Bitmap blurBitmap = imageRendererImpl.blur(18.f);
        imageRendererImpl.cleanup();
        Log.d(TAG, "showBlurEffect blurBitmap:" + blurBitmap);
        return blurBitmap;
    }

    private static final String TAG = "AllAppsBackground";
}
