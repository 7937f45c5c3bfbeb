/*
 * Hides one app through the launcher's hide-app content provider with ContentResolver.call, then
 * asks the same provider whether the app is hidden and for the hidden-app list. Each call answers
 * a Bundle whose "result" string carries the outcome.
 */
package com.miui.home.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HideAppProviderTest {

    @Test
    public void appHiddenThroughTheProviderIsReportedHiddenAndListed() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The authority form goes through the provider binder as a caller's call does.
        String uri = "com.miui.home.app.hide";
        // One Bundle of package, activity and serial number names the app for both hideApp and
        // isAppHidded, so the second call asks about exactly the entry the first one wrote.
        Bundle app = new Bundle();
        app.putString("packageName", "com.example.app");
        app.putString("activityName", "com.example.app.Main");
        app.putString("serialNumber", "0");

        assertEquals("1", resolver.call(uri, "hideApp", null, app).getString("result"));
        assertEquals("true", resolver.call(uri, "isAppHidded", null, app).getString("result"));
        assertTrue(resolver.call(uri, "getMiuiHideAppList", null, null).getString("result")
                .contains("com.example.app.Main"));
    }
}
