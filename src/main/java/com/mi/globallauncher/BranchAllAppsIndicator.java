/*
 * Drives the India-region all-apps handle and indicator through a single shared instance. The
 * views come from a callback held weakly, and the methods that touch views do nothing when no
 * callback is set or it has been collected. changedByBranch syncs visibility and alpha, and
 * updateAllAppsIndicator toggles the handle's background and message. Showing the message starts a
 * bounce animation whose end listener calls updateAllAppsIndicator(false), so the message hides
 * again after the bounce.
 */
package com.mi.globallauncher;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.animation.PathInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.mi.globallauncher.util.BranchSwitchController;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.common.Utilities;
import com.miui.home.launcher.pageindicators.AllAppsIndicator;

import java.lang.ref.WeakReference;

/*
 This class manages all apps indicator
 */
public class BranchAllAppsIndicator {
    private static final String TAG = "BranchAllAppsIndicator";
    private static final BranchAllAppsIndicator instance = new BranchAllAppsIndicator();

    private BranchAllAppsIndicator() {
    }

    public static BranchAllAppsIndicator getInstance() {
        return instance;
    }

    /**
     * Held weakly so this singleton does not keep the views alive; setCallBack must run before the
     * view methods have any effect.
     */
    private WeakReference<IBranchAllAppsIndicatorCallBack> mAppsIndicatorCallBack;
    /**
     * Built lazily on the first bounce and reused afterwards.
     */
    private AnimatorSet mDrawerBounceAnimation;

    public void setCallBack(IBranchAllAppsIndicatorCallBack callBack) {
        mAppsIndicatorCallBack = new WeakReference<>(callBack);
    }

    // Syncs handle and indicator visibility; returns true if the all apps indicator was not visible before
    public boolean changedByBranch(Launcher launcher) {
        boolean isDynamicVisibilityChanged = false;
        IBranchAllAppsIndicatorCallBack callBack = getIBranchAllAppsIndicatorCallBack();
        if (callBack == null) {
            Log.e(TAG, "changedByBranch: callBack = null");
            return isDynamicVisibilityChanged;
        }
        if (BranchSwitchController.isIndiaRegion()) {
            int oldIndicatorVisibility = callBack.getAllAppsIndicator().getVisibility();
            callBack.getAllAppsIndicator().setVisibility(View.VISIBLE);
            // Outside drawer mode and with no new-feature tag, the handle is hidden (alpha 0,
            // GONE) while both indicators stay opaque; otherwise a handle that is not visible is
            // made visible at alpha 0.
            if (!launcher.isDrawerMode() && !BranchClientImplement.getInstance().showNewFeatureTag(launcher)) {
                if (callBack.getHandleContainer().getVisibility() == View.VISIBLE ||
                        callBack.getHandleContainer().getVisibility() == View.INVISIBLE) {
                    callBack.getHandleContainer().setAlpha(0F);
                    callBack.getBranchScreenIndicator().setAlpha(1F);
                    callBack.getAllAppsIndicator().setAlpha(1F);
                    callBack.getHandleContainer().setVisibility(View.GONE);
                }
            } else {
                if (callBack.getHandleContainer().getVisibility() != View.VISIBLE) {
                    callBack.getHandleContainer().setAlpha(0F);
                    callBack.getBranchScreenIndicator().setAlpha(1F);
                    callBack.getAllAppsIndicator().setAlpha(1F);
                    callBack.getHandleContainer().setVisibility(View.VISIBLE);
                }
            }
            // Reports true when the all apps indicator was not visible before it was set
            // visible above.
            if (oldIndicatorVisibility != View.VISIBLE) {
                isDynamicVisibilityChanged = true;
            }
        }
        return isDynamicVisibilityChanged;
    }

    public boolean isShowNewFeatureTag(Launcher launcher) {
        if (BranchSwitchController.isIndiaRegion()) {
            // Inside the India region this inverts showNewFeatureTag; elsewhere it is always true.
            return !BranchClientImplement.getInstance().showNewFeatureTag(launcher);
        } else {
            return true;
        }
    }

