package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Writes a resource to its metadata file.
 */
public interface ResourceWriter {
    void write(File file, Resource resource) throws PersistenceException;
}
