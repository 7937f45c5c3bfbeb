/*
 * Reads everything from a file descriptor into memory and decodes it into a mutable Bitmap. It
 * returns null when the descriptor is null or when any read or decode step throws.
 */
package com.miui.miwallpaper;

import android.graphics.Bitmap;
import android.graphics.ImageDecoder;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;

public class MiuiWallpaperFileUtils {
    public static Bitmap readFromFile(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return null;
        }
        // AutoCloseInputStream closes pfd when this stream closes, so the descriptor is owned and
        // closed here.
        try (BufferedInputStream fileInputStream = new BufferedInputStream(
                new ParcelFileDescriptor.AutoCloseInputStream(pfd))) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int bytesRead;
            // A 5000-byte file is read in chunks of 2048, 2048 and 904 bytes before -1 ends the
            // loop.
            while ((bytesRead = fileInputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
            ImageDecoder.Source source = ImageDecoder.createSource(outputStream.toByteArray());
            return ImageDecoder.decodeBitmap(source, (decoder, info, s) -> {
                // Without this flag ImageDecoder may return an immutable bitmap, so callers could
                // not draw into it.
                decoder.setMutableRequired(true);
            });
        } catch (Exception exception) {
            // Every failure, including I/O and decode errors, becomes a null result that callers
            // must check.
            Log.w("MiuiWallpaperFileUtils", "Can't decode file", exception);
            return null;
        }
    }
}
