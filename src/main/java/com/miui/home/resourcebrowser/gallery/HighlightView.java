/*
 * Keeps a crop rectangle in image coordinates, maps it through a copied matrix to a rounded
 * display rectangle, draws that rectangle over the host view and edits it from touch input. setup
 * must run first: it stores the crop rectangle, image bounds and aspect ratio and loads the handle
 * drawables that draw, getHitCode and the drag methods rely on. A caller gets a bit code for a
 * touch point from getHitCode and passes it with the drag deltas to applyDrag. applyDrag scales
 * the deltas into image space and hands them to moveBy or growBy, which keep the crop inside the
 * image bounds, recompute displayRect and invalidate the view.
 */
package com.miui.home.resourcebrowser.gallery;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.miui.home.R;

/**
 * This class highlights the part of the image that will be modified.
 * 
 */
class HighlightView {
    /**
     * Host view that supplies the resources for the drawables and the drawing rect that draw
     * shades, and that receives every invalidation.
     */
    View mContext;

    // The highlight rectangle relative to the display image.
    Rect displayRect;

    // The current cropping rectangle relative to the original image.
    RectF cropRect;

    // The original transform matrix for the image being highlighted.
    Matrix mMatrix;
    /**
     * When true, draw shades the area outside the crop and draws a coloured border; when false it
     * draws only a black border. Setting it does not redraw.
     */
    boolean focused;
    /**
     * When true, draw returns at once and paints nothing.
     */
    boolean hidden;

    // The aspect ratio of the cropping rectangle.
    private float aspectRatio;

    // The bounding box of the original image.
    private RectF imageBounds;

    // The current editing mode.
    private ModifyMode mode = ModifyMode.None;

    // Indicates whether the cropping rectangle keeps its aspect ratio while
    // it is resized.
    private boolean fixedAspect = false;

    // The crop area is drawn and hit-tested as a circle.
    private boolean circle = false;

    // The paints for drawing the various highlight elements.
    private final Paint focusedPaint = new Paint();
    private final Paint unfocusedPaint = new Paint();
    private final Paint borderPaint = new Paint();
    
    /**
     * Loaded by init during setup and null before it, so drawing in Grow mode needs setup to have
     * run.
     */
    private Drawable widthHandle, heightHandle;
    private Drawable autoCropIcon;

    public HighlightView(View context) {
        mContext = context;
    }

