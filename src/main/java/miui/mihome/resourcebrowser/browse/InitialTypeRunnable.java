/*
 * Deferred task that reads the ringtone-type extra from the activity's launch intent. When the
 * value is zero or greater, it hands it to ResourceHelper. ResourceActivity posts it with a delay.
 */
package miui.mihome.resourcebrowser.browse;

import android.media.RingtoneManager;

import miui.resourcebrowser.util.ResourceHelper;

class InitialTypeRunnable implements Runnable {
    final ResourceActivity activity;

    InitialTypeRunnable(ResourceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int initialType = activity.getIntent().getIntExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, -1);
        // A missing extra yields the default of -1, so nothing happens.
        if (initialType >= 0) {
            ResourceHelper.handleRingtoneType(activity, initialType);
        }
    }
}
