/*
 * Splits an adaptive icon's background and foreground, including each sublayer of a LayerDrawable
 * foreground, into Layer objects that springs can shift, and draws an optional badge on top. While
 * no background or foreground layer reports animating, drawing is left to the platform
 * AdaptiveIconDrawable. Otherwise each layer is painted, offset by its own translation, into an
 * offscreen bitmap. That bitmap is cached as a BitmapShader and filled through the icon mask
 * scaled to the bounds. Bounds changes and invalidateSelf drop that cache, so a layer invalidation
 * recomposes the icon on the next draw. LayerState keeps the source drawables and the last color
 * filter so newDrawable can rebuild an equivalent icon.
 */
package com.miui.home.launcher.graphics.drawable;

import android.content.ComponentName;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.miui.home.common.drawable.AnimatingDrawableCompat;
import com.miui.home.common.drawable.FancyDrawableCompat;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.recents.TouchInteractionService;
import com.miui.launcher.utils.MamlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LayerAdaptiveIconDrawable extends AdaptiveIconDrawable {

    /**
     * Copy of the icon mask at construction; onBoundsChange treats it as laid out in a 100 by 100
     * space and uses it only as the source for the scaled mask.
     */
    private final Path mMask;
    private final LayerState mLayerState;
    private final Matrix mMaskMatrix;
    /**
     * Last filter given to setColorFilter, compared by reference to decide whether an invalidate
     * is needed.
     */
    private ColorFilter mColorFilter;
    /**
     * Fills the mask path with the composite layer shader and carries the drawable's alpha for
     * that path.
     */
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);
    /**
     * Mask scaled to the bounds size but not moved; draw shifts the canvas to the bounds origin
     * instead of translating the path.
     */
    private final Path mMaskScaleOnly;
    private final ComponentName mComponentName;
    private Layer mBackgroundLayer;
    /**
     * Null when no foreground was given; may still be empty if createLayer returned null for every
     * entry.
     */
    private List<Layer> mForegroundLayers;
    private BadgeLayer mBadgeLayer;
    /**
     * Offscreen bitmap the size of the bounds into which background and foreground layers are
     * composed while any of them animates.
     */
    private Bitmap mLayersBitmap;
    /**
     * Cached shader over the composite bitmap; null means the composite must be redrawn on the
     * next animated draw.
     */
    private Shader mLayersShader;
    private final Canvas mCanvas;

    public LayerAdaptiveIconDrawable(Drawable background, Drawable foreground, Drawable badge,
                                     ComponentName componentName) {
        super(background, foreground);
        mComponentName = componentName;
        // The background always takes animation index 0, which foreground indices start after.
        if (background != null) {
            Layer backgroundLayer = createLayer(background, 0);
            if (backgroundLayer != null) {
                mBackgroundLayer = backgroundLayer;
            }
        }
        if (foreground != null) {
            mForegroundLayers = new ArrayList<>();
            // Each sublayer becomes its own layer with index i + 1, so a three-layer foreground
            // gets indices 1, 2 and 3 and can be moved separately; null sublayers and sublayers
            // createLayer rejects are skipped.
            if (foreground instanceof LayerDrawable) {
                LayerDrawable rawLayerDrawable = (LayerDrawable) foreground;
                int layerCount = rawLayerDrawable.getNumberOfLayers();
                for (int i = 0; i < layerCount; i++) {
                    Drawable layer = rawLayerDrawable.getDrawable(i);
                    if (layer != null) {
                        Layer foregroundLayer = createLayer(layer, i + 1);
                        if (foregroundLayer != null) {
                            mForegroundLayers.add(foregroundLayer);
                        }
                    }
                }
            } else {
                Layer foregroundLayer = createLayer(foreground, 1);
                if (foregroundLayer != null) {
                    mForegroundLayers.add(foregroundLayer);
                }
            }
        }
        // The badge does not go through createLayer, so it is always a BadgeLayer and is never
        // part of the composited bitmap.
        if (badge != null) {
            mBadgeLayer = new BadgeLayer(this, badge, 0);
        }
        // Holds the constructor's drawables, not the Layer objects, so newDrawable rebuilds the
        // layers from scratch.
        mLayerState = new LayerState(background, foreground, badge, componentName);
        mMask = new Path(getIconMask());
        mMaskScaleOnly = new Path(getIconMask());
        mMaskMatrix = new Matrix();
        mCanvas = new Canvas();
    }

    public LayerAdaptiveIconDrawable(AdaptiveIconDrawable drawable, Drawable badge, ComponentName componentName) {
        this(drawable.getBackground(), drawable.getForeground(), badge, componentName);
    }

    /**
     * Chooses the Layer subtype for one drawable and returns null when none fits; callers skip
     * null results. Every layer receives layer.mutate(), so filter and alpha changes made through
     * the layer stay on that instance rather than on drawables sharing its constant state.
     */
    private Layer createLayer(Drawable layer, int animationIndex) {
        if (AnimatingDrawableCompat.isInstance(layer)) {
            // Animating drawables are handled only when their quiet drawable is a BitmapDrawable,
            // because the bitmap layers build their shader from that bitmap; any other quiet
            // drawable falls through to return null.
            Drawable baseDrawable = AnimatingDrawableCompat.getQuietDrawable(layer);
            if (baseDrawable instanceof BitmapDrawable) {
                // The positional index is passed to getAnimationIndex as the second argument, so
                // the layer's index may differ from its position in the foreground.
                int layerIndex = AnimatingDrawableCompat.getAnimationIndex(layer, animationIndex);
                boolean onlyFancyWork = AnimatingDrawableCompat.isOnlyFancyWork(layer);
                boolean onlyQuietWork = AnimatingDrawableCompat.isOnlyQuietWork(layer);
                // Fancy-only with a fancy drawable gives a FancyLayer, and quiet-only gives a
                // StaticBitmapLayer. Fancy-only without a fancy drawable, or neither flag set,
                // gives an AnimatingLayer that starts on the quiet bitmap.
                if (onlyFancyWork) {
                    Drawable fancyDrawable = AnimatingDrawableCompat.getFancyDrawable(layer);
                    if (FancyDrawableCompat.isInstance(fancyDrawable)) {
                        return new FancyLayer(this, layer.mutate(), fancyDrawable, layerIndex);
                    } else {
                        return new AnimatingLayer(this, layer.mutate(), ((BitmapDrawable) baseDrawable).getBitmap(),
                                layerIndex);
                    }
                } else {
                    if (onlyQuietWork) {
                        return new StaticBitmapLayer(this, layer.mutate(), ((BitmapDrawable) baseDrawable).getBitmap(),
                                layerIndex);
                    } else {
                        return new AnimatingLayer(this, layer.mutate(), ((BitmapDrawable) baseDrawable).getBitmap(),
                                layerIndex);
                    }
                }
            }
        } else if (layer instanceof BitmapDrawable) {
            // Non-animating drawables map by type: bitmap to a bitmap shader, color to a solid
            // shader, anything else to a layer that renders the drawable into its own bitmap.
            return new StaticBitmapLayer(this, layer.mutate(), ((BitmapDrawable) layer).getBitmap(), animationIndex);
        } else if (layer instanceof ColorDrawable) {
            return new StaticColorLayer(this, (ColorDrawable) layer.mutate(), animationIndex);
        } else {
            return new StaticGeneralLayer(this, layer.mutate(), animationIndex);
        }
        return null;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty bounds are logged with a stack trace and ignored, so the mask, layer scales and
        // composite bitmap keep their previous values; a zero-sized Bitmap.createBitmap would
        // throw anyway.
        if (bounds.isEmpty()) {
            Log.d("Launcher.Layer", "onBoundsChange bounds is empty : L_T_R_B" + bounds.left + ":" + bounds.top + ":" +
                bounds.right + ":" + bounds.bottom + "\n" + Log.getStackTraceString(new Throwable()));
            return;
        }
        // Bounds of 192 by 192, for example, give a scale of 1.92, so a mask edge at 100 lands at
        // 192 in the scaled path.
        mMaskMatrix.setScale(bounds.width() * 1.0f / 100, bounds.height() * 1.0f / 100);
        mMask.transform(mMaskMatrix, mMaskScaleOnly);
        // The scale is the configured icon size over the intrinsic size. With icon width 144 and
        // intrinsic width 108 it is about 1.33, and Layer.draw divides each translation by it.
        updateLayerBounds(bounds, DeviceConfig.getIconWidth() * 1.0f / getIntrinsicWidth(),
            DeviceConfig.getIconHeight() * 1.0f / getIntrinsicHeight());
    }

    /**
     * Layers get the new bounds and scale before the composite bitmap is resized. The bitmap is
     * reallocated only when its size differs from the bounds, so repeated equal bounds reuse it.
     */
    private void updateLayerBounds(Rect bounds, float scaleX, float scaleY) {
        if (mBackgroundLayer != null) {
            mBackgroundLayer.onBoundsChange(bounds, scaleX, scaleY);
        }
        if (mForegroundLayers != null) {
            for (Layer foregroundLayer : mForegroundLayers) {
                foregroundLayer.onBoundsChange(bounds, scaleX, scaleY);
            }
        }
        if (mBadgeLayer != null) {
            mBadgeLayer.onBoundsChange(bounds, scaleX, scaleY);
        }
        if (mLayersBitmap == null || mLayersBitmap.getWidth() != bounds.width() || mLayersBitmap.getHeight() != bounds.height()) {
            mLayersBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        }
        // The paint still references the old shader, so both are cleared; draw recreates them on
        // its next animated pass.
        mPaint.setShader(null);
        mLayersShader = null;
    }

    @Override
    public void draw(final Canvas canvas) {
        // Only background and foreground layers decide this; a FancyLayer always reports
        // animating, so an icon containing one always takes the composite path.
        if (drawLayer()) {
            // The bitmap exists only after a non-empty bounds change; until then nothing is drawn,
            // not even the badge.
            if (mLayersBitmap == null) {
                return;
            }
            if (mLayersShader == null) {
                // The composite is rebuilt only after the shader cache was dropped, so frames with
                // no invalidation between them reuse the same bitmap.
                mCanvas.setBitmap(mLayersBitmap);
                // CLEAR mode erases the prior pixels, so layers are drawn on a transparent bitmap.
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                // Background first, then foreground layers in list order, so later sublayers paint
                // over earlier ones. Each layer applies its own translation and fills or clips
                // itself with the mask.
                if (mBackgroundLayer != null) {
                    mBackgroundLayer.draw(mCanvas, mMaskScaleOnly);
                }
                if (mForegroundLayers != null) {
                    for (Layer foregroundLayer : mForegroundLayers) {
                        foregroundLayer.draw(mCanvas, mMaskScaleOnly);
                    }
                }
                mLayersShader = new BitmapShader(mLayersBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                mPaint.setShader(mLayersShader);
            }
            if (mMaskScaleOnly != null) {
                Rect bounds = getBounds();
                // The mask sits at the origin, so the canvas is moved to the bounds' top-left for
                // the fill and moved back afterwards to leave the caller's matrix unchanged.
                canvas.translate(bounds.left, bounds.top);
                canvas.drawPath(mMaskScaleOnly, mPaint);
                canvas.translate(-bounds.left, -bounds.top);
            }
        } else {
            super.draw(canvas);
        }
        // The badge is drawn on the outer canvas after either path; BadgeLayer ignores the mask,
        // so it is not cut to the icon shape.
        if (mBadgeLayer != null) {
            mBadgeLayer.draw(canvas, mMaskScaleOnly);
        }
    }

    /**
     * True when the background or any foreground layer reports animating; the badge is not
     * consulted.
     */
    private boolean drawLayer() {
        if (mBackgroundLayer != null && mBackgroundLayer.isAnimating()) {
            return true;
        }
        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                if (layer.isAnimating()) {
                    return true;
                }
            }
        }
        return false;
    }

    public Layer getBackgroundLayer() {
        return mBackgroundLayer;
    }

    public List<Layer> getForegroundLayers() {
        // Returns a new list each time, or an immutable empty list when there was no foreground,
        // so callers cannot change the stored list.
        return mForegroundLayers != null ? new ArrayList<>(mForegroundLayers) : Collections.emptyList();
    }

    public BadgeLayer getBadgeLayer() {
        return mBadgeLayer;
    }

    @Override
    public void invalidateSelf() {
        final Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
        mLayersShader = null;
    }

    /**
     * Goes straight to Drawable.invalidateSelf, which asks for a redraw but keeps the cached
     * composite shader.
     */
    public void superInvalidateSelf() {
        super.invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // A changed filter is detected by reference only, so passing the same instance again
        // forwards it to the layers but skips the invalidate.
        boolean isChanged = false;
        if (mColorFilter != colorFilter) {
            mColorFilter = colorFilter;
            isChanged = true;
        }
        super.setColorFilter(colorFilter);
        if (mBackgroundLayer != null) {
            mBackgroundLayer.setColorFilter(colorFilter);
        }
        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                layer.setColorFilter(colorFilter);
            }
        }
        if (mBadgeLayer != null) {
            mBadgeLayer.setColorFilter(colorFilter);
        }
        if (isChanged) {
            superInvalidateSelf();
        }
        // Stored in the constant state so drawables made by newDrawable get the same filter.
        if (mLayerState != null) {
            mLayerState.setColorFilter(mColorFilter);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Among the layers only the badge takes alpha; background and foreground are drawn either
        // by super or through mPaint, and both have been given the value.
        super.setAlpha(alpha);
        // The composite paint always takes the alpha, so it holds when animation starts later.
        mPaint.setAlpha(alpha);
        if (mBadgeLayer != null) {
            mBadgeLayer.setAlpha(alpha);
        }
    }

    @Override
    public ConstantState getConstantState() {
        return mLayerState;
    }

    static class LayerState extends ConstantState {
        private final Drawable mBackground;
        private final Drawable mForeground;
        private final Drawable mBadge;
        private final ComponentName mComponentName;
        private ColorFilter mColorFilter;

        private LayerState(Drawable background, Drawable foreground, Drawable badge, ComponentName componentName) {
            mBackground = background;
            mForeground = foreground;
            mBadge = badge;
            mComponentName = componentName;
        }

        @Override
        public Drawable newDrawable() {
            Drawable newBg = newChildDrawable(mBackground);
            Drawable newFg = newChildDrawable(mForeground);
            Drawable newBadge = newChildDrawable(mBadge);
            LayerAdaptiveIconDrawable newLayerDrawable = new LayerAdaptiveIconDrawable(newBg, newFg, newBadge,
                    mComponentName);
            newLayerDrawable.setColorFilter(mColorFilter);
            return newLayerDrawable;
        }

        /**
         * A child that is null or has no constant state becomes null, so the copy has no such
         * layer; a badge without constant state, for example, gives a copy without a badge.
         */
        private Drawable newChildDrawable(Drawable child) {
            if ((child != null) && (child.getConstantState() != null)) {
                return child.getConstantState().newDrawable();
            }
            return null;
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        public void setColorFilter(ColorFilter colorFilter) {
            mColorFilter = colorFilter;
        }
    }

    /**
     * Draws its drawable over the whole parent bounds and ignores the mask; getDrawable returns
     * the mutated drawable on every call.
     */
    public static class BadgeLayer extends Layer {
        private BadgeLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onBoundsChange(Rect parentBounds, float scaleX, float scaleY) {
            super.onBoundsChange(parentBounds, scaleX, scaleY);
            getDrawable().setBounds(parentBounds);
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            getDrawable().draw(canvas);
        }

        @Override
        public Drawable getDrawable() {
            return super.getDrawable().mutate();
        }
    }

    abstract static class StaticLayer extends Layer {
        /**
         * Per-layer paint, separate from the container's composite paint, so each layer keeps its
         * own shader and filter.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG);

        private StaticLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            // A subclass may return null, for example a general layer before it has a bitmap, and
            // then nothing is drawn for this layer.
            final Shader shader = getShader();
            if (shader == null) {
                return;
            }
            // The shader is set only when it changed, so a cached shader is reused across draws
            // without touching the paint.
            if (mPaint.getShader() != shader) {
                mPaint.setShader(shader);
            }
            // The layer is shown only as the mask shape filled with its shader; a null mask draws
            // nothing.
            if (mask != null) {
                canvas.drawPath(mask, mPaint);
            }
        }

        abstract Shader getShader();

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            super.setColorFilter(colorFilter);
            // A bitmap or color shader bypasses the drawable, so its paint takes the filter; a
            // general layer's drawable is already drawn filtered into its bitmap.
            if (!(this instanceof StaticGeneralLayer)) {
                mPaint.setColorFilter(colorFilter);
            }
        }
    }

    /**
     * Renders an arbitrary drawable once into a bitmap the size of the parent bounds and fills the
     * mask with it through a cached BitmapShader, redrawn only after the next bounds change.
     */
    static class StaticGeneralLayer extends StaticLayer {
        private Bitmap mLayerBitmap;
        private BitmapShader mLayerShader;
        private final Canvas mCanvas = new Canvas();

        private StaticGeneralLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onBoundsChange(Rect parentBounds, float scaleX, float scaleY) {
            super.onBoundsChange(parentBounds, scaleX, scaleY);
            if (mLayerBitmap == null || mLayerBitmap.getWidth() != parentBounds.width() || mLayerBitmap.getHeight() != parentBounds.height()) {
                // Non-positive sizes keep the old bitmap, or none, instead of calling
                // Bitmap.createBitmap with zero size.
                if (parentBounds.width() > 0 && parentBounds.height() > 0) {
                    mLayerBitmap = Bitmap.createBitmap(parentBounds.width(), parentBounds.height(), Bitmap.Config.ARGB_8888);
                }
            }
            // Dropping the shader makes getShader render the drawable again at its new bounds.
            mLayerShader = null;
        }

        @Override
        Shader getShader() {
            // Returns null until a positive-sized bounds change created the bitmap.
            if (mLayerBitmap == null || getDrawable() == null) {
                return null;
            }
            if (mLayerShader == null) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.setBitmap(mLayerBitmap);
                getDrawable().draw(mCanvas);
                mLayerShader = new BitmapShader(mLayerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            return mLayerShader;
        }
    }

    /**
     * Start and end colors are equal, so the gradient gives a uniform fill of the drawable's
     * color. The color is read once here.
     */
    static class StaticColorLayer extends StaticLayer {
        private final LinearGradient mLayerShader;

        private StaticColorLayer(LayerAdaptiveIconDrawable container, ColorDrawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
            final int color = drawable.getColor();
            mLayerShader = new LinearGradient(0, 0, 0, 0, color, color, Shader.TileMode.CLAMP);
        }

        @Override
        Shader getShader() {
            return mLayerShader;
        }
    }

    /**
     * Fills the mask with a bitmap stretched onto the drawable's own bounds; the bitmap itself
     * never changes after construction.
     */
    static class StaticBitmapLayer extends StaticLayer {
        private final Bitmap mBitmap;
        private final BitmapShader mLayerShader;

        private StaticBitmapLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Bitmap bitmap,
                                  int animationIndex) {
            super(container, drawable, animationIndex);
            mBitmap = bitmap;
            mLayerShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        @Override
        void onBoundsChange(Rect parentBounds, float scaleX, float scaleY) {
            super.onBoundsChange(parentBounds, scaleX, scaleY);
            Matrix matrix = new Matrix();
            // Maps bitmap pixels onto the drawable bounds. A 108-pixel bitmap with bounds from -18
            // to 126 gets a scale of 144 / 108, about 1.33, then a shift of -18 on each axis. It
            // uses whatever bounds the drawable holds at this point.
            matrix.preScale(getDrawableBounds().width() * 1.0f / mBitmap.getWidth(), getDrawableBounds().height() * 1.0f / mBitmap.getHeight());
            matrix.postTranslate(getDrawableBounds().left, getDrawableBounds().top);
            mLayerShader.setLocalMatrix(matrix);
        }

        @Override
        Shader getShader() {
            return mLayerShader;
        }
    }

    /**
     * Draws a fancy drawable through FancyDrawableCompat within the parent bounds and mask, and
     * always reports animating, so its container always composes through the offscreen bitmap.
     */
    static class FancyLayer extends Layer {
        private final Drawable mFancyDrawable;

        private FancyLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Drawable fancyDrawable,
                           int animationIndex) {
            super(container, drawable, animationIndex);
            mFancyDrawable = fancyDrawable;
            // The callback is copied from the wrapping drawable once, at construction.
            mFancyDrawable.setCallback(drawable.getCallback());
        }

        @Override
        void onBoundsChange(Rect parentBounds, float scaleX, float scaleY) {
            super.onBoundsChange(parentBounds, scaleX, scaleY);
            mFancyDrawable.setBounds(getDrawableBounds());
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            if (mask != null) {
                FancyDrawableCompat.draw(mFancyDrawable, canvas, getParentBounds(), mask);
            }
        }

        @Override
        public Drawable getCurrentShowDrawable() {
            return mFancyDrawable;
        }

        @Override
        void updateBackAnim(String packageName, float progress) {
            super.updateBackAnim(packageName, progress);
            // Progress is clamped to -1..1 before use, so 1.4 becomes 1; the container invalidate
            // is then posted to the main thread.
            FancyDrawableCompat.updateRatio(mFancyDrawable, Utilities.boundToRange(progress, -1, 1));
            MamlUtils.notifyBackHome(mFancyDrawable, packageName);
            invalidate();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            super.setColorFilter(colorFilter);
            mFancyDrawable.setColorFilter(colorFilter);
        }

        @Override
        boolean isAnimating() {
            return true;
        }
    }

    /**
     * A bitmap layer that can show another drawable during a back animation: the start drawable,
     * or the fancy drawable once updates arrive. While the shown drawable differs from the layer's
     * own, it reports animating even with zero translation.
     */
    static class AnimatingLayer extends StaticBitmapLayer {
        private boolean mIsAnimating = false;
        private Drawable mCurrentDrawDrawable;

        private AnimatingLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Bitmap bitmap,
                               int animationIndex) {
            super(container, drawable, bitmap, animationIndex);
            mCurrentDrawDrawable = drawable;
        }

        @Override
        void onBoundsChange(Rect parentBounds, float scaleX, float scaleY) {
            super.onBoundsChange(parentBounds, scaleX, scaleY);
            // Bounds go to the drawable currently shown, which may be a start or fancy drawable
            // rather than the layer's own.
            mCurrentDrawDrawable.setBounds(getDrawableBounds());
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            // A fancy drawable draws itself with the mask. Any other shown drawable is displayed
            // by the inherited shader of the quiet bitmap.
            if (FancyDrawableCompat.isInstance(mCurrentDrawDrawable)) {
                if (mask != null) {
                    FancyDrawableCompat.draw(mCurrentDrawDrawable, canvas, getParentBounds(), mask);
                }
            } else {
                super.onDraw(canvas, mask);
            }
        }

        @Override
        boolean isAnimating() {
            return super.isAnimating() || mCurrentDrawDrawable != getDrawable();
        }

        @Override
        void cancelAnimating() {
            super.cancelAnimating();
            // The back animation is reset only if prepareBackAnim ran, so pausing an idle layer
            // posts nothing.
            if (mIsAnimating) {
                resetBackAnim();
            }
        }

        @Override
        public void prepareBackAnim() {
            // The flag is set before the superclass call, so updates arriving after this point are
            // applied.
            mIsAnimating = true;
            super.prepareBackAnim();
            if (!DeviceConfig.isSupportRecentsAndFsGesture()) {
                // Without full-screen gesture support, start from the animation's start drawable.
                Drawable startDrawable = AnimatingDrawableCompat.getStartDrawable(getDrawable());
                if (startDrawable != null) {
                    mCurrentDrawDrawable = startDrawable;
                }
            }
        }

        @Override
        void updateBackAnim(String packageName, float progress) {
            super.updateBackAnim(packageName, progress);
            // Updates are ignored until prepareBackAnim. After that, a valid fancy drawable gets
            // the layer's callback and bounds on every update and becomes the shown drawable, with
            // progress clamped to -1..1. The notification goes to whatever drawable is shown,
            // fancy or not.
            Drawable animationFancyDrawable = AnimatingDrawableCompat.getFancyDrawable(getDrawable());
            if (!mIsAnimating) {
                return;
            }
            if (FancyDrawableCompat.isInstance(animationFancyDrawable)) {
                animationFancyDrawable.setCallback(getDrawable().getCallback());
                animationFancyDrawable.setBounds(getDrawableBounds());
                FancyDrawableCompat.updateRatio(animationFancyDrawable,
                        Math.min(1, Math.max(-1, progress)));
                mCurrentDrawDrawable = animationFancyDrawable;
            }
            MamlUtils.notifyBackHome(mCurrentDrawDrawable, packageName);
            invalidate();
        }

        @Override
        public void resetBackAnim() {
            // Runs on the main-thread executor, so the flag and shown drawable are restored later.
            // Until then isAnimating stays true and updateBackAnim calls still apply.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> {
                mIsAnimating = false;
                super.resetBackAnim();
                MamlUtils.clearDrawable(getDrawable());
                mCurrentDrawDrawable = getDrawable();
                invalidate();
            });
        }

        @Override
        public Drawable getCurrentShowDrawable() {
            return mCurrentDrawDrawable;
        }
    }

    public abstract static class Layer {
        /**
         * These properties let the springs read and write the translation; every write goes
         * through the setters, which invalidate the container.
         */
        static final FloatPropertyCompat<Layer> TRANSLATION_X =
                new FloatPropertyCompat<Layer>("translationX") {
                    @Override
                    public float getValue(Layer object) {
                        return object.getTranslationX();
                    }

                    @Override
                    public void setValue(Layer object, float value) {
                        object.setTranslationX(value);
                    }
                };

        static final FloatPropertyCompat<Layer> TRANSLATION_Y =
                new FloatPropertyCompat<Layer>("translationY") {
                    @Override
                    public float getValue(Layer object) {
                        return object.getTranslationY();
                    }

                    @Override
                    public void setValue(Layer object, float value) {
                        object.setTranslationY(value);
                    }
                };

        private final Drawable mDrawable;
        private final LayerAdaptiveIconDrawable mContainer;
        private final int mAnimationIndex;
        /**
         * Scale from the last bounds change; it starts at 1, so a translation before any bounds
         * change shifts the canvas unscaled.
         */
        private float mScaleX = 1;
        private float mScaleY = 1;
        private float mTranslationX;
        private float mTranslationY;
        private final SpringAnimation mSpringAnimationX;
        private final SpringAnimation mSpringAnimationY;

        private Layer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            mContainer = container;
            mDrawable = drawable;
            mAnimationIndex = animationIndex;
            // Both springs settle at a final position of 0, so a started spring returns the layer
            // to rest.
            mSpringAnimationX = new SpringAnimation(this, TRANSLATION_X, 0);
            mSpringAnimationY = new SpringAnimation(this, TRANSLATION_Y, 0);
        }

        void onBoundsChange(Rect parentBounds, float scaleX, float scaleY) {
            mScaleX = scaleX;
            mScaleY = scaleY;
        }

        final void draw(Canvas canvas, Path path) {
            canvas.save();
            // Translation is in icon-size units and the canvas is in intrinsic units, so it is
            // divided by the scale: 30 with a scale of 1.5 shifts the canvas 20. Saving and
            // restoring keeps the shift from reaching the next layer.
            canvas.translate(mTranslationX / mScaleX, mTranslationY / mScaleY);
            onDraw(canvas, path);
            canvas.restore();
        }

        abstract void onDraw(Canvas canvas, Path path);

        /**
         * A layer counts as animating while displaced or while either spring runs, which is what
         * moves the container onto the composite path.
         */
        boolean isAnimating() {
            return mTranslationX != 0 || mTranslationY != 0 || mSpringAnimationX.isRunning()
                    || mSpringAnimationY.isRunning();
        }

        void cancelAnimating() {
            mSpringAnimationX.cancel();
            mSpringAnimationY.cancel();
            // The translation is zeroed without invalidating, so the view changes only at the next
            // redraw.
            mTranslationX = mTranslationY = 0;
        }

        void invalidate() {
            // Posted to the main-thread executor; the container then drops its composite cache and
            // asks its callback to redraw.
            TouchInteractionService.MAIN_THREAD_EXECUTOR.execute(() -> mContainer.invalidateSelf());
        }

        Rect getParentBounds() {
            return mContainer.getBounds();
        }

        Rect getDrawableBounds() {
            return mDrawable.getBounds();
        }

        public float getScaleX() {
            return mScaleX;
        }

        public float getScaleY() {
            return mScaleY;
        }

        public float getTranslationX() {
            return mTranslationX;
        }

        public float getTranslationY() {
            return mTranslationY;
        }

        public void setTranslationX(float translationX) {
            mTranslationX = translationX;
            invalidate();
        }

        public void setTranslationY(float translationY) {
            mTranslationY = translationY;
            invalidate();
        }

        public int getAnimationIndex() {
            return mAnimationIndex;
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        public Drawable getCurrentShowDrawable() {
            return mDrawable;
        }

        /**
         * Lifecycle events go to the drawable currently shown, so an animating layer forwards them
         * to its start or fancy drawable when one is in use.
         */
        public void onResume() {
            MamlUtils.onResume(getCurrentShowDrawable());
        }

        public void onPause() {
            // Springs are stopped and the translation cleared before the shown drawable is paused.
            cancelAnimating();
            MamlUtils.onPause(getCurrentShowDrawable());
        }

        public void onPresent() {
            MamlUtils.onCommand(getCurrentShowDrawable(), "present");
        }

        /**
         * Back-animation hooks do nothing here; animating layer subtypes override them.
         */
        public void prepareBackAnim() {
        }

        void updateBackAnim(String packageName, float progress){
        }

        public void resetBackAnim() {
        }

        /**
         * Filter and alpha go to the layer's own drawable; subclasses that draw through a shader
         * also set their paint.
         */
        public void setColorFilter(ColorFilter colorFilter) {
            if (mDrawable != null) {
                mDrawable.setColorFilter(colorFilter);
            }
        }

        public void setAlpha(int alpha) {
            if (mDrawable != null) {
                mDrawable.setAlpha(alpha);
            }
        }
    }
}
