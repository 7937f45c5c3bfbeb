/*
 * Rebuilds the prepaid hint whenever a denomination is selected, formatting the spinner's current
 * selection into an HTML string resource and showing the rendered text.
 */
package com.xiaomi.xmsf.payment;

import android.text.Html;
import android.text.Spanned;

import com.miui.home.R;

class DenominationHintListener implements DenominationListener {
    final PrepaidFragment prepaidFragment;

    DenominationHintListener(PrepaidFragment prepaidFragment) {
        this.prepaidFragment = prepaidFragment;
    }

    @Override
    public void onDenominationSelected(long denomination) {
        // The value shown comes from the spinner's selection, not from the callback argument.
        Spanned hint = Html.fromHtml(prepaidFragment.getString(R.string.prepaid_picker_hint_2_2_b,
                prepaidFragment.denominationSpinner.getSelected()));
        prepaidFragment.hintText.setText(hint);
    }
}
