/*
 * Wraps a widget inside a LauncherAppWidgetHostViewContainer, sizes it from the item's grid span
 * and turns taps into click callbacks. A GestureDetector fed from dispatchTouchEvent plays the
 * click sound on tap-up and, on a confirmed single tap, records analytics for tracked MIUI widgets
 * and calls the listener, which is the last added child implementing
 * OnWidgetContainerClickListener. While the launcher is editing, both the sound and the callback
 * are skipped and touches are intercepted from the children. The setupLayoutParams attribute, true
 * by default, enables both span-based measuring and the MIUI top padding.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.maml.Theme;
import com.miui.home.launcher.maml.ThemeSupport;
import com.miui.home.launcher.widget.LauncherAppWidgetHostViewContainer;
import com.miui.home.model.api.ItemInfo;
import com.miui.launcher.sosc.interfaces.SoscingView;
import com.miui.launcher.sosc.module.SoscEvent;

public class LauncherWidgetContainerView extends FrameLayout implements SoscingView {

    private final boolean DEBUG_ALIGNMENT = false;

    private final boolean mSetupLayoutParams;
    private boolean mIsMIUIWidget = false;
    private int mPaddingTop;
    private GestureDetector mGestureDetector;
    private OnWidgetContainerClickListener mClickListener;

    public LauncherWidgetContainerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LauncherWidgetContainerView(Context context, AttributeSet attrs,
                                       int defStyle) {
        super(context, attrs, defStyle);

        // The detector is bound to a main-looper handler so that the delayed single-tap
        // confirmation is posted to the main thread.
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent ev) {
                BaseLauncher launcher = Application.getLauncher();
                if (mClickListener != null && !(launcher != null && launcher.isInEditing())) {
                    playSoundEffect(SoundEffectConstants.CLICK);
                }
                return super.onSingleTapUp(ev);
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent ev) {
                // Assumes the parent is a View whose tag is an ItemInfo; any other tag makes this
                // cast throw.
                ItemInfo itemInfo = (ItemInfo) ((View) getParent()).getTag();
                if (itemInfo instanceof MIUIWidgetBasicInfo) {
                    MIUIWidgetBasicInfo miuiWidgetInfo = (MIUIWidgetBasicInfo) itemInfo;
                    if (miuiWidgetInfo.isMIUIWidget && miuiWidgetInfo.isNeedTrack) {
                        AnalyticalDataCollector.trackClickMiuiWidget(getContext(), miuiWidgetInfo);
                    }
                }
                BaseLauncher launcher = Application.getLauncher();
                if (mClickListener != null && !(launcher != null && launcher.isInEditing())) {
                    mClickListener.onWidgetContainerClick();
                }

                return super.onSingleTapConfirmed(ev);
            }
        }, new Handler(Looper.getMainLooper()));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LauncherWidgetContainerView);
        mSetupLayoutParams = a.getBoolean(R.styleable.LauncherWidgetContainerView_setupLayoutParams, true);
        a.recycle();

        setPadding();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // A later listener child replaces an earlier one, and removing that child does not clear
        // the reference.
        if (child instanceof OnWidgetContainerClickListener) {
            mClickListener = (OnWidgetContainerClickListener) child;
        }
    }

    /**
     * Throws unless the parent is a LauncherAppWidgetHostViewContainer. A theme title style of 2
     * forces non-MIUI sizing, and only the width is clamped to the available size: a spec width of
     * 1000 with 900 available measures at 900 while the height stays as specified.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (!mSetupLayoutParams) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        ViewParent lp = getParent();
        if (!(lp instanceof LauncherAppWidgetHostViewContainer)) {
            throw new RuntimeException("parent must be LauncherAppWidgetHostViewContainer:" + getParent());
        }

        ItemInfo info = (ItemInfo) ((View) lp).getTag();
        boolean isMIUIWidget = info instanceof MIUIWidgetBasicInfo ? ((MIUIWidgetBasicInfo) info).isMIUIWidget : false;
        Theme t = getTheme();
        if (t != null && t.getTitleStyle() == 2) {
            isMIUIWidget = false;
        }

        long sizeSpec = DeviceConfigs.getMiuiWidgetSizeSpec(info.spanX, info.spanY, isMIUIWidget);
        // The size spec packs width into the high 32 bits and height into the low 32 bits.
        int width = (int) (sizeSpec >> 32);
        int height = (int) sizeSpec;

        int maxWidthSize = MeasureSpec.getSize(widthMeasureSpec);
        // A size of 0, as an unspecified spec gives, skips the clamp.
        if (maxWidthSize > 0 && width >= maxWidthSize) width = maxWidthSize;

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees every event before normal dispatch, so taps register even when a child
        // consumes them.
        mGestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        BaseLauncher launcher = Application.getLauncher();
        // Editing mode steals the gesture from the child widget.
        return (launcher != null && launcher.isInEditing()) || super.onInterceptTouchEvent(ev);
    }

    private Theme getTheme() {
        if (getParent() instanceof ThemeSupport) {
            return ((ThemeSupport) getParent()).getTheme();
        }
        return null;
    }

    @Override
    public void onSoscEvent(SoscEvent oldEvent, SoscEvent newEvent) {
        // Re-measures on any SOSC event so the size spec is computed again.
        requestLayout();
    }

    @Override
    public boolean onInterceptSoscEvent(SoscEvent event, SoscEvent superEvent) {
        return false;
    }

    public void updateSizeOnIconSizeChanged() {
        setPadding();
    }

    /**
     * mPaddingTop is always recomputed, but it is applied only when setupLayoutParams is true.
     */
    private void setPadding() {
        mPaddingTop = getWidgetPaddingTop();
        if (mSetupLayoutParams) {
            setPadding(0, mPaddingTop, 0, 0);
        }
    }

    /**
     * This flag drives only the padding; onMeasure takes isMIUIWidget from the parent's tag
     * instead.
     */
    public void setIsMIUIWidget(boolean isMIUIWidget) {
        mIsMIUIWidget = isMIUIWidget;
        setPadding();
    }

    private int getWidgetPaddingTop() {
        return mIsMIUIWidget ? DeviceConfigs.getMiuiWidgetPaddingTop() : 0;
    }


    public interface OnWidgetContainerClickListener {

        void onWidgetContainerClick();
    }
}
