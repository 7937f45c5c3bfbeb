package com.miui.home.launcher.common.messages;

/**
 * Currently, there are no parameters
 */
public class EditModeItemClickedMessage {
}
