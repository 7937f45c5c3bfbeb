/*
 * Animates a ShortcutMenu's appearance and dismissal by driving two animated values, a 0–1
 * fraction and a blur radius. ScaleListener maps these on every frame to the menu's bounds, its
 * first child's scale, its corner radius and the parent's blur. showWithAnim waits for the first
 * pre-draw after the menu has a measured size, then grows it from a small start rect to its
 * laid-out rect. dismissWithAnim drives the same values back through the shared mAnimConfig, whose
 * ScaleListener stays registered, and then runs the callback. The constructor needs the menu to
 * already have a ViewGroup parent, and static deltaX/deltaY, set through updateDelta, shift that
 * parent during dismissal.
 */
package com.miui.home.launcher.shortcuts;

import android.graphics.Outline;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewTreeObserver;

import com.miui.home.common.MiuiHomeLog;
import com.miui.home.common.utils.BlurUtilities;

import java.util.ArrayList;
import java.util.Collection;

import miuix.animation.Folme;
import miuix.animation.FolmeEase;
import miuix.animation.FolmeStyle;
import miuix.animation.base.AnimConfig;
import miuix.animation.controller.AnimState;
import miuix.animation.listener.TransitionListener;
import miuix.animation.listener.UpdateInfo;
import miuix.animation.property.ValueProperty;
import miuix.animation.property.ViewProperty;

public class ShortcutAnimHelper {
    private final ShortcutMenu mShortcutView;
    private final AnimConfig mAnimConfig;
    /**
     * A separate linear 200 ms config for alpha, so fading does not follow the spring used for the
     * fraction.
     */
    private final AnimConfig mAlphaConfig = new AnimConfig().setEase(FolmeEase.linear(200));
    /**
     * mFraction and mBlur are only storage written by the animation through the property setters.
     * Rendering reads the values from the update info instead.
     */
    private float mFraction;
    private float mBlur;
    private final int mDragIconToMenuGap;
    private ScaleListener mScaleListener;
    private ShortcutOutlineProvider mOutlineProvider;
    private ViewTreeObserver.OnPreDrawListener mPreDrawListener;
    /**
     * This is true from the start of dismissal until its 150 ms fade completes. ScaleListener
     * applies the static deltas only while it is set.
     */
    private boolean mIsDismissAnimation = false;

    //名为fraction的ValueProperty,与ScaleListener的onUpdate中按名称查找的fraction相对应
    //用于获取ShortcutAnimHelper的fraction
    private static final ValueProperty<ShortcutAnimHelper> sFractionProperty = new ValueProperty<ShortcutAnimHelper>("fraction") {
        @Override
        public float getValue(ShortcutAnimHelper object) {
            return object.mFraction;
        }

        @Override
        public void setValue(ShortcutAnimHelper object, float value) {
            object.mFraction = value;
        }
    };
    /**
     * Its name "blur" matches the lookup in ScaleListener.onUpdate.
     */
    private static final ValueProperty<ShortcutAnimHelper> sBlurProperty = new ValueProperty<ShortcutAnimHelper>("blur", 1.0f) {
        @Override
        public float getValue(ShortcutAnimHelper object) {
            return object.mBlur;
        }

        @Override
        public void setValue(ShortcutAnimHelper object, float value) {
            object.mBlur = value;
        }
    };

    /**
     * These are static, so they are shared by every instance. Both showWithAnim and the
     * ScaleListener constructor reset them to zero.
     */
    private static int deltaX, deltaY;

    public ShortcutAnimHelper(ShortcutMenu shortcutView, int dragIconToMenuGap) {
        // The parent is captured at construction; the cast fails if it is not a ViewGroup.
        ViewGroup parent = (ViewGroup) shortcutView.getParent();
        BlurUtilities.setMiSelfBlurEnhanceFlag(parent, 512, 512);

        // During any transition on mAnimConfig, parent layout is suppressed so a layout pass
        // cannot overwrite the bounds set each frame, and the menu draws through a hardware layer.
        // Both are restored on completion or cancellation.
        TransitionListener listener = new TransitionListener() {
            @Override
            public void onBegin(Object toTag) {
                parent.suppressLayout(true);
                shortcutView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }

            @Override
            public void onComplete(Object toTag) {
                parent.suppressLayout(false);
                shortcutView.setLayerType(View.LAYER_TYPE_NONE, null);
            }

            @Override
            public void onCancel(Object toTag) {
                parent.suppressLayout(false);
                shortcutView.setLayerType(View.LAYER_TYPE_NONE, null);
            }
        };
        // A spring ease applies to every property except blur, which follows a linear 200 ms
        // curve.
        mAnimConfig = new AnimConfig().setEase(FolmeEase.spring(0.82F, 0.33F)).setSpecial(sBlurProperty, FolmeEase.linear(200)).addListeners(listener);
        mShortcutView = shortcutView;
        mDragIconToMenuGap = dragIconToMenuGap;
    }

