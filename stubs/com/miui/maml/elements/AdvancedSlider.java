package com.miui.maml.elements;

import com.miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's slider element (not served). */
public class AdvancedSlider extends ScreenElement {
    public AdvancedSlider(Element ele, ScreenElementRoot root) {
        super(ele, root);
    }
}
