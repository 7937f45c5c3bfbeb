/*
 * After the clear tip's first animation ends, samples free memory again and animates the tip's
 * progress ring to the new used-memory value. The new reading then goes to ClearTipToastListener.
 */
package com.miui.home.recents;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.util.Log;

import miui.util.HardwareInfo;

class ClearTipEndListener extends AnimatorListenerAdapter {
    final ClearTipRunnable clearTip;

    ClearTipEndListener(ClearTipRunnable clearTip) {
        this.clearTip = clearTip;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // This reading is divided by 1024 and truncated to int, the same scaling used for the
        // first reading in RecentsReceiver. The two values can then be compared directly in the
        // toast message.
        long freeMemoryAtLast = (long) ((int) (HardwareInfo.getFreeMemory() / 1024));
        Log.d("RecentsReceiver", "freeMemoryAtLast:" + HardwareInfo.getFreeMemory());
        clearTip.clearButton
                .setProgressByAnimator((int) (HardwareInfo.getTotalPhysicalMemory() / 1024 - freeMemoryAtLast),
                        new ClearTipToastListener(this, freeMemoryAtLast));
    }
}
