/*
 * Draws an adaptive icon through one of three paths chosen on every frame. When any layer reports
 * it is animating, the background and foreground layers are rendered into an offscreen bitmap and
 * painted through the icon mask with a bitmap shader; otherwise, if the per-device check allows
 * it, the platform rendering is captured into a cached bitmap and blitted; else the platform draw
 * runs directly. A badge is drawn on top afterwards in every path. The constructor wraps each
 * child drawable in a Layer subtype picked by createLayer, and non-empty bounds must arrive before
 * layered drawing can happen. Invalidation, filter and alpha changes drop the shader or mark the
 * cache dirty so the next draw rebuilds it.
 */
package com.miui.home.common.drawable;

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
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.dynamicanimation.animation.FloatPropertyCompat;
import androidx.dynamicanimation.animation.SpringAnimation;

import com.miui.home.common.BadgeAnimAble;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.KtUtilsKt;
import com.miui.launcher.utils.MamlUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A drawable container, which has a background and a foreground.
 * Based on {@link android.graphics.drawable.AdaptiveIconDrawable}, but supports dynamic background and foreground.
 * And can draw a badge on it.
 */
public class LayerAdaptiveIconDrawable extends AdaptiveIconDrawable implements BadgeAnimAble {

    /**
     * Shared by every instance for blitting cached bitmaps; it is never given a shader, filter or
     * alpha, so those must already be baked into the cached pixels.
     */
    private static final Paint sCachePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

    /**
     * Whether to use bitmap cache.
     * Disabled only on low-level devices whose icon cache bitmap would exceed the threshold.
     */
    private static volatile Boolean sBitmapCacheEnabled = null;

    /**
     * Computed once and memoized in the static field, where null means not yet decided. Example: a
     * 120x120 icon needs 120*120*4 = 57,600 bytes, under the 61,440-byte threshold, so the cache
     * stays on even on a low-level device; a 136x136 icon needs 73,984 bytes and turns it off
     * there. A device that is not low-level always keeps it on.
     */
    private static boolean isBitmapCacheEnabled() {
        if (sBitmapCacheEnabled == null) {
            int iconWidth = DeviceConfigs.getIconWidth();
            int iconHeight = DeviceConfigs.getIconHeight();

            // Memory size of the icon (in bytes)
            int cacheBitmapBytes = iconWidth * iconHeight * 4; // ARGB8888 = 4 bytes per pixel
            int threshold = 60 * 1024; // 60KB

            boolean isLowLevelDevice = DeviceConfigs.isLowLevelDevice();

            sBitmapCacheEnabled = !isLowLevelDevice || cacheBitmapBytes <= threshold;
            Log.d(Layer.TAG, String.format("isBitmapCacheEnabled: iconSize=%dx%d, cacheBitmapBytes=%d, threshold=%d, isLowLevel=%b, enabled=%b", iconWidth, iconHeight, cacheBitmapBytes, threshold, isLowLevelDevice, sBitmapCacheEnabled));
        }
        return sBitmapCacheEnabled;
    }

    /**
     * The platform mask as taken at construction, in the 100-unit viewport; it is only read as a
     * transform source, so repeated bound changes never compound the scaling.
     */
    private final Path mMask;
    /**
     * The mask scaled to the current bounds size with its origin at 0,0; layers use it to shape
     * their content in the offscreen bitmap and the container uses it to paint the final shape.
     */
    private final Path mMaskScaleOnly;
    private final Matrix mMaskMatrix;
    /**
     * Reused offscreen canvas that is pointed at mLayersBitmap for each layered re-render.
     */
    private final Canvas mCanvas;
    /**
     * Offscreen target for the layered path, sized to the bounds; it stays null until the first
     * non-empty bounds arrive, and layered drawing does nothing until then.
     */
    private Bitmap mLayersBitmap;
    /**
     * Shader over mLayersBitmap; null means the bitmap is stale and must be re-rendered before the
     * next layered draw.
     */
    private Shader mLayersShader;
    private Paint mPaint;
    private Layer mBackgroundLayer;
    /**
     * Null when no foreground was given; otherwise holds only non-null layers, in LayerDrawable
     * order.
     */
    private List<Layer> mForegroundLayers;
    private BadgeLayer mBadgeLayer;
    /**
     * Starts at 0, which equals View.VISIBLE, so a badge is drawn until its visibility is changed.
     */
    private int mBadgeVisibility;

    // Used for bitmap caching
    private Bitmap mCachedBitmap;
    /**
     * True when the cached bitmap may no longer match what super.draw would produce; set by
     * bounds, alpha, filter and invalidate changes and by each layered draw, and cleared only
     * after a refresh.
     */
    private boolean mCachedBitmapDirty;

    @Nullable
    private ColorFilter mColorFilter;

    private final LayerState mLayerState;
    private final ComponentName mComponentName;

