/*
 * Base for thumbnail views shown around edit mode, choosing between two show/hide animation
 * styles. While attached to a window it listens on the event bus and records whether the current
 * edit state counts as edit mode. In edit mode, show and hide use XML view animations; otherwise
 * they use a 200 ms alpha fade. Both hide paths end in onHideComplete, which makes the view
 * invisible and removes all screens. Subclasses supply prepareToShow, which also reruns on
 * wallpaper color changes while the view is visible, and the blur mode update.
 */
package com.miui.home.launcher;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.miui.home.app.R;
import com.miui.home.isolate.wallpaper.WallpaperColorChangedListener;
import com.miui.home.launcher.common.messages.EditModeChangedMessage;
import com.miui.home.launcher.common.messages.EditStateChangedMessageHandler;
import com.miui.home.launcher.common.AnimationListenerAdapter;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import miuix.view.animation.CubicEaseInOutInterpolator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class EditModeThumbnailView extends ThumbnailView implements GoogleAnimAndFolmeAnim, WallpaperColorChangedListener {
    /**
     * Shared by all instances and -1 until setCurrentZ is called. It is only stored and returned
     * here.
     */
    private static float sCurrentZ = -1;
    public boolean mIsEditMode;
    private EditStateChangedMessageHandler mEditStateChangedMessageHandler = new EditStateChangedMessageHandler() {
        @Override
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(EditModeChangedMessage event) {
            int currentEditState = event.getCurrentEditState();
            // Only states 8 and 10 count as edit mode. Any other state clears the flag, which
            // makes show and hide use the fades.
            if (currentEditState == 8 || currentEditState == 10) {
                mIsEditMode = true;
            } else {
                mIsEditMode = false;
            }
        }
    };
    private Animation mEnterAnimation;
    private Animation mExitAnimation;

    public EditModeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public EditModeThumbnailView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    protected void onHideComplete() {
        setVisibility(View.INVISIBLE);
        removeAllScreens();
    }

    public Animation getExitAnimation() {
        if (mExitAnimation == null) {
            // Loaded once and reused. The end listener is attached only when the animation is
            // created, so every run of the exit animation finishes in onHideComplete.
            mExitAnimation = AnimationUtils.loadAnimation(Application.getInstance(), R.anim.edit_mode_view_exit);
            mExitAnimation.setAnimationListener(new AnimationListenerAdapter() {
                public void onAnimationEnd(Animation animation) {
                    onHideComplete();
                }
            });
        }
        return mExitAnimation;
    }

    public Animation getEnterAnimation() {
        if (mEnterAnimation == null) {
            mEnterAnimation = AnimationUtils.loadAnimation(Application.getInstance(), R.anim.edit_mode_view_enter);
            mEnterAnimation.setInterpolator(new CubicEaseInOutInterpolator());
        }
        return mEnterAnimation;
    }

    @Override
    public void showWithOriginAnim() {
        setVisibility(VISIBLE);
        startAnimation(getEnterAnimation());
    }

    @Override
    public void hideWithOriginAnim() {
        startAnimation(getExitAnimation());
    }

    @Override
    public void showWithGoogleAnim() {
        // Alpha is reset to 0 before the view becomes visible, so the fade always starts from
        // transparent, even after an interrupted hide.
        setAlpha(0f);
        setVisibility(VISIBLE);
        animate().alpha(1f).setDuration(200).start();
    }

    @Override
    public void hideWithGoogleAnim() {
        // withEndAction runs onHideComplete only when the fade ends normally, so a cancelled fade
        // leaves the view visible with its screens.
        animate().alpha(0f).setDuration(200).withEndAction(this::onHideComplete).start();
    }

    public void hide(boolean useGoogleAnim) {
        // The XML exit is used only in edit mode when the caller did not ask for the fade. Every
        // other case fades out.
        if (!useGoogleAnim && mIsEditMode) {
            hideWithOriginAnim();
        } else {
            hideWithGoogleAnim();
        }
    }

    public void show() {
        if (mIsEditMode) {
            showWithOriginAnim();
        } else {
            showWithGoogleAnim();
        }
    }

    public abstract void prepareToShow();

    public abstract void updateEditModeThumbnailViewBlurMode(boolean mode);

    /** Reloads the shown thumbnails so that they take the new wallpaper colors. */
    @Override
    public void onWallpaperColorChanged() {
        if (getVisibility() == View.VISIBLE) {
            prepareToShow();
        }
    }

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The handler is registered only while attached and unregistered on detach. mIsEditMode
        // keeps its last value while detached.
        AsyncTaskExecutorHelper.getEventBus().register(mEditStateChangedMessageHandler);
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AsyncTaskExecutorHelper.getEventBus().unregister(mEditStateChangedMessageHandler);
    }

    /**
     * Only margin layout params get the editing-entry bottom margin; other params are left
     * unchanged.
     */
    protected void resetMarginBottom(ViewGroup.LayoutParams params, ThumbnailMeasureController mThumbnailMeasureController) {
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).bottomMargin = mThumbnailMeasureController.getEditingEntryBottom();
        }
    }

    public static void setCurrentZ(float z) {
        sCurrentZ = z;
    }

    public static float getCurrentZ() {
        return sCurrentZ;
    }
}
