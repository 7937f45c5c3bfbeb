/*
 * Forwards any click, whatever view sent it, to the RechargeFragment given at construction, which
 * switches to one of its payment tabs.
 */
package com.xiaomi.xmsf.payment;

import android.view.View;

/**
 * Click listener that shows the tenpay tab.
 */
class ReloadClickListener implements View.OnClickListener {
    final RechargeFragment fragment;

    ReloadClickListener(RechargeFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.showTenpayTab();
    }
}
