/*
 * Drives the blur behind the shortcut menu with one shared spring animation that moves a progress
 * value between 0 and 1. startBlurAnim sets that animator up for showing or hiding. On each frame
 * it stores the progress and applies blur radius, scale and colors to the given view. While
 * hiding, it also pushes the progress into the first DragView of the container. Show and hide are
 * announced by posting ShortcutMenuDisplayMessage on the event bus, and
 * hideShortcutMenuWithNoAnimation jumps straight to the hidden end state.
 */
package com.miui.home.launcher.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.home.common.animate.SpringAnimator;
import com.miui.home.launcher.common.messages.ShortcutMenuDisplayMessage;
import com.miui.home.common.multithread.UiThread;
import com.miui.home.common.utils.BlurUtilities;
import com.miui.home.common.utils.DimenUtils;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DragView;
import com.miui.home.launcher.widget.DragContainerLayout;
import com.miui.home.library.utils.AsyncTaskExecutorHelper;

import java.util.function.Consumer;

public class ShortcutMenuBlurAnimationHelper {
    /**
     * Static and shared by every start, so each startBlurAnim call replaces the listeners left on
     * it by the previous call.
     */
    private static SpringAnimator sBlurAnim = new SpringAnimator();
    private static final float COVER_BLUR_SMALL_RADIUS = DimenUtils.dp2px(30.0f);

    /**
     * Created eagerly and, with the private constructor, the only instance callers can reach
     * through getInstance.
     */
    private static ShortcutMenuBlurAnimationHelper mInstance = new ShortcutMenuBlurAnimationHelper();

    /**
     * Last animated value, from 0 for no blur to 1 for full blur; the title consumer and
     * isBlurShow both read it.
     */
    private float mProgress = 0.0f;
    /**
     * Kept as a field so the listeners and the update callback see the direction given by the most
     * recent start.
     */
    private boolean mIsDrawingBlur = false;

    /**
     * Built once and reused every frame; it reads mProgress when it runs, so it passes the value
     * the update listener has just stored.
     */
    private final Consumer<DragView> mUpdateDragViewTitleConsumer = dragView -> dragView.updateDragViewTitleAndIconMessage(mProgress);

    private ShortcutMenuBlurAnimationHelper(){

    }

    public static ShortcutMenuBlurAnimationHelper getInstance(){
        return mInstance;
    }

    public float getProgress(){
        return mProgress;
    }

    private void setProgress(final float progress){
        this.mProgress = progress;
    }


