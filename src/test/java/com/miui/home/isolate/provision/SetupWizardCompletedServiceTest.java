/*
 * Binds SetupWizardCompletedService and drives it through the ISetupWizard AIDL interface in
 * process. It checks two messages: "launcherFinishLoading" must answer "notifyLauncherReady" to a
 * registered callback, and "setupWizardCompleted" must turn on a static flag that lets the model
 * load before the default layout is set up.
 */
package com.miui.home.isolate.provision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.android.settings.aidl.ISetupWizard;
import com.android.settings.aidl.ISetupWizardCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardCompletedServiceTest {

    @Test
    public void setupWizardIsToldWhenTheLauncherHasLoaded() throws Exception {
        SetupWizardCompletedService service = Robolectric.buildService(SetupWizardCompletedService.class).create().get();
        // asInterface on an in-process binder returns the service's own stub, so these calls are
        // plain method calls with no IPC.
        ISetupWizard wizard = ISetupWizard.Stub.asInterface(service.onBind(new Intent()));
        List<String> received = new ArrayList<>();
        wizard.registerCallback(new ISetupWizardCallback.Stub() {
            @Override
            public void onMessageReceived(String message) {
                received.add(message);
            }
        });

        wizard.sendMessage("launcherFinishLoading");

        // Exactly one reply is expected; an extra or missing message fails the list equality.
        assertEquals(List.of("notifyLauncherReady"), received);
    }

    @Test
    public void setupWizardCompletionLetsTheModelLoadBeforeTheDefaultLayout() throws Exception {
        SetupWizardCompletedService service = Robolectric.buildService(SetupWizardCompletedService.class).create().get();
        // The flag is static, so it is cleared first; the assertion then depends on this message
        // and not on state left by another test.
        SetupWizardCompletedService.disableLoadModelBeforeDefalutLayoutInit();

        ISetupWizard.Stub.asInterface(service.onBind(new Intent())).sendMessage("setupWizardCompleted");

        assertTrue(SetupWizardCompletedService.isEnableLoadModelBeforeDefalutLayoutInit());
    }
}
