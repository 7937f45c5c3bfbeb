/*
 * Robolectric tests showing that two content providers feed singletons elsewhere in the app.
 * Inserting class names into AppHandleGestureProvider makes AppHandleGestureManager treat a
 * matching task as handling the gesture. Deleting them reverses that. Inserting show and hide
 * events into WindowVisibilityProvider updates the list of showing window types and the package
 * name in WindowVisibilityObserver. Values travel in the extras bundle, not in ContentValues.
 */
package com.miui.home.recents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.miui.home.launcher.util.AppHandleGestureManager;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GestureProvidersTest {

    private static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    @Test
    public void gestureActivitiesAddedAndDeletedThroughTheProviderDecideWhoHandlesTheGesture() {
        Uri uri = Uri.parse("content://com.miui.home.recents.AppHandleGestureProvider");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // The same component is both the task's top activity and its base intent, so a match on
        // either one counts.
        task.topActivity = new ComponentName("com.example.app", "com.example.app.DrawActivity");
        task.baseIntent = new Intent().setComponent(task.topActivity);
        Bundle add = new Bundle();
        add.putStringArrayList(AppHandleGestureProvider.EXTRA_ADD,
                new ArrayList<>(Collections.singletonList("com.example.app.DrawActivity")));
        // The values argument is null; the activity names travel in the extras under EXTRA_ADD.
        resolver().insert(uri, null, add);
        // The second argument is null, so the match rests on the task alone.
        assertTrue(AppHandleGestureManager.Companion.getInstance().isAppHandleGesture(task, null));

        Bundle delete = new Bundle();
        delete.putStringArrayList(AppHandleGestureProvider.EXTRA_DELETE,
                new ArrayList<>(Collections.singletonList("com.example.app.DrawActivity")));
        // Delete returns 1 for the one removed name, and the task then no longer matches.
        assertEquals(1, resolver().delete(uri, delete));
        assertFalse(AppHandleGestureManager.Companion.getInstance().isAppHandleGesture(task, null));
    }

    @Test
    public void windowShownAndHiddenThroughTheProviderReachesTheObserver() {
        Uri uri = Uri.parse("content://com.miui.home.recents.WindowVisibilityProvider");
        Bundle shown = new Bundle();
        // The type_from value is the key that the observer maps to the voice-assist package
        // checked below.
        shown.putString("type_from", "typefrom_ai_voice_assist");
        shown.putBoolean("isEnter", true);
        resolver().insert(uri, null, shown);
        assertEquals("com.miui.voiceassist",
                WindowVisibilityObserver.getInstance().getWindowHandleGesturePackageName());

        // The same bundle is inserted again with isEnter false, which takes the window type out of
        // the showing list.
        shown.putBoolean("isEnter", false);
        resolver().insert(uri, null, shown);
        assertFalse(WindowVisibilityObserver.getInstance().getShowingWindowTypeList()
                .contains("typefrom_ai_voice_assist"));
    }
}
