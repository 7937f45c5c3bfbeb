package miui.mihome.resourcebrowser.util;

import com.miui.home.resourcebrowser.download.DownloadStateReceiver;

/**
 * Reports the resource downloads of a ResourceDownloader when they end; the description of a
 * download is the resource's online id.
 */
class ResourceDownloadReceiver extends DownloadStateReceiver {
    final ResourceDownloader owner;

    ResourceDownloadReceiver(ResourceDownloader downloader, Object config) {
        super(config);
        owner = downloader;
    }

    @Override
    protected void onDownloadSuccess(String path, String description) {
        owner.notifySuccess(path, description);
    }

    @Override
    protected void onDownloadFailed(String path, String description) {
        owner.notifyFailure(path, description);
    }

    @Override
    public void onDownloadCanceled(long downloadId) {
        owner.notifyFailure(null, null);
    }
}
