package com.miui.home.miclaw;

import static org.junit.Assert.assertNull;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeSettingsToolServiceTest {

    @Test
    public void callerWithoutThePlatformSignatureIsNotHandedTheToolBinder() {
        Intent intent = new Intent("com.lorlarix.apptoolsdk.TOOL_PROVIDER");
        HomeSettingsToolService service = Robolectric.buildService(HomeSettingsToolService.class, intent).create().get();
        assertNull(service.onBind(intent));
    }
}
