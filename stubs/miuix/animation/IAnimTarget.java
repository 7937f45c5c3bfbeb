package miuix.animation;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import miuix.animation.internal.AnimRunner;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.IIntValueProperty;
import miuix.animation.property.ValueProperty;

/**
 * Stand-in for the miuix animation library (not served): the object that transitions change.
 * Typed properties act on the target object; a plain {@link ValueProperty} keeps its value here.
 */
public abstract class IAnimTarget<T> {
    private static final AtomicInteger sIds = new AtomicInteger();

    private final int mId = sIds.incrementAndGet();
    private final Map<String, Double> mValues = new HashMap<>();
    private final Map<String, Float> mVelocities = new HashMap<>();
    private boolean mCheckValue = true;

    public int getId() {
        return mId;
    }

    /** The object the properties act on; null once it is gone. */
    public abstract T getTargetObject();

    public boolean isValid() {
        return getTargetObject() != null;
    }

    /** Runs the action on the main thread: at once when already there. */
    public void post(Runnable action) {
        AnimRunner.runOnMain(action);
    }

    /** Whether a transition runs on any of the properties, or on any property when none is given. */
    public boolean isAnimRunning(FloatProperty... properties) {
        return AnimRunner.isRunning(this, properties);
    }

    /** With checking off, a transition runs even when the values already equal the target. */
    public void enableCheckValue(boolean enable) {
        mCheckValue = enable;
    }

    public boolean isCheckValue() {
        return mCheckValue;
    }

    @SuppressWarnings("unchecked")
    public double getValue(FloatProperty property) {
        if (isStored(property)) {
            Double v = mValues.get(property.getName());
            return v != null ? v : 0;
        }
        T obj = getTargetObject();
        if (obj == null) {
            return 0;
        }
        if (property instanceof IIntValueProperty) {
            return ((IIntValueProperty<T>) property).getIntValue(obj);
        }
        return property.getValue(obj);
    }

    @SuppressWarnings("unchecked")
    public void setValue(FloatProperty property, double value) {
        if (isStored(property)) {
            mValues.put(property.getName(), value);
            return;
        }
        T obj = getTargetObject();
        if (obj == null) {
            return;
        }
        if (property instanceof IIntValueProperty) {
            ((IIntValueProperty<T>) property).setIntValue(obj, (int) Math.round(value));
        } else {
            property.setValue(obj, (float) value);
        }
    }

    public float getVelocity(FloatProperty property) {
        Float v = mVelocities.get(property.getName());
        return v != null ? v : 0f;
    }

    public void setVelocity(FloatProperty property, float velocity) {
        mVelocities.put(property.getName(), velocity);
    }

    private static boolean isStored(FloatProperty property) {
        return property.getClass() == ValueProperty.class;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + mId + ", " + getTargetObject() + "}";
    }
}
