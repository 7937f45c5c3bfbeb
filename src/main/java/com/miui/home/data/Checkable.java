/*
 * Holds a checked flag plus a saved copy of it that can be stored, put back, or discarded.
 */
package com.miui.home.data;

public interface Checkable {

    boolean isChecked();

    void setIsChecked(boolean isChecked);

    void saveCheckedStatus();

    void restoreCheckedStatus();

    void clearSavedCheckedStatus();
}
