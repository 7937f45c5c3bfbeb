package miui.mihome.resourcebrowser.model;

import java.io.Serializable;

/**
 * Where a resource is: on the device (local), in the store (online), and whether the local copy
 * is older than the store's (old).
 */
public class ResourceStatus implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean mLocal;
    private boolean mOnline;
    private boolean mOld;

    public boolean isLocal() {
        return mLocal;
    }

    public void setLocal(boolean local) {
        mLocal = local;
    }

    public boolean isOnline() {
        return mOnline;
    }

    public void setOnline(boolean online) {
        mOnline = online;
    }

    public boolean isOld() {
        return mOld;
    }

    public void setOld(boolean old) {
        mOld = old;
    }
}
