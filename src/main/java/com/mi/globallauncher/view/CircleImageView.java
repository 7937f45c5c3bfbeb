package com.mi.globallauncher.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view for search results: an installed app's icon shows as it is, any other image is
 * cut to a circle.
 */
public class CircleImageView extends ImageView {
    private final Path mClip = new Path();
    private boolean mInstalled;

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Sets whether the shown image is an installed app's icon. */
    public void isInstalled(boolean installed) {
        if (mInstalled != installed) {
            mInstalled = installed;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mInstalled) {
            super.onDraw(canvas);
            return;
        }
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f,
                Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
