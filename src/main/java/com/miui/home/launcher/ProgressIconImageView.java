/*
 * Icon view that draws its icon with a progress state. setImageDrawable keeps a bitmap copy of
 * each new drawable, and setProgress stores the value and requests a redraw from any thread.
 * onDraw draws that bitmap through ProgressIconUtils, scaled to the view width. When no bitmap
 * exists or MAML drawing is on, the normal image drawing is used instead.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.miui.home.common.utils.ProgressIconUtils;
import com.miui.home.icon.LauncherIconImageView;
import com.miui.home.launcher.common.Utilities;

public class ProgressIconImageView extends LauncherIconImageView {

    private Bitmap mBitmap;
    private int mProgress = 0;
    private boolean mIsDrawMaml = false;

    public ProgressIconImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        mBitmap = Utilities.createIconBitmap(drawable);
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

    public void setIsDrawMaml(boolean isDrawMaml) {
        // Does not redraw by itself; the flag takes effect on the next onDraw.
        this.mIsDrawMaml = isDrawMaml;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null || mIsDrawMaml) {
            super.onDraw(canvas);
            return;
        }
        // The view is forced visible whenever progress drawing is used.
        setVisibility(VISIBLE);
        canvas.save();
        // The width ratio scales both axes, e.g. a 96 px wide view and a 192 px bitmap give 0.5.
        float iconScale = 1f * getWidth() / mBitmap.getWidth();
        canvas.scale(iconScale, iconScale);
        ProgressIconUtils.drawProgressIcon(canvas, mBitmap, mProgress);
        canvas.restore();
    }
}
