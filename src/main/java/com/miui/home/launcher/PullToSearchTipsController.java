/*
 * Shows a tips dialog with a Lottie animation whose playback is scheduled two seconds after the
 * dialog is built. showSearchTips builds the dialog lazily and reuses it afterwards. The dialog's
 * button, back key and dismiss listener all lead back into this controller, which keeps the single
 * pending animation runnable in mRunnable. handleDarkModeChanged rebuilds a visible dialog with
 * the theme's animation, and destroy cancels any pending start.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.miui.home.R;

import java.lang.ref.WeakReference;

import miui.home.lib.dialog.AlertDialog;

public class PullToSearchTipsController {
    /**
     * The no-argument Handler binds to the creating thread's looper, so the controller must be
     * built on a looper thread for playAnimation to run there.
     */
    private final Handler mHandler = new Handler();

    private Context mContext;
    private AlertDialog mSearchTips;
    /**
     * Latest posted animation start; cleared only when cancelled, and compared by identity in the
     * dismiss listener.
     */
    private AnimationRunnable mRunnable;
    private ICallBack mShowSearchTipsCallBack;

    public interface ICallBack {
        void positiveButtonClick();
    }

    private static class AnimationRunnable implements Runnable {
        /**
         * Weak, so a queued runnable does not keep the view alive after its dialog is gone.
         */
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

    public PullToSearchTipsController(Context context) {
        this.mContext = context;
    }

    public void showSearchTips(ICallBack callBack) {
        // The callback is taken only when the dialog is built; later arguments are ignored while
        // the cached dialog is reused.
        if (mSearchTips == null) {
            mSearchTips = createTipsDialog(mContext, callBack);
        }
        mSearchTips.show();
    }

    private boolean isShowing() {
        return mSearchTips != null && mSearchTips.isShowing();
    }

    public void dismiss() {
        if (isShowing()) {
            mSearchTips.dismiss();
        }
    }

    public void handleDarkModeChanged() {
        if (mSearchTips == null || !mSearchTips.isShowing()) {
            return;
        }
        // Rebuild the visible dialog so it uses the animation for the new theme
        mSearchTips.dismiss();
        mSearchTips = null;
        showSearchTips(mShowSearchTipsCallBack);
    }

    private AlertDialog createTipsDialog(Context context, ICallBack callBack) {
        mShowSearchTipsCallBack = callBack;
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_pull_to_search_tips, null);
        LottieAnimationView animationView = contentView.findViewById(R.id.anim_view);
        animationView.setAnimation(DeviceConfig.isDarkMode()
                ? "pull_down_to_search_dark.json" : "pull_down_to_search_light.json");
        // Cancels an earlier pending start so at most one runnable is queued.
        removeAnimationRunnable();
        AnimationRunnable runnable = new AnimationRunnable(animationView);
        mRunnable = runnable;
        // The delay counts from building the dialog, not from showing it.
        mHandler.postDelayed(mRunnable, 2000);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(contentView);
        builder.setTitle(2131821099);
        builder.setPositiveButton(2131821134,
                (dialog, which) -> {
                    if (callBack != null) {
                        callBack.positiveButtonClick();
                    }
                    dialog.dismiss();
                });
        builder.setOnKeyListener((dialog, keyCode, event) -> {
            // The dialog is not cancelable, so back is handled here; repeat count 0 reacts to the
            // first press only, and returning false leaves the event unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                dialog.dismiss();
            }
            return false;
        });
        builder.setOnDismissListener(dialog -> {
            // If an older dialog's dismiss arrives after a rebuild, mRunnable already holds the
            // new dialog's runnable, which stays queued.
            if (mRunnable == runnable) {
                removeAnimationRunnable();
            }
        });
        builder.setCancelable(false);
        return builder.create();
    }

    public void destroy() {
        // Cancels only the pending animation start; the dialog itself is left as it is.
        removeAnimationRunnable();
    }

    private void removeAnimationRunnable() {
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
    }
}
