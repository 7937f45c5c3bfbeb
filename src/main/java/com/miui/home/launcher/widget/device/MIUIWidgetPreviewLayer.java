/*
 * Full-size overlay that shows a widget preview bitmap over a blurred backdrop while a widget is
 * being edited. There are two blur paths. Where three-layer blur is supported, the layer itself is
 * blurred and launcher content is faded out. Otherwise a blurred copy of the wallpaper is built
 * off the main thread, cached through a soft reference, and shown in the background image. attach
 * expects the layer to already have a parent and shows it with or without an alpha animation.
 * detach hides it, and the final cleanup removes the layer from its parent.
 */
package com.miui.home.launcher.widget.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.systemui.shared.recents.utilities.Graphics;
import com.miui.home.app.R;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.BaseLauncher;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.wallpaper.WallpaperManagerCompat;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.lang.ref.SoftReference;
import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;

public class MIUIWidgetPreviewLayer extends FrameLayout {
    private static final String TAG = "MIUIWidgetPreviewLayer";
    /**
     * Soft reference lets the blurred wallpaper be reclaimed under memory pressure; get() may
     * return null, and each reader checks for that and for a recycled bitmap.
     */
    private SoftReference<Bitmap> mBlurWallpaper;
    private ImageView mBackground;
    private ImageView mPreview;
    /**
     * Reused by the posted runnable in updatePreviewPosition to hold this layer's on-screen
     * bounds.
     */
    private Rect mTempRect;

    public MIUIWidgetPreviewLayer(Context context) {
        this(context, null);
    }

