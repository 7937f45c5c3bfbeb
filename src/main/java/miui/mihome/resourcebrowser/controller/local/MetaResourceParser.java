/*
 * Reads a metadata file back as the Resource object that ObjectFiles serialized there, and marks
 * it local.
 */
package miui.mihome.resourcebrowser.controller.local;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;

/**
 * Reads a resource from a metadata (.mrm) file written by LocalResourceWriter.
 */
public class MetaResourceParser implements ResourceParser {
    protected final ResourceContext mContext;

    public MetaResourceParser(ResourceContext context) {
        mContext = context;
    }

    @Override
    public Resource parse(File file) throws PersistenceException {
        Object value = ObjectFiles.read(file);
        // A file holding any other object, or null, is rejected with a PersistenceException.
        if (!(value instanceof Resource)) {
            throw new PersistenceException("not a resource: " + file);
        }
        Resource resource = (Resource) value;
        // The saved status is overridden, so every resource parsed here counts as local.
        resource.getStatus().setLocal(true);
        return resource;
    }
}
