package miui.mihome.resourcebrowser.model;

import java.io.File;

import miui.mihome.resourcebrowser.ResourceContext;

/**
 * The metadata, content and rights paths of a related resource. Related resources of another code
 * live in the sibling folder named after that code: meta/theme/ becomes meta/lockscreen/.
 */
public class RelatedResourcePaths {
    protected final RelatedResource mRelated;
    protected final ResourceContext mContext;

    public RelatedResourcePaths(RelatedResource related, ResourceContext context) {
        mRelated = related;
        mContext = context;
    }

    private String folderFor(String folder) {
        if (folder == null) {
            return null;
        }
        String code = mRelated.getResourceCode();
        if (code == null || code.equals(mContext.getResourceCode())) {
            return folder;
        }
        File parent = new File(folder).getParentFile();
        return (parent == null ? "" : parent.getPath() + File.separator) + code + File.separator;
    }

    public String getMetaPath() {
        return folderFor(mContext.getMetaFolder()) + mRelated.getLocalId() + ".mrm";
    }

    public String getContentPath() {
        return folderFor(mContext.getContentFolder()) + mRelated.getLocalId();
    }

    public String getRightsPath() {
        return mContext.getRightsFolder() + mRelated.getLocalId() + ".mra";
    }
}
