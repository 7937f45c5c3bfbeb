package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * Writes a resource context to a file, for an import that runs later.
 */
public interface ContextWriter {
    void write(File file, ResourceContext context) throws PersistenceException;
}
