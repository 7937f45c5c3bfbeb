package com.miui.maml.elements;

import com.miui.maml.ScreenContext;
import com.miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's scene element (not served): has a lifecycle and ticks, draws nothing. */
public class ScreenElement {
    protected final ScreenElementRoot mRoot;

    public ScreenElement(Element ele, ScreenElementRoot root) {
        mRoot = root;
    }

    public ScreenContext getContext() {
        return mRoot.getContext();
    }

    public void init() {
    }

    public void finish() {
    }

    public void pause() {
    }

    public void resume() {
    }

    protected void doTick(long currentTime) {
    }
}
