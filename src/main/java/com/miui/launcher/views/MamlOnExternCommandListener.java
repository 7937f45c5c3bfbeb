package com.miui.launcher.views;

import com.miui.maml.ScreenElementRoot;

/** Receives the extern commands that a MAML root sends out. */
public abstract class MamlOnExternCommandListener {
    private final ScreenElementRoot.OnExternCommandListener mDelegate = this::onCommand;

    public abstract void onCommand(String command, Double para1, String para2);

    /** The MAML-side listener that forwards each command to {@link #onCommand}. */
    public ScreenElementRoot.OnExternCommandListener getListenerDelegate() {
        return mDelegate;
    }
}
