package com.miui.home.launcher.common;

/**
 * A mutable boolean that lambdas and callees can read and change.
 */
public class BooleanValue {
    private boolean mValue;

    public BooleanValue(boolean value) {
        mValue = value;
    }

    public boolean getValue() {
        return mValue;
    }

    public void setValue(boolean value) {
        mValue = value;
    }
}
