/*
 * Settings screen where the user picks the personal assistant option from three radio buttons. The
 * activity only hosts LauncherPersonalAssistantSettingFragment. That fragment builds the list from
 * an XML resource and checks the button that matches Utilities.getCurrentPersonalAssistant(). On
 * each click it writes the clicked key and an on/off flag to system settings, and the stored key
 * is what later drives the checked button.
 */
package com.miui.home.settings;

import android.os.Bundle;
import android.os.Environment;
import android.provider.MiuiSettings;
import android.provider.Settings;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.miui.home.R;
import com.miui.home.launcher.PreferenceContainerActivity;
import com.miui.home.launcher.common.Utilities;

import java.io.File;

import miuix.preference.PreferenceFragment;
import miuix.preference.RadioButtonPreference;
import miuix.preference.RadioButtonPreferenceCategory;

public class LauncherPersonalAssistantSettingActivity extends PreferenceContainerActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(android.R.id.content, new LauncherPersonalAssistantSettingFragment());
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public static class LauncherPersonalAssistantSettingFragment extends PreferenceFragment implements Preference.OnPreferenceClickListener {
        /**
         * Evaluated once, when the class loads. It is true if a file named pa_internal exists
         * under /data/system or at the top of external storage. When true, clicks store null
         * instead of the chosen key.
         */
        private static boolean DEBUG_INTERNAL = (new File("/data/system/pa_internal")).exists() || (new File(Environment.getExternalStorageDirectory().getPath() + "/pa_internal")).exists();

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.launcher_personal_assistant_fragment_headers);

            initView();
        }

        private RadioButtonPreferenceCategory mSwitchCategory;
        private RadioButtonPreference mGoogleRb;
        private RadioButtonPreference mAppVaultRb;
        private RadioButtonPreference mNoActionRb;

        /**
         * Must run after addPreferencesFromResource, because the lookups expect the XML to define
         * the category and all three buttons. A missing key gives null and fails on the listener
         * calls, and a wrong preference type fails on the cast.
         */
        private void initView() {
            mSwitchCategory = (RadioButtonPreferenceCategory) findPreference("home_switch_personal_assistant");
            mGoogleRb = (RadioButtonPreference) mSwitchCategory.findPreference("personal_assistant_google");
            mAppVaultRb = (RadioButtonPreference) mSwitchCategory.findPreference("personal_assistant_app_vault");
            mNoActionRb = (RadioButtonPreference) mSwitchCategory.findPreference("personal_assistant_none");

            mGoogleRb.setOnPreferenceClickListener(this);
            mAppVaultRb.setOnPreferenceClickListener(this);
            mNoActionRb.setOnPreferenceClickListener(this);

            initRbUI();
        }

        /**
         * Null becomes "" because switching on a null String throws. Any value other than
         * "personal_assistant_google" or "personal_assistant_none", the empty string included,
         * checks the app vault button.
         */
        private void initRbUI() {
            String personalAssistant=Utilities.getCurrentPersonalAssistant();
            if(personalAssistant==null){
                personalAssistant="";
            }
            RadioButtonPreference checkedPreference;
            switch (personalAssistant) {
             case "personal_assistant_google":
                 checkedPreference = mGoogleRb;
                 break;
             case "personal_assistant_none":
                 checkedPreference = mNoActionRb;
                 break;
             default:
                 checkedPreference = mAppVaultRb;
                 break;
            }
            mSwitchCategory.setCheckedPreference(checkedPreference);
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {

            // Stores the clicked preference's key, which is one of the same strings initRbUI
            // matches on. open_personal_assistant is false only for "personal_assistant_none".
            // Returning true reports the click as handled.
            Settings.System.putString(getContext().getContentResolver(), "switch_personal_assistant", DEBUG_INTERNAL ? null : preference.getKey());
            MiuiSettings.System.putBoolean(getContext().getContentResolver(), "open_personal_assistant", !"personal_assistant_none".equals(preference.getKey()));

            return true;
        }
    }
}
