package com.miui.home.launcher.bigicon;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IconSizeProviderTest {
    private static final String AUTHORITY = "com.miui.home.launcher.bigicon.IconSizeProvider";

    @Test
    public void deviceWithoutBigIconSupportDoesNotClaimLargeIcons() {
        Application app = RuntimeEnvironment.getApplication();
        // An installed home package is signed; the caller here is the home app itself.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[] {new Signature("0102")};
        // Not a MIUI 14+ phone (no ro.miui.ui.version.name): the provider answers, but claims nothing.
        Bundle answer = app.getContentResolver().call(AUTHORITY, "supportLargeIcon", null, null);
        assertNotNull(answer);
        assertFalse(answer.containsKey("supportLargeIcon"));
    }
}
