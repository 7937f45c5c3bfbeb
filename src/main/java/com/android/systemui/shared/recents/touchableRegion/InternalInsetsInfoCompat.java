package com.android.systemui.shared.recents.touchableRegion;

import android.graphics.Path;
import android.graphics.Region;
import android.view.ViewTreeObserver;

/** The insets a window reports for touch: which part of it takes touches. */
public class InternalInsetsInfoCompat {
    private final ViewTreeObserver.InternalInsetsInfo mInfo;

    public InternalInsetsInfoCompat(ViewTreeObserver.InternalInsetsInfo info) {
        mInfo = info;
    }

    /** 0 the whole frame, 1 the content, 2 the visible part, 3 the touchable region. */
    public void setTouchableInsets(int touchableInsets) {
        mInfo.setTouchableInsets(touchableInsets);
    }

    public void setTouchableRegion(Region region) {
        mInfo.touchableRegion.set(region);
    }

    /** The part of the path inside clip (the view's bounds). */
    public void setTouchableRegionPath(Path path, Region clip) {
        mInfo.touchableRegion.setPath(path, clip);
    }

    public Region getTouchableRegion() {
        return mInfo.touchableRegion;
    }
}
