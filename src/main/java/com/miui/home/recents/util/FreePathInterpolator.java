package com.miui.home.recents.util;

import android.graphics.Path;
import android.graphics.PathMeasure;
import android.view.animation.Interpolator;

/**
 * An interpolator that follows a path from x = 0 to x = 1, which need not end at y = 1: the path
 * is sampled into points and the output is read off it by x.
 */
public class FreePathInterpolator implements Interpolator {
    private static final float PRECISION = 0.002f;
    private final float[] mX;
    private final float[] mY;

    public FreePathInterpolator(Path path) {
        PathMeasure measure = new PathMeasure(path, false);
        float length = measure.getLength();
        int count = Math.max(2, (int) (length / PRECISION) + 1);
        mX = new float[count];
        mY = new float[count];
        float[] pos = new float[2];
        for (int i = 0; i < count; i++) {
            measure.getPosTan(length * i / (count - 1), pos, null);
            mX[i] = pos[0];
            mY[i] = pos[1];
        }
    }

    @Override
    public float getInterpolation(float t) {
        if (t <= mX[0]) {
            return mY[0];
        }
        int last = mX.length - 1;
        if (t >= mX[last]) {
            return mY[last];
        }
        int low = 0;
        int high = last;
        while (high - low > 1) {
            int mid = (low + high) / 2;
            if (t < mX[mid]) {
                high = mid;
            } else {
                low = mid;
            }
        }
        float range = mX[high] - mX[low];
        if (range == 0) {
            return mY[low];
        }
        float fraction = (t - mX[low]) / range;
        return mY[low] + fraction * (mY[high] - mY[low]);
    }
}
