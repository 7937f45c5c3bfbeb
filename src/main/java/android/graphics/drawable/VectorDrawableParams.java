/*
 * Drives one vector drawable element through an animation: the caller stores start and end values
 * for path shape, stroke, fill, translation, scale, pivot and rotation, then picks a target group
 * or path, either directly or by name through the owning VectorDrawable. After that, the caller
 * feeds in fractions. Each per-property fraction setter interpolates only its own property, while
 * setFraction applies every configured property of the target in one pass; both kinds write into
 * the target at once and then record the fraction. Path, stroke and fill values count as
 * configured only when they differ from their sentinels, whereas group transforms apply only when
 * start and end differ.
 */
package android.graphics.drawable;

import android.animation.ArgbEvaluator;
import android.animation.FloatEvaluator;
import android.animation.Keyframes.FloatKeyframes;
import android.graphics.drawable.VectorDrawable.VFullPath;
import android.graphics.drawable.VectorDrawable.VGroup;
import android.graphics.drawable.VectorDrawable.VPath;
import android.util.PathParser;

import com.xiaomi.reflect.RefMethod;

public class VectorDrawableParams {
    /**
     * Sentinel for an unset color. A real color of 0 (fully transparent black) as start or end
     * cannot be told apart from unset, so that color is never interpolated.
     */
    private static final int INVALID_COLOR_VALUE = 0;
    /**
     * Sentinel for unset stroke width and alpha values; setters compare against it exactly, so
     * only a value of precisely -1 counts as unset.
     */
    private static final float INVALID_FLOAT_VALUE = -1;

    // value animation
    long mDelay;
    /**
     * Delay and duration are only held for callers through their getters and setters; nothing in
     * this class reads them to schedule work.
     */
    long mDuration;

    /**
     * Read only by setTargetName, to resolve a name into a group or path target.
     */
    private VectorDrawable mVectorDrawable;
    // target (group or path)
    private Object mTarget;

    /**
     * Last fraction given to each per-property setter, kept for the matching getter; it is stored
     * even when the target does not match or the endpoints are unset.
     */
    float pathDataFraction;
    float strokeWidthFraction;
    float strokeColorFraction;
    float strokeAlphaFraction;
    float fillColorFraction;
    float fillAlphaFraction;

    // path
    PathParser.PathData mStartPathData;
    PathParser.PathData mEndPathData;
    /**
     * Built once per instance from PathDataEvaluatorProxy.pathDataEvaluator; its evaluate method
     * is later invoked through a RefMethod cast with the fraction and both path datas.
     */
    Object mPathDataEvaluator = PathDataEvaluatorProxy.pathDataEvaluator.newInstance();

    // stroke
    float mStartStrokeWidth = INVALID_FLOAT_VALUE;
    /**
     * Both stroke widths start at the sentinel, so width is animated only after both ends have
     * been set.
     */
    float mEndStrokeWidth = INVALID_FLOAT_VALUE;

    /**
     * Stroke colors start at 0, the unset sentinel, so both ends must be set to nonzero ARGB
     * values before any stroke color is applied.
     */
    int mStartStrokeColor = INVALID_COLOR_VALUE;
    int mEndStrokeColor = INVALID_COLOR_VALUE;

    float mStartStrokeAlpha = INVALID_FLOAT_VALUE;
    float mEndStrokeAlpha = INVALID_FLOAT_VALUE;

    // fill
    int mStartFillColor = INVALID_COLOR_VALUE;
    int mEndFillColor = INVALID_COLOR_VALUE;

    float mStartFillAlpha = INVALID_FLOAT_VALUE;
    float mEndFillAlpha = INVALID_FLOAT_VALUE;

