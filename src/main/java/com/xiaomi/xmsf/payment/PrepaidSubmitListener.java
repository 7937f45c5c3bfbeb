/*
 * Validates the prepaid form on submit and starts the card recharge. Checks run in a fixed order:
 * carrier, denomination, card number, password, then the length pair. The first failure shows a
 * short toast and stops. Only when all pass does it start a PrepaidCardTask with the carrier, the
 * denomination scaled by 100 and the trimmed card fields.
 */
package com.xiaomi.xmsf.payment;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.miui.home.R;

class PrepaidSubmitListener implements View.OnClickListener {
    final PrepaidFragment prepaidFragment;

    PrepaidSubmitListener(PrepaidFragment prepaidFragment) {
        this.prepaidFragment = prepaidFragment;
    }

    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(prepaidFragment.carrier)) {
            Toast.makeText(prepaidFragment.getActivity(), R.string.prepaid_error_carrier, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        Long denomination = prepaidFragment.denominationSpinner.getSelected();
        // A null or non-positive selection is rejected before scaling.
        if (denomination == null || denomination <= 0) {
            Toast.makeText(prepaidFragment.getActivity(), R.string.prepaid_error_denomination, Toast.LENGTH_SHORT)
                    .show();
            return;
        }
        // Scaled only after validation, e.g. a selected 50 is sent as 5000.
        denomination *= 100;

        // Trimming means surrounding spaces count toward neither the emptiness checks nor the
        // length check.
        String cardNumber = prepaidFragment.numberEdit.getText().toString().trim();
        String cardPassword = prepaidFragment.passwordEdit.getText().toString().trim();

        if (TextUtils.isEmpty(cardNumber)) {
            Toast.makeText(prepaidFragment.getActivity(), R.string.prepaid_error_card_number, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        if (TextUtils.isEmpty(cardPassword)) {
            Toast.makeText(prepaidFragment.getActivity(), R.string.prepaid_error_password, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        int[][] lengths;
        if (TextUtils.equals(prepaidFragment.carrier, "CMCC")) {
            lengths = PrepaidFragment.cardLengthsCmcc;
        } else if (TextUtils.equals(prepaidFragment.carrier, "UNICOM")) {
            lengths = PrepaidFragment.cardLengthsUnicom;
        } else if (TextUtils.equals(prepaidFragment.carrier, "TELCOM")) {
            lengths = PrepaidFragment.cardLengthsTelcom;
        } else {
            // An unknown carrier code is rejected with the same message as an empty one.
            Toast.makeText(prepaidFragment.getActivity(), R.string.prepaid_error_carrier, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        boolean lengthMatch = false;

        // Both lengths must match the same pair: with the first carrier's table, a 17-character
        // number with an 18-character password passes, but 16 with 18 fails because 16 pairs only
        // with 17 or 21.
        for (int[] length : lengths) {
            if (cardNumber.length() == length[0] && cardPassword.length() == length[1]) {
                lengthMatch = true;
                break;
            }
        }

        if (!lengthMatch) {
            Toast.makeText(prepaidFragment.getActivity(), R.string.prepaid_error_card_length, Toast.LENGTH_SHORT)
                    .show();
            return;
        }

        new PrepaidCardTask(prepaidFragment, prepaidFragment.carrier, denomination, cardNumber, cardPassword)
                .execute();
    }
}
