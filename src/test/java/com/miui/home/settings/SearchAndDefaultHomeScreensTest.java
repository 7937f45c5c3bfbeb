/*
 * Two screen tests. The search settings activity should carry its string title and host the search
 * preference fragment in the content container once the main looper has run. The default-home
 * screen with the Jeejen variant should show the Jeejen title in its name view.
 */
package com.miui.home.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchAndDefaultHomeScreensTest {

    @Test
    public void searchSettingsShowTheSearchFragment() {
        SearchSettingsActivity activity = Robolectric.buildActivity(SearchSettingsActivity.class).setup().get();
        // The idle commits the fragment transaction so findFragmentById can see the fragment.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.search_settings_title), activity.getTitle().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(android.R.id.content)
                instanceof SearchSettingsPreferenceFragment);
    }

    @Test
    public void defaultHomeWithJeejenShowsTheJeejenHeadline() {
        DefaultHomeWithJeejenSettings activity =
                Robolectric.buildActivity(DefaultHomeWithJeejenSettings.class).setup().get();
        TextView name = activity.findViewById(R.id.name);
        assertEquals(activity.getString(R.string.title_jeejen), name.getText().toString());
    }
}
