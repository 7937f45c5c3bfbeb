package miui.mihome.resourcebrowser.model;

/**
 * Gives access to the status that a resource carries.
 */
public class ResourceStatusHolder {
    private final Resource mResource;

    public ResourceStatusHolder(Resource resource) {
        mResource = resource;
    }

    public ResourceStatus getStatus() {
        return mResource.getStatus();
    }
}
