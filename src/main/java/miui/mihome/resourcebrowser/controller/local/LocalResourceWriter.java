/*
 * Saves a resource's metadata file by serializing the whole Resource object through ObjectFiles,
 * in the form MetaResourceParser reads back.
 */
package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Writes a resource's metadata (.mrm) file of the local store.
 */
public class LocalResourceWriter implements ResourceWriter {
    protected final ResourceContext mContext;

    public LocalResourceWriter(ResourceContext context) {
        mContext = context;
    }

    @Override
    public void write(File file, Resource resource) throws PersistenceException {
        // ObjectFiles.write creates missing parent folders and wraps I/O errors as
        // PersistenceException.
        ObjectFiles.write(file, resource);
    }
}
