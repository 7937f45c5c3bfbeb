/*
 * Mutable holder of four corner radii for window and task view shapes. The values can be copied,
 * scaled, blended between two states for animation, and expanded to the eight-value array that
 * round-rect paths need. Equality compares all four floats exactly.
 */
package com.android.systemui.shared.recents.utilities;

/** The radii of the four corners of a window or task view: top-left, top-right, bottom-right, bottom-left. */
public class CornerRadii {
    private float mRadiusTL;
    private float mRadiusTR;
    private float mRadiusBR;
    private float mRadiusBL;

    public CornerRadii() {
        this(0);
    }

    public CornerRadii(float radius) {
        this(radius, radius, radius, radius);
    }

    public CornerRadii(float radiusTL, float radiusTR, float radiusBR, float radiusBL) {
        mRadiusTL = radiusTL;
        mRadiusTR = radiusTR;
        mRadiusBR = radiusBR;
        mRadiusBL = radiusBL;
    }

    /** The radii the app's corner radius helper gives for the mode; none when it isn't set up. */
    public CornerRadii(CornerRadiiMode mode) {
        // When the helper is absent or returns null, all four radii keep their default of 0.
        IWindowCornerRadiusUtil util = IWindowCornerRadiusUtil.Companion.getInstance();
        CornerRadii radii = util != null ? util.getCornerRadii(mode.getMode()) : null;
        if (radii != null) {
            set(radii);
        }
    }

    public CornerRadii(CornerRadii other) {
        set(other);
    }

    public float getRadiusTL() {
        return mRadiusTL;
    }

    public float getRadiusTR() {
        return mRadiusTR;
    }

    public float getRadiusBR() {
        return mRadiusBR;
    }

    public float getRadiusBL() {
        return mRadiusBL;
    }

    public void setRadiusTL(float radius) {
        mRadiusTL = radius;
    }

    public void setRadiusTR(float radius) {
        mRadiusTR = radius;
    }

    public void setRadiusBR(float radius) {
        mRadiusBR = radius;
    }

    public void setRadiusBL(float radius) {
        mRadiusBL = radius;
    }

    public void setCornerRadius(float radius) {
        mRadiusTL = radius;
        mRadiusTR = radius;
        mRadiusBR = radius;
        mRadiusBL = radius;
    }

    /**
     * Copies the values, not the reference, so later changes to other don't reach this object;
     * other must not be null.
     */
    public void set(CornerRadii other) {
        mRadiusTL = other.mRadiusTL;
        mRadiusTR = other.mRadiusTR;
        mRadiusBR = other.mRadiusBR;
        mRadiusBL = other.mRadiusBL;
    }

    /** The largest of the four radii. */
    public float getOuterCornerRadius() {
        // For example, radii 8, 16, 16, 8 give 16.
        return Math.max(Math.max(mRadiusTL, mRadiusTR), Math.max(mRadiusBR, mRadiusBL));
    }

    public void scale(float scale) {
        mRadiusTL *= scale;
        mRadiusTR *= scale;
        mRadiusBR *= scale;
        mRadiusBL *= scale;
    }

    public CornerRadii scaledCopy(float scale) {
        // Scales a copy, so this object keeps its radii: a radius of 20 at scale 0.5 gives a copy
        // with 10.
        CornerRadii copy = new CornerRadii(this);
        copy.scale(scale);
        return copy;
    }

    /** Sets each radius between start (progress 0) and end (progress 1). */
    public void interpolate(CornerRadii start, CornerRadii end, float progress) {
        // Linear blend per corner: start 10, end 30 and progress 0.25 give 10 + 20 × 0.25 = 15.
        // Progress outside 0 to 1 is not clamped and extrapolates. This object may itself be start
        // or end, since each line reads and then writes only its own field.
        mRadiusTL = start.mRadiusTL + (end.mRadiusTL - start.mRadiusTL) * progress;
        mRadiusTR = start.mRadiusTR + (end.mRadiusTR - start.mRadiusTR) * progress;
        mRadiusBR = start.mRadiusBR + (end.mRadiusBR - start.mRadiusBR) * progress;
        mRadiusBL = start.mRadiusBL + (end.mRadiusBL - start.mRadiusBL) * progress;
    }

    /** The eight x/y radii, corner by corner, in the order that round-rect paths take. */
    public float[] convertToAnimCornerRadii() {
        // Each corner appears twice, as its x and then its y radius, which gives circular corners.
        return new float[]{mRadiusTL, mRadiusTL, mRadiusTR, mRadiusTR, mRadiusBR, mRadiusBR, mRadiusBL, mRadiusBL};
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerRadii)) {
            return false;
        }
        CornerRadii other = (CornerRadii) o;
        // Exact float comparison, so radii that differ only by rounding are not equal.
        return mRadiusTL == other.mRadiusTL && mRadiusTR == other.mRadiusTR
                && mRadiusBR == other.mRadiusBR && mRadiusBL == other.mRadiusBL;
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(mRadiusTL, mRadiusTR, mRadiusBR, mRadiusBL);
    }

    @Override
    public String toString() {
        return "CornerRadii{" + mRadiusTL + ", " + mRadiusTR + ", " + mRadiusBR + ", " + mRadiusBL + "}";
    }
}
