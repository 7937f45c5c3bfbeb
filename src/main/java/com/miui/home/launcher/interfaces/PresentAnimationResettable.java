/*
 * Declares one boolean query, `needReset`, that implementers answer.
 */
package com.miui.home.launcher.interfaces;

public interface PresentAnimationResettable {

    boolean needReset();
}
