package com.miui.maml.elements;

import com.miui.maml.ScreenElementRoot;

import org.w3c.dom.Element;

/** Stand-in for the markup renderer's button element (not served): holds its listener; no presses come from the empty scene. */
public class ButtonScreenElement extends ScreenElement {
    /** Gets the button's presses. */
    public interface ButtonActionListener {
        boolean onButtonUp(String name);

        boolean onButtonDown(String name);

        boolean onButtonDoubleClick(String name);

        boolean onButtonLongClick(String name);
    }

    private ButtonActionListener mListener;

    public ButtonScreenElement(Element ele, ScreenElementRoot root) {
        super(ele, root);
    }

    public void setListener(ButtonActionListener listener) {
        mListener = listener;
    }
}
