package com.actionbarsherlock.internal.nineoldandroids.animation;

/** Stand-in for the nineoldandroids PropertyValuesHolder bundled with ActionBarSherlock (not served): the platform one. */
public class PropertyValuesHolder {
    final android.animation.PropertyValuesHolder mHolder;

    private PropertyValuesHolder(android.animation.PropertyValuesHolder holder) {
        mHolder = holder;
    }

    public static PropertyValuesHolder ofFloat(String propertyName, float... values) {
        return new PropertyValuesHolder(android.animation.PropertyValuesHolder.ofFloat(propertyName, values));
    }
}
