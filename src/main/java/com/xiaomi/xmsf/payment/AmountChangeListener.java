package com.xiaomi.xmsf.payment;

/**
 * A listener used to set the amount after denomination selected.
 */
class AmountChangeListener implements DenominationListener {
    final DenominationFragment owner;

    AmountChangeListener(DenominationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onDenominationSelected(long amount) {
        // The text goes through the edit's input filter and text watcher like typed input.
        owner.amountEdit.setText(amount + "");
    }
}