    // translate
    float translateXFraction;
    float translateYFraction;
    /**
     * Transform endpoints have no sentinel and default to 0; they are applied only when start and
     * end differ, so leaving both unset, or setting them equal, leaves the group untouched.
     */
    float mStartTranslateX;
    float mEndTranslateX;
    float mStartTranslateY;
    float mEndTranslateY;
    /**
     * Keyframe alternatives for translation, sampled with the fraction; the translate setters and
     * setFraction decide how they combine with the start/end pair.
     */
    FloatKeyframes mTranslateXPath;
    FloatKeyframes mTranslateYPath;

    // scale
    float scaleXFraction;
    float scaleYFraction;
    float mStartScaleX;
    float mEndScaleX;
    float mStartScaleY;
    float mEndScaleY;

    // pivot
    float pivotXFraction;
    float pivotYFraction;
    float mStartPivotX;
    float mEndPivotX;
    float mStartPivotY;
    float mEndPivotY;

    // rotation
    float rotationFraction;
    float mStartRotation;
    float mEndRotation;

    /**
     * Shared interpolators: the float evaluator returns start + fraction * (end - start), and the
     * ARGB evaluator blends each channel and returns a boxed Integer.
     */
    ArgbEvaluator mColorDataEvaluator = ArgbEvaluator.getInstance();
    FloatEvaluator mFloatEvaluator = new FloatEvaluator();
    /**
     * Last fraction passed to setFraction, separate from the per-property fractions above.
     */
    float fraction;

    public VectorDrawableParams() {
    }

    public void setVectorDrawable(VectorDrawable mVectorDrawable) {
        this.mVectorDrawable = mVectorDrawable;
    }

    public void setTargetName(String name) {
        if (mVectorDrawable != null) {
            // Has an effect only after setVectorDrawable; without a drawable the previous target
            // is kept unchanged.
            final Object object = mVectorDrawable.getTargetByName(name);
            mTarget = object;
        }
    }

    public void setTarget(Object target) {
        mTarget = target;
    }

    public float getPathDataFraction() {
        return pathDataFraction;
    }

    /**
     * Start and end path data are compared by reference, so the path is morphed only when two
     * distinct objects were set. A null start or end is skipped, as in setFraction.
     * The fraction is stored even when nothing is applied.
     */
    public void setPathDataFraction(float pathDataFraction) {
        if (mTarget instanceof VPath) {
            if (mStartPathData != mEndPathData && mStartPathData != null && mEndPathData != null) {
                // Same evaluator call as in setFraction, driven by this method's own fraction
                // instead of the shared one.
                PathParser.PathData pathData = (PathParser.PathData) ((RefMethod) PathDataEvaluatorProxy.evaluate)
                        .invoke(mPathDataEvaluator, pathDataFraction, mStartPathData, mEndPathData);
                ((VPath) mTarget).setPathData(pathData);
            }
        }
        this.pathDataFraction = pathDataFraction;
    }

    public float getStrokeWidthFraction() {
        return strokeWidthFraction;
    }

    public void setStrokeWidthFraction(float strokeWidthFraction) {
        if (mTarget instanceof VFullPath) {
            // Example: widths 2 and 6 at fraction 0.25 give 2 + 0.25 * 4 = 3; at 0 the start width
            // is written, at 1 the end width.
            if (mStartStrokeWidth != INVALID_FLOAT_VALUE && mEndStrokeWidth != INVALID_FLOAT_VALUE) {
                float strokeWidth = mFloatEvaluator.evaluate(strokeWidthFraction, mStartStrokeWidth, mEndStrokeWidth);
                ((VFullPath) mTarget).setStrokeWidth(strokeWidth);
            }
        }
        this.strokeWidthFraction = strokeWidthFraction;
    }

    public float getStrokeColorFraction() {
        return strokeColorFraction;
    }

