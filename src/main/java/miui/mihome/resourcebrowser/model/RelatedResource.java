package miui.mihome.resourcebrowser.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A link from one resource to another stored beside it: the other's local id and resource code
 * (a theme's lockscreen part, the theme a part belongs to).
 */
public class RelatedResource implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mLocalId;
    private String mResourceCode;
    private Map<String, String> mExtraMeta = new HashMap<>();

    public String getLocalId() {
        return mLocalId;
    }

    public void setLocalId(String localId) {
        mLocalId = localId;
    }

    public String getResourceCode() {
        return mResourceCode;
    }

    public void setResourceCode(String resourceCode) {
        mResourceCode = resourceCode;
    }

    public Map<String, String> getExtraMeta() {
        return mExtraMeta;
    }

    public void setExtraMeta(Map<String, String> extraMeta) {
        mExtraMeta = extraMeta == null ? new HashMap<>() : new HashMap<>(extraMeta);
    }
}
