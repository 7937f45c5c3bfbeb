package android.view.animation;

import android.graphics.Rect;

public class TranslateAnimationImpl implements TranslateAnimationStub {
    public void updateClipRectIfNeeded(Transformation t, Rect clipR, float dx) {
        // An empty clip rect is left untouched. A nonzero left edge clips from the left; otherwise
        // the right edge is pulled in by dx.
        if (!clipR.isEmpty()) {
            if (clipR.left != 0) {
                t.setClipRect(dx > 0.0f ? 0 : (int) (0.0f - dx), clipR.top, clipR.right, clipR.bottom);
            } else if (clipR.right != 0) {
                int tempClipRight = clipR.right - ((int) dx);
                t.setClipRect(clipR.left, clipR.top, tempClipRight, clipR.bottom);
                // Once the right edge reaches 0 nothing is visible, so the frame is also made
                // fully transparent.
                if (tempClipRight <= 0) {
                    t.setAlpha(0.0f);
                }
            }
        }
    }
}