    public void setStrokeColorFraction(float strokeColorFraction) {
        if (mTarget instanceof VFullPath) {
            if (mStartStrokeColor != INVALID_COLOR_VALUE && mEndStrokeColor != INVALID_COLOR_VALUE) {
                // The evaluator result is boxed, so it is unboxed to an int ARGB value before
                // being written to the path.
                int strokeColor = (Integer) mColorDataEvaluator.evaluate(strokeColorFraction, mStartStrokeColor, mEndStrokeColor);
                ((VFullPath) mTarget).setStrokeColor(strokeColor);
            }
        }
        this.strokeColorFraction = strokeColorFraction;
    }

    public float getStrokeAlphaFraction() {
        return strokeAlphaFraction;
    }

    public void setStrokeAlphaFraction(float strokeAlphaFraction) {
        if (mTarget instanceof VFullPath) {
            // Example: alpha 1 to 0 at fraction 0.5 gives 0.5; an endpoint of exactly -1 skips the
            // step entirely.
            if (mStartStrokeAlpha != INVALID_FLOAT_VALUE && mEndStrokeAlpha != INVALID_FLOAT_VALUE) {
                float strokeAlpha = mFloatEvaluator.evaluate(strokeAlphaFraction, mStartStrokeAlpha, mEndStrokeAlpha);
                ((VFullPath) mTarget).setStrokeAlpha(strokeAlpha);
            }
        }
        this.strokeAlphaFraction = strokeAlphaFraction;
    }

    public float getFillColorFraction() {
        return fillColorFraction;
    }

    public void setFillColorFraction(float fillColorFraction) {
        if (mTarget instanceof VFullPath) {
            if (mStartFillColor != INVALID_COLOR_VALUE && mEndFillColor != INVALID_COLOR_VALUE) {
                // Fill color follows the same rule as stroke color: both ends must be nonzero, and
                // the blended Integer is unboxed.
                int fillColor = (Integer) mColorDataEvaluator.evaluate(fillColorFraction, mStartFillColor, mEndFillColor);
                ((VFullPath) mTarget).setFillColor(fillColor);
            }
        }
        this.fillColorFraction = fillColorFraction;
    }

    public float getFillAlphaFraction() {
        return fillAlphaFraction;
    }

    public void setFillAlphaFraction(float fillAlphaFraction) {
        if (mTarget instanceof VFullPath) {
            if (mStartFillAlpha != INVALID_FLOAT_VALUE && mEndFillAlpha != INVALID_FLOAT_VALUE) {
                float fillAlpha = mFloatEvaluator.evaluate(fillAlphaFraction, mStartFillAlpha, mEndFillAlpha);
                ((VFullPath) mTarget).setFillAlpha(fillAlpha);
            }
        }
        this.fillAlphaFraction = fillAlphaFraction;
    }

    public float getTranslateXFraction() {
        return translateXFraction;
    }

    public void setTranslateXFraction(float translateXFraction) {
        if (mTarget instanceof VGroup) {
            // Linear endpoints take priority here: the keyframes are sampled only when start
            // equals end, for example when both are left at 0 and a keyframe path was set.
            if (mStartTranslateX != mEndTranslateX) {
                float translateX = mFloatEvaluator.evaluate(translateXFraction, mStartTranslateX, mEndTranslateX);
                ((VGroup) mTarget).setTranslateX(translateX);
            } else if (mTranslateXPath != null) {
                // getValue returns an Object, so the sampled value is unboxed from Float.
                float translateX = (Float) mTranslateXPath.getValue(translateXFraction);
                ((VGroup) mTarget).setTranslateX(translateX);
            }
        }
        this.translateXFraction = translateXFraction;
    }

    public float getTranslateYFraction() {
        return translateYFraction;
    }

    public void setTranslateYFraction(float translateYFraction) {
        if (mTarget instanceof VGroup) {
            // Same priority as for X: differing endpoints win, and the Y keyframes are consulted
            // only when the endpoints are equal.
            if (mStartTranslateY != mEndTranslateY) {
                float translateY = mFloatEvaluator.evaluate(translateYFraction, mStartTranslateY, mEndTranslateY);
                ((VGroup) mTarget).setTranslateY(translateY);
            } else if (mTranslateYPath != null) {
                float translateY = (Float) mTranslateYPath.getValue(translateYFraction);
                ((VGroup) mTarget).setTranslateY(translateY);
            }
        }
        this.translateYFraction = translateYFraction;
    }

