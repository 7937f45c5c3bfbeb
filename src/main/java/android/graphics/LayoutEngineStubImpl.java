/*
 * Draws translucent multi-layout text through a layer when text overlap handling is on;
 * drawTextBegin returns the paint's alpha, and drawTextEnd must receive that value to undo its
 * changes.
 */
package android.graphics;

import miui.util.font.LayoutEngineUtils;
import miui.util.font.MultiLangHelper;

public class LayoutEngineStubImpl extends LayoutEngineStub {
    private static final String TAG = "LayoutEngineStub";

    public void measureTextBegin(Paint paint) {
    }

    public int drawTextBegin(Canvas canvas, Paint paint, boolean multiLayout) {
        boolean highOpt = MultiLangHelper.getTextOverlap() && multiLayout && paint != null;
        // Example: with alpha 128, a layer with alpha 128 is saved and the paint draws opaque
        // inside it, so overlapping glyphs blend as one; every other case returns 255 and leaves
        // canvas and paint untouched.
        int alpha = highOpt ? paint.getAlpha() : 255;
        if (alpha < 255) {
            if (canvas != null) {
                canvas.saveLayerAlpha(null, alpha);
            }
            if (paint != null) {
                paint.setAlpha(255);
            }
        }
        return alpha;
    }

    public void drawTextEnd(Canvas canvas, Paint paint, int alpha) {
        if (alpha < 255) {
            if (canvas != null) {
                canvas.restore();
            }
            if (paint != null) {
                paint.setAlpha(alpha);
            }
        }
    }

    public boolean isMiuiLayoutEnabled() {
        return LayoutEngineUtils.isMiuiLayoutEngineEnabled();
    }
}
