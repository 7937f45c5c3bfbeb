package miui.maml.util;

import miui.maml.data.Variables;

/** Stand-in for the OS markup renderer's named number variable (not served): reads and writes one entry of the variables. */
public class IndexedNumberVariable {
    private final String mName;
    private final Variables mVariables;

    public IndexedNumberVariable(String name, Variables variables) {
        mName = name;
        mVariables = variables;
    }

    public void set(double value) {
        mVariables.put(mName, value);
    }

    public Double get() {
        Object value = mVariables.get(mName);
        return value instanceof Double ? (Double) value : null;
    }
}