    /**
     * Construct a LayerAdaptiveIconDrawable.
     *
     * @param background    Background of the Drawable. (Maybe null)
     * @param foreground    Foreground of the Drawable. (Maybe null)
     * @param badge         Badge of the Drawable. (Maybe null)
     * @param componentName component name of the app
     */
    public LayerAdaptiveIconDrawable(Drawable background, Drawable foreground, Drawable badge, ComponentName componentName) {
        // super keeps the original drawables for the platform draw used by the cache and the
        // fallback path.
        super(background, foreground);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);
        mComponentName = componentName;
        mCachedBitmapDirty = true;

        // A background that createLayer cannot wrap leaves mBackgroundLayer null, so it is skipped
        // in the layered path.
        if (background != null) {
            Layer backgroundLayer = Layer.createLayer(background, 0, this);
            if (backgroundLayer != null) {
                this.mBackgroundLayer = backgroundLayer;
            }
        }
        if (foreground != null) {
            mForegroundLayers = new ArrayList<>();
            // Each child of a LayerDrawable foreground becomes its own Layer so children can move
            // separately; the index is the child position plus one because index 0 belongs to the
            // background.
            if (foreground instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) foreground;
                int numberOfLayers = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < numberOfLayers; i++) {
                    Drawable layer = layerDrawable.getDrawable(i);
                    if (layer != null) {
                        Layer foregroundLayer = Layer.createLayer(layer, i + 1, this);
                        if (foregroundLayer != null) {
                            mForegroundLayers.add(foregroundLayer);
                        }
                    }
                }
            } else {
                // createLayer can return null here, for example for an animating drawable whose
                // quiet drawable is not a bitmap, and then nothing is added.
                // The loops over the list therefore never see a null entry.
                Layer foregroundLayer = Layer.createLayer(foreground, 1, this);
                if (foregroundLayer != null) {
                    mForegroundLayers.add(foregroundLayer);
                }
            }
        }
        if (badge != null) {
            // The badge is never passed to super, so it only appears through drawBadgeIfNeeded.
            mBadgeLayer = new BadgeLayer(this, badge, 0);
        }
        // Holds the original drawables, not the layers, so clones are rebuilt from scratch through
        // this same constructor.
        mLayerState = new LayerState(background, foreground, badge, componentName);

        // No bounds have been set yet, so both copies of the platform mask are still in the
        // 100-unit space.
        mMask = new Path(getIconMask());
        mMaskScaleOnly = new Path(getIconMask());
        mMaskMatrix = new Matrix();
        mCanvas = new Canvas();
    }

    /**
     * Splits an existing adaptive icon into its background and foreground and wraps them with the
     * given badge.
     */
    public LayerAdaptiveIconDrawable(AdaptiveIconDrawable adaptiveIcon, Drawable badge, ComponentName componentName) {
        this(adaptiveIcon.getBackground(), adaptiveIcon.getForeground(), badge, componentName);
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        super.onBoundsChange(bounds);
        // Empty bounds are logged with a stack trace and otherwise ignored, so layers, mask and
        // bitmaps keep their previous sizes.
        if (bounds.isEmpty()) {
            Log.d(Layer.TAG, "onBoundsChange bounds is empty : L_T_R_B" + bounds.left + ":" + bounds.top + ":" + bounds.right + ":" + bounds.bottom + "\n" + Log.getStackTraceString(KtUtilsKt.newThrowableIfDebug()));
            return;
        }
        // this mMask is in coordinates where the viewport width and height is 100.
        mMaskMatrix.setScale(bounds.width() * 1f / 100, bounds.height() * 1f / 100);
        // Writes the scaled result into mMaskScaleOnly while mMask stays unscaled. Example: bounds
        // of 200x180 give scales 2 and 1.8, so the 100-unit mask becomes a 200x180 path at 0,0.
        mMask.transform(mMaskMatrix, mMaskScaleOnly);

        // Ratio of the configured icon size to the intrinsic size, which layers divide their
        // translation by. Example: an icon width of 144 with an intrinsic width of 72 gives 2, so
        // a translation of 20 moves the layer 10 units on the canvas.
        float scaleX = DeviceConfigs.getIconWidth() * 1f / getIntrinsicWidth();
        float scaleY = DeviceConfigs.getIconHeight() * 1f / getIntrinsicHeight();

        updateLayerBounds(bounds, scaleX, scaleY);
    }

    /**
     * Updates bounds for all layers with new scales
     */
    private void updateLayerBounds(Rect bounds, float scaleX, float scaleY) {
        // Layers are resized before the bitmap is recreated and the shader dropped, so the next
        // layered draw re-renders everything at the new size.
        updateBackgroundLayerBounds(bounds, scaleX, scaleY);
        updateForegroundLayersBounds(bounds, scaleX, scaleY);
        updateBadgeLayerBounds(bounds, scaleX, scaleY);

        recreateLayersBitmapIfNeeded(bounds);
        resetShaderAndMarkCacheDirty();
        // The cache is only recycled here when its size no longer matches; drawWithCache recreates
        // it lazily on the next cached draw.
        recycleCachedBitmapIfNeeded(bounds);
    }

    /**
     * Updates bounds for background layer
     */
    private void updateBackgroundLayerBounds(Rect bounds, float scaleX, float scaleY) {
        if (mBackgroundLayer != null) {
            mBackgroundLayer.onBoundsChange(bounds, scaleX, scaleY);
        }
    }

    /**
     * Updates bounds for foreground layers
     */
    private void updateForegroundLayersBounds(Rect bounds, float scaleX, float scaleY) {
        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                layer.onBoundsChange(bounds, scaleX, scaleY);
            }
        }
    }

    /**
     * Updates bounds for badge layer
     */
    private void updateBadgeLayerBounds(Rect bounds, float scaleX, float scaleY) {
        if (mBadgeLayer != null) {
            mBadgeLayer.onBoundsChange(bounds, scaleX, scaleY);
        }
    }

    /**
     * Recreates layers bitmap if bounds changed
     */
    private void recreateLayersBitmapIfNeeded(Rect bounds) {
        // Allocates only when the size changes; a move at the same size reuses the bitmap, whose
        // old pixels are cleared at render time.
        if (mLayersBitmap == null || mLayersBitmap.getWidth() != bounds.width() || mLayersBitmap.getHeight() != bounds.height()) {
            mLayersBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        }
    }

    /**
     * Resets shader and marks cache as dirty
     */
    private void resetShaderAndMarkCacheDirty() {
        // Detaching the shader from the paint as well as nulling the field makes
        // prepareLayersShader re-render on the next layered draw.
        mPaint.setShader(null);
        mLayersShader = null;
        mCachedBitmapDirty = true;
    }

    /**
     * Recycles cached bitmap if bounds changed
     */
    private void recycleCachedBitmapIfNeeded(Rect bounds) {
        // recycle frees the pixels at once, so the field is nulled to keep any later draw from
        // touching a recycled bitmap.
        if (mCachedBitmap != null && (mCachedBitmap.getWidth() != bounds.width() || mCachedBitmap.getHeight() != bounds.height())) {
            mCachedBitmap.recycle();
            mCachedBitmap = null;
        }
    }

    /**
     * The path is re-chosen on each frame, so once every layer stops animating, drawing falls back
     * to the cache or platform path with no further calls needed.
     */
    @Override
    public void draw(@NonNull Canvas canvas) {
        // Layered rendering wins over the cache whenever any background or foreground layer
        // reports animating, so translations and fancy drawables become visible.
        if (drawLayer()) {
            drawWithLayers(canvas);
        } else if (isBitmapCacheEnabled()) {
            drawWithCache(canvas);
        } else {
            super.draw(canvas);
        }
        // Runs after the icon body in all three paths on the caller's canvas, so the badge is
        // never baked into either bitmap.
        drawBadgeIfNeeded(canvas);
    }

    /**
     * Renders layers to bitmap
     */
    private void drawWithLayers(Canvas canvas) {
        // Before the first non-empty bounds there is no offscreen bitmap, so the icon body is not
        // drawn in this frame.
        if (mLayersBitmap == null) return;

        prepareLayersShader();

        if (mMaskScaleOnly != null) {
            drawMaskedContent(canvas);
        }

        // Mark cache as dirty since we used layers rendering
        mCachedBitmapDirty = true;
    }

    /**
     * Prepares layers shader
     */
    private void prepareLayersShader() {
        // Re-rendering happens only after the shader was cleared by a bounds change or
        // invalidateSelf; otherwise the previous offscreen pixels are reused as they are.
        if (mLayersShader == null) {
            renderLayersToBitmap();
            createLayersShader();
        }
    }

    /**
     * Renders all layers to bitmap
     */
    private void renderLayersToBitmap() {
        mCanvas.setBitmap(mLayersBitmap);
        // CLEAR mode erases the old pixels, so each frame starts from a transparent bitmap
        // instead of being composited over the previous render.
        mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

        // Background first, then foregrounds in list order, so later foreground layers paint over
        // earlier ones; every layer receives the scaled mask.
        drawBackgroundLayer();
        drawForegroundLayers();
    }

    /**
     * Draws background layer
     */
    private void drawBackgroundLayer() {
        if (mBackgroundLayer != null) {
            mBackgroundLayer.draw(mCanvas, mMaskScaleOnly);
        }
    }

    /**
     * Draws foreground layers
     */
    private void drawForegroundLayers() {
        if (mForegroundLayers != null) {
            for (Layer layer : mForegroundLayers) {
                if (layer != null) {
                    layer.draw(mCanvas, mMaskScaleOnly);
                }
            }
        }
    }

    /**
     * Creates shader for layers bitmap
     */
    private void createLayersShader() {
        // CLAMP tiling over a bitmap the size of the bounds lines the shader's pixel 0,0 up with
        // the mask path's origin.
        mLayersShader = new BitmapShader(mLayersBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint.setShader(mLayersShader);
    }

    /**
     * Draws masked content
     */
    private void drawMaskedContent(Canvas canvas) {
        // The mask and the offscreen bitmap both start at 0,0, so the canvas is shifted to the
        // bounds corner for the draw and shifted back after it, leaving the caller's matrix as it
        // was.
        Rect bounds = getBounds();
        canvas.translate(bounds.left, bounds.top);
        canvas.drawPath(mMaskScaleOnly, mPaint);
        canvas.translate(-bounds.left, -bounds.top);
    }

    /**
     * Renders using bitmap cache
     */
    private void drawWithCache(Canvas canvas) {
        Rect bounds = getBounds();
        // Empty bounds draw nothing instead of allocating a zero-size bitmap.
        if (bounds.isEmpty()) return;

        // A dirty flag or a missing bitmap triggers a full re-render through super.draw; otherwise
        // the same pixels are blitted on every frame.
        if (mCachedBitmapDirty || mCachedBitmap == null) {
            refreshCachedBitmap(bounds);
        }

        // The cached pixels start at the bitmap's 0,0, so they are placed back at the bounds
        // corner.
        canvas.drawBitmap(mCachedBitmap, bounds.left, bounds.top, sCachePaint);
    }

    /**
     * Refreshes cached bitmap
     */
    private void refreshCachedBitmap(Rect bounds) {
        // Sizing comes first because the Canvas below must wrap the final bitmap.
        ensureProperCacheSize(bounds);

        Canvas bitmapCanvas = new Canvas(mCachedBitmap);
        // Without the clear, transparent areas outside the mask would keep pixels from the
        // previous render.
        clearCanvas(bitmapCanvas);
        translateAndDrawToCache(bitmapCanvas, bounds);

        // Cleared only after the render returns, so an exception in super.draw leaves the cache
        // marked dirty.
        mCachedBitmapDirty = false;
    }

    /**
     * Ensures cached bitmap has correct size
     */
    private void ensureProperCacheSize(Rect bounds) {
        // A size mismatch replaces the bitmap, recycling the old one first to free its pixels
        // before the new allocation.
        if (mCachedBitmap == null || mCachedBitmap.getWidth() != bounds.width() || mCachedBitmap.getHeight() != bounds.height()) {
            recycleCurrentCache();
            createNewCache(bounds);
        }
    }

    /**
     * Recycles current cache
     */
    private void recycleCurrentCache() {
        if (mCachedBitmap != null) {
            // The field is overwritten by createNewCache right after this call, so it is not
            // nulled here.
            mCachedBitmap.recycle();
        }
    }

    /**
     * Creates new cache
     */
    private void createNewCache(Rect bounds) {
        mCachedBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
    }

    /**
     * Clears canvas to transparent color
     */
    private void clearCanvas(Canvas canvas) {
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
    }

    /**
     * Translates and draws to cache
     */
    private void translateAndDrawToCache(Canvas canvas, Rect bounds) {
        // super.draw paints at the drawable's bounds, so shifting by minus the bounds corner lands
        // the icon at 0,0 in the cache. Example: bounds starting at 30,40 put the icon's top-left
        // corner at cache pixel 0,0.
        canvas.translate(-bounds.left, -bounds.top);
        super.draw(canvas);
    }

    /**
     * Draws badge if needed
     */
    private void drawBadgeIfNeeded(Canvas canvas) {
        // The badge goes through its layer's own draw, which applies the badge translation and
        // ignores the mask.
        if (mBadgeLayer != null && mBadgeVisibility == View.VISIBLE) {
            mBadgeLayer.draw(canvas, mMaskScaleOnly);
        }
    }

    /**
     * Check if we need to draw layers instead of cached/super draw
     */
    private boolean drawLayer() {
        // A single animating layer switches the whole icon to the layered path; a FancyLayer
        // always reports animating, so an icon holding one is always drawn through layers.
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
        if (mForegroundLayers != null) {
            // Returns a copy so callers cannot add or remove layers; the Layer objects themselves
            // are shared.
            return new ArrayList<>(mForegroundLayers);
        }
        return Collections.emptyList();
    }


    public BadgeLayer getBadgeLayer() {
        return mBadgeLayer;
    }

    @Override
    public void setBadgeVisibility(int visibility, boolean needAnim) {
        // Without a badge layer the visibility value is not stored at all, so it cannot take
        // effect later.
        if (getBadgeLayer() == null) return;

        // Repeated calls with the current value return early without animating or invalidating.
        if (mBadgeVisibility == visibility) return;
        mBadgeVisibility = visibility;

        // Hiding, or showing without animation, only redraws; the animated show is handed to the
        // interface's default implementation.
        if (mBadgeVisibility == View.VISIBLE && needAnim) {
            showBadgeWithAnim();
        }
        invalidateSelf();
    }

    @Override
    public void setBadgeAlpha(int alpha) {
        // Only the badge drawable takes this alpha; the icon body keeps its own.
        if (mBadgeLayer != null) {
            mBadgeLayer.setAlpha(alpha);
            invalidateSelf();
        }
    }

    public void showBadgeWithAnim() {
        BadgeAnimAble.DefaultImpls.showBadgeWithAnim(this);
    }

    /**
     * Notifies the host directly, then clears the shader and marks the cache dirty so both the
     * layered and cached paths rebuild on the next draw. Layer translation changes arrive here,
     * which is why each animation step re-renders the offscreen bitmap.
     */
    @Override
    public void invalidateSelf() {
        Callback callback = getCallback();
        if (callback != null) {
            callback.invalidateDrawable(this);
        }
        mLayersShader = null;
        mCachedBitmapDirty = true;
    }

    /**
     * Runs the platform invalidation instead of the override above, so the layered shader is kept
     * and only the cached path is marked for rebuild.
     */
    public void superInvalidateSelf() {
        super.invalidateSelf();
        mCachedBitmapDirty = true;
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Reference comparison: an equal but distinct filter object still counts as a change and
        // triggers a redraw.
        boolean colorFilterChanged = false;
        if (mColorFilter != colorFilter) {
            mColorFilter = colorFilter;
            colorFilterChanged = true;
        }
        // The filter is passed to super and to every layer even when the reference is unchanged;
        // only the redraw depends on the change.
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
        if (colorFilterChanged) {
            // The color filter has changed, redraw with it.
            superInvalidateSelf();
        }
        // Stores the filter so drawables cloned from the constant state apply it too.
        if (mLayerState != null) {
            mLayerState.setColorFilter(mColorFilter);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // super takes the alpha for the platform path, and marking the cache dirty makes the next
        // cached draw render again with it.
        super.setAlpha(alpha);
        mCachedBitmapDirty = true;
        // The live paint always takes the alpha, so the layered path honours it whenever a
        // layer starts animating.
        mPaint.setAlpha(alpha);
        // the badge is drawn separately, so it needs the alpha too
        if (mBadgeLayer != null) {
            mBadgeLayer.setAlpha(alpha);
        }
    }

    @Override
    public ConstantState getConstantState() {
        // Returns the same state object each time; newDrawable builds a fresh instance from the
        // original children.
        return mLayerState;
    }

    /**
     * Represents a layer that can be drawn and animated.
     * Provides common functionality for all layer types including positioning,
     * scaling, and back gesture animations.
     */
    public abstract static class Layer {

        /**
         * Log tag shared with the outer class.
         */
        protected static final String TAG = "Launcher.Layer";

        /**
         * The owning icon, which every translation change invalidates.
         */
        private final LayerAdaptiveIconDrawable mContainer;
        private final Drawable mDrawable;
        /**
         * 0 for the background and child position plus one for foregrounds, unless an animating
         * drawable supplies its own index.
         */
        private final int mAnimationIndex;
        /**
         * Springs that move the translation toward 0 through the property adapters below; they
         * start idle.
         */
        private final SpringAnimation mSpringAnimationX;
        private final SpringAnimation mSpringAnimationY;
        /**
         * draw divides this offset by the matching scale before applying it.
         */
        private float mTranslationX;
        private float mTranslationY;
        /**
         * Defaults of 1 leave translation unscaled until the first bounds change.
         */
        private float mScaleX = 1;
        private float mScaleY = 1;

        private Layer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            this.mContainer = container;
            this.mDrawable = drawable;
            this.mAnimationIndex = animationIndex;
            this.mSpringAnimationX = new SpringAnimation(this, TRANSLATION_X, 0);
            this.mSpringAnimationY = new SpringAnimation(this, TRANSLATION_Y, 0);
        }

        /**
         * Property adapters that let SpringAnimation read and write translation; the setters
         * invalidate the container on each spring frame.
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

        /**
         * Picks a layer type from the drawable kind. An animating drawable is only accepted when
         * its quiet form is a BitmapDrawable, whose bitmap becomes the static shader source:
         * fancy-only work yields a FancyLayer when the fancy drawable qualifies and an
         * AnimatingLayer otherwise, quiet-only work a StaticBitmapLayer, and both kinds an
         * AnimatingLayer. Bitmaps and colors get shader layers and anything else is rasterized by
         * StaticGeneralLayer. Drawables are mutated so this icon's filter and alpha changes stay
         * off shared state.
         */
        private static Layer createLayer(Drawable drawable, int animationIndex, LayerAdaptiveIconDrawable container) {
            if (AnimatingDrawableCompat.isInstance(drawable)) {
                Drawable backgroundQuiet = AnimatingDrawableCompat.getQuietDrawable(drawable);
                if (backgroundQuiet instanceof BitmapDrawable) {
                    // The animating drawable may replace the positional index passed in.
                    animationIndex = AnimatingDrawableCompat.getAnimationIndex(drawable, animationIndex);
                    boolean onlyFancyWork = AnimatingDrawableCompat.isOnlyFancyWork(drawable);
                    boolean onlyQuietWork = AnimatingDrawableCompat.isOnlyQuietWork(drawable);
                    if (onlyFancyWork) {
                        Drawable backgroundFancy = AnimatingDrawableCompat.getFancyDrawable(drawable);
                        if (FancyDrawableCompat.isInstance(backgroundFancy)) {
                            return new FancyLayer(container, drawable.mutate(), backgroundFancy, animationIndex);
                        } else {
                            return new AnimatingLayer(container, drawable.mutate(), ((BitmapDrawable) backgroundQuiet).getBitmap(), animationIndex);
                        }
                    } else if (onlyQuietWork) {
                        return new StaticBitmapLayer(container, drawable.mutate(), ((BitmapDrawable) backgroundQuiet).getBitmap(), animationIndex);
                    } else {
                        return new AnimatingLayer(container, drawable.mutate(), ((BitmapDrawable) backgroundQuiet).getBitmap(), animationIndex);
                    }
                } else {
                    return null;
                }
            } else if (drawable instanceof BitmapDrawable) {
                return new StaticBitmapLayer(container, drawable.mutate(), ((BitmapDrawable) drawable).getBitmap(), animationIndex);
            } else if (drawable instanceof ColorDrawable) {
                return new StaticColorLayer(container, (ColorDrawable) drawable.mutate(), animationIndex);
            } else {
                return new StaticGeneralLayer(container, drawable.mutate(), animationIndex);
            }
        }

        /**
         * Stores the scale used by draw; subclasses extend this to resize their own resources.
         */
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            this.mScaleX = scaleX;
            this.mScaleY = scaleY;
        }

        abstract void onDraw(Canvas canvas, Path mask);

        /**
         * save and restore around the shift keep it from leaking into layers drawn later on the
         * same canvas. Example: translation 20,10 with scales 2,2 moves this layer by 10,5.
         */
        final void draw(Canvas canvas, Path mask) {
            canvas.save();
            canvas.translate(mTranslationX / mScaleX, mTranslationY / mScaleY);
            onDraw(canvas, mask);
            canvas.restore();
        }

        /**
         * A layer held at a non-zero offset counts as animating even after its springs stop,
         * keeping the icon on the layered path until both translations are exactly 0.
         */
        boolean isAnimating() {
            return mTranslationX != 0 || mTranslationY != 0
                    || mSpringAnimationX.isRunning() || mSpringAnimationY.isRunning();
        }

        /**
         * Translation is zeroed directly without invalidating, so the icon shows the change only
         * on its next redraw.
         */
        void cancelAnimating() {
            mSpringAnimationX.cancel();
            mSpringAnimationY.cancel();
            mTranslationY = mTranslationX = 0f;
        }

        /**
         * Posted to the UI thread, so the container's invalidation always runs there whatever
         * thread the setter ran on, with one post queued per setter call.
         */
        void invalidate() {
            UiThread.INSTANCE.post(() -> {
                mContainer.invalidateSelf();
            });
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
            this.mTranslationX = translationX;
            invalidate();
        }

        public void setTranslationY(float translationY) {
            this.mTranslationY = translationY;
            invalidate();
        }

        public Drawable getDrawable() {
            return mDrawable;
        }

        /**
         * Base layers show their own drawable; animating and fancy layers return the drawable
         * currently on screen, which the lifecycle calls below forward to.
         */
        public Drawable getCurrentShowDrawable() {
            return mDrawable;
        }

        /**
         * The back-gesture hooks do nothing here; subclasses that react to the gesture override
         * them.
         */
        public void prepareBackAnim() {
        }

        public void updateBackAnim(String layerName, float progress) {
        }

        public void resetBackAnim() {
        }

        public void onResume() {
            MamlUtils.onResume(getCurrentShowDrawable());
        }

        /**
         * Springs are cancelled and translation reset before pausing, so a paused icon keeps no
         * offset.
         */
        public void onPause() {
            cancelAnimating();
            MamlUtils.onPause(getCurrentShowDrawable());
        }

        public void onPresent() {
            MamlUtils.onCommand(getCurrentShowDrawable(), "present");
        }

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

    abstract static class StaticLayer extends Layer {

        /**
         * Each static layer owns its paint, so its shader and filter never touch the container's
         * paint.
         */
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG | Paint.FILTER_BITMAP_FLAG);

        private StaticLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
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

        /**
         * The shader fills the mask path, so the layer's content only appears inside the icon
         * shape; a null shader or a null mask draws nothing.
         */
        @Override
        void onDraw(Canvas canvas, Path mask) {
            Shader layerShader = getShader();
            if (layerShader == null) {
                return;
            }
            // The shader is only reassigned when the subclass returns a different object, avoiding
            // a paint update on every frame.
            if (mPaint.getShader() != layerShader) {
                mPaint.setShader(layerShader);
            }
            if (mask != null) {
                canvas.drawPath(mask, mPaint);
            }
        }
    }

    static class StaticColorLayer extends StaticLayer {

        /**
         * Start and end points coincide and both stops carry the drawable's color, so painting the
         * mask yields that one color; the color is read once here, so later changes to the
         * ColorDrawable are not seen.
         */
        private final LinearGradient mLayerShader;

        private StaticColorLayer(LayerAdaptiveIconDrawable container, ColorDrawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
            int color = drawable.getColor();
            mLayerShader = new LinearGradient(0, 0, 0, 0, color, color, Shader.TileMode.CLAMP);
        }

        @Override
        Shader getShader() {
            return mLayerShader;
        }
    }

    static class StaticGeneralLayer extends StaticLayer {

        /**
         * Own canvas and bitmap for rasterizing a drawable that has no direct shader form.
         */
        private final Canvas mCanvas = new Canvas();
        private BitmapShader mLayerShader;
        private Bitmap mLayerBitmap;

        private StaticGeneralLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // The bitmap is only resized for positive sizes; with empty bounds the previous
            // bitmap, or none, is kept.
            if (mLayerBitmap == null
                    || mLayerBitmap.getWidth() != bounds.width()
                    || mLayerBitmap.getHeight() != bounds.height()) {
                if (bounds.width() > 0 && bounds.height() > 0)
                    mLayerBitmap = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
            }
            // Dropping the shader on every bounds change makes the next draw rasterize the
            // drawable again.
            mLayerShader = null;
        }

        @Override
        Shader getShader() {
            if (mLayerBitmap == null || getDrawable() == null) {
                return null;
            }
            // The drawable is rasterized once and reused until the next bounds change, so changes
            // inside the drawable show up only after that.
            if (mLayerShader == null) {
                mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                mCanvas.setBitmap(mLayerBitmap);
                getDrawable().draw(mCanvas);
                mLayerShader = new BitmapShader(mLayerBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            }
            return mLayerShader;
        }
    }

    static class StaticBitmapLayer extends StaticLayer {

        private final Bitmap mBitmap;
        /**
         * Built once in the constructor; only its local matrix changes with bounds.
         */
        private final BitmapShader mLayerShader;

        private StaticBitmapLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Bitmap bitmap, int animationIndex) {
            super(container, drawable, animationIndex);
            mBitmap = bitmap;
            mLayerShader = new BitmapShader(mBitmap,
                    Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // Maps bitmap pixels onto the wrapped drawable's current bounds. Example: a 432x432
            // bitmap with drawable bounds from -18,-18 to 198,198 scales by 216/432 = 0.5 and
            // shifts by -18, so the image exactly fills those bounds.
            Matrix matrix = new Matrix();
            matrix.preScale(getDrawableBounds().width() * 1f / mBitmap.getWidth(), getDrawableBounds().height() * 1f / mBitmap.getHeight());
            matrix.postTranslate(getDrawableBounds().left, getDrawableBounds().top);
            mLayerShader.setLocalMatrix(matrix);
        }

        @Override
        Shader getShader() {
            return mLayerShader;
        }
    }

    static class AnimatingLayer extends StaticBitmapLayer {

        /**
         * The drawable on screen: the wrapped drawable at rest, or its fancy drawable during a
         * back gesture.
         */
        private Drawable mCurrentDrawDrawable;

        /**
         * True from prepareBackAnim until the posted reset runs; back-gesture updates are ignored
         * while it is false.
         */
        private boolean mIsAnimating = false;

        private AnimatingLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Bitmap bitmap, int animationIndex) {
            super(container, drawable, bitmap, animationIndex);
            mCurrentDrawDrawable = drawable;
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            // Keeps the shown drawable aligned with the wrapped drawable's bounds.
            super.onBoundsChange(bounds, scaleX, scaleY);
            mCurrentDrawDrawable.setBounds(getDrawableBounds());
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            // A fancy drawable draws itself with the mask; otherwise the shader over the quiet
            // bitmap is used.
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
            // Also animating while the shown drawable differs from the wrapped one, so fancy
            // content keeps the icon on the layered path.
            return super.isAnimating() || mCurrentDrawDrawable != getDrawable();
        }

        @Override
        void cancelAnimating() {
            super.cancelAnimating();
            // A reset is only posted if a back animation was prepared.
            if (mIsAnimating) {
                resetBackAnim();
            }
        }

        @Override
        public void prepareBackAnim() {
            mIsAnimating = true;
            super.prepareBackAnim();
        }

        @Override
        public void updateBackAnim(String layerName, float progress) {
            super.updateBackAnim(layerName, progress);
            Drawable backgroundFancy = AnimatingDrawableCompat.getFancyDrawable(getDrawable());
            if (mIsAnimating) {
                if (FancyDrawableCompat.isInstance(backgroundFancy)) {
                    backgroundFancy.setCallback(getDrawable().getCallback());
                    backgroundFancy.setBounds(getDrawableBounds());
                    // Progress is clamped to -1..1 before being passed on, so 1.4 becomes 1.0 and
                    // -2 becomes -1.0. When the fancy drawable does not qualify, the shown
                    // drawable stays as it was but the notification and redraw still happen.
                    FancyDrawableCompat.updateRatio(backgroundFancy, Math.min(1.0f, Math.max(-1.0f, progress)));
                    mCurrentDrawDrawable = backgroundFancy;
                }
                MamlUtils.notifyBackHome(mCurrentDrawDrawable, layerName);
                invalidate();
            }
        }

        @Override
        public void resetBackAnim() {
            // Posted to the UI thread, where the flag is cleared, the shown drawable returns to
            // the wrapped one and the icon redraws.
            UiThread.INSTANCE.post(() -> {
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

    static class FancyLayer extends Layer {

        /**
         * Drawn in place of the wrapped drawable; the constructor copies the wrapped drawable's
         * callback as it stands at that moment.
         */
        private final Drawable mFancyDrawable;

        private FancyLayer(LayerAdaptiveIconDrawable container, Drawable drawable, Drawable fancyDrawable, int animationIndex) {
            super(container, drawable, animationIndex);
            mFancyDrawable = fancyDrawable;
            mFancyDrawable.setCallback(drawable.getCallback());
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // Sized from the wrapped drawable's bounds each time the container's bounds change.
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
        boolean isAnimating() {
            // Always animating, which keeps its container on the layered path for as long as this
            // layer exists.
            return true;
        }

        @Override
        public void updateBackAnim(String layerName, float progress) {
            super.updateBackAnim(layerName, progress);
            // Progress is clamped with boundToRange, so -1.5 becomes -1; unlike AnimatingLayer, no
            // prepareBackAnim call is needed first.
            FancyDrawableCompat.updateRatio(mFancyDrawable, boundToRange(progress, -1f, 1f));
            MamlUtils.notifyBackHome(mFancyDrawable, layerName);
            invalidate();
        }

        /**
         * Clamps value into lower..upper: for the range -1..1, 0.3 stays 0.3 and 2 becomes 1.
         */
        public float boundToRange(float value, float lower, float upper) {
            return Math.max(lower, Math.min(value, upper));
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // Both the wrapped and the fancy drawable take the filter, since the fancy one is what
            // is drawn.
            super.setColorFilter(colorFilter);
            mFancyDrawable.setColorFilter(colorFilter);
        }
    }

    public static class BadgeLayer extends Layer {

        private BadgeLayer(LayerAdaptiveIconDrawable container, Drawable drawable, int animationIndex) {
            super(container, drawable, animationIndex);
        }

        @Override
        void onBoundsChange(Rect bounds, float scaleX, float scaleY) {
            super.onBoundsChange(bounds, scaleX, scaleY);
            // The badge drawable covers the full container bounds.
            getDrawable().setBounds(bounds);
        }

        @Override
        void onDraw(Canvas canvas, Path mask) {
            // The mask is ignored, so the badge can reach outside the icon shape.
            getDrawable().draw(canvas);
        }

        @Override
        public Drawable getDrawable() {
            // mutate is applied on each access; the badge drawable was passed in unmutated, unlike
            // the drawables of the other layers.
            return super.getDrawable().mutate();
        }
    }

    /**
     * Holds the constructor arguments so cloning can rebuild the whole icon; the filter is kept
     * current by the drawable's setColorFilter.
     */
    static class LayerState extends ConstantState {
        private final Drawable mBackground;
        private final Drawable mForeground;
        private final Drawable mBadge;
        private final ComponentName mComponentName;

        @Nullable
        private ColorFilter mColorFilter;

        private LayerState(Drawable background, Drawable foreground, Drawable badge, ComponentName componentName) {
            mBackground = background;
            mForeground = foreground;
            mBadge = badge;
            mComponentName = componentName;
        }

        @Override
        public Drawable newDrawable() {
            // Each child is cloned through its own constant state; a child without one comes back
            // null and that part is left out of the clone.
            Drawable background = newChildDrawable(mBackground);
            Drawable foreground = newChildDrawable(mForeground);
            Drawable badge = newChildDrawable(mBadge);
            LayerAdaptiveIconDrawable adaptiveIcon = new LayerAdaptiveIconDrawable(
                    background, foreground, badge, mComponentName);
            // Applying the saved filter also stores it in the clone's own state.
            adaptiveIcon.setColorFilter(mColorFilter);
            return adaptiveIcon;
        }

        private Drawable newChildDrawable(Drawable orig) {
            if (orig == null) {
                return null;
            }
            if (orig.getConstantState() != null) {
                return orig.getConstantState().newDrawable();
            } else {
                return null;
            }
        }

        @Override
        public int getChangingConfigurations() {
            // Reports no configuration dependencies.
            return 0;
        }

        public void setColorFilter(ColorFilter colorFilter) {
            mColorFilter = colorFilter;
        }
    }
}
