/*
 * Checks the running-tasks download screen against tasks inserted through the content resolver.
 * Unfinished tasks must be listed and the action button must offer to stop them all; with no task
 * the button must be disabled.
 */
package com.miui.home.downloadmanager2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.ListView;
import android.widget.TextView;

import com.miui.home.R;
import com.miui.home.downloadmanager2.DownloadContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadRunningTasksActivityTest {

    /**
     * Inserts a task with a title, an optional status and a control value. A null status leaves
     * the column to the provider's default, which DownloadProviderTest shows to be pending.
     */
    private static void addTask(String title, Integer status, int control) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        if (status != null) {
            values.put("status", status);
        }
        values.put("control", control);
        RuntimeEnvironment.getApplication().getContentResolver().insert(DownloadContract.getContentUri(), values);
    }

    @Test
    public void listsOnlyUnfinishedTasksAndOffersToStopThem() {
        addTask("pending", null, 0);
        // The paused task uses status 193 with control 1; the finished task uses status 200.
        addTask("paused", 193, 1);
        addTask("finished", 200, 0);

        DownloadRunningTasksActivity activity = Robolectric.buildActivity(DownloadRunningTasksActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.download_tasks_listview);
        // Two rows are expected, the pending and the paused task; the finished task is left out.
        assertEquals(2, list.getAdapter().getCount());
        TextView action = activity.findViewById(R.id.downloadtasks_action);
        assertTrue(action.isEnabled());
        // With at least one unfinished task, the action is enabled and reads
        // stop_all_downloads_tasks.
        assertEquals(activity.getString(R.string.stop_all_downloads_tasks), action.getText().toString());
    }

    @Test
    public void withNoTaskTheActionIsDisabled() {
        DownloadRunningTasksActivity activity = Robolectric.buildActivity(DownloadRunningTasksActivity.class).setup().get();
        assertFalse(((TextView) activity.findViewById(R.id.downloadtasks_action)).isEnabled());
    }
}
