package miui.resourcebrowser;

/**
 * Told how the downloads of the download service end: whether a file matches its expected hash,
 * and when a resource's file is in place.
 */
public interface ResourceActionListener {
    void onDownloadValidated(String path, String srcCheckSum, String resultCheckSum, boolean isValidate);

    void onDownloadSuccessful(String resourceCode, String format, String path);
}
