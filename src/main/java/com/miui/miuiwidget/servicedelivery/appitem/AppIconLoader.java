/*
 * Loads one app icon as a Drawable for a grid cell. It tries a custom image at a content URI
 * first, then the app's own icon, then a placeholder resource.
 */
package com.miui.miuiwidget.servicedelivery.appitem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.miui.miuiwidget.R;

import java.io.InputStream;

import miui.content.res.IconCustomizer;

public class AppIconLoader {
    private static final String TAG = "AppIconLoader";

    /**
     * index is used only in log messages. With no iconUrl the package manager icon is used
     * directly. With one, the stream is decoded and restyled by IconCustomizer, and any failure
     * falls back to the package icon. If that lookup also throws, the outer catch logs it and the
     * placeholder is returned.
     */
    public Drawable load(Context context, String packageName, String iconUrl, final int index) {
        Drawable drawable = null;
        try {
            if (TextUtils.isEmpty(iconUrl)) {
                drawable = context.getPackageManager().getApplicationIcon(packageName);
            } else {
                // try-with-resources closes the stream even when decoding throws.
                try (InputStream inputStream = context.getContentResolver().openInputStream(Uri.parse(iconUrl))) {
                    Bitmap customIcon = BitmapFactory.decodeStream(inputStream);
                    drawable = new BitmapDrawable(customIcon);
                    drawable = IconCustomizer.generateIconStyleDrawable(drawable, true);
                } catch (Exception e) {
                    Log.e(TAG, "load app icon error, iconUrl = " + iconUrl, e);
                    drawable = context.getPackageManager().getApplicationIcon(packageName);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "load app icon error index " + index + " packageName " + packageName + " iconUrl " + iconUrl, e);
        }
        if (drawable == null) {
            Log.w(TAG, "index: " + index + " app icon is null, packageName " + packageName + " iconUrl " + iconUrl);
            drawable = context.getDrawable(R.drawable.app_item_icon_placeholder);
        }
        return drawable;
    }
}
