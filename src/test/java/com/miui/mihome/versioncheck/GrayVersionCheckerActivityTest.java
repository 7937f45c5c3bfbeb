/*
 * One test opens the version-check screen as if from a settings screen. Before the main looper
 * runs anything the check posts back, it checks the screen shows the checking text and the
 * progress view, with the OK button hidden.
 */
package com.miui.mihome.versioncheck;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrayVersionCheckerActivityTest {

    @Test
    public void openedFromSettingsShowsTheCheckInProgress() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GrayVersionCheckerActivity.class)
                .putExtra("from_where", "LockerSettingPreferenceActivity");
        // Resumed, before the main thread runs what the check's own thread posts back (its answer).
        GrayVersionCheckerActivity activity = Robolectric.buildActivity(GrayVersionCheckerActivity.class, intent)
                .create().start().postCreate(null).resume().get();
        TextView state = activity.findViewById(R.id.updateStateTxt);
        assertEquals(activity.getString(R.string.checking_update_tips), state.getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progress).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_ok).getVisibility());
    }
}
