/*
 * Keeps the cover image visible while the show animation runs, at its start and on each repeat. It
 * hides the cover when the animation ends or is cancelled. It does not change the full-screen
 * state.
 */
package miui.mihome.resourcebrowser.browse;

import android.view.View;

import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;

/**
 * Shows the cover image while it grows into the full-screen preview, and hides it after.
 */
class ShowAnimationListener implements Animator.AnimatorListener {
    final ResourceDetailActivity owner;

    ShowAnimationListener(ResourceDetailActivity activity) {
        owner = activity;
    }

    @Override
    public void onAnimationStart(Animator animation) {
        owner.coverView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        owner.coverView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // A cancelled animation also hides the cover, so the cover is not left showing.
        owner.coverView.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
        owner.coverView.setVisibility(View.VISIBLE);
    }
}
