/*
 * Immutable holder pairing a split position and stage type with the icon and text resource ids
 * shown for it.
 */
package com.miui.home.recents.util;

public final class SplitConfigurationOptions {
    public static class SplitPositionOption {
        public final int iconResId;
        public final int mStageType;
        public final int stagePosition;
        public final int textResId;

        /**
         * The text id comes second, before the position and stage type arguments.
         */
        public SplitPositionOption(int iconResId, int textResId, int stagePosition, int stageType) {
            this.iconResId = iconResId;
            this.textResId = textResId;
            this.stagePosition = stagePosition;
            this.mStageType = stageType;
        }
    }
}
