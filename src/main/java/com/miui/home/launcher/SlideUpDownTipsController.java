/*
 * Shows gesture tip dialogs on the home screen: one for pulling down to search and one for sliding
 * up to content. Each dialog is built once, cached in a field and reused by later show calls.
 * handleDarkModeChanged drops the cached dialogs and rebuilds any that are visible, so the light
 * or dark animation is chosen again. Both builders share one Handler and one pending
 * AnimationRunnable, which starts the dialog's Lottie animation two seconds after the dialog is
 * built.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.app.R;
import com.miui.home.common.device.DeviceConfigs;

import java.lang.ref.WeakReference;

import miui.os.Build;

import miuix.appcompat.app.AlertDialog;

public class SlideUpDownTipsController {
    private Context mContext;
    private AlertDialog mSearchTips;
    private ICallBack mShowSearchTipsCallBack;
    private AlertDialog mContentTips;
    private ICallBack mShowContentTipsCallBack;
    /**
     * Created with no Looper argument, so it posts to the Looper of the thread that builds this
     * controller, and every animation runnable runs there.
     */
    private final Handler mHandler = new Handler();
    /**
     * The single pending animation start; building a new dialog cancels the previous one first, so
     * at most one is queued.
     */
    private AnimationRunnable mRunnable;

    public SlideUpDownTipsController(Context context) {
        mContext = context;
    }

    /**
     * The callback is stored only when the dialog is first built; a later call with another
     * callback reuses the cached dialog, whose button still calls the first one. International
     * builds get the shared international layout, others the pull-to-search layout.
     */
    public void showSearchTips(final ICallBack callBack) {
        if (mSearchTips == null) {
            mShowSearchTipsCallBack = callBack;
            if (Build.IS_INTERNATIONAL_BUILD) {
                mSearchTips = createInternationalTipsDialog(mContext, true, callBack);
            } else {
                mSearchTips = createTipsDialog(mContext, callBack);
            }
        }
        mSearchTips.show();
    }

    /**
     * Content tips always use the international layout, whatever the build.
     */
    public void showContentTips(ICallBack callBack) {
        if (mContentTips == null) {
            mShowContentTipsCallBack = callBack;
            mContentTips = createInternationalTipsDialog(mContext, false, callBack);
        }
        mContentTips.show();
    }

    private boolean isShowing(boolean isSearch) {
        if (isSearch) {
            return mSearchTips != null && mSearchTips.isShowing();
        }
        return mContentTips != null && mContentTips.isShowing();
    }

    /**
     * Does nothing if the chosen dialog was never built or is already hidden; the cached dialog is
     * kept, so a later show reuses it.
     */
    public void dismiss(boolean isSearch) {
        if (isSearch) {
            if (isShowing(true)) {
                mSearchTips.dismiss();
            }
        } else {
            if (isShowing(false)) {
                mContentTips.dismiss();
            }
        }
    }

    /**
     * Drops each cached dialog so the next show rebuilds it with the current theme's animation; a
     * visible one is dismissed and rebuilt at once with the stored callback. The field must be
     * nulled before the show call, or show would just reuse the old dialog.
     */
    public void handleDarkModeChanged() {
        if (mSearchTips != null) {
            if (mSearchTips.isShowing()) {
                mSearchTips.dismiss();
                mSearchTips = null;
                showSearchTips(mShowSearchTipsCallBack);
            } else {
                mSearchTips = null;
            }
        }
        if (mContentTips != null) {
            if (mContentTips.isShowing()) {
                mContentTips.dismiss();
                mContentTips = null;
                showContentTips(mShowContentTipsCallBack);
            } else {
                mContentTips = null;
            }
        }
    }

    private AlertDialog createTipsDialog(Context context, final ICallBack callBack) {
        mShowSearchTipsCallBack = callBack;
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_pull_to_search_tips, null);
        LottieAnimationView animationView = dialogContent.findViewById(R.id.anim_view);
        // The animation file is chosen once, here, which is why a theme change needs a rebuilt
        // dialog.
        boolean isDark = DeviceConfigs.isDarkMode();
        animationView.setAnimation(isDark ? "pull_down_to_search_dark.json" : "pull_down_to_search_light.json");
        // Cancels any runnable still queued for an earlier dialog before this one takes the shared
        // slot.
        removeAnimationRunnable();
        final AnimationRunnable runnable = new AnimationRunnable(animationView);
        mRunnable = runnable;
        // The start is scheduled when the dialog is built, not when it is shown, so showing a
        // cached dialog again schedules no new start.
        mHandler.postDelayed(mRunnable, 2000);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogContent);
        builder.setTitle(R.string.global_search);
        builder.setPositiveButton(R.string.home_pull_down_know, (dialog, which) -> {
            if (callBack != null) {
                callBack.positiveButtonClick();
            }
            dialog.dismiss();
        });
        // The dialog is not cancelable, so the back key is handled here; the repeat-count check
        // reacts to the first press only and ignores auto-repeat. Returning false leaves the event
        // unconsumed.
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dialog.dismiss();
            }
            return false;
        });
        // Compares with the captured runnable so that dismissing an older dialog does not cancel
        // the runnable of a newer one.
        builder.setOnDismissListener(dialog -> {
            if (mRunnable == runnable) {
                removeAnimationRunnable();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    private AlertDialog createInternationalTipsDialog(Context context, boolean isSearch, final ICallBack callBack) {
        View dialogContent = LayoutInflater.from(context).inflate(R.layout.dialog_slide_up_dwon_tips, null);
        TextView title = dialogContent.findViewById(R.id.tv_content);
        TextView subTitle = dialogContent.findViewById(R.id.tv_sub_content);
        LottieAnimationView animationView = dialogContent.findViewById(R.id.anim_view);
        boolean isDark = DeviceConfigs.isDarkMode();
        if (isSearch) {
            animationView.setAnimation(isDark ? "international_pull_down_to_search_dark.json" : "international_pull_down_to_search_light.json");
            title.setText(R.string.international_home_pull_down_content);
            subTitle.setText(R.string.international_home_pull_down_sub_content);
        } else {
            animationView.setAnimation(isDark ? "international_slide_up_to_content_dark.json" : "international_slide_up_to_content_light.json");
            title.setText(R.string.international_home_pull_up_content);
            subTitle.setText(R.string.international_home_pull_up_sub_content);
        }
        removeAnimationRunnable();
        final AnimationRunnable runnable = new AnimationRunnable(animationView);
        mRunnable = runnable;
        mHandler.postDelayed(mRunnable, 2000);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(dialogContent);
        if (isSearch) {
            builder.setTitle(R.string.global_shelf);
        } else {
            builder.setTitle(R.string.content_center);
        }
        // The callback field for this tip kind is cleared on accept, and on the back press below,
        // so a later rebuild by handleDarkModeChanged has no stored callback to pass.
        builder.setPositiveButton(R.string.international_home_pull_down_up_btn_get, (dialog, which) -> {
            if (callBack != null) {
                callBack.positiveButtonClick();
            }
            dialog.dismiss();
            if (isSearch) {
                mShowSearchTipsCallBack = null;
            } else {
                mShowContentTipsCallBack = null;
            }
        });
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dialog.dismiss();
                // Backing out of the content tip also finishes the launcher's search edge layout;
                // the search tip only clears its callback.
                if (!isSearch) {
                    Application.getLauncher().getSearchEdgeLayout().finish();
                    mShowContentTipsCallBack = null;
                } else {
                    mShowSearchTipsCallBack = null;
                }
            }
            return false;
        });
        builder.setOnDismissListener(dialog -> {
            if (mRunnable == runnable) {
                removeAnimationRunnable();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    public void destroy() {
        removeAnimationRunnable();
    }

    /**
     * With no pending runnable this does nothing, so it may be called repeatedly.
     */
    private void removeAnimationRunnable() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }

    /**
     * Holds the view weakly so a queued start does not keep a discarded dialog's view alive; if
     * the view is gone by run time, nothing plays.
     */
    private static class AnimationRunnable implements Runnable {
        WeakReference<LottieAnimationView> mAnimationViewRef;

        public AnimationRunnable(LottieAnimationView animationView) {
            mAnimationViewRef = new WeakReference<>(animationView);
        }

        @Override
        public void run() {
            LottieAnimationView animationView = mAnimationViewRef.get();
            if (animationView != null) {
                animationView.playAnimation();
            }
        }
    }

    /**
     * Called from a dialog's positive button before that dialog is dismissed.
     */
    public interface ICallBack {
        void positiveButtonClick();
    }
}
