package com.miui.miuiwidget.servicedelivery.utils;

import android.content.ContentProviderClient;

import java.io.Closeable;
import java.io.IOException;

/** Closes cursors, streams and provider clients, ignoring null and close failures. */
public class IOUtils {

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // closing quietly is the point
            }
        }
    }

    public static void closeProviderClientQuietly(ContentProviderClient client) {
        if (client != null) {
            client.close();
        }
    }
}
