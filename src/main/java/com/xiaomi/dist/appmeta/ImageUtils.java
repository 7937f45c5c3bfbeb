/*
 * Loads an image from a URL as a Drawable, using a file cache in the app's cache directory keyed
 * by the MD5 hex of the URL. A lookup checks the cache first, then downloads over HTTP and writes
 * the decoded bitmap back as WEBP, so a later request for the same URL is served from disk.
 * Failures are logged and yield null rather than throwing.
 */
package com.xiaomi.dist.appmeta;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

final class ImageUtils {
    /**
     * This is a blocking network call; AppMetaProvider reaches it from inside its background task.
     */
    public static Drawable getDrawableFromUrl(Context context, String imageUrl) {
        Bitmap bitmap = getBitmapFromDiskCache(context, imageUrl);
        if (bitmap != null) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        bitmap = downloadImage(imageUrl);
        if (bitmap != null) {
            saveBitmapToDiskCache(context, imageUrl, bitmap);
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        return null;
    }

    private static Bitmap getBitmapFromDiskCache(Context context, String imageUrl) {
        File cacheDir = context.getCacheDir();
        String cacheKey = getCacheKey(imageUrl);
        File file = new File(cacheDir, cacheKey);
        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            if (bitmap != null) {
                // Returns a mutable copy and recycles the decoded original, so the caller gets a
                // bitmap that no other reference holds.
                Bitmap copy = bitmap.copy(bitmap.getConfig(), true);
                bitmap.recycle();
                return copy;
            }
        }
        return null;
    }


    private static void saveBitmapToDiskCache(Context context, String imageUrl, Bitmap bitmap) {
        File cacheDir = context.getCacheDir();
        String cacheKey = getCacheKey(imageUrl);
        File file = new File(cacheDir, cacheKey);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Saves at quality 100 to the URL's cache file, replacing any earlier file; errors are
            // only logged.
            bitmap.compress(Bitmap.CompressFormat.WEBP, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static Bitmap downloadImage(String imageUrl) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        try {
            URL url = new URL(imageUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            inputStream = connection.getInputStream();
            // This may be null when the response isn't a decodable image, and the caller then
            // treats it like a failed download.
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    private static String getCacheKey(String imageUrl) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(imageUrl.getBytes());
            StringBuilder stringBuilder = new StringBuilder();
            for (byte b : bytes) {
                // Or-ing 0x100 forces three hex digits, so the substring keeps two with a leading
                // zero: byte 0x0A gives 0x10A, then "10a", then "0a". A 16-byte digest gives a
                // 32-character name.
                stringBuilder.append(Integer.toHexString((b & 0xFF) | 0x100).substring(1, 3));
            }
            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is unavailable, in which case the raw URL becomes the file name.
        return imageUrl;
    }
}
