package com.miui.maml.elements;

import com.miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's element factory (not served): knows no element tags. */
public class ScreenElementFactory {
    /** The element for the tag, or null for a tag it doesn't know. */
    public ScreenElement createInstance(Element ele, ScreenElementRoot root) {
        return null;
    }
}
