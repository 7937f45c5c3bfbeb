/*
 * Default behavior for widget-like targets of the launch-app and back-home animation. It places
 * the target by its container view's offset from a root view, snapshots that container into a
 * bitmap drawable, and paints over transparent rounded corners of the snapshot with an edge color.
 * Implementers must at least supply getAnimTargetContainerView. getTargetRootView should return
 * the ancestor used for coordinates, since it is passed straight to the coordinate helper.
 */
package com.miui.home.launcher.anim;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;

import com.miui.home.common.animate.LaunchAppAndBackHomeAnimTarget;
import com.miui.home.launcher.anim.util.WidgetTypeFloatingIconAnimHelper;
import com.miui.home.launcher.common.Utilities;

public interface WidgetTypeAnimTarget extends LaunchAppAndBackHomeAnimTarget {
    default View getTargetRootView() {
        return null;
    }

    default boolean isUseTransitionAnimation() {
        return true;
    }

    /** Whether the target's animated content draws into the floating view; only MaMl targets have such content. */
    default void setIsDrawPagToContent(boolean isDrawPagToContent) {
    }

    @Override
    default boolean needChangeIconAlpha() {
        return true;
    }

    /**
     * Puts the container back to full opacity and visible once the return-home animation is done.
     */
    @Override
    default void onEnterHomeAnimFinish() {
        if (getAnimTargetContainerView().getAlpha() != 1f) {
            getAnimTargetContainerView().setAlpha(1f);
        }
        getAnimTargetContainerView().setVisibility(View.VISIBLE);
    }

    @Override
    default void onLaunchAppAnimStart() {
    }

    default String getBindAppPackage() {
        return "";
    }

    /**
     * Position is the container's offset within getTargetRootView(); the float coordinates are
     * truncated to ints and the size is added for the right and bottom edges.
     */
    @Override
    default Rect getAnimTargetOriginalLocation() {
        float[] position = {0.0f, 0.0f};
        Utilities.getDescendantCoordRelativeToAncestor(getAnimTargetContainerView(),
                getTargetRootView(), position, false, false);
        return new Rect((int) position[0], (int) position[1],
                (int) (position[0] + getAnimTargetContainerView().getWidth()),
                (int) (position[1] + getAnimTargetContainerView().getHeight()));
    }

    /**
     * Draws the container into a fresh ARGB_8888 bitmap of its size. Any exception, such as
     * createBitmap rejecting a zero width or height, is logged. The result is then null if it
     * happens before the drawable is created.
     */
    @Override
    default Drawable getContentDrawable() {
        Drawable targetDrawable = null;
        try {
            Bitmap targetBgBitmap = Bitmap.createBitmap(getAnimTargetContainerView().getWidth(), getAnimTargetContainerView().getHeight(), Bitmap.Config.ARGB_8888);
            Canvas targetCanvas = new Canvas(targetBgBitmap);
            targetDrawable = new BitmapDrawable(getAnimTargetContainerView().getResources(), targetBgBitmap);
            targetCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            getAnimTargetContainerView().draw(targetCanvas);
            fillRoundCornerColor(targetBgBitmap);
        } catch (Exception e) {
            Log.i("WidgetTypeAnimTarget", "get widget content drawable fail : " + e.getMessage());
        }

        return targetDrawable;
    }

    /**
     * Bitmap.getColor exists only from API Q, so older versions return early. Work happens only
     * when pixel (0,0) is fully transparent, meaning the snapshot has a cut corner. Every scan is
     * capped near 10 plus the icon radius.
     */
    default void fillRoundCornerColor(Bitmap bgBitmap) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }

        int width = bgBitmap.getWidth();
        int height = bgBitmap.getHeight();
        int rightOffset = width - 1;
        int bottomOffset = height - 1;
        Color tempIndexColor = bgBitmap.getColor(0, 0);
        int cycleEndIndex = (int) (10 + getIconRadius());
        if (tempIndexColor.alpha() == 0.0f) {
            //top-left
            int targetColorStartIndex = 1;
            int targetColorEndIndex;
            // Walks the diagonal from (1,1) until a non-transparent pixel or past the cap. For
            // example, radius 20 gives a cap of 30; a first visible pixel at 6 becomes a start of
            // 9 after the 3-pixel step inward.
            while (bgBitmap.getColor(targetColorStartIndex, targetColorStartIndex).alpha() == 0.0f
                    && targetColorStartIndex <= cycleEndIndex) {
                targetColorStartIndex++;
            }
            if (targetColorStartIndex < cycleEndIndex) {
                targetColorStartIndex += 3; // Leave space and find color
            }
            targetColorEndIndex = targetColorStartIndex;
            // Along the top row, from the start index, finds the first fully opaque pixel or stops
            // past the cap; its color becomes the corner fill.
            while (bgBitmap.getColor(targetColorEndIndex, 0).alpha() != 1.0f && targetColorEndIndex <= cycleEndIndex) {
                targetColorEndIndex++;
            }
            Color edgeColor = bgBitmap.getColor(targetColorEndIndex, 0);
            if (edgeColor.alpha() != 0.0f) {
                int targetColor = edgeColor.toArgb();
                // The helper takes a column range, then a row range, as the four corners' calls
                // show. The two calls cover a wide strip and a tall strip that together form an L
                // over the corner.
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor, 0,
                        targetColorEndIndex, 0, targetColorStartIndex);
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor, 0,
                        targetColorStartIndex, 0, targetColorEndIndex);
            }

            //top-right
            int toOffsetLeft = rightOffset - targetColorEndIndex;
            edgeColor = bgBitmap.getColor(toOffsetLeft, 0);
            if (edgeColor.alpha() != 0.0f) {
                int targetColor = edgeColor.toArgb();
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor,
                        toOffsetLeft, width, 0, targetColorStartIndex);
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor,
                        rightOffset - targetColorStartIndex, width, 0, targetColorEndIndex);
            }

            //bottom-left
            edgeColor = bgBitmap.getColor(targetColorEndIndex, bottomOffset);
            if (edgeColor.alpha() != 0.0f) {
                int targetColor = edgeColor.toArgb();
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor, 0,
                        targetColorStartIndex, bottomOffset - targetColorEndIndex, height);
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor, 0,
                        targetColorEndIndex, bottomOffset - targetColorStartIndex, height);
            }

            //bottom-right
            edgeColor = bgBitmap.getColor(toOffsetLeft, bottomOffset);
            if (edgeColor.alpha() != 0.0f) {
                int targetColor = edgeColor.toArgb();
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor,
                        rightOffset - targetColorStartIndex, width, bottomOffset - targetColorEndIndex, height);
                WidgetTypeFloatingIconAnimHelper.fillUpBitmapCornerAlphaPixel(bgBitmap, targetColor,
                        toOffsetLeft, width, bottomOffset - targetColorStartIndex, height);
            }
        }
    }
}
