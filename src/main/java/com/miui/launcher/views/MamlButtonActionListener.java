package com.miui.launcher.views;

/** Told of presses on a named MAML button element; each returns whether it took the event. */
public interface MamlButtonActionListener {
    boolean onButtonUp(String name);

    boolean onButtonDown(String name);

    boolean onButtonDoubleClick(String name);

    boolean onButtonLongClick(String name);
}
