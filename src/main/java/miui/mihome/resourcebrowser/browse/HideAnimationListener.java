/*
 * Keeps the cover image visible while the hide animation runs, at its start and on each repeat.
 * When the animation ends or is cancelled, it hides the cover and calls exitFullscreen.
 */
package miui.mihome.resourcebrowser.browse;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/**
 * Shows the cover image while the full-screen preview shrinks away, then leaves full screen.
 */
class HideAnimationListener implements Animator.AnimatorListener {
    final ResourceDetailActivity owner;

    HideAnimationListener(ResourceDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.coverView.setVisibility(View.GONE);
        owner.exitFullscreen();
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancel takes the same path as an end, so full screen is still left when the animation
        // is interrupted.
        owner.coverView.setVisibility(View.GONE);
        owner.exitFullscreen();
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        owner.coverView.setVisibility(View.VISIBLE);
    }
}
