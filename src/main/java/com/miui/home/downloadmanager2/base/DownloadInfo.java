package com.miui.home.downloadmanager2.base;

import java.net.URI;

/**
 * What a download address tells about the file: the cleaned address, its MIME type and a file
 * name.
 */
public class DownloadInfo {
    public URI uri;
    public String mimeType;
    public String fileName;
}
