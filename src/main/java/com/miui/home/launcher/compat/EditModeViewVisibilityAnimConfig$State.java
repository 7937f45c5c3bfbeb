/*
 * Three visibility transitions for edit-mode views; only SHOW_WITH_ANIM ends shown, and only
 * HIDE_WITHOUT_ANIM skips animation.
 */
package com.miui.home.launcher.compat;

public enum EditModeViewVisibilityAnimConfig$State {
        SHOW_WITH_ANIM(1), HIDE_WITH_ANIM(3), HIDE_WITHOUT_ANIM(4);

        private final int stateCode;

        EditModeViewVisibilityAnimConfig$State(int code) {
            stateCode = code;
        }

        public boolean isShow() {
            return stateCode == 1;
        }

        public boolean isWithAnim() {
            return stateCode == 1 || stateCode == 3;
        }
}
