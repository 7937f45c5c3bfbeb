package miui.mihome.resourcebrowser.util;

/**
 * Told when a resource download of a ResourceDownloader ends.
 */
public interface ResourceDownloadListener {
    void onDownloadSuccess(String localPath, String onlineId);

    void onDownloadFailure(String localPath, String onlineId);
}
