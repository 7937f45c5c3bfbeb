/*
 * Carries a package name in a public, writable field, and toString reports whatever value the
 * field holds when called.
 */
package com.miui.home.launcher.common.messages;

public class WidgetBlurStateMessage {

    public String packageName;

    public WidgetBlurStateMessage(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        // A null name prints as the text null inside the quotes, since string concatenation
        // converts null that way.
        return "WidgetBlurStateMessage{" +
                "packageName='" + packageName + '\'' +
                '}';
    }
}
