/*
 * Collects the parameters for one surface animation: for each animated property (center, size,
 * height-to-width ratio, corner radius, radius ratio, alpha) a start value, end value, velocity,
 * damping and response, each held in an SfAnimSingleParam, plus the app surfaces and icon layers
 * to draw. Every setter returns this, so a caller can build the whole parameter set in one chained
 * expression. setStartRect and setEndRect break a RectF down into center, size and ratio, and
 * getStartRect and getEndRect rebuild an integer Rect from center and size. Most fields are
 * package-private, so code in the same package reads them directly rather than through getters.
 */
package com.miui.home.recents.anim.windowanim.sfanim;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.SurfaceControl;

import com.miui.home.recents.util.RectFSpringAnim;
import com.miui.home.recents.views.FloatingIconLayer2;
import com.miui.home.recents.views.FloatingIconView2;

import java.util.Arrays;

public class SfAnimParam {
    RectFSpringAnim.AnimType animType;
    /**
     * Starts as an empty array rather than null, so code that loops over it works before setAppScs
     * is called.
     */
    SurfaceControl[] appScs = new SurfaceControl[0];
    SfAnimSingleParam centerX = new SfAnimSingleParam();
    SfAnimSingleParam centerY = new SfAnimSingleParam();
    SfAnimSingleParam width = new SfAnimSingleParam();
    SfAnimSingleParam height = new SfAnimSingleParam();
    SfAnimSingleParam ratio = new SfAnimSingleParam();
    SfAnimSingleParam radius = new SfAnimSingleParam();
    SfAnimSingleParam radiusRatio = new SfAnimSingleParam();
    SfAnimSingleParam alpha = new SfAnimSingleParam();
    /**
     * Has no setter in this class, so it stays 0 unless same-package code assigns it.
     */
    float rotation = 0.0f;
    LayerParam[] icons = new LayerParam[0];
    boolean isIconVisible = true;
    /**
     * The four validIcon fields are filled by setIconValidRect and store a top-left corner and
     * size, not a center.
     */
    float validIconLeft;
    float validIconTop;
    float validIconWidth;
    float validIconHeight;
    boolean isBigIcon = false;
    /**
     * Has no setter here and defaults to 0.
     */
    int shaderColor;
    /**
     * Public, unlike the other fields, and null until a caller assigns it.
     */
    public FloatingIconView2 floatingMultiFlyIconView = null;

    public SfAnimParam setAnimType(RectFSpringAnim.AnimType animType) {
        this.animType = animType;
        return this;
    }

    public SfAnimParam setAppScs(SurfaceControl[] scs) {
        // The array is stored by reference, so later changes to the caller's array are visible
        // here.
        appScs = scs;
        return this;
    }

    public SfAnimParam setIcons(LayerParam[] icons) {
        this.icons = icons;
        return this;
    }

    public SfAnimParam setStartRadius(float radius) {
        this.radius.setStart(radius);
        return this;
    }

    public SfAnimParam setEndRadius(float radius) {
        this.radius.setEnd(radius);
        return this;
    }

    public SfAnimParam setStartRadiusRatio(float radius) {
        this.radiusRatio.setStart(radius);
        return this;
    }

    public SfAnimParam setEndRadiusRatio(float radius) {
        this.radiusRatio.setEnd(radius);
        return this;
    }

    public SfAnimParam setStartAlpha(float alpha) {
        this.alpha.setStart(alpha);
        return this;
    }

    public SfAnimParam setEndAlpha(float alpha) {
        this.alpha.setEnd(alpha);
        return this;
    }

    /**
     * Example: RectF(0, 0, 200, 400) gives centerX 100, centerY 200, width 200, height 400 and
     * ratio 2.0. A zero-width rect does not throw: float division gives Infinity, or NaN when the
     * height is also 0. Only start values change; velocity, damping and response stay as they
     * were.
     */
    public SfAnimParam setStartRect(RectF rect) {
        this.centerX.setStart(rect.centerX());
        this.centerY.setStart(rect.centerY());
        this.width.setStart(rect.width());
        this.height.setStart(rect.height());
        this.ratio.setStart(rect.height() / rect.width());
        return this;
    }

    /**
     * Mirrors setStartRect but writes only the end values, so start values and velocities set
     * earlier are kept.
     */
    public SfAnimParam setEndRect(RectF rect) {
        this.centerX.setEnd(rect.centerX());
        this.centerY.setEnd(rect.centerY());
        this.width.setEnd(rect.width());
        this.height.setEnd(rect.height());
        this.ratio.setEnd(rect.height() / rect.width());
        return this;
    }

    /**
     * The rect's position is read from left and top, not its center, unlike setStartRect.
     */
    public SfAnimParam setIconValidRect(RectF rect) {
        this.validIconLeft = rect.left;
        this.validIconTop = rect.top;
        this.validIconHeight = rect.height();
        this.validIconWidth = rect.width();
        return this;
    }

