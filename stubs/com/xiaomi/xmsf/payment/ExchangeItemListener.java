package com.xiaomi.xmsf.payment;

/** Stand-in for the voucher exchange list listener (not served): drops an exchanged voucher from the list. */
class ExchangeItemListener implements ItemCallback {
    private final VoucherExchangeView mView;

    ExchangeItemListener(VoucherExchangeView view) {
        mView = view;
    }

    @Override
    public void onItemRemoved(int position) {
        mView.adapter.remove(position);
    }
}
