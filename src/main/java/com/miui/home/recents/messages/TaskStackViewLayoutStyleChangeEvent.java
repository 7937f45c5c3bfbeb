/*
 * A data-free event; receivers read the new style elsewhere.
 */
package com.miui.home.recents.messages;

public class TaskStackViewLayoutStyleChangeEvent {
    public TaskStackViewLayoutStyleChangeEvent() {
    }
}
