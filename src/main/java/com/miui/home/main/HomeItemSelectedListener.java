package com.miui.home.main;

import android.view.View;
import android.widget.AdapterView;

import com.miui.home.common.ComponentStore;

/**
 * Stores the home app picked in the list as the one the lock screen opens; the first row, with
 * no app, clears the choice.
 */
class HomeItemSelectedListener implements AdapterView.OnItemSelectedListener {
    private final LockHomeKeyActivity mActivity;

    HomeItemSelectedListener(LockHomeKeyActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        HomeEntry entry = (HomeEntry) mActivity.homeSpinnerAdapter.getItem(position);
        if (entry == null || entry.matches(mActivity.currentHomeEntry)) {
            return;
        }
        ComponentStore.setPreferredHome(mActivity, entry);
        mActivity.currentHomeEntry = entry;
        mActivity.updateSelectDefaultButton();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // The stored choice stays as it is.
    }
}
