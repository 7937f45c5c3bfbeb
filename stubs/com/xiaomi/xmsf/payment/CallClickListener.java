package com.xiaomi.xmsf.payment;

import android.content.Intent;
import android.view.View;

/** Stand-in for the recharge progress page's call button (not served): opens the dialer. */
class CallClickListener implements View.OnClickListener {
    CallClickListener(RechargeProgressFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        v.getContext().startActivity(new Intent(Intent.ACTION_DIAL));
    }
}
