package com.xiaomi.xmsf.payment;

import com.miui.home.R;

/** Stand-in for the recharge countdown end (not served): queries the order again, or lets the user do it. */
class CountdownFinishRunnable implements Runnable {
    private final CountdownTask mTask;

    CountdownFinishRunnable(CountdownTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        RechargeProgressFragment f = mTask.progressFragment;
        if (mTask.autoQuery) {
            new OrderQueryTask(f, ((RechargeActivity) f.getActivity()).getPaymentSession(), f.rechargeId).execute();
        } else {
            f.actionButton.setText(R.string.btn_query);
            f.actionButton.setEnabled(true);
        }
    }
}
