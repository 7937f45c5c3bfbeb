/*
 * Empty event whose type alone is the message.
 */
package com.miui.home.recents.messages;

public class CleanInRecentsEvents {
    public CleanInRecentsEvents() {
    }
}
