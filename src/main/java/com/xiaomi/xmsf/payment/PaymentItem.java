/*
 * List item for a payment entry, tagged with the PAY_ITEM type for its adapter.
 */
package com.xiaomi.xmsf.payment;

public class PaymentItem extends MiliCenterAdapter.Item {

    /** For mili center */
    public String payId;
    public String mLabel;
    public String subtitle;

    public PaymentItem() {
        super(MiliCenterAdapter.Item.ItemType.PAY_ITEM);
    }
}
