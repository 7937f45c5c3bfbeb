package miui.maml.elements;

import miui.maml.ScreenElementRoot;

/** Stand-in for the OS markup renderer's button element (not served): keeps its listener; with no scene, no touch reaches it. */
public class ButtonScreenElement extends ScreenElement {
    /** Gets the button's touch events by the button's name. */
    public interface ButtonActionListener {
        boolean onButtonDown(String name);

        boolean onButtonUp(String name);

        boolean onButtonDoubleClick(String name);

        boolean onButtonLongClick(String name);
    }

    private ButtonActionListener mListener;

    public ButtonScreenElement(ScreenElementRoot root) {
        super(root);
    }

    public void setListener(ButtonActionListener listener) {
        mListener = listener;
    }
}
