/*
 * Marker message with no fields or behaviour beyond its type.
 */
package com.miui.home.recents.messages;

public class FsGesturePrepareRecents {
    public FsGesturePrepareRecents() {
    }
}
