package miui.resourcebrowser;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.util.ResourceImportHandler;

/**
 * Tells whether a resource of a context is being imported, through the context's import handler.
 */
public class ResourceStateHelper {
    private final ResourceImportHandler mImportHandler;

    public ResourceStateHelper(ResourceContext context) {
        mImportHandler = ResourceImportHandler.getInstance(context);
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