    /**
     * Maps a copy of cropRect, so cropRect itself is unchanged, then rounds each edge; e.g. with a
     * 2x scale a crop left of 10.3 maps to 20.6 and becomes 21.
     */
    private Rect computeDisplayRect() {
        // The image relative to the canvas.
        RectF r = new RectF(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom);
        mMatrix.mapRect(r);
        Rect rect = new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right),
                Math.round(r.bottom));
        return rect;
    }

    private void init() {
        Resources resources = mContext.getResources();
        widthHandle = resources.getDrawable(R.drawable.gallery_camera_crop_width);
        heightHandle = resources.getDrawable(R.drawable.gallery_camera_crop_height);
        autoCropIcon = resources.getDrawable(R.drawable.gallery_indicator_autocrop);
    }

    // Applies a drag of (dx, dy) in display coordinates for a hit code from
    // getHitCode(): 1 is outside, 32 moves the rectangle, and the edge bits
    // 2 (left), 4 (right), 8 (top) and 16 (bottom) resize it.
    void applyDrag(int edit, float dx, float dy) {
        Rect e = computeDisplayRect();
        // Code 1 means the touch missed the crop, so the drag is ignored.
        if (edit == 0x1) {
            // do nothing
        } else if (edit == 32) {
            // Convert to image space before sending to moveBy().
            moveBy(dx
                    * (cropRect.width() / e.width()),
                    dy
                            * (cropRect.height() / e.height()));
        } else {
        	// Keeps dx only for the left (2) or right (4) bits and dy only for the top (8) or
        	// bottom (16) bits, so a side edge changes one dimension.
        	dx = (edit & ((1 << 1) | (1 << 2))) != 0 ? dx : 0;
        	dy = (edit & ((1 << 3) | (1 << 4))) != 0 ? dy : 0;
        	// growBy grows both sides symmetrically for positive values, so a drag on the left or
        	// top edge is negated: a leftward drag of -10 on the left edge becomes +10 and widens
        	// the rectangle.
        	dx = dx * ((1 << 1 & edit) != 0 ? -1 : 1);
        	dy = dy * ((1 << 3 & edit) != 0 ? -1 : 1);
        	// Scales by the image-to-display ratio; e.g. a crop 200 units wide shown 400 pixels
        	// wide gives 0.5, so 10 pixels become 5 image units per side.
        	growBy(dx * (cropRect.width() / e.width()), dy * (cropRect.height() / e.height()));
        }
    }

    /**
     * cropRect is kept by reference, so moveBy and growBy change the caller's RectF in place,
     * while the matrix is copied. aspectRatio is fixed here as width over height; a zero-height
     * crop makes it infinite or NaN.
     */
    public void setup(Matrix m, Rect imageRect, RectF cropRect, boolean circle, boolean fixedAspect) {
        // A circle is always resized with a fixed aspect so that it stays round.
        fixedAspect = circle ? true : fixedAspect;
        mMatrix = new Matrix(m);

        this.cropRect = cropRect;
        this.imageBounds = new RectF(imageRect);
        this.fixedAspect = fixedAspect;
        this.circle = circle;
        aspectRatio = this.cropRect.width() / this.cropRect.height();
        displayRect = computeDisplayRect();

        // Both paints are the same semi-transparent grey used to shade the area outside the crop.
        focusedPaint.setARGB(0x7D, 0x32, 0x32, 0x32);
        unfocusedPaint.setARGB(0x7D, 0x32, 0x32, 0x32);
        borderPaint.setStrokeWidth(3);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        mode = ModifyMode.None;

        // The drawables are loaded again on every call to setup.
        init();
    }

    public void setMode(ModifyMode mode) {
        // Invalidates only when the mode really changes.
        if (mode != this.mode) {
            this.mode = mode;
            mContext.invalidate();
        }
    }

    public Rect getCropRect() {
        // Casts truncate each edge toward zero, whereas computeDisplayRect rounds.
        return new Rect((int) cropRect.left, (int) cropRect.top, (int) cropRect.right,
                (int) cropRect.bottom);
    }

    protected void draw(Canvas canvas) {
        if (hidden)
            return;
        canvas.save();
        Path path = new Path();
        // Unfocused: only a black outline of displayRect is drawn.
        if (!hasFocus()) {
            borderPaint.setColor(0xff000000);
            canvas.drawRect(displayRect, borderPaint);
        } else {
            Rect viewDrawingRect = new Rect();
            mContext.getDrawingRect(viewDrawingRect);
            if (circle) {
                float width = displayRect.width();
                float height = displayRect.height();

                // The radius is half the display width; the height is used only to find the
                // centre.
                path.addCircle(displayRect.left + (width / 2), displayRect.top + (height / 2),
                        width / 2, Path.Direction.CW);
                borderPaint.setColor(0xffEF04D6);
            } else {
                path.addRect(new RectF(displayRect), Path.Direction.CW);
                borderPaint.setColor(0xffFF8A00);
            }
            // DIFFERENCE removes the crop shape from the clip, so the shading below covers only
            // the area outside the crop; restoring before the border keeps the border from being
            // clipped.
            canvas.clipPath(path, Region.Op.DIFFERENCE);
            canvas.drawRect(viewDrawingRect, hasFocus() ? focusedPaint : unfocusedPaint);
            canvas.restore();
            canvas.drawPath(path, borderPaint);

            if (mode == ModifyMode.Grow) {
                if (circle) {
                    int width = autoCropIcon.getIntrinsicWidth();
                    int height = autoCropIcon.getIntrinsicHeight();
                    // Offset along each axis to the circle's 45-degree point; e.g. a width of 200
                    // gives 100 * cos(pi/4) = 70.7, rounded to 71, so the icon is centred at (cx +
                    // 71, cy - 71), the upper right of the circle.
                    int r = (int) Math.round(displayRect.width() / 2.0 * Math.cos(Math.PI / 4));
                    int left = displayRect.left + displayRect.width() / 2 + r - width / 2;
                    int top = displayRect.top + displayRect.height() / 2 - r - height / 2;
                    autoCropIcon.setBounds(left, top, left + autoCropIcon.getIntrinsicWidth(),
                            top + autoCropIcon.getIntrinsicHeight());
                    autoCropIcon.draw(canvas);
                } else {
                    // Anchors sit a few pixels off the displayRect edges; width handles are
                    // centred on the left and right edges at mid-height, and height handles on the
                    // top and bottom edges at mid-width.
                    int left = displayRect.left + 1;
                    int right = displayRect.right + 1;
                    int top = displayRect.top + 4;
                    int bottom = displayRect.bottom + 3;

                    // Half sizes, used to centre each handle on its anchor point.
                    int widthWidth = widthHandle.getIntrinsicWidth() / 2;
                    int widthHeight = widthHandle.getIntrinsicHeight() / 2;
                    int heightHeight = heightHandle.getIntrinsicHeight() / 2;
                    int heightWidth = heightHandle.getIntrinsicWidth() / 2;

                    int yMiddle = displayRect.top + (displayRect.bottom - displayRect.top) / 2;
                    int xMiddle = displayRect.left + (displayRect.right - displayRect.left) / 2;

                    widthHandle.setBounds(left - widthWidth, yMiddle - widthHeight, left
                            + widthWidth, yMiddle + widthHeight);
                    widthHandle.draw(canvas);

                    widthHandle.setBounds(right - widthWidth, yMiddle - widthHeight, right
                            + widthWidth, yMiddle + widthHeight);
                    widthHandle.draw(canvas);

                    heightHandle.setBounds(xMiddle - heightWidth, top - heightHeight, xMiddle
                            + heightWidth, top + heightHeight);
                    heightHandle.draw(canvas);

                    heightHandle.setBounds(xMiddle - heightWidth, bottom - heightHeight, xMiddle
                            + heightWidth, bottom + heightHeight);
                    heightHandle.draw(canvas);
                }
            }
        }
    }

    public boolean hasFocus() {
        return focused;
    }

    /**
     * Refreshes displayRect after cropRect or mMatrix has changed; it does not ask the view to
     * redraw.
     */
    public void invalidate() {
        displayRect = computeDisplayRect();
    }

    /**
     * Uses a 20-pixel tolerance in display space. Returns 1 for outside, 32 for inside, or edge
     * bits 2, 4, 8 and 16.
     */
    public int getHitCode(float x, float y) {
        int edge = 0x1;
        Rect r = computeDisplayRect();
        if (circle) {

            float dx = x - r.centerX();
            float dy = y - r.centerY();
            int distance = (int) Math.sqrt(dx * dx + dy * dy);
            int cropRadius = displayRect.width() / 2;
            // Near the circumference, the dominant axis picks one edge bit; e.g. centre (100,100),
            // width 100, touch (100,45): distance 55, err 5, |dy| > |dx| and dy < 0, so the code
            // is 8 (top).
            int err = Math.abs(distance - cropRadius);
            if (err <= 20) {
                if (Math.abs(dy) > Math.abs(dx)) {
                    if (dy < 0) {
                        edge = (1 << 3);
                    } else {
                        edge = (1 << 4);
                    }
                } else {
                    if (dx < 0) {
                        edge = (1 << 1);
                    } else {
                        edge = (1 << 2);
                    }
                }
            } else if (distance < cropRadius) {
                edge = 32;
            } else {
                edge = 0x1;
            }

        } else {

            // An edge counts only when the point also lies within the edge's span widened by 20
            // pixels.
            boolean verticalCheck = (y >= r.top - 20 && y < r.bottom + 20);
            boolean horizontalCheck = (x >= r.left - 20 && x < r.right + 20);

            if ((Math.abs(r.left - x) < 20) && verticalCheck) {
                // Bits are ORed onto the initial 1, so bit 1 stays set in rectangle resize codes:
                // near the left edge gives 3 and near the top-left corner gives 11. applyDrag
                // reads only bits 2 to 16 for these.
                edge |= (1 << 1);
            }
            if ((Math.abs(r.right - x) < 20) && verticalCheck) {
                edge |= (1 << 2);
            }
            if ((Math.abs(r.top - y) < 20) && horizontalCheck) {
                edge |= (1 << 3);
            }
            if ((Math.abs(r.bottom - y) < 20) && horizontalCheck) {
                edge |= (1 << 4);
            }
            // A move is chosen only when no edge bit was added and the point lies inside.
            if (edge == 1 && r.contains((int) x, (int) y)) {
                edge = 32;
            }
        }
        return edge;
    }

    /**
     * dx and dy are in image units.
     */
    void moveBy(float dx, float dy) {
        // Keeps the old display rect so that the union of the old and new positions, widened by 10
        // pixels for the border, is redrawn.
        Rect invalRect = new Rect(displayRect);

        cropRect.offset(dx, dy);

        // Put the cropping rectangle inside image rectangle.
        cropRect.offset(Math.max(0, imageBounds.left - cropRect.left), Math.max(0, imageBounds.top
                - cropRect.top));

        // Runs after the left/top shift, so a crop wider than the image ends up aligned to the
        // right edge; e.g. width 300 in an image 0 to 200 is shifted to 0..300 and then to
        // -100..200.
        cropRect.offset(
                Math.min(0, imageBounds.right - cropRect.right),
                Math.min(0, imageBounds.bottom
                        - cropRect.bottom));

        displayRect = computeDisplayRect();
        invalRect.union(displayRect);
        invalRect.inset(-10, -10);
        mContext.invalidate(invalRect);
    }

    /**
     * dx and dy are growth per side in image units, because inset(-dx, -dy) moves both opposite
     * edges. With a fixed aspect a non-zero dx decides dy, or else dy decides dx.
     */
    void growBy(float dx, float dy) {
        if (fixedAspect) {
            if (dx != 0) {
                dy = dx / aspectRatio;
            } else {
                if (dy != 0) {
                    dx = dy * aspectRatio;
                }
            }
        }

        RectF r = new RectF(cropRect);
        // Limits growth to the image size; e.g. image width 400, crop 300, dx 80: 300 + 160 > 400,
        // so dx becomes 50.
        if (dx > 0f && r.width() + 2 * dx > imageBounds.width()) {
            dx = (imageBounds.width() - r.width()) / 2F;
            if (fixedAspect) {
                dy = dx / aspectRatio;
            }
        }
        // Runs after the width clamp, so with a fixed aspect the height limit can shrink dx again.
        if (dy > 0f && r.height() + 2 * dy > imageBounds.height()) {
            dy = (imageBounds.height() - r.height()) / 2F;
            if (fixedAspect) {
                dx = dy * aspectRatio;
            }
        }
        r.inset(-dx, -dy);

        // Minimum size is 25 image units wide; with a fixed aspect the minimum height is 25 /
        // aspectRatio, e.g. 12.5 for a ratio of 2.
        float widthCap = 25;
        if (r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2F, 0F);
        }
        float heightCap = fixedAspect ? (widthCap / aspectRatio) : widthCap;
        if (r.height() < heightCap) {
            r.inset(0F, -(heightCap - r.height()) / 2F);
        }

        // Put the cropping rectangle inside the image rectangle.
        if (r.left < imageBounds.left) {
            // Shifts the rectangle back inside the image without resizing it; the left and top
            // checks take priority over right and bottom.
            r.offset(imageBounds.left - r.left, 0F);
        } else if (r.right > imageBounds.right) {
            r.offset(-(r.right - imageBounds.right), 0F);
        }
        if (r.top < imageBounds.top) {
            r.offset(0F, imageBounds.top - r.top);
        } else if (r.bottom > imageBounds.bottom) {
            r.offset(0F, -(r.bottom - imageBounds.bottom));
        }

        // Writes into the shared cropRect and redraws the whole view.
        cropRect.set(r);
        displayRect = computeDisplayRect();
        mContext.invalidate();
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }
}
