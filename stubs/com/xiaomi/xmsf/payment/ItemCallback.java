package com.xiaomi.xmsf.payment;

/** Stand-in for the voucher adapter callback (not served): handed on to each voucher item. */
interface ItemCallback extends ExchangeCallback {
}