    /**
     * Each velocity setter writes only the matching property's velocity; start and end values are
     * unaffected.
     */
    public SfAnimParam setCenterXVelocity(float velocity) {
        this.centerX.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setCenterYVelocity(float velocity) {
        this.centerY.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setWidthVelocity(float velocity) {
        this.width.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setHeightVelocity(float velocity) {
        this.height.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setRatioVelocity(float velocity) {
        this.ratio.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setAlphaVelocity(float velocity) {
        this.alpha.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setRadiusVelocity(float velocity) {
        this.radius.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setRadiusRatioVelocity(float velocity) {
        this.radiusRatio.setVelocity(velocity);
        return this;
    }

    public SfAnimParam setIconVisibility(boolean value) {
        this.isIconVisible = value;
        return this;
    }

    public SfAnimParam setIsBigIcon(boolean value) {
        this.isBigIcon = value;
        return this;
    }

    /**
     * Right is center plus half the width, cast to int, and left is that truncated right minus the
     * width. Example: centerX 100, width 51 gives right (int) 125.5 = 125 and left 74, a width of
     * 51. Top and bottom follow the same steps with centerY and height.
     */
    public Rect getStartRect() {
        int right = (int) ((this.width.getStart() / 2.0f) + this.centerX.getStart());
        int left = (int) (right - this.width.getStart());
        int bottom = (int) ((this.height.getStart() / 2.0f) + this.centerY.getStart());
        int top = (int) (bottom - this.height.getStart());
        return new Rect(left, top, right, bottom);
    }

    /**
     * Same rebuild as getStartRect, using end values; after setEndRect(RectF(0, 0, 200, 400)) it
     * returns Rect(0, 0, 200, 400).
     */
    public Rect getEndRect() {
        int right = (int) ((this.width.getEnd() / 2.0f) + this.centerX.getEnd());
        int left = (int) (right - this.width.getEnd());
        int bottom = (int) ((this.height.getEnd() / 2.0f) + this.centerY.getEnd());
        int top = (int) (bottom - this.height.getEnd());
        return new Rect(left, top, right, bottom);
    }

    /**
     * Keys are matched exactly and case-sensitively: "centerX" and "centerY" begin in lower case,
     * the others ("Width", "Height", "Ratio", "Radius", "RadiusRatio", "Alpha") in upper case. An
     * unknown key changes nothing and still returns this; a null key throws NullPointerException
     * from key.equals.
     */
    public SfAnimParam setDampingResponseByKey(String key, float damping, float response) {
        if (key.equals("centerX")) {
            this.centerX.setDamping(damping);
            this.centerX.setResponse(response);
        } else if (key.equals("centerY")) {
            this.centerY.setDamping(damping);
            this.centerY.setResponse(response);
        } else if (key.equals("Width")) {
            this.width.setDamping(damping);
            this.width.setResponse(response);
        } else if (key.equals("Height")) {
            this.height.setDamping(damping);
            this.height.setResponse(response);
        } else if (key.equals("Ratio")) {
            this.ratio.setDamping(damping);
            this.ratio.setResponse(response);
        } else if (key.equals("Radius")) {
            this.radius.setDamping(damping);
            this.radius.setResponse(response);
        } else if (key.equals("RadiusRatio")) {
            this.radiusRatio.setDamping(damping);
            this.radiusRatio.setResponse(response);
        } else if (key.equals("Alpha")) {
            this.alpha.setDamping(damping);
            this.alpha.setResponse(response);
        }
        return this;
    }

    public String toString() {
        return "SfAnimParam{appSc=" + Arrays.toString(this.appScs) + ", icons=" + Arrays.toString(this.icons) + ", centerX=" + this.centerX + ", centerY=" + this.centerY + ", width=" + this.width + ", height=" + this.height + ", ratio=" + this.ratio + ", radius=" + this.radius + ", radiusRatio=" + this.radiusRatio + ", alpha=" + this.alpha + ", rotation=" + this.rotation + ", validIconLeft=" + this.validIconLeft + ", validIconTop=" + this.validIconTop + ", validIconWidth=" + this.validIconWidth + ", validIconHeight=" + this.validIconHeight + ", shaderColor=" + this.shaderColor + '}';
    }

    /**
     * Pairs one icon layer with the surface it draws into, how it stretches and whether the window
     * mask is drawn; all fields are final and the constructor is package-private, so only
     * same-package code creates one.
     */
    public static class LayerParam {
        public final boolean drawWindowMask;
        public final FloatingIconLayer2 iconLayer;
        public final SurfaceControl sc;
        public final StretchType stretchType;

        LayerParam(FloatingIconLayer2 iconLayer, SurfaceControl sc, StretchType stretchType, boolean drawWindowMask) {
            this.iconLayer = iconLayer;
            this.sc = sc;
            this.stretchType = stretchType;
            this.drawWindowMask = drawWindowMask;
        }

        /**
         * The checks short-circuit, so isValid and isReleased are called only on non-null objects;
         * a layer counts as usable only when its surface exists and is valid and its icon layer
         * exists and is not released.
         */
        public boolean isLayerValid() {
            return this.sc != null && this.sc.isValid() && this.iconLayer != null && !this.iconLayer.isReleased();
        }

        public String toString() {
            StringBuilder append = new StringBuilder().append("[sc=").append(this.sc).append(", stretchType=").append(this.stretchType).append(", drawWindowMask=").append(this.drawWindowMask).append(", isRelease=");
            // A missing icon layer prints as "null" instead of calling isReleased on it.
            FloatingIconLayer2 iconLayer = this.iconLayer;
            return append.append(iconLayer == null ? "null" : Boolean.valueOf(iconLayer.isReleased())).append("]").toString();
        }
    }
}
