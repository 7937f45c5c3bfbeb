/*
 * Immutable pair of an id and a class name, fixed in the constructor and read back through two
 * getters.
 */
package miui.hardware.input.handwriting.config;

public class HandwritingDisabledUndoRedoConfig {
    private final String mId;
    private final String mClassName;

    public HandwritingDisabledUndoRedoConfig(String id, String className) {
        this.mId = id;
        this.mClassName = className;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so a null id prints as 'null'.
        return "HandwritingDisabledGestureConfig{"
                + "mId='" + mId + '\''
                + ", mClassName='" + mClassName + '\''
                + '}';
    }
}