    public void showWithAnim(int gravity) {
        // The layout direction is read now and captured for the deferred start.
        int layoutDirection = mShortcutView.getLayoutDirection();
        //由于菜单初始时,宽度为0(因为申请onLayout重新布局了),如果直接获取宽度进行相关计算以确定动画射比例会出现结果为Infinity,所以需要在下一帧进行绘制的时候(且宽度已被重新测量确定的情况下)执行动画
        mPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The listener is one-shot; clearing the field tells dismissWithAnim there is
                // nothing pending.
                mShortcutView.getViewTreeObserver().removeOnPreDrawListener(this);
                mPreDrawListener = null;
                // With zero width the scale math would divide by zero. Returning true lets the
                // frame draw without animating.
                if (mShortcutView.getWidth() == 0) {
                    MiuiHomeLog.logE("ShortcutAnimHelper", "ShortcutMenu width is 0, it may have been detached.");
                    return true;
                }

                Folme.useAt(mShortcutView).state().setTo(ViewProperty.ALPHA, 0.0f).to(ViewProperty.ALPHA, 1.0f, mAlphaConfig);

                // The laid-out bounds become the end rect of the grow animation.
                Rect rect = new Rect(mShortcutView.getLeft(), mShortcutView.getTop(), mShortcutView.getRight(), mShortcutView.getBottom());
                mScaleListener = new ScaleListener(rect, mShortcutView, gravity, layoutDirection, mDragIconToMenuGap);
                // A new ScaleListener is added on each show, and dismissal relies on it still
                // being attached to mAnimConfig.
                mAnimConfig.addListeners(mScaleListener);
                // The animation runs the fraction from 0 to 1 while blur falls from 40 to 0.
                AnimState from = new AnimState().add(sFractionProperty, 0.0f).add(sBlurProperty, 40.0f);
                AnimState to = new AnimState().add(sFractionProperty, 1.0f).add(sBlurProperty, 0.0f);
                Folme.useValue(ShortcutAnimHelper.this).setTo(from).to(to, mAnimConfig);
                // Returning false cancels this draw pass, so the first visible frame already uses
                // the animated bounds.
                return false;
            }
        };
        mShortcutView.getViewTreeObserver().addOnPreDrawListener(mPreDrawListener);

        updateDelta(0, 0);
    }

    /**
     * This drops a pending show that has not started yet. If the menu is null, detached or without
     * a parent, the callback runs immediately and nothing animates.
     */
    public void dismissWithAnim(final Runnable taskOnComplete) {
        if (mPreDrawListener != null && mShortcutView != null) {
            mShortcutView.getViewTreeObserver().removeOnPreDrawListener(mPreDrawListener);
            mPreDrawListener = null;
        }

        if (mShortcutView == null || !mShortcutView.isAttachedToWindow() || mShortcutView.getParent() == null) {
            if (taskOnComplete != null) {
                taskOnComplete.run();
            }
            return;
        }

        AnimConfig config = new AnimConfig().setEase(FolmeEase.linear(150)).addListeners(new TransitionListener() {
            @Override
            public void onComplete(Object toTag) {
                mIsDismissAnimation = false;
            }
        });
        // The flag is set before the animations start, so the very first dismissal frame already
        // uses the deltas.
        mIsDismissAnimation = true;
        Folme.useAt(mShortcutView).state().to(ViewProperty.ALPHA, 0.0f, config);
        AnimState end = new AnimState("end").add(sFractionProperty, 0.0f).add(sBlurProperty, 40.0f);
        // A one-shot listener runs the callback when the fraction and blur transition completes.
        // It then removes itself from mAnimConfig and clears the config.
        mAnimConfig.addListeners(new TransitionListener() {
            @Override
            public void onComplete(Object toTag) {
                if (taskOnComplete != null) {
                    taskOnComplete.run();
                }
                mAnimConfig.removeListeners(this);
                mAnimConfig.clear();
            }
        });
        // The ScaleListener added in showWithAnim receives these updates, so the menu shrinks back
        // toward its start rect.
        Folme.useValue(ShortcutAnimHelper.this).to(end, mAnimConfig);
    }

    /**
     * This writes the static fields, so it affects every instance.
     */
    public static void updateDelta(int x, int y) {
        deltaX = x;
        deltaY = y;
    }


    /**
     * Example: fraction 0.25 from 100 to 200 gives 100 + 0.25 × 100 = 125.
     */
    private static float lerp(float fraction, float origin, float target) {
        return origin + fraction * (target - origin);
    }

    private class ScaleListener extends TransitionListener {
        /**
         * The start aspect ratio is fixed at 0.2; the end ratio comes from the laid-out size.
         */
        private final float mStartWidthHeightRatio;
        private float mEndWidthHeightRatio;
        private final int mEndWidth;
        private final int mEndHeight;

        private int mEndLeft, mEndTop, mEndRight, mEndBottom;
        private int mStartLeft, mStartTop, mStartRight, mStartBottom;
        private float mVerticalAlignment;
        private ShortcutMenu mShortcutView;
        private View mParent;
        private int mStartRadius, mEndRadius;
        /**
         * An empty list, passed unchanged to setMiSelfBlur on every frame.
         */
        private ArrayList<Point> mColorModes = new ArrayList<>();
        /**
         * A snapshot of the parent's bounds; deltas are applied relative to it, never
         * cumulatively.
         */
        private int mParentLeft, mParentTop, mParentRight, mParentBottom;

        public ScaleListener(Rect startRect, ShortcutMenu shortcutView, int gravity, int layoutDirection, int dragIconToMenuGap) {
            mEndLeft = startRect.left;
            mEndTop = startRect.top;
            mEndRight = startRect.right;
            mEndBottom = startRect.bottom;

            mEndWidth = shortcutView.getWidth();
            mEndHeight = shortcutView.getHeight();

            Rect src = getStartBounds(startRect, gravity, layoutDirection, dragIconToMenuGap);
            mStartLeft = src.left;
            mStartTop = src.top;
            mStartRight = src.right;
            mStartBottom = src.bottom;
            mStartWidthHeightRatio = 0.2f;

            mEndWidthHeightRatio = mEndWidth == 0 ? 0 : mEndHeight / (float) mEndWidth;

            mParent = (View) (shortcutView.getParent());
            mParentLeft = mParent.getLeft();
            mParentTop = mParent.getTop();
            mParentRight = mParent.getRight();
            mParentBottom = mParent.getBottom();

            mShortcutView = shortcutView;
            float density = shortcutView.getContext().getResources().getDisplayMetrics().density;
            // The radius grows from 4 dp to 18 dp. Example: density 3 gives 12 px to 54 px.
            mStartRadius = Math.round(4f * density);
            mEndRadius = Math.round(18f * density);
            // This resets the shared deltas, so a new menu starts unshifted.
            deltaX = deltaY = 0;
        }

        /**
         * Example: a 600×400 rect gives scaleWidth 90 and scaleHeight 18, the height being derived
         * from the width. With LEFT gravity, left stays and right becomes R − 510. With TOP
         * gravity, bottom becomes T + 18 and the whole rect moves up by the gap; otherwise it sits
         * at the bottom edge and moves down by the gap.
         */
        private Rect getStartBounds(Rect targetRect, int gravity, int layoutDirection, int dragIconToMenuGap) {
            int width = targetRect.width();
            int height = targetRect.height();

            int scaleWidth = (int) (width * 0.15f);
            int scaleHeight = (int) (scaleWidth * 0.2f);

            int left, top, right, bottom, offsetX;
            // Any horizontal gravity other than LEFT, center included, anchors the start rect to
            // the right edge.
            int absoluteGravityHorizontal = Gravity.getAbsoluteGravity(gravity, layoutDirection) & Gravity.HORIZONTAL_GRAVITY_MASK;
            mEndWidthHeightRatio = mEndWidth == 0 ? 0 : mEndHeight / (float) mEndWidth;

            // set left, right, offsetX
            if (absoluteGravityHorizontal == Gravity.LEFT) {
                left = targetRect.left;
                right = targetRect.right - (width - scaleWidth);
            } else {
                left = targetRect.left + (width - scaleWidth);
                right = targetRect.right;
            }

            // set top, bottom, that is, where the menu is vertically aligned, up or down
            int absoluteGravityVertical = Gravity.getAbsoluteGravity(gravity, layoutDirection) & Gravity.VERTICAL_GRAVITY_MASK;
            int offsetY;
            // Any vertical gravity other than TOP anchors the start rect to the bottom.
            if (absoluteGravityVertical == Gravity.TOP) {
                top = targetRect.top;
                bottom = targetRect.bottom - (height - scaleHeight);
                offsetX = 0;
                offsetY = -dragIconToMenuGap;
            } else {
                top = targetRect.top + (height - scaleHeight);
                bottom = targetRect.bottom;
                offsetX = 0;
                offsetY = dragIconToMenuGap;
            }

            // The value is stored as a float and compared with Gravity.TOP in onUpdate.
            mVerticalAlignment = absoluteGravityVertical;
            return new Rect(left + offsetX, top + offsetY, right + offsetX, bottom + offsetY);
        }

        @Override
        public void onUpdate(Object toTag, Collection<UpdateInfo> updateList) {
            UpdateInfo fractionInfo = UpdateInfo.findByName(updateList, "fraction");
            if (null != fractionInfo) {
                float fraction = fractionInfo.getFloatValue();
                // Only values below 0 are clamped; spring overshoot above 1 passes through and
                // pushes the bounds past the end rect.
                if (fraction < 0) {
                    fraction = 0;
                }

                // These local copies shadow the statics; outside dismissal the parent is put back
                // at its snapshot position.
                int deltaX = mIsDismissAnimation ? ShortcutAnimHelper.deltaX : 0;
                int deltaY = mIsDismissAnimation ? ShortcutAnimHelper.deltaY : 0;

                int left = (int) lerp(fraction, mStartLeft, mEndLeft);
                int top = (int) lerp(fraction, mStartTop, mEndTop);
                int right = (int) lerp(fraction, mStartRight, mEndRight);
                int bottom = (int) lerp(fraction, mStartBottom, mEndBottom);

                // Height comes from the interpolated ratio, not from the lerped top and bottom.
                // Example: fraction 0.5 between ratios 0.2 and 0.5 gives 0.35, so a width of 300
                // gives a height of 105, anchored at the top or the bottom.
                float widthHeightRatio = lerp(fraction, mStartWidthHeightRatio, mEndWidthHeightRatio);
                int currentWidth = right - left;
                int currentHeight = Math.round(currentWidth * widthHeightRatio);

                if (mVerticalAlignment == Gravity.TOP) {
                    bottom = top + currentHeight;
                } else {
                    top = bottom - currentHeight;
                }

                mShortcutView.setLeftTopRightBottom(left, top, right, bottom);
                mParent.setLeftTopRightBottom(mParentLeft + deltaX, mParentTop + deltaY, mParentRight + deltaX, mParentBottom + deltaY);

                // The child is scaled by its width share around its top-left corner. Example: 300
                // of an end width of 600 gives a scale of 0.5.
                float scale = currentWidth / (float) mEndWidth;
                View child = mShortcutView.getChildAt(0);
                child.setPivotX(0.0f);
                child.setPivotY(0.0f);
                child.setScaleX(scale);
                child.setScaleY(scale);
                // Blur is applied to the parent only when it is supported and this update carries
                // a blur value.
                if (BlurUtilities.isBlurSupported()) {
                    UpdateInfo blurInfo = UpdateInfo.findByName(updateList, "blur");
                    if (null != blurInfo) {
                        float blur = blurInfo.getFloatValue();
                        BlurUtilities.setMiSelfBlur((View) (mShortcutView.getParent()), (int) blur, mColorModes);
                    }
                }

                // The outline provider is installed lazily on the first update.
                if (mOutlineProvider == null) {
                    mOutlineProvider = new ShortcutOutlineProvider();
                    mShortcutView.setOutlineProvider(mOutlineProvider);
                }
                // Example: fraction 0.5 between 12 and 54 px gives 33.
                int cornerRadius = (int) (mStartRadius + (mEndRadius - mStartRadius) * fraction);
                mOutlineProvider.setRadius(cornerRadius);
            }
        }
    }

    /**
     * Rounds the view's full bounds with the radius last passed to setRadius.
     */
    static final class ShortcutOutlineProvider extends ViewOutlineProvider {
        int radius;

        @Override
        public void getOutline(View view, Outline outline) {
            outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
        }

        public void setRadius(int radius) {
            this.radius = radius;
        }
    }
}
