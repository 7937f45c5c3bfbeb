/*
 * Calls the AI action provider's execute_action method through the content resolver, as the AI app
 * would. The provider must answer null until READ_AIACTION is granted; after that it must return a
 * status JSON and start the home settings screen.
 */
package com.miui.home.actionclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.miui.home.settings.MiuiHomeSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class AIActionProviderTest {
    private static final String AUTHORITY = "com.miui.home.actionclient.AIActionProvider";

    @Test
    public void assistantCallOpensHomeSettingsOnlyForTheAiApp() {
        Application app = RuntimeEnvironment.getApplication();
        Bundle in = new Bundle();
        // The type string names the settings-open action; "in" carries empty JSON arguments.
        in.putString("type", "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/miuihome/settings-open]:0:1.0");
        in.putString("in", "{}");
        // A call from another process, by the AI app's uid.
        ShadowBinder.setCallingPid(4321);
        // Uid 10123 is mapped to the AI app's package on the next line, so the provider sees that
        // package as the caller.
        ShadowBinder.setCallingUid(10123);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.xiaomi.aicr");
        // Without the permission the call must return null.
        assertNull(app.getContentResolver().call(AUTHORITY, "execute_action", null, in));

        // Robolectric's checkCallingPermission looks the grant up for this process's own pid and uid.
        shadowOf(app).grantPermissions("hyperos.permission.READ_AIACTION");
        Bundle out = app.getContentResolver().call(AUTHORITY, "execute_action", null, in);
        // A status of 0 and a target_code of 0 in target_out are the success answer this test
        // expects.
        assertEquals("{\"status\":0,\"target_code\":0}", out.getString("target_out"));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MiuiHomeSettingActivity.class.getName(), started.getComponent().getClassName());
    }
}
