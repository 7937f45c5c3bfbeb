package miui.maml.util;

import miui.maml.data.Variables;

/** Stand-in for the OS markup renderer's named string variable (not served): reads and writes one entry of the variables. */
public class IndexedStringVariable {
    private final String mName;
    private final Variables mVariables;

    public IndexedStringVariable(String name, Variables variables) {
        mName = name;
        mVariables = variables;
    }

    public void set(String value) {
        mVariables.put(mName, value);
    }

    public String get() {
        Object value = mVariables.get(mName);
        return value instanceof String ? (String) value : null;
    }
}
