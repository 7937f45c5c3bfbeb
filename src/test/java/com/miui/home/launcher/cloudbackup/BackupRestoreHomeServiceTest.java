/*
 * Starts the launcher, binds the cloud backup service in process, and asks it through its binder
 * interface for the files to back up, expecting one that names the launcher database and carries a
 * file descriptor.
 */
package com.miui.home.launcher.cloudbackup;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.miui.home.common.device.DeviceConfigs;
import com.miui.home.launcher.Launcher;
import com.miui.home.launcher.LauncherStartTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = LauncherStartTest.NoTetheringShadow.class)
public class BackupRestoreHomeServiceTest {
    @After
    public void destroyLauncher() {
        // Destroys the launcher the test started so the next test starts its own.
        LauncherStartTest.destroyLaunchers();
    }


    @Test
    public void backupHoldsTheLauncherDatabase() throws Exception {
        // Marked provisioned before the launcher starts, so it starts as on a set-up device.
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_PROVISIONED, 1);
        LauncherStartTest.startLauncher();
        // The cloud-backup host binds the service and asks it for the files to back up.
        IBinder binder = Robolectric.buildService(BackupRestoreHomeService.class).create().get()
                .onBind(new Intent());
        // queryLocalInterface returns the in-process object for this descriptor, so the cast works
        // and calls go straight to the service without parcelling.
        IBackupRestoreHome home = (IBackupRestoreHome) binder.queryLocalInterface(
                "com.miui.home.launcher.cloudbackup.IBackupRestoreHome");
        List<Bundle> files = home.backupHome();
        // The name must start with the database name and the bundle must hold a file descriptor.
        assertTrue(files.stream().anyMatch(file -> file.getString("fileName").startsWith(DeviceConfigs.getDatabaseName())
                && file.getParcelable("parcelFileDescriptor") != null));
    }
}
