/*
 * Click listener that opens the settings screen through the activity's openSettings, which
 * subclasses may override.
 */
package miui.mihome.resourcebrowser.browse;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final ResourceActivity activity;

    SettingsClickListener(ResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.openSettings();
    }
}
