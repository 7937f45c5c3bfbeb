/*
 * Links a sliding toggle to its checkbox preference. Each toggle change is passed on as a click on
 * the preference. If the preference's checked state then differs from the toggle, the toggle is
 * flipped back.
 */
package com.android.launcher2;

import com.android.launcher2.gadget.SlidingButton;
import com.android.launcher2.gadget.SlidingButtonListener;

class CheckBoxListener implements SlidingButtonListener {
    final V5CheckBoxPreference preference;
    final SlidingButton slidingButton;

    CheckBoxListener(V5CheckBoxPreference preference, SlidingButton slidingButton) {
        this.preference = preference;
        this.slidingButton = slidingButton;
    }

    @Override
    public void onCheckedChanged(boolean isChecked) {
        // onClick inverts the stored state only if the change listener accepts it, so afterwards
        // isChecked shows whether the toggle was accepted.
        preference.onClick();
        // The change was rejected: put the button back without notifying this listener again
        if (isChecked != preference.isChecked()) {
            slidingButton.setOnCheckedChangedListener(null);
            slidingButton.setChecked(!isChecked);
            slidingButton.setOnCheckedChangedListener(this);
        }
    }
}
