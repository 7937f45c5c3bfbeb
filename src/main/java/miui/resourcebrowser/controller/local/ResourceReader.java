package miui.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Reads a resource from its metadata file.
 */
public interface ResourceReader {
    Resource readResource(File file) throws PersistenceException;
}
