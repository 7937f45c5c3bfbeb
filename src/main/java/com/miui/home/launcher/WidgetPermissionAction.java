/*
 * Three widget permission actions, each pairing a name with a bind action and a visibility flag;
 * VISIBLE and INVISIBLE share "show".
 */
package com.miui.home.launcher;

public enum WidgetPermissionAction {
    CLICK("click", "click", true),
    VISIBLE("visible", "show", true),
    INVISIBLE("invisible", "show", false);

    public final String bindAction;
    public final String name;
    public final boolean visible;

    WidgetPermissionAction(String name, String bindAction, boolean visible) {
        this.name = name;
        this.bindAction = bindAction;
        this.visible = visible;
    }
}
