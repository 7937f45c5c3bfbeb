package miui.mihome.resourcebrowser.controller;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * Entry to the data of one resource context: the local store, the online store and the importer
 * that brings downloaded files into the local store.
 */
public class ResourceController {
    protected final ResourceContext resourceContext;
    private LocalDataManager mLocalDataManager;
    private OnlineDataManager mOnlineDataManager;
    private LocalResourceImporter mResourceImporter;

    public ResourceController(ResourceContext context) {
        resourceContext = context;
        mLocalDataManager = new LocalDataManager(context);
        mOnlineDataManager = new OnlineDataManager(context);
    }

    public ResourceContext getResourceContext() {
        return resourceContext;
    }

    public LocalDataManager getLocalDataManager() {
        return mLocalDataManager;
    }

    /** Shares another controller's local store, so both see the same changes. */
    public void setLocalDataManager(LocalDataManager manager) {
        mLocalDataManager = manager;
    }

    public OnlineDataManager getOnlineDataManager() {
        return mOnlineDataManager;
    }

    protected LocalResourceImporter createResourceImporter() {
        return new LocalResourceImporter(resourceContext);
    }

    public synchronized LocalResourceImporter getResourceImporter() {
        if (mResourceImporter == null) {
            mResourceImporter = createResourceImporter();
        }
        return mResourceImporter;
    }
}
