package com.xiaomi.xmsf.payment;

/** Stand-in for the payment service's voucher (not served): one voucher of the user and its exchange state. */
public class Voucher {
    public final String voucherId;
    public final long amount;
    public final long denomination;
    public final String activityName;
    public final long expireTime;
    /** 0 idle, 1 exchanging, 2 exchanged, 3 failed. */
    public int mStatus;

    public Voucher(String voucherId, long amount, long denomination, String activityName, long expireTime) {
        this.voucherId = voucherId;
        this.amount = amount;
        this.denomination = denomination;
        this.activityName = activityName;
        this.expireTime = expireTime;
    }
}
