/*
 * Separate component that behaves like FullscreenActivity, launched when
 * VersionUtils.isNewVersion() is false.
 */
package com.miui.home.lockscreen;

public class FullscreenActivity2 extends FullscreenActivity {
}
