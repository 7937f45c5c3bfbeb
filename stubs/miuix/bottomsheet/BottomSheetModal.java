package miuix.bottomsheet;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import miuix.core.util.MiuiBlurUtils;

/**
 * Stand-in for the miuix bottom sheet (not served): a modal panel that slides up from the bottom
 * of the screen over a dimmed window and slides back down when dismissed. Listeners hear the
 * start and the end of both slides.
 */
public class BottomSheetModal {
    public interface OnShowStartListener {
        void onShowStart();
    }

    public interface OnShowListener {
        void onShow();
    }

    public interface OnDismissStartListener {
        void onDismissStart();
    }

    public interface OnDismissListener {
        void onDismiss();
    }

    private static final long SLIDE_MS = 300;

    private final Context mContext;
    private final boolean mFollowNightMode;
    private final Dialog mDialog;
    private final FrameLayout mPanel;
    private final BottomSheetBehavior mBehavior = new BottomSheetBehavior();
    private ValueAnimator mSlide;
    private boolean mAnimationInterruptible;
    private boolean mDismissing;
    private OnShowStartListener mOnShowStart;
    private OnShowListener mOnShow;
    private OnDismissStartListener mOnDismissStart;
    private OnDismissListener mOnDismiss;

    public BottomSheetModal(Context context) {
        this(context, true);
    }

    /** With followNightMode the panel turns dark in night mode; else it stays light. */
    public BottomSheetModal(Context context, boolean followNightMode) {
        mContext = context;
        mFollowNightMode = followNightMode;
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mPanel = new FrameLayout(context);
        mDialog.setContentView(mPanel);
        mDialog.setOnCancelListener(dialog -> dismiss());
        mDialog.setOnDismissListener(dialog -> onDismissed());
        mBehavior.setOnLayoutChanged(this::updateWindow);
        updateBackground();
        updateWindow();
    }

    private void updateBackground() {
        boolean night = mFollowNightMode && (mContext.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        float radius = 24 * mContext.getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(night ? 0xFF242424 : 0xFFFFFFFF);
        bg.setCornerRadius(radius);
        mPanel.setBackground(bg);
    }

    private void updateWindow() {
        Window window = mDialog.getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        boolean floating = mBehavior.getModeConfig() == BottomSheetBehavior.MODE_FLOATING;
        int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        if (mBehavior.isFixedHeightRatioEnabled()) {
            height = Math.round(mContext.getResources().getDisplayMetrics().heightPixels
                    * BottomSheetBehavior.FIXED_HEIGHT_RATIO);
        }
        window.setGravity(floating ? Gravity.CENTER : Gravity.BOTTOM);
        window.setLayout(floating ? ViewGroup.LayoutParams.WRAP_CONTENT : ViewGroup.LayoutParams.MATCH_PARENT, height);
    }

    public void setContentView(View view) {
        mPanel.removeAllViews();
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mPanel.addView(view);
    }

    public BottomSheetBehavior getBehavior() {
        return mBehavior;
    }

    /** The root view of the sheet's window. */
    public View getRootView() {
        Window window = mDialog.getWindow();
        return window != null ? window.getDecorView() : mPanel.getRootView();
    }

    /** Lets the window behind the sheet blur where the platform supports it. */
    public void applyBlur(boolean apply) {
        MiuiBlurUtils.setPassWindowBlurEnabled(getRootView(), apply);
    }

    /** Whether a show or dismiss may break off a slide still running. */
    public void setAnimationInterruptible(boolean interruptible) {
        mAnimationInterruptible = interruptible;
    }

    public void setCanceledOnTouchOutside(boolean cancel) {
        mDialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnShowStartListener(OnShowStartListener listener) {
        mOnShowStart = listener;
    }

    public void setOnOnShowListener(OnShowListener listener) {
        mOnShow = listener;
    }

    public void setOnDismissStartListener(OnDismissStartListener listener) {
        mOnDismissStart = listener;
    }

    public void setOnDismissListener(OnDismissListener listener) {
        mOnDismiss = listener;
    }

    public boolean isShowing() {
        return mDialog.isShowing() && !mDismissing;
    }

    public void show() {
        if (isShowing() || !mayStartSlide()) {
            return;
        }
        mDismissing = false;
        updateBackground();
        updateWindow();
        if (mOnShowStart != null) {
            mOnShowStart.onShowStart();
        }
        mDialog.show();
        mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        slide(true);
    }

    public void dismiss() {
        if (!mDialog.isShowing() || mDismissing || !mayStartSlide()) {
            return;
        }
        mDismissing = true;
        if (mOnDismissStart != null) {
            mOnDismissStart.onDismissStart();
        }
        slide(false);
    }

    private boolean mayStartSlide() {
        if (mSlide != null && mSlide.isRunning()) {
            if (!mAnimationInterruptible) {
                return false;
            }
            mSlide.removeAllListeners();
            mSlide.cancel();
        }
        return true;
    }

    /** Slides the panel in from below its own height, or out to it. */
    private void slide(boolean in) {
        float offscreen = Math.max(mPanel.getHeight(), mContext.getResources().getDisplayMetrics().heightPixels / 2f);
        float from = in ? offscreen : mPanel.getTranslationY();
        float to = in ? 0f : offscreen;
        mSlide = ValueAnimator.ofFloat(from, to);
        mSlide.setDuration(SLIDE_MS);
        mSlide.addUpdateListener(a -> mPanel.setTranslationY((float) a.getAnimatedValue()));
        mSlide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (in) {
                    if (mOnShow != null) {
                        mOnShow.onShow();
                    }
                } else {
                    mDialog.dismiss();
                }
            }
        });
        mPanel.setTranslationY(from);
        mSlide.start();
    }

    private void onDismissed() {
        mDismissing = false;
        mPanel.setTranslationY(0f);
        mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (mOnDismiss != null) {
            mOnDismiss.onDismiss();
        }
    }
}
