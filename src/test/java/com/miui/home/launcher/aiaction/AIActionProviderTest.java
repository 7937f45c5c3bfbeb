/*
 * Calls the AI action provider's "execute_action" method twice with the same request: once from a
 * caller without the read permission, where the call must return null, and once after granting it.
 * The second call must start an activity with the settings deep-link action and report to the
 * callback URI, which a test provider registered under that authority receives as extras. The
 * calling pid and uid are set first, with the uid mapped to a package, so the provider sees a
 * caller identity.
 */
package com.miui.home.launcher.aiaction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;

@RunWith(RobolectricTestRunner.class)
public class AIActionProviderTest {
    private static final String AUTHORITY = "com.miui.home.launcher.aiaction.AIActionProvider";

    /** The AI app's provider that receives the action result. */
    public static class ResultReceiver extends ContentProvider {
        static Bundle sResult;
        @Override public Bundle call(String method, String arg, Bundle extras) { sResult = extras; return null; }
        /**
         * The four-argument form forwards to the three-argument one, so either form of
         * ContentResolver.call lands in sResult.
         */
        @Override public Bundle call(String authority, String method, String arg, Bundle extras) { return call(method, arg, extras); }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void assistantJumpOpensSettingsDeepLinkAndReportsToTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // Registered under the authority of the callback URI that the request names below.
        Robolectric.setupContentProvider(ResultReceiver.class, "com.xiaomi.aicr.result");
        Bundle in = new Bundle();
        in.putString("type", "urn:aiot-spec-v3:com.mi.phones:action:[com.miui.home/home/jumpsetting]:0:1.0");
        in.putString("in", "{}");
        in.putString("action_request_id", "req-7");
        in.putString("action_callback_uri", "content://com.xiaomi.aicr.result");
        // Sets the pid and uid the provider sees as its caller, and maps that uid to a package
        // name.
        ShadowBinder.setCallingPid(4321);
        ShadowBinder.setCallingUid(10123);
        shadowOf(app.getPackageManager()).setPackagesForUid(10123, "com.xiaomi.aicr");
        // Without the permission granted the call returns null.
        assertNull(app.getContentResolver().call(AUTHORITY, "execute_action", null, in));

        // Robolectric's checkCallingPermission looks the grant up for this process's own pid and uid.
        shadowOf(app).grantPermissions("hyperos.permission.READ_AIACTION");
        app.getContentResolver().call(AUTHORITY, "execute_action", null, in);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("android.settings.SETTINGS_EMBED_DEEP_LINK_ACTIVITY", started.getAction());
        // The callback's extras must carry the request id back as target_response_id and a status
        // of 0 as target_out.
        assertEquals("req-7", ResultReceiver.sResult.getString("target_response_id"));
        assertEquals("{\"status\":0}", ResultReceiver.sResult.getString("target_out"));
    }
}
