/*
 * Fetches the one URL given at construction into a local file, using the file proxy host type of
 * RequestUrl, and reports success as a boolean. Both download methods use that URL; the PathEntry
 * form only takes the entry's local path.
 */
package miui.mihome.resourcebrowser.controller.online;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import com.miui.home.resourcebrowser.util.FileUtils;

import miui.mihome.resourcebrowser.model.PathEntry;
import miui.resourcebrowser.controller.online.HttpStatusException;
import miui.resourcebrowser.controller.online.NetworkHelper;
import miui.resourcebrowser.controller.online.RequestUrl;

/**
 * Downloads one store file (a thumbnail, a preview) to its local path. False when the store does
 * not answer.
 */
public class FileDownloader {
    private final String mUrl;

    public FileDownloader(String url) {
        mUrl = url;
    }

    public boolean download(PathEntry entry) {
        return download(entry.getLocalPath());
    }

    public boolean download(String localPath) {
        // Without a URL or a target path, nothing is fetched.
        if (mUrl == null || localPath == null) {
            return false;
        }
        RequestUrl request = new RequestUrl(mUrl);
        request.setHostProxyType(RequestUrl.HostProxyType.FILE_PROXY);
        File target = new File(localPath);
        File parent = target.getParentFile();
        if (parent != null) {
            // Parent folders are made so that the copy can create the file.
            parent.mkdirs();
        }
        try (InputStream in = NetworkHelper.openStream(request)) {
            return FileUtils.copyToFile(in, target);
        } catch (IOException | HttpStatusException e) {
            return false;
        }
    }
}