    /**
     * progress is the starting point, so a hide can begin where a show stopped (for example 0.6
     * down to 0); the end is 1 when showing and 0 when hiding.
     */
    public void startBlurAnim(final View view, final boolean isDrawingBlur, final DragContainerLayout dragContainerLayout, float progress) {
        mIsDrawingBlur = isDrawingBlur;
        final float endProgress = isDrawingBlur ? 1 : 0;
        final float fromBlurRadius = 0;
        final float maxBlurRadius = COVER_BLUR_SMALL_RADIUS;
        sBlurAnim.setStartEnd(progress, endProgress);
        sBlurAnim.setDampingResponse(0.95f, 0.4f);
        sBlurAnim.setAnimatorListenerAdapter(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animator) {
                super.onAnimationStart(animator);
                // The show message is posted as the animation starts, while the hide message waits
                // until it ends.
                if(isDrawingBlur) {
                    AsyncTaskExecutorHelper.getEventBus().post(new ShortcutMenuDisplayMessage(true));
                }
                // While hiding, the title shadow is turned off for the run and turned back on in
                // onAnimationEnd.
                if(!mIsDrawingBlur) {
                    performOnDragViewContainerChild(dragContainerLayout, dragView -> dragView.enableItemTitleShadow(false));
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // At the end of a hide, the code restores the shadow, removes the drag view,
                // announces the menu gone and clears all blur; listeners are detached after either
                // direction.
                if(!mIsDrawingBlur) {
                    performOnDragViewContainerChild(dragContainerLayout, dragView -> dragView.enableItemTitleShadow(true));
                    performOnDragViewContainerChild(dragContainerLayout, DragView::removeDragViewAfterBlurAnim);
                    AsyncTaskExecutorHelper.getEventBus().post(new ShortcutMenuDisplayMessage(false));
                    BlurUtilities.clearAllBlur(view);
                }
                cleanUpAnimation();
            }
        });
        sBlurAnim.setUpdateListener(animatedProgress -> {
            // Both values are linear in progress: at 0.5 the radius is half of
            // COVER_BLUR_SMALL_RADIUS, rounded to an int, and the scale is 0.03 * 0.5 = 0.015.
            int blurRadius = Math.round(fromBlurRadius + (maxBlurRadius - fromBlurRadius) * animatedProgress);
            float scaleRatio = 0 + (0.03f - 0) * animatedProgress;
            int blurSaturationAlpha = BlurUtilities.multiplyAlphaWithColor(0, animatedProgress);
            int scrimAlpha = BlurUtilities.multiplyAlphaWithColor(0, animatedProgress);
            // Stored before the drag view update below, because mUpdateDragViewTitleConsumer reads
            // this field.
            setProgress(animatedProgress);
            setBlurRadiusScaleColors(view, blurRadius, scaleRatio, blurSaturationAlpha, 100, scrimAlpha, 106);
            if(!mIsDrawingBlur) {
                performOnDragViewContainerChild(dragContainerLayout, mUpdateDragViewTitleConsumer);
            }
        });
        sBlurAnim.start();
    }

    /**
     * Drops both callbacks so the shared animator stops holding this run's view and container.
     */
    private void cleanUpAnimation() {
        if (sBlurAnim != null) {
            sBlurAnim.setAnimatorListenerAdapter(null);
            sBlurAnim.setUpdateListener(null);
        }
    }


    /**
     * Leaves the view untouched when three-layer blur is unsupported; otherwise resets the colors
     * first, then sets radius and scale, and writes each color at its index unless that index is
     * negative.
     */
    private void setBlurRadiusScaleColors(final View view, final int blurRadius, final float scaleRatio, final int blurSaturationAlpha, final int blurSaturationAlphaIndex, final int scrimAlpha, final int scrimAlphaIndex) {
        if (!BlurUtilities.isThreeLayerBlurSupported()) {
            return;
        }
        BlurUtilities.resetBlurColor(view);
        BlurUtilities.setBlurRadius(view, blurRadius);
        BlurUtilities.setBlurScaleRatio(view, scaleRatio);
        if (blurSaturationAlphaIndex >= 0) {
            BlurUtilities.setBlurColor(view, blurSaturationAlpha, blurSaturationAlphaIndex);
        }
        if (scrimAlphaIndex >= 0) {
            BlurUtilities.setBlurColor(view, scrimAlpha, scrimAlphaIndex);
        }
    }

    /**
     * The start-delay runnable is taken off the UI thread only when a launcher exists, but the
     * animator is cancelled either way.
     */
    public void cancelBlurAnim(){
        if(sBlurAnim != null) {
            if(Application.getLauncher() != null) {
                UiThread.INSTANCE.remove(sBlurAnim.getStartDelayRunnable());
            }
            sBlurAnim.cancel();
        }
    }

    /**
     * 对DragContainerLayout中的子View（DragView）进行某些操作consumer。
     * */
    private void performOnDragViewContainerChild(DragContainerLayout dragContainerLayout, Consumer<DragView> consumer){
        // Only the first child is handled, and only when it is a DragView; a null or empty
        // container or a null consumer does nothing.
        if(dragContainerLayout == null || dragContainerLayout.getChildCount() == 0 || consumer == null ){
            return;
        }
        View firstChild = dragContainerLayout.getChildAt(0);
        if(firstChild instanceof  DragView){
            consumer.accept((DragView) firstChild);
        }

    }

    /**
     * Applies the hidden end state at once: progress 0, radius 0, scale 0, the drag view removed,
     * blur cleared and the hide message posted.
     */
    public void hideShortcutMenuWithNoAnimation(View mWorkspace, DragContainerLayout dragContainerLayout){
        final int blurSaturationAlpha = BlurUtilities.multiplyAlphaWithColor(0, 0.0f);
        final int scrimAlpha = BlurUtilities.multiplyAlphaWithColor(0, 0.0f);
        setProgress(0);
        setBlurRadiusScaleColors(mWorkspace, 0, 0, blurSaturationAlpha, 100, scrimAlpha, 106);
        performOnDragViewContainerChild(dragContainerLayout, DragView::removeDragViewAfterBlurAnim);
        BlurUtilities.clearAllBlur(mWorkspace);
        AsyncTaskExecutorHelper.getEventBus().post(new ShortcutMenuDisplayMessage(false));
    }

    public boolean isRunning(){
        return sBlurAnim.isRunning();
    }

    public boolean isBlurShow(){
        // True for any nonzero progress, including part way through a show or a hide.
        return mProgress != 0;
    }
}
