package miui.resourcebrowser;

import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;

/**
 * Tells whether a resource is being imported, through the import handler of its screen.
 */
public class ResourceStateHelper {
    private final ResourceImportHandler mImportHandler;

    public ResourceStateHelper(ResourceImportHandler importHandler) {
        mImportHandler = importHandler;
    }

    public boolean isImporting(Resource resource) {
        return mImportHandler.isImporting(resource, null);
    }

    public void registerObserver() {
        mImportHandler.register();
    }

    public void unregisterObserver() {
        mImportHandler.unregister();
    }
}
