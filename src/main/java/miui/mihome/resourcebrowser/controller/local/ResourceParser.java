package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.model.Resource;

/**
 * Reads a resource from its metadata file.
 */
public interface ResourceParser {
    Resource parse(File file) throws PersistenceException;
}
