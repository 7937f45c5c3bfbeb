package miui.mihome.resourcebrowser.model;

import java.io.Serializable;

/**
 * A store category: its display name and the code the store knows it by (none for "all").
 */
public class ResourceCategory implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mName;
    private String mCode;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    @Override
    public String toString() {
        return mName;
    }
}
