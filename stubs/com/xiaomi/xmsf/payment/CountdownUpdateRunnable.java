package com.xiaomi.xmsf.payment;

import com.miui.home.R;

/** Stand-in for the recharge countdown tick (not served): shows the seconds left on the action button. */
class CountdownUpdateRunnable implements Runnable {
    private final CountdownTask mTask;

    CountdownUpdateRunnable(CountdownTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        RechargeProgressFragment f = mTask.progressFragment;
        int message = mTask.autoQuery ? R.string.btn_count_down_auto : R.string.btn_count_down_wait;
        f.actionButton.setText(f.getString(message, f.countdown));
    }
}
