package com.miui.home.launcher.progress;

import android.net.Uri;
import android.util.Log;

import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

/**
 * The progress reported per package (status, title, icon and the server that reports it); ready
 * once ProgressManager has been created, and readers may wait for that.
 */
public class ProgressInfoList {
    private static final String TAG = "ProgressInfoList";
    private static final ConcurrentHashMap<String, Info> sInfos = new ConcurrentHashMap<>();
    private static final CountDownLatch sReady = new CountDownLatch(1);

    /** One package's last reported progress. */
    public static class Info {
        public int mStatus;
        public String mServer;
        public String mTitle;
        public Uri mIconUri;

        Info(int status, String server) {
            mStatus = status;
            mServer = server;
        }
    }

    private ProgressInfoList() {
    }

    static void setReady() {
        sReady.countDown();
    }

    /** Blocks the calling thread until the list is ready. */
    public static void waitingForReady() {
        try {
            sReady.await();
        } catch (InterruptedException e) {
            Log.w(TAG, "waitingForReady interrupted", e);
            Thread.currentThread().interrupt();
        }
    }

    /** The entry of the package, made with the given server when there is none. */
    static Info obtain(String packageName, String server) {
        return sInfos.computeIfAbsent(packageName, key -> new Info(-1, server));
    }

    static Info get(String packageName) {
        return sInfos.get(packageName);
    }

    static Info remove(String packageName) {
        return sInfos.remove(packageName);
    }

    static ArrayList<String> keys() {
        return new ArrayList<>(sInfos.keySet());
    }
}
