/*
 * Parameterless message that signals a keyboard press asking to show or hide the dock.
 */
package com.miui.home.launcher.common.messages;

public class KeyboardPressedShowOrHideDockMessage {

}
