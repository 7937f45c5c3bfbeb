package miui.resourcebrowser;

import android.app.ActivityThread;
import android.content.Context;

import miui.mihome.resourcebrowser.ResourceBrowserConfig;
import miui.resourcebrowser.controller.local.ResourceDownloadService;

/**
 * Gives the resource browser's code the application context and the download service.
 */
public class ApplicationContextProvider {
    private static final ApplicationContextProvider sInstance = new ApplicationContextProvider();

    private ApplicationContextProvider() {
    }

    public static ApplicationContextProvider getInstance() {
        return sInstance;
    }

    /** The application: the one the browser was given, else this process's own. */
    public static Context getContext() {
        Context context = ResourceBrowserConfig.getInstance().getApplicationContext();
        return context != null ? context : ActivityThread.currentApplication();
    }

    public Context getApplicationContext() {
        return getContext();
    }

    public ResourceDownloadService getDownloadManager() {
        return ResourceDownloadService.getInstance();
    }
}
