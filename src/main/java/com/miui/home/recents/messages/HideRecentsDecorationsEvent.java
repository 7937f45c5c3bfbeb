/*
 * Empty message type with no fields; its class alone is the signal.
 */
package com.miui.home.recents.messages;

public class HideRecentsDecorationsEvent {
}
