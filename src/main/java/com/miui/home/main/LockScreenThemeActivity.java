/*
 * Opens the theme tab and finishes at once. Unlike the main activity's openThemeTab, it never
 * resets the lock style, syncs the lockscreen service state only when no reset is pending, and
 * neither shows a splash nor sets the launched flag.
 */
package com.miui.home.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.thememanager.activity.ThemeTabActivity;
import com.miui.home.lockscreen.LockscreenUtils;
import com.miui.home.util.LockStyleSettings;

public class LockScreenThemeActivity extends Activity {
    private void openThemeManager() {
        if (!LockStyleSettings
                .needsReset(this)) {
            LockscreenUtils.setServiceRunning(this,
                    LockscreenUtils.isLockscreenEnabled(this));
        }
        final Intent intent = new Intent(this, ThemeTabActivity.class);
        intent.putExtra("REQUEST_RESOURCE_TYPE", 4096L);
        this.startActivity(intent);
        this.finish();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        openThemeManager();
    }
}
