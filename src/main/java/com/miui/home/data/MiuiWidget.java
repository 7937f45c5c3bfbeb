/*
 * Default category name "" and id -999 unless an implementer overrides them.
 */
package com.miui.home.data;

public interface MiuiWidget {
    default String getWidgetCategoryString() {
        return "";
    }

    default int getWidgetCategoryId() {
        return -999;
    }
}
