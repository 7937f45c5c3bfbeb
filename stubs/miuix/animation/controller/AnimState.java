package miuix.animation.controller;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import miuix.animation.base.AnimConfig;
import miuix.animation.property.FloatProperty;
import miuix.animation.property.ValueProperty;

/**
 * Stand-in for the miuix animation library (not served): a named set of target values, with a
 * config of its own. A state made without a tag gets a unique one.
 */
public class AnimState {
    private static final AtomicInteger sCount = new AtomicInteger();

    private final Object mTag;
    private final Map<FloatProperty, Double> mValues = new LinkedHashMap<>();
    /** Values that a transition to this state starts from, instead of the current ones. */
    private final Map<FloatProperty, Double> mInitValues = new LinkedHashMap<>();
    private final AnimConfig mConfig = new AnimConfig();

    public AnimState() {
        this(null);
    }

    public AnimState(Object tag) {
        mTag = tag != null ? tag : "TAG_" + sCount.incrementAndGet();
    }

    public Object getTag() {
        return mTag;
    }

    public AnimConfig getConfig() {
        return mConfig;
    }

    public AnimState add(FloatProperty property, float value) {
        return add(property, (double) value);
    }

    public AnimState add(FloatProperty property, int value) {
        return add(property, (double) value);
    }

    public AnimState add(FloatProperty property, double value) {
        mValues.remove(property);
        mValues.put(property, value);
        return this;
    }

    public AnimState add(String name, float value) {
        return add(new ValueProperty<>(name), (double) value);
    }

    public AnimState add(String name, int value) {
        return add(new ValueProperty<>(name), (double) value);
    }

    public AnimState add(String name, double value) {
        return add(new ValueProperty<>(name), value);
    }

    /** Adds a property that a transition moves from initValue to value. */
    public AnimState addWithInit(FloatProperty property, float initValue, float value) {
        mInitValues.put(property, (double) initValue);
        return add(property, value);
    }

    public AnimState addWithInit(String name, float initValue, float value) {
        return addWithInit(new ValueProperty<>(name), initValue, value);
    }

    /** The value a transition starts from, or null to start from the current one. */
    public Double getInitValue(FloatProperty property) {
        return mInitValues.get(property);
    }

    /** Drops a property given as a FloatProperty or by its name. */
    public AnimState remove(Object property) {
        if (property instanceof FloatProperty) {
            mValues.remove(property);
            mInitValues.remove(property);
        } else if (property != null) {
            for (FloatProperty p : new ArrayList<>(mValues.keySet())) {
                if (property.equals(p.getName())) {
                    mValues.remove(p);
                    mInitValues.remove(p);
                }
            }
        }
        return this;
    }

    public boolean contains(FloatProperty property) {
        return mValues.containsKey(property);
    }

    public double get(FloatProperty property) {
        Double v = mValues.get(property);
        return v != null ? v : 0;
    }

    public float getFloat(FloatProperty property) {
        return (float) get(property);
    }

    public int getInt(FloatProperty property) {
        return (int) Math.round(get(property));
    }

    public List<FloatProperty> keySet() {
        return new ArrayList<>(mValues.keySet());
    }

    public boolean isEmpty() {
        return mValues.isEmpty();
    }

    public void clear() {
        mValues.clear();
        mInitValues.clear();
    }

    @Override
    public String toString() {
        return "AnimState{" + mTag + ", " + mValues + "}";
    }
}
