/*
 * Applies a carrier choice made on the prepaid screen's action-bar tabs. On selection it writes
 * three things into PrepaidFragment fields: the carrier code, the matching denomination list and
 * the generic hint text. PrepaidSubmitListener later reads the carrier code when it validates a
 * card.
 */
package com.xiaomi.xmsf.payment;

import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.app.ActionBar;
import com.miui.home.R;

class CarrierTabListener implements ActionBar.TabListener {
    final PrepaidFragment prepaidFragment;

    CarrierTabListener(PrepaidFragment prepaidFragment) {
        this.prepaidFragment = prepaidFragment;
    }

    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        // The tag is the carrier-name string resource id that PrepaidFragment set on each tab; a
        // tag matching no case leaves the fragment unchanged.
        switch ((Integer) tab.getTag()) {
            case R.string.prepaid_china_mobile:
                prepaidFragment.carrier = "CMCC";
                prepaidFragment.denominationSpinner.setDenominations(PrepaidFragment.denominationsAll);
                // Resets the hint to the generic text, replacing any hint built for a denomination
                // chosen under the previous carrier.
                prepaidFragment.hintText.setText(R.string.prepaid_picker_hint_2_2_a);
                break;
            case R.string.prepaid_china_unicom:
                prepaidFragment.carrier = "UNICOM";
                prepaidFragment.denominationSpinner.setDenominations(PrepaidFragment.denominationsUnicom);
                prepaidFragment.hintText.setText(R.string.prepaid_picker_hint_2_2_a);
                break;
            case R.string.prepaid_china_telcom:
                prepaidFragment.carrier = "TELCOM";
                prepaidFragment.denominationSpinner.setDenominations(PrepaidFragment.denominationsTelcom);
                prepaidFragment.hintText.setText(R.string.prepaid_picker_hint_2_2_a);
                break;
        }
    }

    /**
     * Unselect and reselect need no work, because selection alone sets all the carrier state.
     */
    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
    }
}
