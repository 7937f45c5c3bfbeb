/*
 * Adapts LocalResourceParser to the ResourceReader interface, so code that holds a ResourceReader
 * reads a local metadata file through the parser's parseResource and gets a Resource back.
 */
package miui.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.controller.local.LocalResourceParser;
import miui.mihome.resourcebrowser.controller.local.PersistenceException;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Reads resources of the local store (see LocalResourceParser).
 */
public class LocalResourceReader extends LocalResourceParser implements ResourceReader {
    public LocalResourceReader(ResourceContext context) {
        super(context);
    }

    @Override
    public Resource readResource(File file) throws PersistenceException {
        // Any PersistenceException from the parser reaches the caller unchanged.
        return parseResource(file);
    }
}