    public float getScaleXFraction() {
        return scaleXFraction;
    }

    public void setScaleXFraction(float scaleXFraction) {
        if (mTarget instanceof VGroup) {
            // Scale has no keyframe alternative; with equal endpoints, for example both 1, the
            // group's scale is left as it was.
            if (mStartScaleX != mEndScaleX) {
                float scaleX = mFloatEvaluator.evaluate(scaleXFraction, mStartScaleX, mEndScaleX);
                ((VGroup) mTarget).setScaleX(scaleX);
            }
        }
        this.scaleXFraction = scaleXFraction;
    }

    public float getScaleYFraction() {
        return scaleYFraction;
    }

    public void setScaleYFraction(float scaleYFraction) {
        if (mTarget instanceof VGroup) {
            if (mStartScaleY != mEndScaleY) {
                float scaleY = mFloatEvaluator.evaluate(scaleYFraction, mStartScaleY, mEndScaleY);
                ((VGroup) mTarget).setScaleY(scaleY);
            }
        }
        this.scaleYFraction = scaleYFraction;
    }

    public float getPivotXFraction() {
        return pivotXFraction;
    }

    public void setPivotXFraction(float pivotXFraction) {
        if (mTarget instanceof VGroup) {
            // Example: pivot 0 to 24 at fraction 0.5 writes 12 to the group.
            if (mStartPivotX != mEndPivotX) {
                float pivotX = mFloatEvaluator.evaluate(pivotXFraction, mStartPivotX, mEndPivotX);
                ((VGroup) mTarget).setPivotX(pivotX);
            }
        }
        this.pivotXFraction = pivotXFraction;
    }

    public float getPivotYFraction() {
        return pivotYFraction;
    }

    public void setPivotYFraction(float pivotYFraction) {
        if (mTarget instanceof VGroup) {
            if (mStartPivotY != mEndPivotY) {
                float pivotY = mFloatEvaluator.evaluate(pivotYFraction, mStartPivotY, mEndPivotY);
                ((VGroup) mTarget).setPivotY(pivotY);
            }
        }
        this.pivotYFraction = pivotYFraction;
    }

    public float getRotationFraction() {
        return rotationFraction;
    }

    public void setRotationFraction(float rotationFraction) {
        if (mTarget instanceof VGroup) {
            // Rotation is interpolated linearly, so 0 to 360 at fraction 0.5 gives 180 with no
            // wrapping.
            if (mStartRotation != mEndRotation) {
                float rotation = mFloatEvaluator.evaluate(rotationFraction, mStartRotation, mEndRotation);
                ((VGroup) mTarget).setRotation(rotation);
            }
        }
        this.rotationFraction = rotationFraction;
    }

    public float getFraction() {
        return fraction;
    }

