/*
 * Reuses the keyguard gesture mode unchanged under a separate type.
 */
package com.miui.home.recents;

public class GestureModeAssistantEdit extends GestureModeKeyguard {
}
