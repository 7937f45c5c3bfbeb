/*
 * Delivers an intent carrying a package name in the "pkg" extra straight to the pre-install
 * receiver. It then checks that the name appears in the string set the receiver keeps in
 * preferences.
 */
package com.miui.home.launcher.IronSource;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.miui.home.common.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class IronSourcePreInstallReceiverTest {

    @Test
    public void preInstalledPackageIsStoredForTheRecommendFolder() {
        Application app = RuntimeEnvironment.getApplication();
        // onReceive is called directly with an intent that has no action; only the "pkg" extra is
        // set.
        new IronSourcePreInstallReceiver().onReceive(app,
                new Intent().putExtra("pkg", "com.example.game"));

        assertTrue(PreferenceUtils.getStringSet(app, "IronSource_packageName", new HashSet<>())
                .contains("com.example.game"));
    }
}
