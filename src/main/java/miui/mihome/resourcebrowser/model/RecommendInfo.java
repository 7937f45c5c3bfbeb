/*
 * A plain serializable holder: each getter returns what its setter last stored, and null until a
 * setter runs.
 */
package miui.mihome.resourcebrowser.model;

import java.io.Serializable;

/**
 * A store recommendation: its id, title and the description shown above its list.
 */
public class RecommendInfo implements Serializable {
    /**
     * Kept at 1 so a serialized copy still reads back while the fields stay the same.
     */
    private static final long serialVersionUID = 1L;

    private String mId;
    private String mTitle;
    private String mDescription;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
