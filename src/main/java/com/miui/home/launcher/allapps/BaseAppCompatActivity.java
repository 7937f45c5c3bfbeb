/*
 * Activity base that calls DeviceConfigs.adapterNavigationBarInTarget35 after the superclass
 * handles creation, each resume and each configuration change.
 */
package com.miui.home.launcher.allapps;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.miui.home.common.device.DeviceConfigs;

import miuix.appcompat.app.AppCompatActivity;

public class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceConfigs.adapterNavigationBarInTarget35(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DeviceConfigs.adapterNavigationBarInTarget35(this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Repeated here because a configuration change delivered to this method does not recreate
        // the activity, so onCreate would not run again.
        DeviceConfigs.adapterNavigationBarInTarget35(this);
    }
}
