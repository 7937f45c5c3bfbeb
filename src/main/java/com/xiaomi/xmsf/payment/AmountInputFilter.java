package com.xiaomi.xmsf.payment;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;

/**
 * An input filter used in denomination edit.
 * It will ensure the input value is not beyond range that system support.
 */
class AmountInputFilter implements InputFilter {

    final DenominationFragment owner;

    AmountInputFilter(DenominationFragment owner) {
        this.owner = owner;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        // Applies the pending edit to a copy, so the check sees the whole resulting text and not
        // only the typed characters.
        SpannableStringBuilder builder = new SpannableStringBuilder(dest);
        builder.replace(dstart, dend, source, start, end);
        String newInput = builder.toString();
        if (TextUtils.isEmpty(newInput)) {
            return null;
        }
        long value = owner.parseAmount(newInput);
        // Null keeps the edit and "" drops it. The value is in hundredths, e.g. "1" gives 100.
        // Unparsable text gives -1 and is dropped.
        return value >= owner.minAmount && value <= owner.maxAmount ? null : "";
    }
}
