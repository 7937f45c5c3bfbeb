/*
 * Tiles the bounds row by row with squares of one fixed side, switching paint after each square
 * and starting each row on the opposite colour to the row above. Alpha and colour filter changes
 * go to both paints, then trigger a redraw.
 */
package androidx.preference;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** A grey and white checkerboard drawn behind a colour swatch, so its transparency shows. */
public class MiuiXColorAlphaPatternDrawable extends Drawable {
    private final int mRectangleSize;
    private final Paint mPaintWhite = new Paint();
    private final Paint mPaintGray = new Paint();

    /** @param rectangleSize the side of one checker square, in pixels */
    public MiuiXColorAlphaPatternDrawable(int rectangleSize) {
        // Clamped to at least 1, so a size of 0 or less becomes 1 and the loops in draw always
        // advance.
        mRectangleSize = Math.max(1, rectangleSize);
        mPaintWhite.setColor(0xffffffff);
        mPaintGray.setColor(0xffcbcbcb);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        Rect square = new Rect();
        // With bounds 25 wide and size 10, the first row draws white 0-10, grey 10-20, white
        // 20-25; the second row starts grey.
        boolean rowGray = false;
        for (int top = bounds.top; top < bounds.bottom; top += mRectangleSize) {
            boolean gray = rowGray;
            for (int left = bounds.left; left < bounds.right; left += mRectangleSize) {
                // Math.min trims the last square in a row or column, so a partial square never
                // goes past the bounds.
                square.set(left, top, Math.min(left + mRectangleSize, bounds.right),
                        Math.min(top + mRectangleSize, bounds.bottom));
                canvas.drawRect(square, gray ? mPaintGray : mPaintWhite);
                gray = !gray;
            }
            rowGray = !rowGray;
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mPaintWhite.setAlpha(alpha);
        mPaintGray.setAlpha(alpha);
        // invalidateSelf asks the drawable's callback to redraw, so the new alpha is shown.
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaintWhite.setColorFilter(colorFilter);
        mPaintGray.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.OPAQUE;
    }
}
