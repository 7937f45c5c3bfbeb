package miui.mihome.resourcebrowser.model;

import java.io.Serializable;

/**
 * One entry of a recommendation grid or filter: the recommendation's id, its title and its image.
 */
public class RecommendItemData implements Serializable {
    private static final long serialVersionUID = 1L;

    public String itemId;
    public String title;
    public PathEntry image;

    @Override
    public String toString() {
        return title != null ? title : itemId;
    }
}