    /**
     * Applies one shared fraction to every configured property, choosing either the path branch or
     * the group branch; a null or other target only records the fraction. Unlike
     * setPathDataFraction, this morphs the path data even when start and end are the same object.
     */
    public void setFraction(float fraction) {
        if (mTarget instanceof VPath) {
            // path
            if (mStartPathData != null && mEndPathData != null) {
                PathParser.PathData pathData = (PathParser.PathData) ((RefMethod) PathDataEvaluatorProxy.evaluate)
                        .invoke(mPathDataEvaluator, fraction, mStartPathData, mEndPathData);
                ((VPath) mTarget).setPathData(pathData);
            }

            // stroke
            if (mTarget instanceof VFullPath && mStartStrokeWidth != INVALID_FLOAT_VALUE && mEndStrokeWidth != INVALID_FLOAT_VALUE) {
                // The VFullPath test inside the VPath branch limits stroke and fill to full paths;
                // a plain VPath only gets its path data morphed.
                float strokeWidth = mFloatEvaluator.evaluate(fraction, mStartStrokeWidth, mEndStrokeWidth);
                ((VFullPath) mTarget).setStrokeWidth(strokeWidth);
            }

            if (mTarget instanceof VFullPath && mStartStrokeColor != INVALID_COLOR_VALUE && mEndStrokeColor != INVALID_COLOR_VALUE) {
                int strokeColor = (Integer) mColorDataEvaluator.evaluate(fraction, mStartStrokeColor, mEndStrokeColor);
                ((VFullPath) mTarget).setStrokeColor(strokeColor);
            }

            if (mTarget instanceof VFullPath && mStartStrokeAlpha != INVALID_FLOAT_VALUE && mEndStrokeAlpha != INVALID_FLOAT_VALUE) {
                float strokeAlpha = mFloatEvaluator.evaluate(fraction, mStartStrokeAlpha, mEndStrokeAlpha);
                ((VFullPath) mTarget).setStrokeAlpha(strokeAlpha);
            }

            // fill
            if (mTarget instanceof VFullPath && mStartFillColor != INVALID_COLOR_VALUE && mEndFillColor != INVALID_COLOR_VALUE) {
                int fillColor = (Integer) mColorDataEvaluator.evaluate(fraction, mStartFillColor, mEndFillColor);
                ((VFullPath) mTarget).setFillColor(fillColor);
            }

            if (mTarget instanceof VFullPath && mStartFillAlpha != INVALID_FLOAT_VALUE && mEndFillAlpha != INVALID_FLOAT_VALUE) {
                float fillAlpha = mFloatEvaluator.evaluate(fraction, mStartFillAlpha, mEndFillAlpha);
                ((VFullPath) mTarget).setFillAlpha(fillAlpha);
            }

        } else if (mTarget instanceof VGroup) {
            // translateX
            if (mStartTranslateX != mEndTranslateX) {
                float translateX = mFloatEvaluator.evaluate(fraction, mStartTranslateX, mEndTranslateX);
                ((VGroup) mTarget).setTranslateX(translateX);
            }

            // Not an else: when the endpoints differ and keyframes are also set, both values are
            // written, and the keyframe value, written second, is the one the group keeps.
            if (mTranslateXPath != null) {
                float translateX = (Float) mTranslateXPath.getValue(fraction);
                ((VGroup) mTarget).setTranslateX(translateX);
            }

            // translateY
            if (mStartTranslateY != mEndTranslateY) {
                float translateY = mFloatEvaluator.evaluate(fraction, mStartTranslateY, mEndTranslateY);
                ((VGroup) mTarget).setTranslateY(translateY);
            }

            // Same ordering as for X: the keyframe value, when present, overwrites the linear Y
            // written just above.
            if (mTranslateYPath != null) {
                float translateY = (Float) mTranslateYPath.getValue(fraction);
                ((VGroup) mTarget).setTranslateY(translateY);
            }

            // scale
            if (mStartScaleX != mEndScaleX) {
                float scaleX = mFloatEvaluator.evaluate(fraction, mStartScaleX, mEndScaleX);
                ((VGroup) mTarget).setScaleX(scaleX);
            }

            if (mStartScaleY != mEndScaleY) {
                float scaleY = mFloatEvaluator.evaluate(fraction, mStartScaleY, mEndScaleY);
                ((VGroup) mTarget).setScaleY(scaleY);
            }

            // pivot
            if (mStartPivotX != mEndPivotX) {
                float pivotX = mFloatEvaluator.evaluate(fraction, mStartPivotX, mEndPivotX);
                ((VGroup) mTarget).setPivotX(pivotX);
            }

            if (mStartPivotY != mEndPivotY) {
                float pivotY = mFloatEvaluator.evaluate(fraction, mStartPivotY, mEndPivotY);
                ((VGroup) mTarget).setPivotY(pivotY);
            }

            // rotation
            if (mStartRotation != mEndRotation) {
                float rotation = mFloatEvaluator.evaluate(fraction, mStartRotation, mEndRotation);
                ((VGroup) mTarget).setRotation(rotation);
            }
        }
        // Recorded after applying, whichever branch ran.
        this.fraction = fraction;
    }

