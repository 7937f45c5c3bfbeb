/*
 * Search bar header for the laptop all-apps screen, with a cancel button that slides in and out.
 * After inflation, the bar's top margin is placed between the status bar and the top of the app
 * grid, and this is recomputed on every device profile change. showCancelView and hideCancelView
 * both run one shared ObjectAnimator from 0 to 1. The direction comes from mAnimateToVisible,
 * which is set before the animator starts. Each progress step moves the cancel button and changes
 * the input layout's end margin, and the animator callbacks switch the button between VISIBLE and
 * GONE.
 */
package com.miui.home.launcher.laptop.search;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.miui.home.R;
import com.miui.home.launcher.ExtendedEditText;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.OnDeviceProfileChangeListener;
import com.miui.home.common.utils.WallpaperUtils;
import com.miui.home.launcher.grid.GridConfig;
import com.miui.home.launcher.grid.GridController;
import com.miui.home.launcher.grid.SystemPropertiesProvider;

import miuix.animation.Folme;
import miuix.animation.base.AnimConfig;
import miuix.animation.property.ViewProperty;
import miuix.animation.utils.EaseManager;
import miuix.internal.util.ViewUtils;

public class LaptopSearchBar extends RelativeLayout implements OnDeviceProfileChangeListener, Animator.AnimatorListener{

    private Launcher mLauncher;

    private View mSearchBarLayout;
    private ImageView mIcon;
    private ExtendedEditText mInput;
    private ImageView mClear;

    private View mCancelView;

    /**
     * Last value set by the animator, always in 0..1 whatever the direction.
     */
    private float mAnimationProgress;
    /**
     * Read on every progress step and by the animator callbacks: true maps progress 0→1 to showing
     * the button, false maps it to hiding it.
     */
    private boolean mAnimateToVisible;
    /**
     * Created lazily and then reused for every show and hide.
     */
    private ObjectAnimator mTranslationAnimation;

    public LaptopSearchBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // The constructor registers this view with the launcher, so onDeviceProfileChanged can
        // re-place the bar whenever the grid changes.
        mLauncher = Launcher.getLauncher(this);
        mLauncher.addOnDeviceProfileChangeListener(this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSearchBarLayout = findViewById(R.id.search_bar_drawer_layout);
        mIcon = findViewById(R.id.search_bar_input_icon);
        mInput = findViewById(R.id.search_bar_input);
        mClear = findViewById(R.id.search_bar_input_clear);
        mCancelView = findViewById(R.id.btn_cancel);
        changeViewLayout();
    }

    private void changeViewLayout() {

        GridConfig config = GridController.getInstance().getActiveGridConfigLaptopAllApps();
        // Nothing is adjusted when there is no active laptop grid config or the layout params
        // carry no margins.
        if (config != null && getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            int statusBarHeight = SystemPropertiesProvider.getInstance().getStatusBarHeight();

            int searchBarHeight = getResources().getDimensionPixelOffset(R.dimen.laptop_search_bar_height)
                    + 2 * getResources().getDimensionPixelOffset(R.dimen.laptop_search_bar_padding_vertical);
            // Center the search bar between the status bar and the top of the app grid
            int margin = statusBarHeight + (config.getTop() - statusBarHeight - searchBarHeight) / 2;
            ((ViewGroup.MarginLayoutParams)getLayoutParams()).topMargin = margin;
        }
    }

    public void updatePivot() {
        // Centre of the area left after the top and left padding. For example, width 400 and
        // paddingLeft 40 give tx = 40 + 360 / 2 = 220.
        float ty = getPaddingTop() + (getHeight() - getPaddingTop()) / 2f;
        float tx = getPaddingLeft() + (getWidth() - getPaddingLeft()) / 2f;
        setPivotY(ty);
        setPivotX(tx);
    }

    public void showCancelView() {
        // The flag is set before the animator is fetched, because fetching it cancels any run in
        // progress, and the cancel callback must already see the new direction.
        mAnimateToVisible = true;
        mTranslationAnimation = getTranslationAnimation();
        mTranslationAnimation.start();
        AnimConfig config = new AnimConfig().setEase(6, 300f);
        Folme.useAt(mCancelView).state().setConfig(config).to(ViewProperty.ALPHA, 1f);
    }

