package miui.mihome.resourcebrowser.util;

import miui.mihome.resourcebrowser.controller.ImportCallback;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Told of the state changes of an import handler and of each resource it imports.
 */
public interface ImportListener extends ImportCallback {
    void onImportStart(ImportRecord record, Resource resource);

    void onImportSuccess(ImportRecord record, Resource resource);

    void onImportFailed(ImportRecord record, Resource resource);
}
