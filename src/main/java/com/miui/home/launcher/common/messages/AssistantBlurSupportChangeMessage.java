/*
 * Carries one boolean flag in a public field that any holder can read or overwrite directly.
 */
package com.miui.home.launcher.common.messages;

public class AssistantBlurSupportChangeMessage {
    public boolean isAssistantSupportBlur;

    public AssistantBlurSupportChangeMessage(boolean isAssistantSupportBlur) {
        this.isAssistantSupportBlur = isAssistantSupportBlur;
    }
}
