/*
 * Shows the row's right-arrow view only when the preference has no widget layout and hides it
 * otherwise; rows without the arrow view are left untouched.
 */
package com.android.launcher2;

import android.preference.Preference;
import android.view.View;

import com.miui.home.R;

class RightArrowHelper {

    static void updateRightArrow(Preference preference, View view) {
        View arrowView = view.findViewById(R.id.right_arrow);
        if (arrowView != null) {
            arrowView.setVisibility(preference.getWidgetLayoutResource() == 0 ? View.VISIBLE
                    : View.GONE);
        }
    }

}
