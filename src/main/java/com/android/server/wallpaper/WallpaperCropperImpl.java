/*
 * Picks the compression format for a wallpaper from the decoded source's MIME type and logs the
 * choice at debug level. A MIME type equal to image/jpeg, ignoring case, gives JPEG, and anything
 * else gives PNG.
 */
package com.android.server.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Slog;

import com.miui.base.annotations.MiuiStubHead;

@MiuiStubHead(manifestName = "android.service.wallpaper.WallpaperCropperStub$$")
public class WallpaperCropperImpl extends WallpaperCropperStub {
    private static final String TAG = "WallpaperCropperImpl";

    private static final String MIME_TYPE_JPEG = "image/jpeg";

    public Bitmap.CompressFormat getWallpaperCompressFormat(BitmapFactory.Options options) {
        Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        // The constant is the receiver here, so a null outMimeType gives false and falls through
        // to PNG instead of throwing.
        if (MIME_TYPE_JPEG.equalsIgnoreCase(options.outMimeType)) {
            compressFormat = Bitmap.CompressFormat.JPEG;
        }
        Slog.d(TAG, "getWallpaperCompressFormat: " + compressFormat + ", "
                + options.outMimeType);
        return compressFormat;
    }
}
