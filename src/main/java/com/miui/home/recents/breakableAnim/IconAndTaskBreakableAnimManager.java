/*
 * Single shared breakable-animation manager for RectFSpringAnim. It treats the tracked spring
 * animation as interruptible while it reports running, takes a snapshot of its current rect,
 * radius and alpha, and starts the replacement from the old rect and radius, so an interrupted
 * transition continues from where it was.
 */
package com.miui.home.recents.breakableAnim;

import android.animation.AnimatorListenerAdapter;
import android.view.View;

import com.miui.home.common.MainThreadExecutor;
import com.miui.home.launcher.hotseats.HotSeats;
import com.miui.home.recents.util.RectFSpringAnim;

import java.util.function.Predicate;

public class IconAndTaskBreakableAnimManager extends BreakableAnimManager<RectFSpringAnim, IconAndTaskAnimParam> {
    private static IconAndTaskBreakableAnimManager sTaskBreakableAnimManger = null;
    private static final Predicate<View> sIgnoreTransViews = dealView -> dealView instanceof HotSeats;
    private float[] mInitPosRelativeToAncestor = new float[2];
    private MainThreadExecutor mMainThreadExecutor = new MainThreadExecutor();
    private float[] mPosRelativeToAncestor = new float[2];

    private IconAndTaskBreakableAnimManager() {
    }

    /**
     * Created on the first call and reused by every later call.
     */
    public static IconAndTaskBreakableAnimManager getInstance() {
        if (sTaskBreakableAnimManger == null) {
            sTaskBreakableAnimManger = new IconAndTaskBreakableAnimManager();
        }
        return sTaskBreakableAnimManger;
    }

    @Override
    public void cancelAnim() {
        RectFSpringAnim rectFSpringAnim = (RectFSpringAnim) this.mCurrentAnim;
        // An animation that has already had cancel requested is not cancelled a second time.
        if (rectFSpringAnim != null && !rectFSpringAnim.isRequestCancel()) {
            ((RectFSpringAnim) this.mCurrentAnim).cancel();
        }
    }

    /**
     * The reference is cleared here directly, because the listener leaves mCurrentAnim set when an
     * animation ends through cancellation.
     */
    public void releaseAnim() {
        cancelAnim();
        this.mCurrentAnim = null;
    }

    @Override
    protected void addBreakableListener(RectFSpringAnim anim, AnimatorListenerAdapter listener) {
        // Applied to every animation set up through this manager, before its listener is added.
        anim.setMoveToTargetRectWhenAnimEnd(false);
        anim.addAnimatorListener(listener);
    }

    @Override
    protected void onInitFromLastAnimParam(RectFSpringAnim anim, IconAndTaskAnimParam lastAnimRepondParam, IconAndTaskAnimParam newAnimRespondParam) {
        // Only the rect and radius are carried over; the snapshot's alpha and the new parameter
        // are not used here.
        if (anim != null) {
            anim.setStartRectAndRadius(lastAnimRepondParam.mRectF, lastAnimRepondParam.mTaskRadius);
        }
    }

    @Override
    public IconAndTaskAnimParam getCurrentAnimParam() {
        RectFSpringAnim anim = (RectFSpringAnim) this.mCurrentAnim;
        if (anim == null) {
            return null;
        }
        // Builds a new snapshot on each call from the animation's current rect, radius and alpha;
        // returns null when nothing is tracked.
        return new IconAndTaskAnimParam(anim.getCurrentRectF(), anim.getCurrentRadius(), anim.getCurrentAlpha());
    }

    @Override
    public boolean isAnimChainOn() {
        RectFSpringAnim rectFSpringAnim = (RectFSpringAnim) this.mCurrentAnim;
        // A tracked animation that is no longer running does not count, so a new animation then
        // starts fresh instead of inheriting values.
        return rectFSpringAnim != null && rectFSpringAnim.isRunning();
    }
}
