package miui.mihome.resourcebrowser.view;

/**
 * Told how the download of the shown resource goes, and asked to delete it.
 */
public interface ResourceViewCallback {
    void onDownloadStart();

    void onDownloadProgress();

    void onDownloadPause();

    void onDownloadCancel();

    void onDownloadComplete();

    void onDownloadError();

    void deleteResource();
}
