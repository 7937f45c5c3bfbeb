/*
 * Writes a number into the lock screen's shared variable map under a fixed name.
 */
package com.miui.home.lockscreen.core;

import java.util.Map;

/**
 * A named number variable of the lock screen.
 */
public class NumberElement {
    private final String mName;
    private final Map<String, Object> mVariables;

    public NumberElement(String name, Map<String, Object> variables) {
        mName = name;
        mVariables = variables;
    }

    public void setValue(double value) {
        // Replaces any earlier value under that name; the value is stored boxed as a Double.
        mVariables.put(mName, value);
    }
}
