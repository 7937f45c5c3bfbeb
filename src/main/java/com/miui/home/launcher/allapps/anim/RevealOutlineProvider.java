/*
 * Clips a view to a circle whose radius follows a progress value, by installing itself as the
 * view's outline provider with outline clipping turned on. The constructor saves the view's
 * previous provider and clip flag before replacing them. setProgress recomputes the circle's
 * bounding square, rounds it into a circle and re-requests the outline. restoreOutLine hands back
 * the saved provider and flag and sets a full-screen rectangle. Until the first setProgress, the
 * rect and radius are both zero.
 */
package com.miui.home.launcher.allapps.anim;

import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RevealOutlineProvider extends ViewOutlineProvider {
    // The float radius of the circle
    private float mOutLineRadius;
    private Rect mOutLine = new Rect();
    private View mRevealView;
    private ViewOutlineProvider mOldProvider;
    private boolean mOldClipFlag;
    // Determine the radius of the animation
    private float mBeginRadius;
    private float mEndRadius;
    // Locations of the middle of the circle
    private final int mCenterX;
    private final int mCenterY;
    /**
     * Screen size comes from the system display metrics and is used only as the full bounds set by
     * restoreOutLine.
     */
    private final int mBoundMaxW;
    private final int mBoundMaxH;
    private boolean mIsRestore;

    /**
     * reveal radius
     */
    public RevealOutlineProvider(View revealView, int centerX, int centerY, int beginRadius, int endRadius) {
        mRevealView = revealView;
        mOldProvider = mRevealView.getOutlineProvider();
        mOldClipFlag = mRevealView.getClipToOutline();
        mRevealView.setOutlineProvider(this);
        mRevealView.setClipToOutline(true);
        mBeginRadius = beginRadius;
        mEndRadius = endRadius;
        mCenterX = centerX;
        mCenterY = centerY;
        mBoundMaxW = Resources.getSystem().getDisplayMetrics().widthPixels;
        mBoundMaxH = Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public void setProgress(float progress) {
        updateOutLine(progress);
        invalidateOutLine();
    }

    private void invalidateOutLine() {

        // invalidateOutline makes the view query getOutline again, and invalidate redraws it with
        // the new clip.
        mRevealView.invalidateOutline();
        mRevealView.invalidate();
    }

    /**
     * Calculate the radius according to the percentage
     */
    private void updateOutLine(float progress) {
        // Example: begin 0, end 400 and progress 0.5 give radius 200. With center (300,500) the
        // square runs from 100,300 to 500,700, and the int casts truncate.
        mOutLineRadius = mBeginRadius * (1 - progress) + mEndRadius * progress;
        mOutLine.left = (int) (mCenterX - mOutLineRadius);
        mOutLine.top = (int) (mCenterY - mOutLineRadius);
        mOutLine.right = (int) (mCenterX + mOutLineRadius);
        mOutLine.bottom = (int) (mCenterY + mOutLineRadius);
    }


    @Override
    public void getOutline(View view, Outline outline) {
        // After restore the outline is a plain rectangle. This only applies while this provider is
        // still queried, because restore has already given the view back its old provider.
        if (mIsRestore) {
            outline.setRect(mOutLine);
        } else {
            // A corner radius equal to half the square's side turns the rounded rect into a
            // circle.
            outline.setRoundRect(mOutLine, mOutLineRadius);
        }
    }

    public void restoreOutLine() {
        mRevealView.setOutlineProvider(mOldProvider);
        mRevealView.setClipToOutline(mOldClipFlag);
        // The flag is set before invalidating, so any outline query from here on sees the
        // rectangle.
        mIsRestore = true;

        mOutLine.left = 0;
        mOutLine.top = 0;
        mOutLine.right = mBoundMaxW;
        mOutLine.bottom = mBoundMaxH;
        invalidateOutLine();
    }
}
