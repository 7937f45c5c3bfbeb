package miui.maml.elements;

import android.graphics.Bitmap;

import miui.maml.ScreenElementRoot;

/** Stand-in for the OS markup renderer's image element (not served): keeps the bitmap it is given, draws nothing. */
public class ImageScreenElement extends ScreenElement {
    private Bitmap mBitmap;

    public ImageScreenElement(ScreenElementRoot root) {
        super(root);
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
    }
}
