/*
 * Drives the small-window target's visuals and drop action: an icon, a hold text and a content
 * panel whose background color marks idle or chosen. initDropTarget records whether small windows
 * are allowed and hides the text. onShow restores the idle look, and onHover highlights the panel,
 * shows the text and moves the icon by a configured offset. A drop asks the RecentsTopWindowCrop
 * from setRecentsTopWindowCrop to start a small window.
 */
package com.miui.home.recents.views;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.launcher.util.SmallWindowConfig;

public class RecentsTopWindowDropTargetSmallWindow extends FrameLayout implements RecentsTopWindowDropTargetInterface {
    /**
     * Idle panel color; the chosen color replaces it during hover.
     */
    private final int ITEM_BG_INITIAL_COLOR = Color.parseColor("#26B2B2B2");
    private final int SMALL_BG_IS_CHOSEN_COLOR = Color.parseColor("#80B2B2B2");
    /**
     * Built from the runtime class name, so a subclass logs under its own name.
     */
    protected final String TAG = ("RecentsTopWindowCrop_" + getClass().getSimpleName());
    protected Interpolator mDecelerateInterpolator = new DecelerateInterpolator(1.5f);
    protected boolean mIsSupportMiniSmallWindow = false;
    private RecentsTopWindowCrop mRecentsTopWindowCrop = null;
    private ViewGroup mSmallwindowContent;
    /**
     * Icon offset in px while hovered, also the span that scales icon animation time; it stays 0
     * until updateDropTargetConfiguration runs.
     */
    private int mSmallwindowContentTransY;
    private TextView mSmallwindowHoldText;
    private View mSmallwindowIcon;

    public RecentsTopWindowDropTargetSmallWindow(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public RecentsTopWindowDropTargetSmallWindow(Context context, AttributeSet attributeSet, int defStyleAttr) {
        this(context, attributeSet, defStyleAttr, 0);
    }

    public RecentsTopWindowDropTargetSmallWindow(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
    }

    public void setRecentsTopWindowCrop(RecentsTopWindowCrop recentsTopWindowCrop) {
        this.mRecentsTopWindowCrop = recentsTopWindowCrop;
    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        this.mSmallwindowIcon = findViewById(R.id.smallwindow_icon);
        this.mSmallwindowHoldText = (TextView) findViewById(R.id.recents_smallwindow_hold_text);
        this.mSmallwindowContent = (ViewGroup) findViewById(R.id.smallwindow_content);
    }

    public void onShow(boolean isAnim) {
        initViewDisplayInDrag(isAnim);
    }

    public void onHover(float hoverDistanceScale, float cropScale) {
        Log.d(this.TAG, "onHover");
        // Reset first, then override: the later calls replace the idle animations the reset
        // started.
        initViewDisplayInDrag(false);
        if (this.mIsSupportMiniSmallWindow) {
            setViewAlpha(this.mSmallwindowHoldText, 1.0f);
            setViewTranslation(this.mSmallwindowIcon, this.mSmallwindowContentTransY, true);
            setViewBgColor(this.mSmallwindowContent, this.SMALL_BG_IS_CHOSEN_COLOR);
        }
    }

    public void onNear(float nearDistanceScale, float cropScale) {
    }

    public void onDrop(RectF rectF, ActivityManager.RunningTaskInfo runningTaskInfo) {
        RecentsTopWindowCrop recentsTopWindowCrop = this.mRecentsTopWindowCrop;
        // With no back-reference set, a drop does nothing.
        if (recentsTopWindowCrop != null) {
            recentsTopWindowCrop.startSmallWindow(rectF, runningTaskInfo);
        }
    }

    public void updateDropTargetConfiguration() {
        this.mSmallwindowIcon.setBackground(getResources().getDrawable(R.drawable.smallwindow_icon));
        this.mSmallwindowHoldText.setTextColor(getResources().getColor(R.color.smallwindow_text_color));
        this.mSmallwindowHoldText.setText(getResources().getString(R.string.recents_smallwindow_text));
        this.mSmallwindowContentTransY = getResources().getDimensionPixelSize(R.dimen.worldcirculate_smallwindow_crop_content_trans_y);
    }

    public void resetDropTarget() {
        Log.d(this.TAG, "resetDropTarget");
        // Only the hold text's animation is cancelled; icon and panel animations are left running.
        this.mSmallwindowHoldText.animate().cancel();
    }

    public void initDropTarget(boolean isSupportMiniSmallWindow, boolean isSupportWorldcirculate) {
        Log.d(this.TAG, "initSmallWindowCrop");
        this.mIsSupportMiniSmallWindow = SmallWindowConfig.isSupportSmallWindow() && isSupportMiniSmallWindow;
        this.mSmallwindowHoldText.setAlpha(0.0f);
    }

    public void setViewAlpha(View view, float alpha) {
        setViewAlpha(view, alpha, 0);
    }

    public void setViewAlpha(View view, float alpha, long delay) {
        // Already at the target: stop any running fade and set the value directly.
        if (view.getAlpha() == alpha) {
            view.animate().cancel();
            view.setAlpha(alpha);
            return;
        }
        // 250 ms per full unit of alpha: 0 to 1 takes 250 ms, 0.3 to 1 takes 175 ms.
        long duration = (long) (Math.abs(alpha - view.getAlpha()) * 250.0f);
        view.animate().alpha(alpha).setDuration(duration).setStartDelay(delay).setInterpolator(this.mDecelerateInterpolator).start();
    }

    private void initViewDisplayInDrag(boolean isAnim) {
        // Content dims to 0.3 when the platform supports small windows but this drag does not
        // allow one; without platform support its alpha is left as it is.
        if (SmallWindowConfig.isSupportSmallWindow()) {
            if (!this.mIsSupportMiniSmallWindow) {
                setViewAlpha(this.mSmallwindowContent, 0.3f);
            } else {
                setViewAlpha(this.mSmallwindowContent, 1.0f);
            }
        }
        setViewBgColor(this.mSmallwindowContent, this.ITEM_BG_INITIAL_COLOR);
        // Animation is inverted from isAnim: an animated show snaps the icon to 0, while a
        // non-animated one, as from onHover, slides it there.
        setViewTranslation(this.mSmallwindowIcon, 0.0f, true ^ isAnim);
        setViewAlpha(this.mSmallwindowHoldText, 0.0f);
    }

    private void setViewTranslation(View view, float endTransY, boolean isAnim) {
        if (isAnim) {
            // The span is the hover offset, so a full slide between 0 and that offset takes 250
            // ms.
            setViewTranslationWithAnim(view, 0.0f, endTransY, 0.0f, this.mSmallwindowContentTransY, this.mDecelerateInterpolator);
        } else {
            setViewTranslationNoAnim(view, 0.0f, endTransY);
        }
    }

    /**
     * Requires a GradientDrawable background; any other background makes the cast throw
     * ClassCastException.
     */
    private void setViewBgColor(View view, int color) {
        ((GradientDrawable) view.getBackground()).setColor(color);
    }
}
