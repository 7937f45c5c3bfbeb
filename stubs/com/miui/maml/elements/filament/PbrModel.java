package com.miui.maml.elements.filament;

import android.view.View;

/** Stand-in for the markup renderer's 3D model (not served): renders nothing. */
public abstract class PbrModel {
    protected View mView;

    public void init(View view) {
        mView = view;
    }

    public void finish() {
        mView = null;
    }

    public void pause() {
    }

    public void resume() {
    }

    public void render(long currentTime) {
    }
}