    public MIUIWidgetPreviewLayer(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public MIUIWidgetPreviewLayer(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        this.mTempRect = new Rect();
        this.mBlurWallpaper = new SoftReference<>(null);

        // Background fills the whole layer with center-crop scaling; it only receives content on
        // the wallpaper-blur path.
        mBackground = new ImageView(context);
        mBackground.setScaleType(ImageView.ScaleType.CENTER_CROP);
        FrameLayout.LayoutParams backgroundLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(mBackground, backgroundLayoutParams);

        // The preview starts as wrap-content; drawPreview sets its exact size from the bitmap.
        mPreview = new ImageView(context);
        FrameLayout.LayoutParams previewLayoutParams = new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        addView(mPreview, previewLayoutParams);
    }

    /**
     * The cache is rebuilt only on the non-three-layer path, and only when the bitmap was
     * reclaimed or recycled, or when force is true. The blur runs on a parallel executor and
     * replaces mBlurWallpaper from that thread. The result may be null if no wallpaper is
     * available, and it appears on screen only on the next applyWallpaperBlur.
     */
    public void prepareWallpaper(Boolean force) {
        if (!BlurUtilities.isThreeLayerBlurSupported()) {
            Bitmap blurBitmap = mBlurWallpaper.get();
            if (blurBitmap == null || blurBitmap.isRecycled() || force) {
                Log.i(TAG, "need recreate blur wallpaper");
                AsyncTaskExecutorHelper.execParallel(() -> {
                    Bitmap bitmap = createNewBlurFromWallpaper();
                    mBlurWallpaper = new SoftReference<>(bitmap);
                });
            }
        }
    }

    private Bitmap createNewBlurFromWallpaper() {
        Bitmap bitmap = WallpaperManagerCompat.getInstance(getContext()).getCurrentWallpaper();
        if (bitmap == null) {
            Log.e(TAG, "wallpaper is null");
            return null;
        }
        // Blur radius 100 matches the radius used by the other blur paths in this class.
        return Graphics.fastBlur(getContext(), bitmap, 100);
    }

    public void drawPreview(Bitmap bitmap) {
        // A null bitmap clears the image but leaves the preview's previous layout size in place.
        if (bitmap != null) {
            ViewGroup.LayoutParams previewLayoutParams = mPreview.getLayoutParams();
            previewLayoutParams.width = bitmap.getWidth();
            previewLayoutParams.height = bitmap.getHeight();
            mPreview.setLayoutParams(previewLayoutParams);
        }
        mPreview.setImageBitmap(bitmap);
    }

    public void setPreviewCorner(final float radius) {
        // A radius of zero or less turns clipping off. Otherwise the outline is recomputed from
        // the view's current size, so the rounded corners follow later size changes.
        if (radius <= 0.0f) {
            mPreview.setClipToOutline(false);
            mPreview.setOutlineProvider(null);
            return;
        }
        mPreview.setClipToOutline(true);
        mPreview.setOutlineProvider(new ViewOutlineProvider() {
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
    }

    public void updatePreviewPosition(Rect rect) {
        // Posted so that it runs after layout, when getWidth and the global visible rect hold real
        // values.
        post(() -> {
            getGlobalVisibleRect(mTempRect);
            if (Utilities.isRtl(MIUIWidgetPreviewLayer.this.getResources())) {
                // In RTL, the wrap-content preview starts against the right edge, so it is shifted
                // by rect.right minus the layer width. For example, width 1000 and rect 600..800
                // give -200, which puts the preview's right edge at 800.
                mPreview.setTranslationX((float) ((rect.left - getWidth()) + rect.width()));
            } else {
                // In LTR, the offset is taken relative to the layer's own on-screen left edge, so
                // rect is in screen coordinates.
                mPreview.setTranslationX((float) (rect.left - mTempRect.left));
            }
            mPreview.setTranslationY((float) (rect.top - mTempRect.top));
        });
    }

    public void detach(boolean isShowAnim) {
        Log.i(TAG, "detach blur. isShowAnim = " + isShowAnim);
        hidePreview(isShowAnim);
    }

    public void attach(boolean isShowAnim) {
        Log.i(TAG, "attach blur. isShowAnim = " + isShowAnim);
        // Starts the asynchronous blur rebuild if needed. The layer is shown only when it already
        // has a parent, so it must be added to a view first.
        prepareWallpaper(false);
        if (getParent() != null) {
            showPreview(isShowAnim);
        }
    }

    private void showPreview(boolean isShowAnim) {
        // Cancels any running alpha animation, such as an unfinished hide, and restarts from fully
        // transparent so both paths fade or jump in from 0.
        Folme.use(this).cancel();
        setAlpha(0f);
        if (isShowAnim) {
            performAnimAndBlur(true);
        } else {
            setBlur();
            if (BlurUtilities.isThreeLayerBlurSupported()) {
                Log.i(TAG, "showPreview: setLauncherContentAlpha = 0");
                setLauncherContentAlpha(0.0F);
            }
            setAlpha(1f);
        }
    }

    private void hidePreview(boolean isShowAnim) {
        if (isShowAnim) {
            performAnimAndBlur(false);
        } else {
            clearBlurAndView();
        }
    }

    /**
     * Animates this layer's alpha to 1 to show it or to 0 to hide it. Blur is applied as the show
     * begins. Launcher content fades inversely to the layer: layer alpha 0.3 gives content alpha
     * 0.7. A completed hide removes the layer, and a cancelled run restores content alpha to 1.
     */
    private void performAnimAndBlur(final boolean isShow) {
        TransitionListener transitionListener = new TransitionListener() {
            public void onBegin(Object toTag) {
                super.onBegin(toTag);
                if (isShow) {
                    setBlur();
                }
            }

            public void onUpdate(Object toTag, Collection<UpdateInfo> collection) {
                super.onUpdate(toTag, collection);
                UpdateInfo updateInfo = UpdateInfo.findBy(collection, ViewProperty.ALPHA);
                if (updateInfo == null) {
                    Log.e(TAG, "setBlur: updateInfo is null");
                } else if (isShow && BlurUtilities.isThreeLayerBlurSupported()) {
                    // Launcher content is faded only while showing; during a hide it stays as it
                    // is until onComplete sets it back to 1.
                    setLauncherContentAlpha(1.0f - updateInfo.getFloatValue());
                }
            }

            public void onComplete(Object toTag) {
                super.onComplete(toTag);
                Folme.clean(this);
                if (BlurUtilities.isThreeLayerBlurSupported()) {
                    if (isShow) {
                        Log.i(MIUIWidgetPreviewLayer.TAG, "onComplete: setLauncherContentAlpha = 0");
                        setLauncherContentAlpha(0.0F);
                    } else {
                        Log.i(MIUIWidgetPreviewLayer.TAG, "onComplete: setLauncherContentAlpha = 1");
                        setLauncherContentAlpha(1.0F);
                    }
                }
                if (!isShow) {
                    clearBlurAndView();
                }
            }

            public void onCancel(Object toTag) {
                super.onCancel(toTag);
                if (BlurUtilities.isThreeLayerBlurSupported()) {
                    Log.i(MIUIWidgetPreviewLayer.TAG, "onCancel: setLauncherContentAlpha = 1");
                    setLauncherContentAlpha(1.0F);
                }
            }
        };
        // The state tag "preview" names the target alpha, 1 or 0, that Folme animates towards with
        // the listener above attached.
        Folme.use(this).state().setup("preview").add(ViewProperty.ALPHA, isShow ? 1 : 0)
                .to("preview", new AnimConfig[]{new AnimConfig().setEase(EaseManager.getStyle(-2, 0.95f, 0.35f)).addListeners(transitionListener)});
    }

    /**
     * Launcher content alpha can only be changed while a launcher exists; otherwise the call just
     * logs.
     */
    private void setLauncherContentAlpha(float alpha) {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.e(TAG, "setBlur: launcher is null");
        } else {
            launcher.widgetPreviewLayerHideOrShowLauncher(alpha);
        }
    }

    private void setBlur() {
        if (BlurUtilities.isThreeLayerBlurSupported()) {
            applyThreeLayerBlur();
        } else {
            applyWallpaperBlur();
        }
    }

    /**
     * Marks the launcher's background blur view as running a widget preview and blurs this layer
     * with radius 100; without a launcher, nothing is applied.
     */
    private void applyThreeLayerBlur() {
        BaseLauncher launcher = Application.getLauncher();
        if (launcher == null) {
            Log.e(TAG, "setBlur: launcher is null");
        } else {
            launcher.getBackgroundBlurView().setWidgetPreviewRunning(true);
            BlurUtilities.setViewBlur(this, 1);
            BlurUtilities.setBlurRadius(this, 100);
        }
    }

    /**
     * Uses the cached blurred wallpaper when it is available. Otherwise it shows the raw wallpaper
     * with a self-blur of 100 and forces a rebuild of the cache for next time. If there is no
     * wallpaper at all, it falls back to a solid edit-mode color.
     */
    private void applyWallpaperBlur() {
        Bitmap bitmap = mBlurWallpaper.get();
        if (bitmap == null || bitmap.isRecycled()) {
            Log.d(TAG, "setBlur: BlurWallpaper is null");
            Bitmap wallpaperBitmap = WallpaperManagerCompat.getInstance(getContext()).getCurrentWallpaper();
            if (wallpaperBitmap == null) {
                Log.e(TAG, "wallpaper is null");
                mBackground.setImageDrawable(AppCompatResources.getDrawable(getContext(), R.color.miui_widget_edit_mode_background_color));
                return;
            }
            mBackground.setImageBitmap(wallpaperBitmap);
            prepareWallpaper(true);
            BlurUtilities.setMiSelfBlur(mBackground, 100, null);
            return;
        }
        mBackground.setImageBitmap(bitmap);
    }

    /**
     * Cleanup needs both a parent and a launcher; if either is missing, it only logs and the layer
     * stays attached.
     */
    private void clearBlurAndView() {
        Log.i(TAG, "hidePreview: detach blur.");
        BaseLauncher launcher = Application.getLauncher();
        if (getParent() == null || launcher == null) {
            Log.e(TAG, "parent is " + getParent() + " or launcher is " + launcher);
            return;
        }
        // The three-layer path undoes everything applyThreeLayerBlur and the fade changed: the
        // view blur, launcher content alpha and the preview-running flag.
        if (BlurUtilities.isThreeLayerBlurSupported()) {
            BlurUtilities.clearAllBlur(this);
            Log.i(TAG, "clearBlurAndView: setLauncherContentAlpha = 1");
            setLauncherContentAlpha(1.0f);
            launcher.getBackgroundBlurView().setWidgetPreviewRunning(false);
        } else {
            mBackground.setBackground(null);
        }
        ((ViewGroup) getParent()).removeView(this);
    }
}