    public void hideCancelView() {
        mAnimateToVisible = false;
        mTranslationAnimation = getTranslationAnimation();
        mTranslationAnimation.start();
        AnimConfig config = new AnimConfig().setEase(15, 80f);
        Folme.useAt(mCancelView).state().setConfig(config).to(ViewProperty.ALPHA, 0f);
    }

    @Override
    public void onDeviceProfileChanged() {
        changeViewLayout();
    }

    public float getAnimationProgress() {
        return mAnimationProgress;
    }

    @Keep
    public void setAnimationProgress(final float progress) {
        mAnimationProgress = progress;
        notifyAnimationUpdate(mAnimateToVisible, progress);
    }

    private void notifyAnimationUpdate(final boolean visible, final float progress) {
        // p1 is how far the button is shown. For example, showing at progress 0.25 gives p1 0.25
        // and p2 0.75, so in LTR the button sits 0.75 of its width off to the right. In RTL, p2 =
        // −0.75 moves it to the left instead.
        float p1 = visible ? progress : 1f - progress;
        float p2 = 1f - p1;
        if(ViewUtils.isLayoutRtl(mCancelView)) {
            p2 = p1 - 1f;
        }
        int width = mCancelView.getWidth();
        // Before the first layout the button's width is still 0, so the dimension resource stands
        // in for it.
        if(width == 0) {
            width = getResources().getDimensionPixelSize(R.dimen.laptop_search_bar_cancel_width);
        }
        mCancelView.setTranslationX(width * p2);

        // The input layout's end margin grows with p1, which gives the cancel button room to slide
        // into.
        if(mSearchBarLayout.getLayoutParams() instanceof MarginLayoutParams) {
            ((MarginLayoutParams)mSearchBarLayout.getLayoutParams()).setMarginEnd((int)(width * p1));
        }
        mSearchBarLayout.requestLayout();
    }

    protected ObjectAnimator getTranslationAnimation() {
        // Cancelling the animator fires onAnimationCancel with the new mAnimateToVisible. The same
        // animator is then returned, so the new run restarts it from 0.
        if (mTranslationAnimation != null) {
            mTranslationAnimation.cancel();
            return mTranslationAnimation;
        }
        // This builds the animator only once. It runs 400 ms with this view as its listener.
        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "AnimationProgress", 0f, 1f);
        animator.addListener(this);
        animator.setDuration(400);
        animator.setInterpolator(obtainInterpolator());
        return animator;
    }
    public TimeInterpolator obtainInterpolator() {
        EaseManager.InterpolateEaseStyle interpolateEaseStyle = new EaseManager.InterpolateEaseStyle(0);
        interpolateEaseStyle.setFactors(new double[]{0.98f, 0.75});
        return EaseManager.getInterpolator(interpolateEaseStyle);
    }

    /**
     * The button becomes VISIBLE when a show starts, and GONE when a hide ends, so it stays in
     * view for the whole slide.
     */
    public void onAnimationStart(Animator animator) {
        if (mCancelView != null && mAnimateToVisible) {
            mCancelView.setVisibility(View.VISIBLE);
        }
    }

    public void onAnimationEnd(Animator animator) {
        if (mCancelView != null && !mAnimateToVisible) {
            mCancelView.setVisibility(View.GONE);
        }
    }

    /**
     * A cancelled run leaves the button in the state of the current direction.
     */
    public void onAnimationCancel(Animator animator) {
        if (mCancelView != null) {
            mCancelView.setVisibility(mAnimateToVisible ? View.VISIBLE : View.GONE);
        }
    }

    public void onAnimationRepeat(Animator animator) {

    }

    /**
     * The background drawable is chosen from whether a light wallpaper is applied. Other parts of
     * the bar are not touched.
     */
    public void onWallpaperColorChanged() {
        boolean hasAppliedLightWallpaper = WallpaperUtils.hasAppliedLightWallpaper();
        if (hasAppliedLightWallpaper) {
            mSearchBarLayout.setBackground(ContextCompat.getDrawable(mLauncher, R.drawable.laptop_search_bar_bg_light));
        } else {
            mSearchBarLayout.setBackground(ContextCompat.getDrawable(mLauncher, R.drawable.laptop_search_bar_bg));
        }
    }

    public View getSearchLayout() {
        return mSearchBarLayout;
    }

    public ExtendedEditText getInput() {
        return mInput;
    }
}
