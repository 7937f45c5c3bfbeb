package miui.mihome.resourcebrowser.util;

import java.util.ArrayList;
import java.util.List;

import miui.mihome.resourcebrowser.controller.ResourceController;

/**
 * Keeps the list of resources waiting in an import handler's tasks.
 */
public class ImportResourceManager {
    protected final ResourceImportHandler mHandler;
    protected final ResourceController mController;

    public ImportResourceManager(ResourceImportHandler handler, ResourceController controller) {
        mHandler = handler;
        mController = controller;
    }

    /** The resources that the handler's tasks still hold. */
    public List getResources() {
        List result = new ArrayList();
        for (Object task : mHandler.getImportTasks()) {
            result.addAll(((ResourceImportTask) task).getResources());
        }
        return result;
    }
}
