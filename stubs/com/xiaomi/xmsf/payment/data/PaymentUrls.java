package com.xiaomi.xmsf.payment.data;

import java.util.Locale;

/** Stand-in for the payment service's API paths and amount formats (not served): amounts are in cents. */
public final class PaymentUrls {
    static final String BASE_URL = "https://payment.invalid/api/";
    public static final String BALANCE_QUERY = "balance/query";
    public static final String QUERY_ORDER_URL = "order/query";
    public static final String PREPAID_CHARGE = "prepaid/charge";
    public static final String VOUCHER_EXCHANGE = "voucher/exchange";
    public static final String VOUCHER_LIST = "voucher/list";
    public static final String ORDER_PAY = "order/pay";

    private PaymentUrls() {
    }

    public static String formatAmount(long cents) {
        return String.format(Locale.US, "%.2f", cents / 100.0);
    }

    public static String formatBalance(long cents) {
        return formatAmount(cents);
    }

    public static String formatWarningAmount(long cents) {
        return formatAmount(cents);
    }

    public static String formatVoucherValue(long cents) {
        return formatAmount(cents);
    }
}
