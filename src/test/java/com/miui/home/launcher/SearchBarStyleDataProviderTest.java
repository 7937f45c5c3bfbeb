/*
 * Checks the search-bar style provider through ContentResolver.call on its URI. An "update" call
 * must store its "data" string in the preferences, and an "addResource" call with a key and bytes
 * must make that key appear in the list that a "cacheList" call returns. The resource test waits
 * for the background thread before it reads the list.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

import com.miui.home.common.utils.PreferenceUtils;
import com.miui.home.launcher.common.BackgroundThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SearchBarStyleDataProviderTest {
    private static final Uri URI = Uri.parse("content://com.miui.home.launcher.SearchBarStyleDataProvider");

    @Test
    public void updateStoresTheSearchBarStyleData() {
        Bundle extras = new Bundle();
        extras.putString("data", "{\"style\":\"round\"}");
        RuntimeEnvironment.getApplication().getContentResolver().call(URI, "update", null, extras);
        assertEquals("{\"style\":\"round\"}", PreferenceUtils.getInstance().getSearchBarData());
    }

    @Test
    public void addedResourceIsListedInTheCache() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Bundle extras = new Bundle();
        extras.putString("key", "engine_icon.png");
        extras.putByteArray("data", new byte[] {1, 2, 3});
        resolver.call(URI, "addResource", null, extras);
        // The list is read only after a task posted to the background thread has run, or after 5
        // seconds.
        waitForBackgroundThread();
        assertArrayEquals(new String[] {"engine_icon.png"},
                resolver.call(URI, "cacheList", null, null).getStringArray("cacheList"));
    }

    private static void waitForBackgroundThread() throws InterruptedException {
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // The latch is counted down by a task on the background thread, so await returns once that
        // task has run.
        BackgroundThread.post(done::countDown);
        done.await(5, java.util.concurrent.TimeUnit.SECONDS);
    }
}
