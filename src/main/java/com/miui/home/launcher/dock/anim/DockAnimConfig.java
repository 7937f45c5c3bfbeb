/*
 * Plain mutable holder for the start and end values of a dock animation: x and y position, scale,
 * z value and shadow color. Each value is read and written only through its getter and setter,
 * with no checks or derived values.
 */
package com.miui.home.launcher.dock.anim;

public class DockAnimConfig {
    private int mFromShadowColor;
    /**
     * Both scales start at 1.0, so a scale that is never set means no scaling; every other field
     * starts at zero.
     */
    private float mFromScale = 1.0f;
    private float mFromX;
    private float mFromY;
    private int mFromZ;
    private float mToScale = 1.0f;
    private int mToShadowColor;
    private float mToX;
    private float mToY;
    private int mToZ;

    public float getFromScale() {
        return this.mFromScale;
    }

    public void setFromScale(float fromScale) {
        this.mFromScale = fromScale;
    }

    public float getToX() {
        return this.mToX;
    }

    public void setToX(float value) {
        this.mToX = value;
    }

    public float getToY() {
        return this.mToY;
    }

    public void setToY(float value) {
        this.mToY = value;
    }

    public int getFromZ() {
        return this.mFromZ;
    }

    public int getToZ() {
        return this.mToZ;
    }

    public float getFromX() {
        return this.mFromX;
    }

    public void setFromX(float fromX) {
        this.mFromX = fromX;
    }

    public float getFromY() {
        return this.mFromY;
    }

    public void setFromY(float fromY) {
        this.mFromY = fromY;
    }

    public void setToZ(int toZ) {
        this.mToZ = toZ;
    }

    public int getToShadowColor() {
        return this.mToShadowColor;
    }

    public void setToShadowColor(int toShadowColor) {
        this.mToShadowColor = toShadowColor;
    }

    public float getToScale() {
        return this.mToScale;
    }

    public void setToScale(float toScale) {
        this.mToScale = toScale;
    }

    public int getFromShadowColor() {
        return this.mFromShadowColor;
    }

    public void setFromShadowColor(int fromShadowColor) {
        this.mFromShadowColor = fromShadowColor;
    }

    @Override
    public String toString() {
        // Lists only positions and scales; z values and shadow colors are left out of the text.
        return "DockAnimConfig{mFromX=" + this.mFromX + ", mToX=" + this.mToX + ", mFromY=" + this.mFromY + ", mToY=" + this.mToY + ", mFromScale=" + this.mFromScale + ", mToScale=" + this.mToScale + '}';
    }
}
