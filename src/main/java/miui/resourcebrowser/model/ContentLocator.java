package miui.resourcebrowser.model;

import miui.mihome.resourcebrowser.ResourceContext;
import miui.mihome.resourcebrowser.model.RelatedResource;
import miui.mihome.resourcebrowser.model.RelatedResourcePaths;

/**
 * Locates the files of a related resource (see RelatedResourcePaths).
 */
public class ContentLocator extends RelatedResourcePaths {
    public ContentLocator(RelatedResource related, ResourceContext context) {
        super(related, context);
    }
}
