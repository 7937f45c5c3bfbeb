package com.xiaomi.xmsf.payment;

/** Stand-in for the payment service's order (not served): one payment that a denomination page starts. */
public abstract class Order {
    /** Starts the payment of the order. */
    public abstract void execute();
}
