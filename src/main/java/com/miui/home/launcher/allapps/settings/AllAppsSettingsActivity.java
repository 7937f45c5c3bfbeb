/*
 * Hosts one preference fragment for the all-apps settings on a base context taken from
 * StorageContextGetter. The fragment loads the screen from XML, sets the mode chooser to 2
 * (elderly), 1 (drawer) or 0 (otherwise), and points the group and background entries at their
 * activities. The chosen mode is applied in onPause.
 */
package com.miui.home.launcher.allapps.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.miui.home.R;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.launcher.allapps.LauncherModeController;
import com.miui.home.launcher.common.StorageContextGetter;
import com.miui.home.settings.preference.DesktopModePreference;

import miuix.preference.PreferenceFragment;

/**
 * The all-apps settings screen (action com.miui.home.action.ALL_APPS_SETTINGS): the home mode
 * chooser, the app groups and the drawer background.
 */
public class AllAppsSettingsActivity extends PreferenceContainerActivity {

    @Override
    protected void attachBaseContext(Context base) {
        // The context from StorageContextGetter becomes the base for the whole activity, including
        // the resources and storage that the fragment uses.
        super.attachBaseContext(StorageContextGetter.getContext(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.all_apps_setting_title);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Runs on every onCreate, so after a re-creation a new fragment replaces the one the
        // system restored.
        transaction.replace(android.R.id.content, new AllAppsSettingsFragment());
        transaction.commit();
    }

    public static class AllAppsSettingsFragment extends PreferenceFragment {
        private DesktopModePreference mDesktopMode;

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.all_apps_settings);
            mDesktopMode = findPreference("desktop_mode");
            // The elderly check comes first, so it wins even when drawer mode also reports true.
            mDesktopMode.setInitValue(LauncherModeController.isElderlyManMode() ? 2
                    : LauncherModeController.isDrawerMode() ? 1 : 0);
            // The group screen learns whether it was reached from the drawer or from the home settings.
            boolean isDrawerSetting = requireActivity().getIntent().getBooleanExtra("is_drawer_setting", false);
            // The keys passed to findPreference must match those in all_apps_settings, or these
            // calls get null.
            findPreference("app_group").setIntent(new Intent(getContext(), AppGroupActivity.class)
                    .putExtra("is_drawer_setting", isDrawerSetting));
            findPreference("drawer_background").setIntent(new Intent(getContext(), DrawerBackgroundActivity.class));
        }

        /** The chosen mode is applied when the user leaves the screen. */
        @Override
        public void onPause() {
            super.onPause();
            // Runs on every pause, including when one of the sub-screens above is opened, so the
            // mode is applied then as well.
            mDesktopMode.setDesktopMode();
        }
    }
}
