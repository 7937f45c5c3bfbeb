package miui.mihome.resourcebrowser.util;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Told of each resource an import handler imports, and when it has nothing left to do.
 */
public interface ResourceImportListener {
    void onImportStarted(ImportRecord importRecord, Resource resource);

    void onImportCompleted(ImportRecord importRecord, Resource resource);

    void onImportFailed(ImportRecord importRecord, Resource resource);

    void onImportIdle();
}
