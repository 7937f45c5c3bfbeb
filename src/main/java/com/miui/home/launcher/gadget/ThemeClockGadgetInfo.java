/*
 * Gadget metadata for a clock backed by an optional MamlClock_2x4 record, which replaces the base
 * title and preview when it supplies usable values. Each override falls back to the GadgetInfo
 * result when the clock is null or its data is empty or unreadable. The preview comes from a
 * content URI when one is set, otherwise from a file path.
 */
package com.miui.home.launcher.gadget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.home.launcher.common.StorageMamlClockHelper;

import java.io.File;
import java.io.InputStream;

public class ThemeClockGadgetInfo extends GadgetInfo {
    private StorageMamlClockHelper.MamlClock_2x4 mClock;

    public ThemeClockGadgetInfo(int gadgetId, int categoryId, int spanX, int spanY, int titleResId, int previewResId, int iconResId, StorageMamlClockHelper.MamlClock_2x4 mamlClock) {
        super(gadgetId, categoryId, spanX, spanY, titleResId, previewResId, iconResId);
        this.mClock = mamlClock;
    }

    public String getContentPath() {
        StorageMamlClockHelper.MamlClock_2x4 mamlClock = this.mClock;
        if (mamlClock != null) {
            return mamlClock.contentPath;
        }
        return null;
    }

    /**
     * This reads the clock without a null check, so it needs a non-null clock.
     */
    public Uri getContentUri() {
        return this.mClock.contentUri;
    }

    @Override
    public String getTitle(Context context) {
        StorageMamlClockHelper.MamlClock_2x4 mamlClock = this.mClock;
        if (mamlClock != null) {
            String title = mamlClock.getTitle();
            // A null or empty title counts as missing and falls through to the resource title.
            if (!TextUtils.isEmpty(title)) {
                return title;
            }
        }
        return super.getTitle(context);
    }

    @Override
    public Drawable getPreviewImage(Context context) {
        StorageMamlClockHelper.MamlClock_2x4 mamlClock = this.mClock;
        if (mamlClock == null) {
            return super.getPreviewImage(context);
        }
        Drawable drawable = null;
        // The URI takes priority, and the path is used only when no URI is set, even if the URI
        // fails to decode.
        if (mamlClock.previewUri != null) {
            InputStream openInputStream = null;
            try {
                openInputStream = context.getContentResolver().openInputStream(this.mClock.previewUri);
                // decodeStream returns null for data it cannot decode, which leaves drawable null
                // so the base preview is used.
                Bitmap bitmap = BitmapFactory.decodeStream(openInputStream);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (openInputStream != null) {
                    try {
                        openInputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            String previewPath = this.mClock.previewPath;
            // Checking that the file exists first avoids decoding a path that is not on disk.
            if (!TextUtils.isEmpty(previewPath) && new File(previewPath).exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(previewPath);
                if (bitmap != null) {
                    drawable = new BitmapDrawable(context.getResources(), bitmap);
                }
            }
        }
        return drawable == null ? super.getPreviewImage(context) : drawable;
    }
}
