/*
 * Last step of the clear tip: when the progress animation finishes, removes the tip's overlay view
 * and shows a long toast comparing free memory before and after the clear.
 */
package com.miui.home.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.widget.Toast;

import com.miui.home.recents.views.RecentsContainer;

class ClearTipToastListener extends AnimatorListenerAdapter {
    final ClearTipEndListener endListener;
    final long freeAtLast;

    ClearTipToastListener(ClearTipEndListener endListener, long freeAtLast) {
        this.endListener = endListener;
        this.freeAtLast = freeAtLast;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        ClearTipRunnable ct = endListener.clearTip;
        // The view was added by RecentsReceiver.showCleanEndMsg through this same window manager,
        // so it is removed here before the toast appears.
        ct.windowManager.removeView(ct.clearButton);
        // freeAtFirst was captured before the clear, and freeAtLast after the first animation.
        // Both use the same 1024 scaling.
        String toastMsg = RecentsContainer.getToastMsg(ct.receiver.mContext, ct.freeAtFirst, freeAtLast);
        Toast.makeText(ct.receiver.mContext, toastMsg, Toast.LENGTH_LONG).show();
    }
}
