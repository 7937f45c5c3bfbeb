/*
 * Callback that receives the package name of the entry the user tapped.
 */
package com.miui.home.smallwindow;

public interface ItemViewCallback {

    void onItemClicked(String pkgName);
}
