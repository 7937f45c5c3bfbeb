/*
 * Timer tick for the progress screen's countdown. Each tick runs on the Timer's thread, decrements
 * the fragment's counter and posts an update runnable to the fragment's handler. At zero it
 * cancels its own Timer and posts a finish runnable.
 */
package com.xiaomi.xmsf.payment;

import java.util.Timer;
import java.util.TimerTask;

class CountdownTask extends TimerTask {
    final Timer timer;
    final boolean autoQuery;
    final RechargeProgressFragment progressFragment;

    CountdownTask(RechargeProgressFragment progressFragment, boolean autoQuery, Timer timer) {
        this.progressFragment = progressFragment;
        this.autoQuery = autoQuery;
        this.timer = timer;
    }

    @Override
    public void run() {
        progressFragment.countdown--;
        progressFragment.handler.post(new CountdownUpdateRunnable(this));
        if (progressFragment.countdown <= 0) {
            // Cancelling stops further ticks, so the finish runnable is posted only once per
            // countdown.
            timer.cancel();
            progressFragment.handler.post(new CountdownFinishRunnable(this));
        }
    }
}
