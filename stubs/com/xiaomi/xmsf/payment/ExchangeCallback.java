package com.xiaomi.xmsf.payment;

/** Stand-in for the voucher item callback (not served): told when an exchanged voucher leaves the list. */
interface ExchangeCallback {
    void onItemRemoved(int position);
}
