/*
 * Robolectric test of AppPicker's result contract. A launcher activity is registered in the shadow
 * package manager so that it appears in the list. Clicking its row finishes with RESULT_OK and an
 * intent naming that component. The last row holds a null item and finishes with RESULT_OK and no
 * intent, which is how "none" is returned.
 */
package com.miui.home.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.widget.ListView;

import com.miui.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class AppPickerTest {

    @Test
    public void pickingAnAppReturnsItsComponentAndTheLastRowReturnsNone() {
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // The activity only appears in a MAIN/LAUNCHER query once both the activity and its filter
        // are registered.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(notes, launcher);

        ActivityController<AppPicker> controller = Robolectric.buildActivity(AppPicker.class).setup();
        ListView list = controller.get().findViewById(R.id.list);
        int notesRow = -1;
        // The loop stops before the last row because that row's item is null, and reading
        // activityInfo from it would throw; if the app is not found, notesRow stays -1.
        for (int i = 0; i < list.getAdapter().getCount() - 1; i++) {
            if (notes.getPackageName().equals(((ResolveInfo) list.getAdapter().getItem(i)).activityInfo.packageName)) {
                notesRow = i;
            }
        }
        int lastRow = list.getAdapter().getCount() - 1;
        assertNull(list.getAdapter().getItem(lastRow));

        // performItemClick calls the list's item-click listener as a real tap would.
        shadowOf(list).performItemClick(notesRow);
        ShadowActivity shadow = shadowOf(controller.get());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals(notes.getClassName(), shadow.getResultIntent().getComponent().getClassName());

        // A second picker is built because the first has already set its result. lastRow is reused
        // from the first list, so both lists must list the same apps.
        AppPicker second = Robolectric.buildActivity(AppPicker.class).setup().get();
        shadowOf((ListView) second.findViewById(R.id.list)).performItemClick(lastRow);
        assertEquals(Activity.RESULT_OK, shadowOf(second).getResultCode());
        assertNull(shadowOf(second).getResultIntent());
    }
}
