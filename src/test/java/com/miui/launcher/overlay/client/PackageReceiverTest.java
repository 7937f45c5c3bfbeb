/*
 * One test builds a LauncherClient for an overlay package on a plain activity, with an empty
 * onServiceStateChanged so connection changes do nothing. It then registers the package's overlay
 * service with API version 7 in the shadow package manager, broadcasts a package-added for that
 * package, and checks that the client's server version goes from 0 to 7.
 */
package com.miui.launcher.overlay.client;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class PackageReceiverTest {

    @Test
    public void installingTheOverlayPackageReloadsItsServerVersion() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LauncherClient client = new LauncherClient(activity, new LauncherClient.ClientOptions("com.example.overlay", false)) {
            @Override
            protected void onServiceStateChanged(boolean isConnected) {
            }
        };
        // 0 before any service for the package is known.
        assertEquals(0, client.getServerVersion());

        // The overlay app is installed (or updated) with a service of API version 7.
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.example.overlay";
        service.name = "com.example.overlay.OverlayService";
        service.metaData = new Bundle();
        // The version travels as service metadata under this key.
        service.metaData.putInt("service.api.version", 7);
        ShadowPackageManager pm = shadowOf(activity.getPackageManager());
        pm.addOrUpdateService(service);
        // The service is registered for the overlay action with the "app" data scheme, so an
        // intent query for that action and scheme can find it.
        IntentFilter filter = new IntentFilter("com.miui.launcher.WINDOW_OVERLAY");
        filter.addDataScheme("app");
        pm.addIntentFilterForService(new ComponentName(service.packageName, service.name), filter);
        // The package: URI names the added package; the idle that follows delivers the broadcast
        // to the client's receiver.
        activity.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.overlay")));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, client.getServerVersion());
    }
}
