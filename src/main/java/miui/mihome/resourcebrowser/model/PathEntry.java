package miui.mihome.resourcebrowser.model;

import java.io.Serializable;

/**
 * An image of a resource: where it is stored on the device and where the store serves it.
 */
public class PathEntry implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mLocalPath;
    private String mOnlinePath;

    public PathEntry() {
    }

    public PathEntry(String localPath, String onlinePath) {
        mLocalPath = localPath;
        mOnlinePath = onlinePath;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    public String getOnlinePath() {
        return mOnlinePath;
    }

    public void setOnlinePath(String onlinePath) {
        mOnlinePath = onlinePath;
    }
}
