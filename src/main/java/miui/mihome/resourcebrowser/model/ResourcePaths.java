package miui.mihome.resourcebrowser.model;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * The metadata, content and rights paths of a resource in a context.
 */
public class ResourcePaths extends ResourceDataModel {
    public ResourcePaths(Resource resource, ResourceContext context) {
        super(resource, context);
    }
}
