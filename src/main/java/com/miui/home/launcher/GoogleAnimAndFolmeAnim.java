/*
 * Show and hide calls, each offered in two animation styles.
 */
package com.miui.home.launcher;

public interface GoogleAnimAndFolmeAnim {
    void showWithGoogleAnim();

    void hideWithGoogleAnim();

    void showWithOriginAnim();

    void hideWithOriginAnim();
}
