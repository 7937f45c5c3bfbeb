/*
 * Popup placement strategy that takes its size and position from a ShortcutMenuPosition and a
 * fixed visual width instead of measuring content. The popup framework asks it for sizes, for
 * scrolling and for window coordinates, and each answer comes from those stored values.
 */
package com.miui.home.launcher.shortcuts;

import miuix.popupwidget.internal.strategy.IPopupWindowStrategy;
import miuix.popupwidget.internal.strategy.PopupWindowSpec;

public class MarginPopupWindowStrategy implements IPopupWindowStrategy{
	
    private int mVisualWidth;
    private ShortcutMenuPosition mShortcutMenuPosition;

	public MarginPopupWindowStrategy(ShortcutMenuPosition shortcutMenuPosition ,int visualWidth){
	    mShortcutMenuPosition = shortcutMenuPosition;
        mVisualWidth = visualWidth;
    }

	@Override
	public void measureContentSize(PopupWindowSpec popupWindowSpec) {
	    // Content and final sizes are set to the same values, so the popup is exactly the
	    // precomputed visual box.
	    popupWindowSpec.mContentHeight = mShortcutMenuPosition.getVisualHeight();
	    popupWindowSpec.mFinalPopupHeight = mShortcutMenuPosition.getVisualHeight();
	    popupWindowSpec.mFinalPopupWidth = popupWindowSpec.mContentWidth = mVisualWidth;
	}

	@Override
	public boolean isNeedScroll(int line, PopupWindowSpec popupWindowSpec) {
	    // Scrolling is never requested, whatever line is passed.
	    return false;
	}

	@Override
	public int getXInWindow(PopupWindowSpec popupWindowSpec) {
	    // The stored position is relative to the decor view, so its left edge is added; for
	    // example, 40 with a decor left of 16 gives 56.
	    return mShortcutMenuPosition.getPositionInfoX() + popupWindowSpec.mDecorViewBounds.left;
	}

	@Override
	public int getYInWindow(PopupWindowSpec popupWindowSpec) {
	    return mShortcutMenuPosition.getPositionInfoY() + popupWindowSpec.mDecorViewBounds.top;
	}

	public ShortcutMenuPosition getShortcutMenuPosition() {
		return mShortcutMenuPosition;
	}
}
