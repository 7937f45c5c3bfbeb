/*
 * Immutable record that links an id and a class name to an int of disabled gestures; all three
 * values are set once in the constructor and are only read back afterwards.
 */
package miui.hardware.input.handwriting.config;

public class HandwritingDisabledGestureConfig {
    private final String mId;
    private final String mClassName;
    private final int mDisabledGestures;

    public HandwritingDisabledGestureConfig(String id, String className, int disabledGestures) {
        mId = id;
        mClassName = className;
        mDisabledGestures = disabledGestures;
    }

    public String getId() {
        return mId;
    }

    public String getClassName() {
        return mClassName;
    }

    public int getDisabledGestures() {
        return mDisabledGestures;
    }

    @Override
    public String toString() {
        // The gesture value is printed in binary so each set bit is visible, e.g. 5 prints as 101
        // and 0 prints as 0.
        return "HandwritingDisabledGestureConfig{"
                + "mId='" + mId + '\''
                + ", mClassName='" + mClassName + '\''
                + ", mDisabledGesture=" + Integer.toBinaryString(mDisabledGestures)
                + '}';
    }
}
