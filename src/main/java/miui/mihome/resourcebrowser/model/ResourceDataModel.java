package miui.mihome.resourcebrowser.model;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * Where a resource's files are: its metadata, content and rights files under the context's
 * folders, named by its local id. A self-describing resource (a wallpaper, a ringtone) is its own
 * metadata and content, so both are its downloaded file; so is one read without a context.
 */
public class ResourceDataModel {
    protected final Resource mResource;
    protected final ResourceContext mContext;

    public ResourceDataModel(Resource resource) {
        this(resource, null);
    }

    public ResourceDataModel(Resource resource, ResourceContext context) {
        mResource = resource;
        mContext = context;
    }

    private boolean isOwnFile() {
        return mContext == null || mContext.isSelfDescribing() || mResource.getLocalId() == null;
    }

    public String getMetaPath() {
        if (isOwnFile() || mContext.getMetaFolder() == null) {
            return mResource.getDownloadPath();
        }
        return mContext.getMetaFolder() + mResource.getLocalId() + ".mrm";
    }

    public String getContentPath() {
        if (isOwnFile() || mContext.getContentFolder() == null) {
            return mResource.getDownloadPath();
        }
        String extension = mContext.getResourceExtension();
        return mContext.getContentFolder() + mResource.getLocalId() + (extension == null ? "" : extension);
    }

    public String getRightsPath() {
        if (mContext == null || mContext.getRightsFolder() == null || mResource.getLocalId() == null) {
            return null;
        }
        return mContext.getRightsFolder() + mResource.getLocalId() + ".mra";
    }

    public String getOnlinePath() {
        return mResource.getOnlinePath();
    }
}
