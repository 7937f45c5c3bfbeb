/*
 * Callback set for receiving a view's visibility, alpha and translation values.
 */
package com.miui.home.launcher.view;

public interface ViewPropertyListener {
    void onVisibilityChange(int visibility);
    void onAlphaChange(float alpha);
    void onTranslationXChange(float tx);
    void onTranslationYChange(float ty);
}
