package com.squareup.picasso;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the image loader (served only as an AAR): decodes file, content and resource uris
 * with BitmapFactory on a background thread; no network, so a remote url fails and the view keeps
 * its placeholder.
 */
public class Picasso {
    private static Picasso sInstance;

    final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
    final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /** The latest request of each view, so a late result of an older one is dropped. */
    final Map<ImageView, RequestCreator> mTargets = new WeakHashMap<>();

    public static synchronized Picasso get() {
        if (sInstance == null) {
            sInstance = new Picasso();
        }
        return sInstance;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(this, TextUtils.isEmpty(path) ? null : Uri.parse(path));
    }
}
