/*
 * Contract for saving a view's display properties and putting them back later.
 */
package com.miui.home.launcher.common;

public interface ViewPropertyBackuper {
    void backupProperty();
    void restoreProperty();
}
