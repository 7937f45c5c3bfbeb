package com.miui.home.lockscreen.core;

import java.util.Map;

/**
 * A named text variable of the lock screen; an element's property is named "id.property".
 */
public class StringElement {
    private final String mName;
    private final Map<String, Object> mVariables;

    public StringElement(String name, Map<String, Object> variables) {
        mName = name;
        mVariables = variables;
    }

    public StringElement(String id, String property, Map<String, Object> variables) {
        this(id + "." + property, variables);
    }

    public void setValue(String value) {
        mVariables.put(mName, value);
    }
}
