package miui.resourcebrowser.controller.local;

/**
 * One file for the download service to fetch: its key, URL and target path, with what is known
 * of the resource it belongs to (code, format, expected hash).
 */
public class DownloadTask {
    public final String key;
    public final String url;
    public final String path;
    public String title;
    public String resourceCode;
    public String format;
    public String hash;

    public DownloadTask(String key, String url, String path) {
        this.key = key;
        this.url = url;
        this.path = path;
    }

    public String getKey() {
        return key;
    }
}
