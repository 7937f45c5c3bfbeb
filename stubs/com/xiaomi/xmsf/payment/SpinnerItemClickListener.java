package com.xiaomi.xmsf.payment;

import android.content.DialogInterface;

/** Stand-in for the denomination picker's choice (not served): selects the chosen value and closes the dialog. */
class SpinnerItemClickListener implements DialogInterface.OnClickListener {
    private final DenominationSpinner mSpinner;

    SpinnerItemClickListener(DenominationSpinner spinner) {
        mSpinner = spinner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        mSpinner.setSelection(which);
        dialog.dismiss();
    }
}
