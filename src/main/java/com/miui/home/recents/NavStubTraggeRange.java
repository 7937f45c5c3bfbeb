/*
 * Splits a horizontal touch strip into left, center and right ranges and returns them as one Path.
 * updateRegion chooses the widths from GestureSoscController's prediction modes. isLeftRange and
 * isRightRange then test an x coordinate against the stored ranges, and reset empties them. Ranges
 * whose start and end factors are equal are empty, which is how a zone is switched off.
 */
package com.miui.home.recents;

import android.graphics.Path;
import android.graphics.RectF;

public class NavStubTraggeRange extends RectF {
    private RectF mLeftRange = new RectF();
    private RectF mCenterRange = new RectF();
    private RectF mRightRange = new RectF();
    private Path mPath = new Path();

    /**
     * Half-open test, left edge inclusive and right edge exclusive. An empty range matches
     * nothing: after reset, isRightRange(0) is false because 0 < 0 fails.
     */
    public boolean isRightRange(float x) {
        return x >= mRightRange.left && x < mRightRange.right;
    }

    public boolean isLeftRange(float x) {
        return x >= mLeftRange.left && x < mLeftRange.right;
    }

    public Path updateRegion(float left, float top, float right, float bottom, boolean isFullScreen) {
        // The path is reset first so repeated calls do not pile up rectangles from earlier
        // updates.
        mPath.reset();
        // In full screen the whole strip is the center range, so both side tests always return
        // false.
        if (isFullScreen) {
            mCenterRange.set(left, top, right, bottom);
            mLeftRange.setEmpty();
            mRightRange.setEmpty();
        } else {
            // Factors are fractions of the width; a zero-width range is effectively disabled
            float startLeftFactor = 0.08f;
            float endLeftFactor;
            float startCenterFactor = 0.0f;
            float endCenterFactor;
            float startRightFactor;
            float endRightFactor;
            // Example with right = 1000 and split mode off: left spans 80 to 800, right spans 800
            // to 1000, and the center stays 0 to 0, which is empty.
            if (GestureSoscController.getInstance().isGesturePredictState9_1Mode()) {
                endLeftFactor = 0.8f;
                if (GestureSoscController.getInstance().isPredictAndCallbackSplitMode()) {
                    startCenterFactor = 0.8f;
                    endCenterFactor = 1.0f;
                    startRightFactor = 0.0f;
                    endRightFactor = 0.0f;
                } else {
                    endCenterFactor = 0.0f;
                    startRightFactor = 0.8f;
                    endRightFactor = 1.0f;
                }
            } else if (GestureSoscController.getInstance().isGesturePredictState1_9Mode()) {
                // Example with right = 1000 and split mode on: left is 0 to 0 (empty), center is 0
                // to 200, right is 200 to 920.
                startLeftFactor = 0.0f;
                startRightFactor = 0.2f;
                endRightFactor = 0.92f;
                if (GestureSoscController.getInstance().isPredictAndCallbackSplitMode()) {
                    endLeftFactor = 0.0f;
                    endCenterFactor = 0.2f;
                } else {
                    endLeftFactor = 0.2f;
                    endCenterFactor = 0.0f;
                }
            } else {
                // Example with right = 1080: left spans 86.4 to 459 and right spans 621 to 993.6.
                // The gap between them becomes the center only in split mode; otherwise it belongs
                // to no range.
                endLeftFactor = 0.425f;
                startRightFactor = 0.575f;
                endRightFactor = 0.92f;
                if (GestureSoscController.getInstance().isPredictAndCallbackSplitMode()) {
                    startCenterFactor = 0.425f;
                    endCenterFactor = 0.575f;
                } else {
                    endCenterFactor = 0.0f;
                }
            }
            // Each position is the factor times right alone, so the factors act as fractions of
            // the width only when left is 0.
            mCenterRange.set(startCenterFactor * right, top, endCenterFactor * right, bottom);
            mLeftRange.set(startLeftFactor * right, top, endLeftFactor * right, bottom);
            mRightRange.set(startRightFactor * right, top, endRightFactor * right, bottom);
        }
        mPath.addRect(mLeftRange, Path.Direction.CCW);
        mPath.addRect(mCenterRange, Path.Direction.CCW);
        mPath.addRect(mRightRange, Path.Direction.CCW);
        return mPath;
    }

    /**
     * Only the ranges are emptied; the Path returned earlier keeps its rectangles until the next
     * updateRegion.
     */
    public void reset() {
        mCenterRange.setEmpty();
        mLeftRange.setEmpty();
        mRightRange.setEmpty();
    }

    @Override
    public String toString() {
        return "NavStubTraggeRange{mLeftRange=" + this.mLeftRange + ", mCenterRange=" + this.mCenterRange + ", mRightRange=" + this.mRightRange + "}";
    }
}
