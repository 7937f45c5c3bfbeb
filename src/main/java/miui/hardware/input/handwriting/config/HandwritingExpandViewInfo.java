/*
 * Immutable entry of an id, a class name and an int level, used as the element type of the set
 * held by HandwritingExpandViewConfig.
 */
package miui.hardware.input.handwriting.config;

public class HandwritingExpandViewInfo {
    private final String mId;
    private final String mClassName;
    private final int mLevel;

    public HandwritingExpandViewInfo(String id, String className, int level) {
        mId = id;
        mClassName = className;
        // The level is stored as given, with no range check.
        mLevel = level;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public int getLevel() {
        return mLevel;
    }

    @Override
    public String toString() {
        return "Id=" + getId() + ", Classname=" + getClassName() + ", Level=" + getLevel();
    }
}
