/*
 * Builds its only view in code: one text view centred on the screen, holding the app name and, on
 * the next line, the version name from VersionUtils.
 */
package com.miui.home.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.common.VersionUtils;

/**
 * Shows the app's name and version.
 */
public class About extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText(getString(R.string.application_name) + "\n" + VersionUtils.getVersionName(this));
        setContentView(text);
    }
}
