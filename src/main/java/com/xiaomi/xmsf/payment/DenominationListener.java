/*
 * Single-method callback that receives a selected denomination as a long.
 */
package com.xiaomi.xmsf.payment;

public interface DenominationListener {
    void onDenominationSelected(long denomination);
}
