package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * Writes a resource context to a file beside the download it belongs to.
 */
public class LocalContextWriter implements ContextWriter {
    @Override
    public void write(File file, ResourceContext context) throws PersistenceException {
        ObjectFiles.write(file, context);
    }
}
