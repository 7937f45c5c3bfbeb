package com.miui.home.lockscreen;

/**
 * Opaque lockscreen activity.
 */
public class LockscreenActivityOpaque extends LockscreenActivity {

}
