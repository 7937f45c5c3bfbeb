/*
 * Holds one value and reports from setValue whether an assignment changed it, first comparing by
 * reference and then by equals.
 */
package com.miui.home.common.gridconfig;

public class ChangeableValue<T> {
    private T value;

    public ChangeableValue(T defaultValue) {
        value = defaultValue;
    }

    public T getValue() {
        return value;
    }

    public boolean setValue(T value) {
        if (this.value == value) {
            return false;
        }

        if (this.value.equals(value)) {
            return false;
        }
        this.value = value;
        return true;
    }
}