    // Update all apps indicator when wallpaper changed
    public void onWallpaperColorChanged(Context mContext) {
        IBranchAllAppsIndicatorCallBack callBack = getIBranchAllAppsIndicatorCallBack();
        if (BranchSwitchController.isIndiaRegion() && callBack != null) {
            // Sets a fixed dark text color resource whatever the wallpaper colors are.
            callBack.getHandleMessage().setTextColor(ContextCompat.getColor(mContext, com.miui.home.R.color.workspace_icon_text_color_dark));
        }
    }

    public void updateAllAppsIndicator(boolean visible) {
        IBranchAllAppsIndicatorCallBack callBack = getIBranchAllAppsIndicatorCallBack();
        if (BranchSwitchController.isIndiaRegion() && callBack != null) {
            // Any running bounce is cancelled first; a cancel also fires the end listener, which
            // re-enters this method with false before the requested state below is applied.
            cancelDrawerBounceAnimation();
            if (visible) {
                callBack.getHandleContainer().setBackground(ContextCompat.getDrawable(callBack.getHandleContainer().getContext(), R.drawable.all_apps_handle_bg_light));
                callBack.getHandleMessage().setVisibility(View.VISIBLE);
                callBack.requestIndicatorLayout();
                showDrawerBounceAnimation(callBack);
            } else {
                callBack.getHandleContainer().setBackground(null);
                callBack.getHandleMessage().setVisibility(View.GONE);
                callBack.requestIndicatorLayout();
            }
        }
    }

    private void showDrawerBounceAnimation(IBranchAllAppsIndicatorCallBack callBack) {
        // The animator is built once; every call points it at the current callback's handle
        // container.
        if (mDrawerBounceAnimation == null) {
            mDrawerBounceAnimation = new AnimatorSet();

            // Control points (0.33, 0) and (0.67, 1) give a symmetric ease in and out on each leg.
            PathInterpolator linearOutSlowIn = new PathInterpolator(0.33f, 0, 0.67f, 1);
            // Moves the handle up 30 pixels and back; with a 1000 ms duration and 5 repeats it
            // plays 6 times, about 6 seconds in all.
            ObjectAnimator drawerYAnimation = ObjectAnimator.ofFloat(callBack.getHandleContainer(), "translationY", 0, -30, 0);

            drawerYAnimation.setDuration(1000);
            drawerYAnimation.setRepeatCount(5);
            drawerYAnimation.setInterpolator(linearOutSlowIn);

            mDrawerBounceAnimation.playTogether(drawerYAnimation);
            mDrawerBounceAnimation.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // When the bounce ends or is cancelled, the handle falls back to the
                    // hidden-message state.
                    BranchAllAppsIndicator.getInstance().updateAllAppsIndicator(false);
                }

                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                }
            });
        }
        mDrawerBounceAnimation.setTarget(callBack.getHandleContainer());
        // The start is deferred through Utilities.useViewToPost, and the null check guards the
        // posted runnable.
        Utilities.useViewToPost(() -> {
            if (mDrawerBounceAnimation == null) {
                return;
            }
            mDrawerBounceAnimation.start();
        });
    }

    private void cancelDrawerBounceAnimation() {
        if (mDrawerBounceAnimation != null && mDrawerBounceAnimation.isRunning()) {
            mDrawerBounceAnimation.cancel();
        }
    }

    /**
     * Null when setCallBack was never called or when the referenced callback has been
     * garbage-collected.
     */
    private IBranchAllAppsIndicatorCallBack getIBranchAllAppsIndicatorCallBack() {
        return mAppsIndicatorCallBack == null ? null : mAppsIndicatorCallBack.get();
    }

    /**
     * Implemented by the owner of the handle views; each getter is called again on every use, so
     * the views can be swapped through setCallBack.
     */
    public interface IBranchAllAppsIndicatorCallBack {
        AllAppsIndicator getAllAppsIndicator();

        TextView getHandleMessage();

        LinearLayout getHandleContainer();

        View getBranchScreenIndicator();

        void requestIndicatorLayout();
    }
}
