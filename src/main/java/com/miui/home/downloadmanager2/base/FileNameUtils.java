/*
 * Derives file-name facts from paths and download URLs. getFileExtension lower-cases the text
 * after the last dot of a path's final segment. parseDownloadUrl decodes a URL twice and splits
 * the anchor and query off the parsed path. It then rebuilds a java.net.URI and guesses the MIME
 * type and file name from the last segment's extension. It returns null when decoding leaves an
 * empty string or when a parse or URI syntax error occurs.
 */
package com.miui.home.downloadmanager2.base;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.ParseException;

public final class FileNameUtils {

    public static String getFileExtension(String path) {
        String lastPathFrag = (new File(path)).getName();
        int lastDotIndex = lastPathFrag.lastIndexOf('.');
        String ext = null;

        // A leading or trailing dot yields null: "/a/Photo.JPG" gives "jpg", while "/a/.rc" (dot
        // at index 0) and "/a/b." (dot at the last index) both give null.
        if (lastDotIndex > 0 && lastDotIndex < lastPathFrag.length() - 1) {
            ext = lastPathFrag.substring(lastDotIndex + 1).toLowerCase();
        }

        return ext;
    }

    /**
     * An empty or null URL throws instead of returning null.
     */
    public static DownloadInfo parseDownloadUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            throw new IllegalArgumentException("url");
        }

        Log.v("common/FileNameUtils", "Starting download: " + url);

        DownloadInfo info = new DownloadInfo();
        try {
            // Decodes twice, first with Uri.decode and then with URLUtil.decode; the second pass
            // works on bytes in the platform default charset.
            url = Uri.decode(url);
            if (!TextUtils.isEmpty(url)) {
                String decodedUrl = new String(URLUtil.decode(url.getBytes()));
                WebAddress parsedURL = new WebAddress(decodedUrl);
                String path = parsedURL.mPath;

                String mParam = null;
                String mAnchor = null;
                if (path.length() > 0) {
                    // The anchor is split off before the query, so "/f.zip?x=1#top" gives anchor
                    // "top", then param "x=1" and path "/f.zip".
                    int paramPos = path.lastIndexOf('#');
                    if (paramPos != -1) {
                        mAnchor = path.substring(paramPos + 1);
                        path = path.substring(0, paramPos);
                    }
                    paramPos = path.lastIndexOf('?');
                    if (paramPos != -1) {
                        mParam = path.substring(paramPos + 1);
                        path = path.substring(0, paramPos);
                    }
                }

                // The multi-argument URI constructor quotes illegal characters in each component
                // and throws URISyntaxException if the result is malformed.
                info.uri =
                        new URI(parsedURL.mScheme, parsedURL.mAuthInfo, parsedURL.mHost,
                                parsedURL.mPort, path, mParam, mAnchor);

                String extension = "";
                int lastSlash = path.lastIndexOf('/');
                int lastDot;
                if (-1 != lastSlash) {
                    path = path.substring(lastSlash + 1);
                }

                // The extension comes from the last segment only and keeps its case; a segment
                // with no dot leaves it empty.
                lastDot = path.lastIndexOf('.');
                if (-1 != lastDot) {
                    extension = path.substring(lastDot + 1);
                }
                // A Content-Disposition header built from the segment makes guessFileName take its
                // name from this value rather than from the URL.
                String contentDisposition = "attachment; filename=\"" + path + "\"";

                info.mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                info.fileName = URLUtil.guessFileName(url, contentDisposition, info.mimeType);
                return info;
            }
            // Reached when Uri.decode produces an empty string.
            return null;
        } catch (ParseException e) {
            Log.e("common/FileNameUtils", "Could not parse url for download: " + url, e);
        } catch (URISyntaxException e) {
            Log.e("common/FileNameUtils", "Could not parse url for download: " + url, e);
        }
        return null;
    }

}
