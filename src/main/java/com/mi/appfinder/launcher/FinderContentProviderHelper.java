/*
 * Sends method calls to the Finder UI content provider of whichever package FinderController
 * reports as providing Finder, and returns the Bundle the provider replies with. Each public
 * method names one provider method and passes through to a shared helper. That helper first
 * returns null when the device is invalid or no package is available. Otherwise it acquires a
 * provider client, calls it, and always closes the client. Callers must handle both a null result
 * and a thrown exception.
 */
package com.mi.appfinder.launcher;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class FinderContentProviderHelper {

    private static final String TAG = "HomeFinderProvider";
    public static final String CONTENT_PREFIX = "content://";
    public static final String PROVIDER_URI_FINDER_UI = ".finder.ui.FinderProvider";

    private FinderContentProviderHelper() { }

    // call
    public static final String CALL_METHOD_GET_FINDER_REMOTE_CONFIG = "get_finder_remote_config";
    public static final String CALL_METHOD_INIT_GLOBAL_SEARCH_CONFIG = "init_global_search_config";
    public static final String CALL_METHOD_UPDATE_GLOBAL_SEARCH_CONFIG = "update_global_search_config";

    public static final String CALL_METHOD_GET_FINDER_GUIDE_SHOW = "get_finder_guide_show";

    // provider
    public static volatile String mContentUriFinderUi = null;

    // result
    public static final String K_FINDER_FINDER_ENABLE = "version_enable";
    public static final String K_FINDER_ALIVE_SERVICE = "service_enable";

    public static final String K_SHOW_GUIDE = "show_guide";


    /**
     * Rebuilds the URI from the current valid package on every call and stores it in
     * mContentUriFinderUi; returns null when neither AppFinder nor a minus-screen package is
     * present.
     */
    private static String getContentUriFinderUi() {
        String packageName = FinderController.getInstance().getValidPackageName();
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }
        String uri = CONTENT_PREFIX + packageName + PROVIDER_URI_FINDER_UI;
        mContentUriFinderUi = uri;
        return uri;
    }

    /**
     * Passes no extras; the reply is read by FinderController.checkGuide for the K_SHOW_GUIDE
     * flag.
     */
    public static Bundle getFinderGuideShowInfo(Context context) throws Exception {
        return getResultFromProvider(context, getContentUriFinderUi(),
                CALL_METHOD_GET_FINDER_GUIDE_SHOW,null, null);
    }

    public static Bundle getFinderRemoteConfig(Context context, Bundle bundle) throws Exception {
        return getResultFromProvider(context, getContentUriFinderUi(),
                CALL_METHOD_GET_FINDER_REMOTE_CONFIG,null, bundle);
    }

    public static Bundle initGlobalSearchConfig(Context context, Bundle bundle) throws Exception {
        return getResultFromProvider(context, getContentUriFinderUi(),
                CALL_METHOD_INIT_GLOBAL_SEARCH_CONFIG,null, bundle);
    }

    public static Bundle updateGlobalSearchConfig(Context context, Bundle bundle) throws Exception {
        return getResultFromProvider(context, getContentUriFinderUi(),
                CALL_METHOD_UPDATE_GLOBAL_SEARCH_CONFIG,null, bundle);
    }

    /**
     * Returns null rather than throwing for an invalid device or a missing package, so callers can
     * tell "nothing to ask" apart from a provider failure.
     */
    private static Bundle getResultFromProvider(Context context, String uriString, String method, String arg, Bundle extras) throws Exception {
        if (!FinderController.getInstance().isDeviceValid()) {
            Log.w(TAG, "Device is invalid");
            return null;
        }
        // The package is checked again because it can become empty after the URI was built, for
        // example once FinderController resets its package caches on a package change.
        if (uriString == null || TextUtils.isEmpty(FinderController.getInstance().getValidPackageName())) {
            Log.w(TAG, "Uri or package is not available");
            return null;
        }
        Uri uri = Uri.parse(uriString);

        return getResultFromProvider(context, uri, method, arg, extras);
    }


    private static Bundle getResultFromProvider(Context context, Uri uri, String method, String arg, Bundle extras) throws Exception {
        Log.i(TAG, "FinderProvider Start: " + method);
        // An unstable client is used so that the death of the provider's process does not also
        // kill the launcher process.
        ContentProviderClient client = context.getContentResolver().acquireUnstableContentProviderClient(uri);

        if (client == null) {
            Log.w(TAG, "getResultFromProvider provider is null", new Throwable());
            // Throws instead of returning null, so a provider that cannot be found is reported to
            // callers as an exception.
            throw new RuntimeException("Provider is null");
        }
        try {
            return client.call(method, arg, extras);
        } finally {
            // Closed in finally so the client is released whether call() returns or throws.
            client.close();
        }
    }
}
