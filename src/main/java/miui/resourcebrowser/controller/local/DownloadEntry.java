package miui.resourcebrowser.controller.local;

/**
 * A download the service handed to the download manager: its task, the manager's id and the
 * last status seen.
 */
class DownloadEntry {
    final DownloadTask task;
    final long downloadId;
    ResourceDownloadService.DownloadStatus status;

    DownloadEntry(DownloadTask task, long downloadId, ResourceDownloadService.DownloadStatus status) {
        this.task = task;
        this.downloadId = downloadId;
        this.status = status;
    }
}
