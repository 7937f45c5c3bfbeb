package com.xiaomi.xmsf.payment;

/** Stand-in for the end of a voucher's removal animation (not served): drops the voucher from the list. */
class VoucherRemovedRunnable implements Runnable {
    private final VoucherCreateTask mTask;

    VoucherRemovedRunnable(VoucherCreateTask task) {
        mTask = task;
    }

    @Override
    public void run() {
        VoucherListItem.animationEnabled = true;
        if (mTask.listItem.callback != null) {
            mTask.listItem.callback.onItemRemoved(mTask.mPosition);
        }
    }
}
