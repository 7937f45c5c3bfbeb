/*
 * Adds nothing to the base gesture mode and keeps all its defaults.
 */
package com.miui.home.recents;

public class GestureModeEmpty extends GestureMode {
}
