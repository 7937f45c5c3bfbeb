package com.android.systemui.shared.recents.utilities;

/** Which corners of a window or task view are round, and with which radius, for each layout. */
public enum CornerRadiiMode {
    /** Left half of a left/right split at full screen: round on the screen's side only. */
    RADII_FULLSCREEN_SPLIT_LEFT_RIGHT(0),
    /** Top half of a top/bottom split at full screen. */
    RADII_DEFAULT_FULLSCREEN_SPLIT_TOP_BOTTOM(1),
    /** Top half of a top/bottom pair in recents. */
    RADII_RECENTS_SPLIT_TOP_BOTTOM(2),
    /** Left half of a left/right pair in recents. */
    RADII_RECENTS_SPLIT_LEFT_RIGHT(3),
    /** Both halves of a pair launched from recents: the small split radius all round. */
    RADII_SOSC_LAUNCH_SPLIT(6),
    RADII_FULLSCREEN(4),
    RADII_RECENTS(5);

    private final int mMode;

    CornerRadiiMode(int mode) {
        mMode = mode;
    }

    /** The mode number that {@link IWindowCornerRadiusUtil#getCornerRadii} takes. */
    public int getMode() {
        return mMode;
    }
}
