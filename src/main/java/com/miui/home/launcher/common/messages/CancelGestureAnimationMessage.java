/*
 * Carries no data, so its type alone identifies the event being signaled.
 */
package com.miui.home.launcher.common.messages;

public class CancelGestureAnimationMessage {
}
