/*
 * A Drawable that paints the highlight behind one grid cell, switching between an activated look,
 * a hovered look and nothing as its drawable state changes. onStateChange lazily builds a per-cell
 * mutable copy of a shared template for each look and hands it to selectDrawable. selectDrawable
 * fades the old look out and the new one in with two spring animators, or snaps alphas when
 * animation is off. While a fade runs, draw paints both the current and the previous drawable.
 * setCellBounds stores the geometry; updateBounds turns it into bounds, which onBoundsChange
 * passes to both looks.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.miui.home.app.R;
import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.widget.RoundedCornerEnforcement;
import com.miui.home.isolate.wallpaper.WallpaperUtil;
import com.miui.home.model.api.IModel;

import java.lang.ref.WeakReference;

public class GridCell extends Drawable implements Drawable.Callback {

    /**
     * When get() returns null, onStateChange fetches the template from the icon cache again.
     */
    private static WeakReference<Drawable> sActivatedDrawable; // shared template, weakly held
    private static WeakReference<Drawable> sHoveredDrawable; // shared template, weakly held

    // constants
    private final static int[] HOVERED = new int[]{android.R.attr.state_drag_hovered};
    /**
     * These arrays are compared by reference in onStateChange, isHovered and isHide, so states
     * must be set with these exact instances.
     */
    private final static int[] ACTIVATED = new int[]{android.R.attr.state_activated};
    private final static int[] EMPTY_STATE = new int[]{android.R.attr.state_empty};

    // context info
    private Context mContext;

    // current status to draw
    private Drawable mCurrentDrawable;
    /**
     * Holds the drawable that was current before the last switch, so draw keeps painting it while
     * it fades out; null when the switch reselected the same drawable.
     */
    private Drawable mLastDrawable; // for animation
    private Drawable mActivatedDrawable;
    private Drawable mHoveredDrawable;

    // draw region
    private int mLeft;
    private int mTop;
    private int mRight;
    private int mBottom;

    // animate properties
    private float mScale = 1f;
    private int mTranslationX;
    private int mTranslationY;
    /**
     * Last alpha applied through setAlpha or written by either spring update listener.
     */
    private int mAlpha;
    /**
     * Kept so looks created later in onStateChange get the same radius as existing ones.
     */
    private int mCornerRadius = 0;

    // animator controls
    private boolean mAnimate; // to animate or not

    SpringAnimator mShowSpringAnimator;
    SpringAnimator mHideSpringAnimator;

    GridCell(Context context) {
        mContext = context;
        // No looks exist yet, so this only records alpha 0.
        setAlpha(0);
    }

    public static GridCell create(Context context, boolean useWidgetRadius) {
        GridCell cell = new GridCell(context);
        // Widget cells use the widget radius; icon cells scale the icon radius by
        // iconScale/defaultScale, e.g. 20 × 1.1 / 1.0 = 22 after the int cast.
        cell.setCornerRadius((int) (useWidgetRadius ?
            RoundedCornerEnforcement.computeEnforcedRadius(context) :
            RoundedCornerEnforcement.computeEnforcedIconRadius(context) * DeviceConfigs.getIconScale()/ DeviceConfigs.getDefaultScale()));
        return cell;
    }

    public void setCornerRadius(int cornerRadius) {
        // Updates looks already created; looks created later read mCornerRadius.
        mCornerRadius = cornerRadius;
        if (mActivatedDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mActivatedDrawable).setCornerRadius(cornerRadius);
        }
        if (mHoveredDrawable instanceof GradientDrawable) {
            ((GradientDrawable) mHoveredDrawable).setCornerRadius(cornerRadius);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (mCurrentDrawable != null) {
            // The previous look is drawn after the current one, so a look fading out paints over
            // the one fading in.
            mCurrentDrawable.draw(canvas);
        }
        if (mLastDrawable != null) {
            mLastDrawable.draw(canvas);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        mAlpha = alpha;
        if (mCurrentDrawable != null) {
            mCurrentDrawable.setAlpha(alpha);
        }
        if (mLastDrawable != null) {
            mLastDrawable.setAlpha(alpha);
        }
    }

    public void onWallpaperColorChanged(Context context) {
        boolean isLightWallpaper = WallpaperUtil.hasAppliedLightWallpaper();
        onWallpaperColorChanged(context, isLightWallpaper);
    }

    /**
     * A light wallpaper selects the darker colors. The activated look gets a stroke and the
     * hovered look a fill; looks that are not GradientDrawables keep their colors.
     */
    public void onWallpaperColorChanged(Context context, boolean isLightWallpaper) {
        Resources res = context.getResources();
        if (mActivatedDrawable instanceof GradientDrawable) {
            int activeColor = isLightWallpaper ?
                    res.getColor(R.color.grid_cell_activate_dark) :
                    res.getColor(com.miui.home.common.R.color.grid_cell_activate);
            int strokeSize = res.getDimensionPixelSize(R.dimen.grid_cell_activate_stroke_size);
            ((GradientDrawable) mActivatedDrawable).setStroke(strokeSize, activeColor);
        }
        if (mHoveredDrawable instanceof GradientDrawable) {
            int hoverColor = isLightWallpaper ?
                    res.getColor(R.color.grid_cell_hover_dark) :
                    res.getColor(com.miui.home.common.R.color.grid_cell_hover);
            ((GradientDrawable) mHoveredDrawable).setColor(hoverColor);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        if (mCurrentDrawable != null) {
            mCurrentDrawable.setColorFilter(colorFilter);
        }
        if (mLastDrawable != null) {
            mLastDrawable.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        // Reports transparent when no look is current or the current look is hidden.
        return mCurrentDrawable != null && mCurrentDrawable.isVisible() ? mCurrentDrawable.getOpacity() : PixelFormat.TRANSPARENT;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        // Runs when updateBounds changes the bounds, keeping both looks aligned with the scaled,
        // translated cell.
        if (mActivatedDrawable != null) {
            mActivatedDrawable.setBounds(bounds);
        }
        if (mHoveredDrawable != null) {
            mHoveredDrawable.setBounds(bounds);
        }
    }

    public void invalidateDrawable(Drawable drawable) {
        // Child looks use this as their callback, so their redraw and scheduling requests are
        // passed on as requests for this drawable to whatever hosts it.
        if (getCallback() != null) {
            getCallback().invalidateDrawable(this);
        }
    }

    public void scheduleDrawable(Drawable drawable, Runnable runnable, long delay) {
        if (getCallback() != null) {
            getCallback().scheduleDrawable(this, runnable, delay);
        }
    }

    public void unscheduleDrawable(Drawable drawable, Runnable runnable) {
        if (getCallback() != null) {
            getCallback().unscheduleDrawable(this, runnable);
        }
    }

    //---------------------------------------------------------------------------------------------

    public void setCellBounds(int left, int top, int right, int bottom) {
        // Stores the raw cell rectangle; reset then clears scale and translation and recomputes
        // bounds.
        mLeft = left;
        mTop = top;
        mRight = right;
        mBottom = bottom;
        reset();
    }

    @Override
    public int getIntrinsicWidth() {
        // Intrinsic size is the unscaled cell size, not the current bounds.
        return getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return getHeight();
    }

    public int getWidth() {
        return mRight - mLeft;
    }

    public int getHeight() {
        return mBottom - mTop;
    }

    /**
     * Drawable.setState calls onStateChange only when the new state differs by content, so
     * repeated calls with no other state in between select nothing again.
     */
    public void setActivated(boolean anim) {
        mAnimate = anim;
        setState(ACTIVATED);
    }

    public void setHovered() {
        mAnimate = true;
        setState(HOVERED);
    }

    public boolean isHovered() {
        // Reference comparison: true only when the state was set with the HOVERED array itself.
        return getState() == HOVERED;
    }

    public void setHide() {
        mAnimate = true;
        setState(EMPTY_STATE);
    }

    public boolean isHide() {
        return getState() == EMPTY_STATE;
    }

    //---------------------------------------------------------------------------------------------
    private void initAnimator() {
        // Each animator is created once, on the first animated switch. The show spring writes
        // alpha to mCurrentDrawable and the hide spring to mLastDrawable. Progress 0.5 gives (int)
        // 127.5 = 127, and the minimum visible change of 1/255 is one alpha step.
        if (mShowSpringAnimator == null) {
            mShowSpringAnimator = new SpringAnimator();
            mShowSpringAnimator
                    .setDampingResponse(0.98f, 0.35f)
                    .setUpdateListener(new SpringAnimator.UpdateListener() {
                        @Override
                        public void onAnimationUpdate(float progress) {
                            int alpha = (int) (progress * 255f);
                            mAlpha = alpha;
                            if (mCurrentDrawable != null) {
                                mCurrentDrawable.setAlpha(alpha);
                            }
                        }
                    })
                    .setMinVisibleChange(1f / 255f);
        }

        if (mHideSpringAnimator == null) {
            mHideSpringAnimator = new SpringAnimator();
            mHideSpringAnimator
                    .setDampingResponse(0.98f, 0.25f)
                    .setUpdateListener(new SpringAnimator.UpdateListener() {
                        @Override
                        public void onAnimationUpdate(float progress) {
                            int alpha = (int) (progress * 255f);
                            mAlpha = alpha;
                            if (mLastDrawable != null) {
                                mLastDrawable.setAlpha(alpha);
                            }
                        }
                    })
                    .setMinVisibleChange(1f / 255f);
        }
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Each look is created on first use and then reused, so its color and radius are set once
        // and later changed only through setCornerRadius and onWallpaperColorChanged.
        if (state == ACTIVATED) {
            if (mActivatedDrawable == null) {
                Drawable globalDrawable = sActivatedDrawable != null ? sActivatedDrawable.get() : null;
                if (globalDrawable == null) {
                    globalDrawable = IModel.Companion.getInstance().getIconCache().getDrawable(4101);
                    sActivatedDrawable = new WeakReference<>(globalDrawable);
                }

                // mutate() keeps radius and color changes on this copy from reaching the shared
                // template or other cells.
                mActivatedDrawable = globalDrawable.getConstantState().newDrawable().mutate();
                mActivatedDrawable.setBounds(getBounds());
                if (mActivatedDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) mActivatedDrawable).setCornerRadius(mCornerRadius);
                }
                // Colors the new look and recolors the other look if it already exists.
                onWallpaperColorChanged(mContext);
                // Starting invisible lets selectDrawable fade it in from zero.
                mActivatedDrawable.setAlpha(0);
                mActivatedDrawable.setCallback(this);
            }
            selectDrawable(mActivatedDrawable);
        }
        if (state == HOVERED) {
            if (mHoveredDrawable == null) {
                Drawable globalDrawable = sHoveredDrawable != null ? sHoveredDrawable.get() : null;
                if (globalDrawable == null) {
                    globalDrawable = IModel.Companion.getInstance().getIconCache().getDrawable(4102);
                    sHoveredDrawable = new WeakReference<>(globalDrawable);
                }

                mHoveredDrawable = globalDrawable.getConstantState().newDrawable().mutate();
                mHoveredDrawable.setBounds(getBounds());
                if (mHoveredDrawable instanceof GradientDrawable) {
                    ((GradientDrawable) mHoveredDrawable).setCornerRadius(mCornerRadius);
                }
                onWallpaperColorChanged(mContext);
                mHoveredDrawable.setAlpha(0);
                mHoveredDrawable.setCallback(this);
            }
            selectDrawable(mHoveredDrawable);
        }
        if (state == EMPTY_STATE) {
            selectDrawable(null);
        }
        // Always reports an appearance change to setState's caller.
        return true;
    }

    private void selectDrawable(Drawable newCurrent) {
        // Runs when the look changes, or when the same look is reselected while fully transparent,
        // so it can be faded in again.
        if (mCurrentDrawable != newCurrent || (newCurrent != null && newCurrent.getAlpha() == 0)) {
            if (mCurrentDrawable != null && mCurrentDrawable != newCurrent) {
                if (mAnimate) {
                    // animate fade out
                    initAnimator();
                    if (Application.getLauncher() != null) {
                        // Drops any pending delayed start of the hide spring on the UI thread
                        // before restarting it; this is skipped when no launcher exists.
                        UiThread.INSTANCE.remove(mHideSpringAnimator.getStartDelayRunnable());
                    }
                    mHideSpringAnimator.cancel();
                    // Fading from the current alpha lets an interrupted fade continue without a
                    // jump, e.g. alpha 128 starts at about 0.502.
                    mHideSpringAnimator.setStartEnd(mCurrentDrawable.getAlpha() * 1f / 255f, 0f);
                    mHideSpringAnimator.start();
                } else {
                    // Without animation the old look disappears at once.
                    mCurrentDrawable.setAlpha(0);
                    mCurrentDrawable.invalidateSelf();
                }
            }

            // The old look stays drawable until the next switch; clearing it when it equals the
            // new one stops draw from painting the same look twice.
            mLastDrawable = mCurrentDrawable;
            if (mLastDrawable == newCurrent) {
                mLastDrawable = null;
            }

            mCurrentDrawable = newCurrent;
            if (mCurrentDrawable != null) {
                if (mAnimate) {
                    // animate fade in
                    initAnimator();
                    if (Application.getLauncher() != null) {
                        UiThread.INSTANCE.remove(mHideSpringAnimator.getStartDelayRunnable());
                    }
                    mShowSpringAnimator.cancel();
                    // A fresh look starts at 0; a look caught mid fade-out at alpha 64 starts at
                    // about 0.251 and rises to 1.
                    mShowSpringAnimator.setStartEnd(mCurrentDrawable.getAlpha() * 1f / 255f, 1f);
                    mShowSpringAnimator.start();
                } else {
                    // Without animation the new look becomes fully opaque at once.
                    newCurrent.setAlpha(255);
                    mCurrentDrawable.invalidateSelf();
                }
            }
        }
    }

    private void updateBounds() {
        // draw bounds
        int right = mRight;
        int left = mLeft;
        float scale = mScale;
        int bottom = mBottom;
        int top = mTop;

        // Scales about the cell center and then shifts it. For the cell (0,0)-(100,80) at scale
        // 0.9: cx 50, cy 40, hw (int)90/2 = 45, hh (int)72/2 = 36, giving bounds (5,4)-(95,76).
        int cx = (right + left) / 2 + mTranslationX;
        int cy = (top + bottom) / 2 + mTranslationY;
        int hw = (int) ((right - left) * scale) / 2;
        int hh = (int) ((bottom - top) * scale) / 2;

        setBounds(cx - hw, cy - hh, cx + hw, cy + hh);
    }

    public void reset() {
        // Restores unscaled, untranslated bounds; setCellBounds relies on this to apply new
        // geometry.
        mScale = 1f;
        mTranslationX = 0;
        mTranslationY = 0;
        updateBounds();
    }

}