    /**
     * Stored by reference; setPathDataFraction compares this reference with the end one to decide
     * whether to morph.
     */
    public void setStartPathData(PathParser.PathData mStartPathData) {
        this.mStartPathData = mStartPathData;
    }

    public void setEndPathData(PathParser.PathData mEndPathData) {
        this.mEndPathData = mEndPathData;
    }

    public float getStartStrokeWidth() {
        return mStartStrokeWidth;
    }

    /**
     * Passing -1 puts the start width back in the unset state.
     */
    public void setStartStrokeWidth(float mStartStrokeWidth) {
        this.mStartStrokeWidth = mStartStrokeWidth;
    }

    public float getEndStrokeWidth() {
        return mEndStrokeWidth;
    }

    public void setEndStrokeWidth(float mEndStrokeWidth) {
        this.mEndStrokeWidth = mEndStrokeWidth;
    }

    public int getStartStrokeColor() {
        return mStartStrokeColor;
    }

    /**
     * Passing 0 marks the start stroke color unset again.
     */
    public void setStartStrokeColor(int mStartStrokeColor) {
        this.mStartStrokeColor = mStartStrokeColor;
    }

    public int getEndStrokeColor() {
        return mEndStrokeColor;
    }

    public void setEndStrokeColor(int mEndStrokeColor) {
        this.mEndStrokeColor = mEndStrokeColor;
    }

    public float getStartStrokeAlpha() {
        return mStartStrokeAlpha;
    }

    public void setStartStrokeAlpha(float mStartStrokeAlpha) {
        this.mStartStrokeAlpha = mStartStrokeAlpha;
    }

    public float getEndStrokeAlpha() {
        return mEndStrokeAlpha;
    }

    public void setEndStrokeAlpha(float mEndStrokeAlpha) {
        this.mEndStrokeAlpha = mEndStrokeAlpha;
    }

    public int getStartFillColor() {
        return mStartFillColor;
    }

    /**
     * Passing 0 marks the start fill color unset, which disables fill color interpolation.
     */
    public void setStartFillColor(int mStartFillColor) {
        this.mStartFillColor = mStartFillColor;
    }

    public int getEndFillColor() {
        return mEndFillColor;
    }

    public void setEndFillColor(int mEndFillColor) {
        this.mEndFillColor = mEndFillColor;
    }

    public float getStartFillAlpha() {
        return mStartFillAlpha;
    }

    /**
     * Passing -1 puts the start fill alpha back in the unset state.
     */
    public void setStartFillAlpha(float mStartFillAlpha) {
        this.mStartFillAlpha = mStartFillAlpha;
    }

    public float getEndFillAlpha() {
        return mEndFillAlpha;
    }

    public void setEndFillAlpha(float mEndFillAlpha) {
        this.mEndFillAlpha = mEndFillAlpha;
    }

    public float getStartTranslateX() {
        return mStartTranslateX;
    }

    public void setStartTranslateX(float mStartTranslateX) {
        this.mStartTranslateX = mStartTranslateX;
    }

    public float getEndTranslateX() {
        return mEndTranslateX;
    }

    public void setEndTranslateX(float mEndTranslateX) {
        this.mEndTranslateX = mEndTranslateX;
    }

    public float getStartTranslateY() {
        return mStartTranslateY;
    }

    public void setStartTranslateY(float mStartTranslateY) {
        this.mStartTranslateY = mStartTranslateY;
    }

