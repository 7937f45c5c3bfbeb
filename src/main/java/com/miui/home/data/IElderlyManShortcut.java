/*
 * Two flags for a shortcut: elderly-mode status and use of a contact's colorized portrait.
 */
package com.miui.home.data;

public interface IElderlyManShortcut {
    void setIsElderlyManShortcut(boolean isElderMan);

    void setUseContactColorizedPortrait(boolean useContactColorizedPortrait);

}
