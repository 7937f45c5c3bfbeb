/*
 * Starts a voucher exchange for a clicked list row, carrying along the row, its position and its
 * voucher.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

class VoucherClickListener implements View.OnClickListener {
    final VoucherListItem listItem;
    final int position;
    final Voucher voucher;

    VoucherClickListener(VoucherListItem listItem, int position, Voucher voucher) {
        this.listItem = listItem;
        this.position = position;
        this.voucher = voucher;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while this static flag is false; VoucherCreateTask.onSuccess clears
        // it on API level 14 and above before animating a row away.
        if (VoucherListItem.animationEnabled) {
            new VoucherCreateTask(listItem, position, voucher).execute(new Void[0]);
        }
    }
}
