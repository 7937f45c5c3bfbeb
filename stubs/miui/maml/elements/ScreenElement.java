package miui.maml.elements;

import miui.maml.ScreenElementRoot;

/** Stand-in for the OS markup renderer's scene element (not served): draws nothing. */
public class ScreenElement {
    protected final ScreenElementRoot mRoot;

    public ScreenElement(ScreenElementRoot root) {
        mRoot = root;
    }
}
