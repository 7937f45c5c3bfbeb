/*
 * Settings screen that puts the app-group fragment in the content area, passes it the caller's
 * drawer-setting flag and relays activity results to it.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.miui.home.R;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.launcher.common.Utilities;

public class AppGroupActivity extends PreferenceContainerActivity {
    private AppGroupFragment mAppGroupFragment;

    @Override
    protected void attachBaseContext(Context context) {
        // Swaps in the context StorageContextGetter returns before anything is read through it.
        super.attachBaseContext(StorageContextGetter.getContext(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Defaults to false when the starting intent has no such extra; it is copied into the
        // fragment's arguments below.
        boolean isDrawerSetting = getIntent().getBooleanExtra("is_drawer_setting",false);
        Utilities.requestPortraitIfPhone(this);
        setTitle(R.string.manager_group_settings);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction tx = fragmentManager.beginTransaction();
        mAppGroupFragment = new AppGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_drawer_setting",isDrawerSetting);
        mAppGroupFragment.setArguments(bundle);
        tx.replace(android.R.id.content, mAppGroupFragment);
        // Commits even if state was already saved, so this transaction may not be restored with
        // that state.
        tx.commitAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        if(mAppGroupFragment != null) {
            // The field is null only before onCreate has run; the fragment decides which request
            // codes it acts on.
            mAppGroupFragment.executeResult(requestCode, resultCode);
        }
    }
}
