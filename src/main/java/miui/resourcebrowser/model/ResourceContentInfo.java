package miui.resourcebrowser.model;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.Resource;
import miui.mihome.resourcebrowser.model.ResourceDataModel;

/**
 * The metadata, content and rights paths of a resource (see ResourceDataModel).
 */
public class ResourceContentInfo extends ResourceDataModel {
    public ResourceContentInfo(Resource resource, ResourceContext context) {
        super(resource, context);
    }
}
