/*
 * Records which of four triggers caused hiding, plus whether to announce for accessibility. The
 * trigger flags are final, and the announcement flag defaults to true.
 */
package com.miui.home.recents.messages;

public class HideRecentsEvent {
    public final boolean mTriggeredFromAltTab;
    public final boolean mTriggeredFromHomeKey;
    public final boolean mTriggeredFromFsGesture;
    public final boolean mTriggeredFromScroll;
    /**
     * Not final, so it can be changed after construction; both constructors set it.
     */
    public boolean mIsAnnounceForAccessibility;

    public HideRecentsEvent(boolean triggeredFromAltTab, boolean triggeredFromHomeKey,
                            boolean triggeredFromFsGesture, boolean triggeredFromScroll) {
        this.mTriggeredFromAltTab = triggeredFromAltTab;
        this.mTriggeredFromHomeKey = triggeredFromHomeKey;
        this.mTriggeredFromFsGesture = triggeredFromFsGesture;
        this.mTriggeredFromScroll = triggeredFromScroll;
        this.mIsAnnounceForAccessibility = true;
    }

    public HideRecentsEvent(boolean triggeredFromAltTab, boolean triggeredFromHomeKey,
                            boolean triggeredFromFsGesture, boolean triggeredFromScroll,
                            boolean isAnnounceForAccessibility) {
        // This delegates first so the four trigger flags are set, then overrides the default true
        // announcement.
        this(triggeredFromAltTab,triggeredFromHomeKey,triggeredFromFsGesture,triggeredFromScroll);
        this.mIsAnnounceForAccessibility = isAnnounceForAccessibility;
    }
}
