package miuix.popupwidget.internal.strategy;

import android.graphics.Rect;

/** Stand-in for the miuix popup widgets (not served): the sizes a popup strategy works out. */
public class PopupWindowSpec {
    public final Rect mDecorViewBounds = new Rect();
    public final Rect mAnchorViewBounds = new Rect();
    public int mContentWidth;
    public int mContentHeight;
    public int mFinalPopupWidth;
    public int mFinalPopupHeight;
}
