/*
 * Immutable record that pairs an id and a class name with an auto-handwriting flag; all three are
 * fixed at construction and only read through the getters and toString.
 */
package miui.hardware.input.handwriting.config;

public class HandwritingEnabledViewConfig {
    private final String mId;
    private final String mClassName;
    private final boolean mAutoHandwritingEnabled;

    public HandwritingEnabledViewConfig(String id, String className, boolean autoHandwritingEnabled) {
        mId = id;
        mClassName = className;
        mAutoHandwritingEnabled = autoHandwritingEnabled;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public boolean isAutoHandwritingEnabled() {
        return mAutoHandwritingEnabled;
    }

    @Override
    public String toString() {
        // The boolean prints without quotes, while the id and class name are wrapped in single
        // quotes.
        return "HandwritingEnabledViewConfig{" +
            "mId='" + mId + '\'' +
            ", mClassName='" + mClassName + '\'' +
            ", mAutoHandwritingEnabled=" + mAutoHandwritingEnabled +
            '}';
    }
}
