/*
 * Immutable holder that links an id and a class name to a set of HandwritingExpandViewInfo
 * entries, each carrying its own id, class name and level.
 */
package miui.hardware.input.handwriting.config;

import java.util.Set;

public class HandwritingExpandViewConfig {
    private final String mId;
    private final String mClassName;
    private final Set<HandwritingExpandViewInfo> mExpandViewInfos;

    public HandwritingExpandViewConfig(
            String id, String className, Set<HandwritingExpandViewInfo> expandViewInfos) {
        mId = id;
        mClassName = className;
        // Keeps the caller's set reference, so later changes to that set show through
        // getExpandViewConfigs.
        mExpandViewInfos = expandViewInfos;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public Set<HandwritingExpandViewInfo> getExpandViewConfigs() {
        return mExpandViewInfos;
    }

    @Override
    public String toString() {
        // Prints the set under the FallbackViews label and relies on each entry's own toString.
        return "Id="
            + getId()
            + ", ClassName="
            + getClassName()
            + ", FallbackViews="
            + getExpandViewConfigs();
    }
}
