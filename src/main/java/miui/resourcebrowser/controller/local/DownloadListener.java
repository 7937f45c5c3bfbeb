package miui.resourcebrowser.controller.local;

/**
 * Told when a download of the download service ends.
 */
public interface DownloadListener {
    void onDownloadSuccessful(String key, String path);

    void onDownloadFailed(String key, String path);
}