    public float getEndTranslateY() {
        return mEndTranslateY;
    }

    public void setEndTranslateY(float mEndTranslateY) {
        this.mEndTranslateY = mEndTranslateY;
    }

    public FloatKeyframes getTranslateXPath() {
        return mTranslateXPath;
    }

    /**
     * A null value turns off keyframe sampling for X, leaving only the linear endpoints.
     */
    public void setTranslateXPath(FloatKeyframes mTranslateXPath) {
        this.mTranslateXPath = mTranslateXPath;
    }

    public FloatKeyframes getTranslateYPath() {
        return mTranslateYPath;
    }

    /**
     * A null value turns off keyframe sampling for Y.
     */
    public void setTranslateYPath(FloatKeyframes mTranslateYPath) {
        this.mTranslateYPath = mTranslateYPath;
    }

    public float getStartScaleX() {
        return mStartScaleX;
    }

    public void setStartScaleX(float mStartScaleX) {
        this.mStartScaleX = mStartScaleX;
    }

    public float getEndScaleX() {
        return mEndScaleX;
    }

    public void setEndScaleX(float mEndScaleX) {
        this.mEndScaleX = mEndScaleX;
    }

    public float getStartScaleY() {
        return mStartScaleY;
    }

    public void setStartScaleY(float mStartScaleY) {
        this.mStartScaleY = mStartScaleY;
    }

    public float getEndScaleY() {
        return mEndScaleY;
    }

    public void setEndScaleY(float mEndScaleY) {
        this.mEndScaleY = mEndScaleY;
    }

    public float getStartPivotX() {
        return mStartPivotX;
    }

    public void setStartPivotX(float mStartPivotX) {
        this.mStartPivotX = mStartPivotX;
    }

    public float getEndPivotX() {
        return mEndPivotX;
    }

    public void setEndPivotX(float mEndPivotX) {
        this.mEndPivotX = mEndPivotX;
    }

    public float getStartPivotY() {
        return mStartPivotY;
    }

    public void setStartPivotY(float mStartPivotY) {
        this.mStartPivotY = mStartPivotY;
    }

    public float getEndPivotY() {
        return mEndPivotY;
    }

    public void setEndPivotY(float mEndPivotY) {
        this.mEndPivotY = mEndPivotY;
    }

    public float getStartRotation() {
        return mStartRotation;
    }

    public void setStartRotation(float mStartRotation) {
        this.mStartRotation = mStartRotation;
    }

    public float getEndRotation() {
        return mEndRotation;
    }

    public void setEndRotation(float mEndRotation) {
        this.mEndRotation = mEndRotation;
    }

    public long getDelay() {
        return mDelay;
    }

    /**
     * Kept only for getDelay; nothing here uses it to schedule work.
     */
    public void setDelay(long mDelay) {
        this.mDelay = mDelay;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    /**
     * Returns the group or path name of a target, or null for any other object or a null target; a
     * target named time_group also yields null, so callers receive no name for it.
     */
    public static String getTargetName(Object target) {
        String groupName = null;
        if (target instanceof VGroup) {
            groupName = ((VGroup) target).getGroupName();
        } else if (target instanceof VPath) {
            groupName = ((VPath) target).getPathName();
        }
        if ("time_group".equals(groupName)) {
            return null;
        }
        return groupName;
    }

    @Override
    public String toString() {
        // String.valueOf renders a null target as the text "null" instead of throwing.
        final StringBuilder target = new StringBuilder(String.valueOf(mTarget));

        // Only full paths and groups get their name appended; a plain VPath shows its default
        // string alone.
        if (mTarget instanceof VFullPath) {
            target.append("_").append(((VFullPath) mTarget).getPathName());
        } else if (mTarget instanceof VGroup) {
            target.append("_").append(((VGroup) mTarget).getGroupName());
        }
        return "VectorDrawableParams{" +
                "mTarget=" + target +
                '}';
    }
}
