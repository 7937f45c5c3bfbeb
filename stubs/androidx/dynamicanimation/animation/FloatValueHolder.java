package androidx.dynamicanimation.animation;

/** Stand-in for the androidx FloatValueHolder (not served): holds the float that an animation drives. */
public final class FloatValueHolder {
    private float mValue = 0.0f;

    public FloatValueHolder() {
    }

    public FloatValueHolder(float value) {
        setValue(value);
    }

    public void setValue(float value) {
        mValue = value;
    }

    public float getValue() {
        return mValue;
    }
}
