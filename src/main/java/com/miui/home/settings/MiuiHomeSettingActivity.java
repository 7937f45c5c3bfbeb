/*
 * Hosts the launcher settings fragment supplied by LauncherDecoupleHelper and keeps the action bar
 * in step with the screen. The title comes from DeviceConfig when it is non-empty, otherwise from
 * a fixed string resource. actionBarChanged runs on create, on every configuration change and from
 * onOrientationChanged.
 */
package com.miui.home.settings;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;

import com.miui.home.LauncherDecoupleHelper;
import com.miui.home.R;
import com.miui.home.launcher.Application;
import com.miui.home.launcher.DeviceConfig;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.launcher.common.StorageContextGetter;

import miuix.appcompat.app.ActionBar;

public class MiuiHomeSettingActivity extends PreferenceContainerActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the incoming context with StorageContextGetter before the activity uses it.
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = DeviceConfig.getSettingTitle();
        if (TextUtils.isEmpty(title)) {
            setTitle(R.string.settings_title);
        } else {
            setTitle(title);
        }
        actionBarChanged();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, LauncherDecoupleHelper.INSTANCE.getSettingFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * One flag drives the up arrow, resizing and the expand state (1 or 0), so the three always
     * switch together. Nothing happens if the activity has no action bar.
     */
    public void setActionBarStyle(boolean isLargeFoldStyle) {
        ActionBar actionBar = getAppCompatActionBar();
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(isLargeFoldStyle);
            actionBar.setExpandState(isLargeFoldStyle ? 1 : 0);
            actionBar.setResizable(isLargeFoldStyle);
        }
    }

    public void actionBarChanged() {
        // The flag is inverted: on a large fold screen it is false, which gives expand state 0, no
        // up arrow and no resizing.
        setActionBarStyle(!Application.getInstance().isInFoldLargeScreen());
    }

    /** The launcher turned to landscape under this screen: the action bar follows the new screen. */
    public void onOrientationChanged() {
        actionBarChanged();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        actionBarChanged();
    }

    /**
     * Finishes at once instead of popping the back stack entry added in onCreate, so a single Back
     * press leaves the screen.
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
